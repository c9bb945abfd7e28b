/*
 * Holds app-wide constants and the server address settings kept in a private SharedPreferences
 * file. The server base URL is cached in a static field. The setters write both the cache and the
 * preferences. getAPIURL reads the cache and loads it from preferences only when it is empty.
 * Subclasses build endpoint URLs by appending a path to getAPIURL.
 */
package com.prilevik.mondaycheck.mondaycheck.values;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class Val {
    public static  final String APP_Name = "MondayCheck";

    /**
     * Evaluated once at class load from the external storage root, with the app name appended as a
     * subfolder.
     */
    public static final String APP_FOLDER
            = String.format("%s/%s", Environment.getExternalStorageDirectory(), APP_Name);

    public static final String PHOTOS_FOLDER
            = String.format("%s/photos", Val.APP_FOLDER);

    public static final String SERVER_URL = "https://global.mondaycheck.com/";
    static final String API_PATH = "api/";

    public static final int PER_CLOCK_PHOTO_MAX_COUNT = 10;

    /**
     * Cached base URL; set by getServerURL and both setters, read by getAPIURL.
     */
    static String _strServerURL;

    public static final String ClockWorkIn = "WorkIn";
    public static final String ClockWorkOut = "WorkOut";
    public static final String ClockHoliday = "Holiday";
    public static final String ClockGPS = "GPS";

    public static String getServerURL(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE);
        // The key includes a trailing space and must match in all three methods that use it. A
        // stored blank such as "  " trims to empty and falls back to SERVER_URL below.
        _strServerURL = sharedPre.getString("SPK_Server_URL ", SERVER_URL).trim();
        if (_strServerURL.length() == 0){
            _strServerURL = SERVER_URL;
        }
        return _strServerURL;
    }

    public static void setDefaultServerURL(Context context){
        // Copies the default setting into the active server key as is, without trimming or adding
        // a slash.
        _strServerURL = getDefaultServerURL(context);
        SharedPreferences sharedPre = context.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE);
        sharedPre.edit().putString("SPK_Server_URL ", _strServerURL).commit();
    }

    public static void setServerURL(Context context, String strServerURL){
        _strServerURL = strServerURL.trim();

        // Keeps the base ending in a slash, so "abc" is saved as "abc/" and getAPIURL can append
        // "api/" directly.
        if (!_strServerURL.endsWith("/")){
            _strServerURL = _strServerURL + "/";
        }

        SharedPreferences sharedPre = context.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE);
        sharedPre.edit().putString("SPK_Server_URL ", _strServerURL).commit();
    }

    /**
     * The company directory and the network time host are settings in the same preferences,
     * defaulting to the addresses the app names, so that a run can point them at another host.
     */
    public static String getDirectoryServerURL(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE);
        return sharedPre.getString("SPK_Directory_URL", "https://global.timeclock.example/");
    }

    /**
     * The default company server is a setting too, defaulting to SERVER_URL.
     */
    public static String getDefaultServerURL(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE);
        return sharedPre.getString("SPK_Default_Server_URL", SERVER_URL);
    }

    public static String getTimeHostURL(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE);
        return sharedPre.getString("SPK_Time_Host_URL", "http://TIME.google.com");
    }

    public static String getAPIURL(Context context){
        // Once cached, values written to preferences by other means are not seen until a setter or
        // getServerURL runs.
        if (_strServerURL == null || _strServerURL.length() == 0){
            getServerURL(context);
        }
        return _strServerURL + API_PATH;
    }

}
