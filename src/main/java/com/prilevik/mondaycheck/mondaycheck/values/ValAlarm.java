/*
 * Holds the argument key name for an alarm id.
 */
package com.prilevik.mondaycheck.mondaycheck.values;

public class ValAlarm {
    public static final String ARG_Id="alarmId";
}
