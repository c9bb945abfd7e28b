/*
 * Mutable lunar date holder: year, month and day ints plus the boolean isLeap.
 */
package com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.Entity;

/**
 * @desc 农历实体
 */
public class Lunar extends Calendars {
    public int year;
    public int month;
    public int day;
    public boolean isLeap;
}
