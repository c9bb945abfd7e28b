/*
 * Declares an empty interface with no methods or constants.
 */
package com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.Biz;

public interface IBO {
}
