/*
 * Names the request parameters for clock records and builds their endpoint URLs. Each getter
 * appends a fixed path with a trailing slash to the inherited getAPIURL. With a cached base "B/",
 * getAPIURL_ClockWork yields "B/api/ClockWork/".
 */
package com.prilevik.mondaycheck.mondaycheck.values;

import android.content.Context;

public class ValClock extends Val {
    /**
     * Parameter names as sent to the server; the constant's value, not its Java name, is the key
     * on the wire.
     */
    public static final String ARG_user_id="user_id";
    public static final String ARG_class_id="class_id";
    public static final String ARG_clock_id="clock_id";
    public static final String ARG_time="time";
    public static final String ARG_type="type";
    public static final String ARG_beacon="beacon_id";
    public static final String ARG_lgt="lgt";
    public static final String ARG_lat="lat";

    public static final String ARG_step="step";
    public static final String ARG_desc="desc";
    public static final String ARG_photo_id="photo_id";
    public static final String ARG_filename="filename";

    public static final String ARG_month="month";
    public static final String ARG_day="day";
    public static final String ARG_time_zone="time_zone";

    /**
     * These keys lack the ARG_ prefix but are request key strings like the ones above.
     */
    public static final String barcode="barcode";
    public static final String item_a="item_a";
    public static final String item_b="item_b";
    public static final String item_c="item_c";
    public static final String item_d="item_d";
    public static final String item_e="item_e";

    ///ClockWork
    public static String getAPIURL_ClockWork(Context context){
        // The URL is rebuilt on every call, so a server change made through Val's setters takes
        // effect on the next request.
        return getAPIURL(context) + "ClockWork/";
    }

    ///ClockEdit
    public static String getAPIURL_ClockEdit(Context context) { return getAPIURL(context) + "ClockEdit/"; }

    ///DeleteClockInfo
    public static String getAPIURL_DeleteClockInfo(Context context) { return getAPIURL(context) + "DeleteClockInfo/"; }

    ///DownClockInfo
    public static String getAPIURL_DownClockInfo(Context context) { return getAPIURL(context) + "DownClockInfo/"; }

    ///DownClockInfoUpdated
    public static String getAPIURL_DownClockInfoUpdated(Context context) { return getAPIURL(context) + "DownClockInfoUpdated/"; }


    ///PhotoUpload
    public static String getAPIURL_PhotoUpload(Context context) {return getAPIURL(context) + "PhotoUpload_1/"; }

    /**
     * Second upload endpoint with path segment PhotoUpload_2, beside getAPIURL_PhotoUpload, which
     * uses PhotoUpload_1.
     */
    public static String getAPIURL_PhotoUpload02(Context context) {return getAPIURL(context) + "PhotoUpload_2/"; }

    ///DeletePhoto
    public static String getAPIURL_DelPhoto(Context context) {return getAPIURL(context) + "DelPhoto/"; }

    ///ClockStep
    public static String getAPIURL_ClockStep(Context context) {return getAPIURL(context) + "NewClockStep/"; }
}
