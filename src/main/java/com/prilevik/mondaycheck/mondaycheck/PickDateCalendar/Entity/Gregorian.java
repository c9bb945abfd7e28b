/*
 * Mutable holder for a date as three public ints, with no range checks.
 */
package com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.Entity;

/**
 * @desc 公历实体
 */
public class Gregorian extends Calendars {
    public int year;
    public int month;
    public int day;
}
