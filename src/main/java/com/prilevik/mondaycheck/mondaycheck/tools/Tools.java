/*
 * Static helpers for network and Bluetooth checks, date arithmetic and formatting, version
 * comparison, device id lookup and the local database file. Each date formatter is created on
 * first request and then reused, so Logger and other callers share the same instances.
 * compareVersion and DeleteDatabase leave error text in a shared field that getMessage returns.
 * Successful calls do not reset that field, so read it right after a failing call.
 */
package com.prilevik.mondaycheck.mondaycheck.tools;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.prilevik.mondaycheck.mondaycheck.common.AppSharedPreferences;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Tools {

    /**
     * Epoch time zero; getInitialDate returns this same instance every time, so callers must not
     * modify it.
     */
    private static final Date DATE_INITIAL = new Date(0);// 初始時間

    private static SimpleDateFormat _format_yyyyDashMMDashdd_HHColonmmColonss;
    private static SimpleDateFormat _format_yyyySlashMMSlashdd_HHColonmmColonss;
    private static SimpleDateFormat _format_yyyyMMddHHmmss;
    private static SimpleDateFormat _format_yyyySlashMMSlashdd;
    private static SimpleDateFormat _format_yyyyMMdd;
    private static SimpleDateFormat _format_HHColonmm;
    private static SimpleDateFormat _format_HHColonmmColonss;

    /**
     * Shared by formatDate and parseDate with the yyyy/MM/dd pattern; it is a separate instance
     * from the one getFormat_yyyySlashMMSlashdd returns.
     */
    static SimpleDateFormat _simpleDateFormat;
    /**
     * Last error text set by compareVersion or DeleteDatabase, read through getMessage.
     */
    static String _strMessage;

    public static String getMessage() {

        return _strMessage;
    }

    //是否連到網路
    public static boolean networkConnected(Context context) {

        boolean boolResult = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // All three conditions must hold. A null NetworkInfo means there is no active network at
        // all.
        if ((networkInfo != null) && networkInfo.isConnected() && networkInfo.isAvailable())
            boolResult = true;

        return boolResult;
    }

    // 傳回 ConnectivityManager 的 networkInfo.getType() 值，未連線時傳回 -1
    public static int getNetworkType(Context context) {

        int intType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if ((networkInfo != null) && networkInfo.isConnected() && networkInfo.isAvailable())
            intType = networkInfo.getType();

        return intType;
    }

    //是否支援Beacon
    public static int getBeaconSupport(Context context) {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//null 表示不支援 Bluetooth

        // The adapter is checked first, so a device without one reports 0 before the BLE feature
        // flag is consulted.
        if (bluetoothAdapter == null)
            return KeyWords.MODE_BLUETOOTH_0;//0 = 裝置不支援

        else {

            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                return KeyWords.MODE_BLUETOOTH_1;//支援一般（或舊版）藍牙
            else
                return KeyWords.MODE_BLUETOOTH_9;//9 = 支援 BLE
        }
    }

    // 傳回兩個日期之間的天數
    public static int getDifferenceDays(Date dateStart, Date dateEnd) {

        Calendar Calendar1 = Calendar.getInstance();
        Calendar1.setTime(dateStart);

        Calendar Calendar2 = Calendar.getInstance();
        Calendar2.setTime(dateEnd);

        // The millisecond difference is divided by one day and truncated toward zero: 47 hours
        // apart gives 1, and an end before the start gives a negative count.
        return (int) ((Calendar2.getTimeInMillis() - Calendar1.getTimeInMillis()) / (24 * 60 * 60 * 1000));
    }

    public static String formatDate(Date date) {

        if (_simpleDateFormat == null)
            _simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

        // 依格式 format，將 Date 轉為 String
        return _simpleDateFormat.format(date);
    }

    public static Date parseDate(String strDate) {

        if (_simpleDateFormat == null)
            _simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

        Date date = null;

        try {

            // 依格式 format，將 String 轉為 Date。
            date = _simpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            // Text that does not match yyyy/MM/dd yields the current date and time rather than
            // null, so callers cannot tell a failed parse from now.
            date = Calendar.getInstance().getTime();// 依預設的時區和語言環境來取得日曆
        }

        return date;
    }

    // 比較兩個版本，
    // 傳回值 0 分別為兩個版本號碼相同、-1 表示 strTargetVersion 較新（或格式無法辨識）、1 表示 strCurrentVersion 較新。
    public static int compareVersion(String strCurrentVersion, String strTargetVersion) {

        // Stays -1 unless the first differing part is larger in the current version, or all four
        // parts are equal.
        int intReturn = -1;

        String[] arrayStrCurrentVersion = strCurrentVersion.split("\\.");

        if (4 != arrayStrCurrentVersion.length) {

            _strMessage = "The server version format is unrecognized.";

        } else {

            String[] arrayStrTargetVersion = strTargetVersion.split("\\.");

            if (4 != arrayStrTargetVersion.length) {

                _strMessage = "The target version format is unrecognized.";

            } else {

                int i;

                // Parts are compared as integers from left to right, and the first difference
                // decides. For 1.303.1901.401 against 1.302.1711.601, part 0 is equal, then 303 >
                // 302 gives 1. Because the comparison is numeric, 10 counts as newer than 9. A
                // non-numeric part makes Integer.parseInt throw NumberFormatException.
                for (i = 0; i < 4; i++) {

                    int intCurrentVersion = Integer.parseInt(arrayStrCurrentVersion[i]);
                    int intTargetVersion = Integer.parseInt(arrayStrTargetVersion[i]);

                    if (intCurrentVersion == intTargetVersion) {

                        continue;
                    } else {
                        if (intCurrentVersion > intTargetVersion)
                            intReturn = 1;

                        break;
                    }
                }

                // i reaches 4 only when the loop never broke, meaning every part matched.
                if (i == 4)
                    intReturn = 0;
            }
        }

        return intReturn;
    }

    public static String getDeviceId(Context context) {

        // On Android 10 and later the id stored in AppSharedPreferences is returned. On 8 and 9
        // the hardware serial is read only when READ_PHONE_STATE is granted, because
        // Build.getSerial requires that permission; otherwise the stored id is used. Older
        // versions read Build.SERIAL directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {// 29=Android 10(Q)

            return AppSharedPreferences.getValue(context, AppSharedPreferences.Type.DEVICE_ID);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 26=Android 8.0(O)

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {// 已獲得權限

                return Build.getSerial();

            } else {// 沒有權限

                return AppSharedPreferences.getValue(context, AppSharedPreferences.Type.DEVICE_ID);
            }

        } else {

            return Build.SERIAL;
        }
    }

    public static boolean CheckDBExists(Context context) {

        // Looks for MondayCheckDB.db in the app's database directory, the same file name that
        // DeleteDatabase uses.
        final String strDBPath = context.getDatabasePath("MondayCheckDB.db").getAbsolutePath();
        File fileDBPath = new File(strDBPath);
        return fileDBPath.exists();
    }

    public static boolean DeleteDatabase(Context context) {

        // True when no database file exists, since there is nothing to delete. Otherwise it is the
        // result of deleteDatabase, or false if that call throws, with the exception message kept
        // for getMessage.
        boolean boolReturn = true;
        final String strDBPath = context.getDatabasePath("MondayCheckDB.db").getAbsolutePath();
        File fileDBPath = new File(strDBPath);

        if (fileDBPath.exists()) {

            boolReturn = false;

            try {
                boolReturn = context.deleteDatabase(strDBPath);

            } catch (Exception e) {

                _strMessage = e.getMessage();

            }
        }

        return boolReturn;
    }

    /**
     * Each format getter builds its pattern once and caches it in its own field. Every call
     * returns that same instance, so changing its time zone or pattern affects all callers.
     */
    public static SimpleDateFormat getFormat_yyyyDashMMDashdd_HHColonmmColonss() {

        if (_format_yyyyDashMMDashdd_HHColonmmColonss == null)
            _format_yyyyDashMMDashdd_HHColonmmColonss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return _format_yyyyDashMMDashdd_HHColonmmColonss;
    }

    public static SimpleDateFormat getFormat_yyyySlashMMSlashdd_HHColonmmColonss() {

        if (_format_yyyySlashMMSlashdd_HHColonmmColonss == null)
            _format_yyyySlashMMSlashdd_HHColonmmColonss = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        return _format_yyyySlashMMSlashdd_HHColonmmColonss;
    }

    public static SimpleDateFormat getFormat_yyyyMMddHHmmss() {

        if (_format_yyyyMMddHHmmss == null)
            _format_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");

        return _format_yyyyMMddHHmmss;
    }

    public static SimpleDateFormat getFormat_yyyySlashMMSlashdd() {

        if (_format_yyyySlashMMSlashdd == null)
            _format_yyyySlashMMSlashdd = new SimpleDateFormat("yyyy/MM/dd");

        return _format_yyyySlashMMSlashdd;
    }

    public static SimpleDateFormat getFormat_yyyyMMdd() {

        if (_format_yyyyMMdd == null)
            _format_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");

        return _format_yyyyMMdd;
    }

    public static SimpleDateFormat getDateFormat_HHColonmm() {

        if (_format_HHColonmm == null)
            _format_HHColonmm = new SimpleDateFormat("HH:mm");

        return _format_HHColonmm;
    }

    public static SimpleDateFormat getDateFormat_HHColonmmColonss() {

        if (_format_HHColonmmColonss == null)
            _format_HHColonmmColonss = new SimpleDateFormat("HH:mm:ss");

        return _format_HHColonmmColonss;
    }

    /**
     * Callers can compare against this value to detect a date that was never set.
     */
    public static Date getInitialDate() {

        return DATE_INITIAL;
    }

}
