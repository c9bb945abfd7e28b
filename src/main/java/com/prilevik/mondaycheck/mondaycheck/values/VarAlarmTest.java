/*
 * Names an "alarm" database table and its columns for hour, minute, name, repeat days, enabled
 * flag and tone.
 */
package com.prilevik.mondaycheck.mondaycheck.values;

public class VarAlarmTest {
    ///// alarm table /////
    public static final String TABLE_NAME = "alarm";

    /// table columns ///
    public static final String COLUMN_ALARM_MUNUTE = "minute";
    /**
     * Column names are the string values; COLUMN_ALARM_MUNUTE maps to "minute".
     */
    public static final String COLUMN_ALARM_HOUR = "hour";
    public static final String COLUMN_ALARM_NAME = "name";
    public static final String COLUMN_ALARM_REPEAT_DAYS = "days";
    public static final String COLUMN_ALARM_ENABLE = "enable";
    public static final String COLUMN_ALARM_TONE ="tone";

}
