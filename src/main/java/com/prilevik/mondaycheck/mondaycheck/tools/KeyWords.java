package com.prilevik.mondaycheck.mondaycheck.tools;

/**
 * Shared constants. Many are values sent, stored or looked up elsewhere, so changing a string here
 * changes what is read or written under it.
 */
public class KeyWords {

    /**
     * The unit is seconds, not milliseconds.
     */
    public static final int DEFAULT_TIMEOUT_SECOND = 5;// 網路逾時設定 5 秒

    public static final String SYS_PARAMETER_CATALOG_LATER_CLOCK_IN = "LATE_IN_REASON";// 遲到

    public static final String SYS_PARAMETER_CATALOG_LATER_CLOCK_OUT = "LATE_OUT_REASON";// 加班

    public static final String SYS_PARAMETER_CATALOG_EARLY_CLOCK_OUT = "EARLY_OUT_REASON";// 早退

    public static final String SYS_PARAMETER_CATALOG_CHECKIN_NOTES = "ON_SITE_REASON";// 定位打卡(備註)

    public static final String USER_FILL = "userfill";// 忘打卡

    public static final String CODE_FREE_TRIAL_COMPANY = "prileVikFreeTrial";// 試用公司代碼

    /**
     * 打卡類型
     */
    public static final String CLOCK_TYPE_CLOCK_IN = "WorkIn";// 打上班卡
    public static final String CLOCK_TYPE_CLOCK_OUT = "WorkOut";// 打下班卡
    public static final String CLOCK_TYPE_LEAVE = "Holiday";// 請假

    /**
     * Customized type
     */
    public static final String CODE_OPTION_OTHER = "MC_OTHER";// 其他選項(輸入框)

    // 定位打卡
    public static final String CLOCK_TYPE_CHECK_IN = "GPS";// 業務打卡

    // App 等級 標準版
    public static final String APP_GRADE_STANDARD = "lite";
    // App 等級 進階版
    public static final String APP_GRADE_ADVANCED = "full";

    // 語言 簡體中文
    public static final String LANGUAGE_ZH_CN = "zh_cn";

    // 語言 繁體中文
    public static final String LANGUAGE_ZH_TW = "zh_tw";

    // 語言 日文
    public static final String LANGUAGE_JP = "jp";

    /**
     * 廣播服務作業步驟
     * CLOCK_STEP
     */
    public static final int CLOCK_STEP_DEFAULT = 0;// 以一般打卡的順序執行。
    public static final int CLOCK_STEP_START = 1;// 掃描 Beacon 之後不需要打卡了，只要回傳掃描結果。
    public static final int CLOCK_STEP_EXIT = 99;// 廣播服務作業終止

    /**
     * GPS 效期，毫秒（milliseconds），10分鐘=600,000毫秒，3分鐘=180,000毫秒
     */
    public static final long LOCATION_EFFECTIVELY_MILLISECOND_CLOCK = 10 * 60 * 1000;// 打卡10分鐘內的GPS資料有效
    public static final long LOCATION_EFFECTIVELY_MILLISECOND_CHECKIN = 3 * 60 * 1000;// 定位打卡3分鐘內的GPS資料有效

    /**
     * Intent extra keys. The sending side and the reading side must use the same constant.
     */
    public static final String EXTRA_NAME_PREVIOUS_ACTIVITY = "PreviousActivity";// 前一頁
    public static final String EXTRA_NAME_MESSAGE_TITLE = "MessageTitle";
    public static final String EXTRA_NAME_MESSAGE_TEXT01 = "MessageText01";
    public static final String EXTRA_NAME_TRANSMIT_DATA = "TransmitData";// 傳送資料
    public static final String EXTRA_NAME_ALARM_ID = "AlarmID";// 鬧鈴／定時器id

    /**
     * 伺服器版本
     */
    public static final String SERVER_VERSION_1_302_1711_601 = "1.302.1711.601";
    /**
     * Both have the four dot-separated numeric parts that Tools.compareVersion requires; any other
     * shape makes it return -1.
     */
    public static final String SERVER_VERSION_1_303_1901_401 = "1.303.1901.401";

    /**
     * NTP
     */
    public static final String NTP_SERVER_URL = "http://TIME.google.com";
    public static final int MESSAGE_WHAT_GET_NTP_DATETIME = 1001;

    public static final String ACTION_BEACON = "com.prilevik.mondaycheck.BeaconService";
    public static final String ACTION_UPLOAD = "com.prilevik.mondaycheck.UploadService";
    /**
     * These three keys index the same per-clock map, one for the Beacon, one for its distance and
     * one for the time it was read.
     */
    public static final String MAP_KEY_BEACON = "Beacon";// Map EXTRA_NAME 歷次打卡Beacon資訊
    public static final String MAP_KEY_BEACON_DISTANCE = "BeaconDistance";// Map EXTRA_NAME 歷次打卡Beacon距離資訊
    public static final String MAP_KEY_GET_BEACON_TIME = "GetBeaconTime";// Map EXTRA_NAME 歷次打卡取得Beacon時間資訊
    public static final String ONE_HUNDRED_PERCENT = "100%";

    // SQLite 資料範圍
    public static final int DISPLAY_DATA_MONTH_SPAN = 6;

    // 檢查是否有打卡資料
    public static final int CHECK_DATA_MILLISECOND = 300;

    // 常數(常用於返回值)
    public static final int INT_RECLOCK_0 = 0;
    public static final int INT_RECLOCK_1 = 1;
    public static final int MAX_VALUE = 9999;

    /**
     * All four MODE_ groups share one scheme. 0 turns the feature off, the units digit 1 or 2
     * picks the normal or second-generation mode, and a tens digit of 1 adds distance comparison,
     * so 12 means second-generation with distance.
     */
    public static final int MODE_CHECKIN_GPS_0 = 0;// 否
    public static final int MODE_CHECKIN_GPS_1 = 1;// 是 一般模式
    public static final int MODE_CHECKIN_GPS_2 = 2;// 是 二代模式
    public static final int MODE_CHECKIN_GPS_11 = 11;// 是，需要比對距離 一般模式
    public static final int MODE_CHECKIN_GPS_12 = 12;// 是，需要比對距離 二代模式
    public static final int MODE_CHECKIN_BEACON_0 = 0;// 否
    public static final int MODE_CHECKIN_BEACON_1 = 1;// 是 一般模式
    public static final int MODE_CHECKIN_BEACON_2 = 2;// 是 二代模式
    public static final int MODE_CHECKIN_BEACON_11 = 11;// 是，需要比對距離 一般模式
    public static final int MODE_CHECKIN_BEACON_12 = 12;// 是，需要比對距離 二代模式

    // 上下班打卡 對應 GPS
    public static final int MODE_CLOCK_GPS_0 = 0;// 否
    public static final int MODE_CLOCK_GPS_1 = 1;// 是 一般模式
    public static final int MODE_CLOCK_GPS_2 = 2;// 是 二代模式
    public static final int MODE_CLOCK_GPS_11 = 11;// 是，需要比對距離 一般模式
    public static final int MODE_CLOCK_GPS_12 = 12;// 是，需要比對距離 二代模式

    // 上下班打卡 對應 Beacon
    public static final int MODE_CLOCK_BEACON_0 = 0;// 否
    public static final int MODE_CLOCK_BEACON_1 = 1;// 是 一般模式
    public static final int MODE_CLOCK_BEACON_2 = 2;// 是 二代模式
    public static final int MODE_CLOCK_BEACON_11 = 11;// 是，需要比對距離 一般模式
    public static final int MODE_CLOCK_BEACON_12 = 12;// 是，需要比對距離 二代模式

    /**
     * These are the values Tools.getBeaconSupport returns. 0 means no Bluetooth adapter, and 9
     * only means the device reports the BLE feature.
     */
    public static final int MODE_BLUETOOTH_0 = 0;// 裝置不支援
    public static final int MODE_BLUETOOTH_1 = 1;// 一般（或舊版）BT，目前可能不支援 BLE
    public static final int MODE_BLUETOOTH_9 = 9;// BLE

    /**
     * Shared Preference
     */
    // 共享參數識別字串
    public static final String SHARED_PREFERENCE_NAME = "MondayCheck_Keep";
    // 共享參數
    public static final String SHARED_PREFERENCE_KEY_DATA_GPS_CLOCK_ID = "SPK_GPSClockID";
    public static final String SHARED_PREFERENCE_KEY_SERVER_URL = "SPK_Server_URL ";
    public static final String STR_SHARED_PREFERENCE_KEY_EMAIL = "SPK_EMail";
    public static final String SHARED_PREFERENCE_KEY_DATA_DOWNLOADED = "SPK_DataDownloaded";

}
