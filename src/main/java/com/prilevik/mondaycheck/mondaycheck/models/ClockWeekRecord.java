/*
 * Holds seven ClockInfo entries, one per weekday slot, with no logic of its own.
 */
package com.prilevik.mondaycheck.mondaycheck.models;

import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;

public class ClockWeekRecord {
    public ClockInfo weekday1;
    public ClockInfo weekday2;
    public ClockInfo weekday3;
    public ClockInfo weekday4;
    public ClockInfo weekday5;
    public ClockInfo weekday6;
    public ClockInfo weekday7;
}
