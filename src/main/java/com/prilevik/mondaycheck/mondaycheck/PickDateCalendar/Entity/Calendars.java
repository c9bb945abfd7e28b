package com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.Entity;

/**
 * @desc 基础日历实体
 */
public abstract class Calendars {
}
