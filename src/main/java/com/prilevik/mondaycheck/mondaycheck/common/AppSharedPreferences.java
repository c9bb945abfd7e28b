/*
 * Static accessors for string settings kept in one private SharedPreferences file, with keys taken
 * from the Type enum. The file is opened on the first getValue or setValue call, using whichever
 * context is passed, and kept in a static field for all later calls. getValue substitutes a
 * per-type default when a key has never been written, and setValue writes synchronously with
 * commit.
 */
package com.prilevik.mondaycheck.mondaycheck.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppSharedPreferences {
    public static final String TURN_OFF = "0";
    public static final String TURN_ON = "1";

    public static final String VALUE_9999 = "9999";
    public static final String CLOCK_STATE_IN_OFFICE = "in";
    private final static String NAME = "MondayCheckSharedPreferences";
    private static SharedPreferences _sharedPreferences = null;

    /**
     * Returns the stored string, or a default when the key is absent: the in-office clock state,
     * "0" for the on/off flags, "9999" for REMINDER_TO_WORK and "" for the remaining types. A
     * stored empty string is returned as is, since only null triggers a default.
     */
    public static String getValue(Context context, Type type){
        String strResult = "";
        if (_sharedPreferences == null){
            _sharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        strResult = _sharedPreferences.getString(type.getValue(), null);
        if (strResult == null){
            switch (type){
                case CLOCK_STATE:
                    strResult = CLOCK_STATE_IN_OFFICE;
                    break;
                case AUTO_UPLOAD_PHOTO:
                    strResult = TURN_OFF;
                    break;
                case AUTO_OPEN_BLUETOOTH:
                    strResult = TURN_OFF;
                    break;
                case REMINDER_TO_WORK:
                    strResult = VALUE_9999;
                    break;
                case DEVICE_BLUETOOTH_STATE:
                    strResult = TURN_OFF;
                    break;
                // The device id is generated once and saved, so later calls return the same UUID
                // instead of a new random one.
                case DEVICE_ID:
                    strResult = UUID.randomUUID().toString();
                    _sharedPreferences.edit().putString(type.getValue(), strResult).commit();
                    break;
                default:
                    strResult = "";
                    break;
            }
        }
        return strResult;
    }

    public static void setValue(Context context, Type type, String strValue){
        if (_sharedPreferences == null){
            _sharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        _sharedPreferences.edit().putString(type.getValue(), strValue).commit();
    }

    public enum Type {
        DEFAULT("Default"),
        CLOCK_STATE("ClockState"),
        AUTO_UPLOAD_PHOTO("AutoUploadPhoto"),
        AUTO_OPEN_BLUETOOTH("AutoOpenBluetooth"),
        REMINDER_TO_WORK("ReminderToWork"),
        DEVICE_BLUETOOTH_STATE("DeviceBluetoothState"),
        ALARM_DATE_TIME("AlarmDateTime"),
        DEVICE_ID("DeviceId"),
        PHOTO_NAME("PhotoName");

        private String __strValue = "";
        Type(String strValue){
            __strValue = strValue;
        }

        public String getValue(){
            return __strValue;
        }
    }
}
