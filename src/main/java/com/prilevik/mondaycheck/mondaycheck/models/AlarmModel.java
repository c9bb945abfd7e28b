/*
 * Holds one alarm's fields behind getters and setters that accept any value without checks. The
 * seven repeat flags share one boolean array, which can be read and written per day or as a whole.
 */
package com.prilevik.mondaycheck.mondaycheck.models;

/**
 * One alarm as the screens use it; AlarmDBManager keeps it as an AlarmInfo row. Repeat days are
 * indexed 0 (Sunday) to 6 (Saturday). A new alarm has id 0 until it is stored.
 */
public class AlarmModel {
    long _longId;
    int _intSqlID;
    String _strName;
    /**
     * Hour and minute are kept exactly as given; nothing here limits them to a clock's range.
     */
    int _intHour;
    int _intMinute;
    boolean _boolEnable;
    boolean _boolTip;
    String _strTone;
    /**
     * All false at first, so a new alarm repeats on no day.
     */
    boolean[] _arrayBoolRepeatDays = new boolean[7];

    public long getId() {
        return _longId;
    }

    public void setId(long longId) {
        _longId = longId;
    }

    public int getSqlID() {
        return _intSqlID;
    }

    public void setSqlID(int intSqlID) {
        _intSqlID = intSqlID;
    }

    public String getName() {
        return _strName;
    }

    public void setName(String strName) {
        _strName = strName;
    }

    public int getHour() {
        return _intHour;
    }

    public void setHour(int intHour) {
        _intHour = intHour;
    }

    public int getMinute() {
        return _intMinute;
    }

    public void setMinute(int intMinute) {
        _intMinute = intMinute;
    }

    public boolean isEnable() {
        return _boolEnable;
    }

    public void setEnable(boolean boolEnable) {
        _boolEnable = boolEnable;
    }

    public boolean isTip() {
        return _boolTip;
    }

    public void setTip(boolean boolTip) {
        _boolTip = boolTip;
    }

    public String getTone() {
        return _strTone;
    }

    public void setTone(String strTone) {
        _strTone = strTone;
    }

    public boolean getRepeating_day(int intDay) {
        // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return _arrayBoolRepeatDays[intDay];
    }

    public void setRepeating_day(int intDay, boolean boolRepeat) {
        _arrayBoolRepeatDays[intDay] = boolRepeat;
    }

    public boolean[] getRepeating_days() {
        // Returns the array itself, not a copy, so writing to it changes this alarm.
        return _arrayBoolRepeatDays;
    }

    public void setRepeating_days(boolean[] arrayBoolRepeatDays) {
        // Keeps the given array itself and does not check its length. A shorter array makes
        // getRepeating_day throw for the days it lacks.
        _arrayBoolRepeatDays = arrayBoolRepeatDays;
    }
}
