/*
 * Formats dates into strings, and normalizes time strings by parsing and re-formatting them with
 * SimpleDateFormat patterns from the constants above. Each call builds a new formatter and stores
 * it in a shared field.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static final String HHmm = "HH:mm";
    public static final String HHmmss = "HH:mm:ss";
    public static final String yyyyMMdd = "yyyy/MM/dd";
    public static final String yyyyMMdd2 = "yyyy-MM-dd";
    public static final String yyyyMM = "yyyy/MM";
    public static final String yyyyMMdd_HHmmss = "yyyy/MM/dd HH:mm:ss";
    /**
     * Replaced on every call and used only within that call.
     */
    SimpleDateFormat _dateFormat;

    /**
     * Behaves the same as TimeString; both format date with the given pattern.
     */
    public String DateString(String strFormat, Date date) {
        _dateFormat = new SimpleDateFormat(strFormat);
        return (_dateFormat.format(date));
    }

    public String TimeString(String strFormat, Date date) {
        _dateFormat = new SimpleDateFormat(strFormat);
        return (_dateFormat.format(date));
    }

    /**
     * Parses and re-formats with the same pattern. Example: "9:5" with HH:mm becomes "09:05". If
     * parsing fails, the input string is returned unchanged.
     */
    public String TimeFormat(String strFormat, String strTime) {
        try {
            _dateFormat = new SimpleDateFormat(strFormat);
            Date date = _dateFormat.parse(strTime);
            strTime = _dateFormat.format(date);
        } catch (ParseException e) {
        }
        return strTime;
    }

}
