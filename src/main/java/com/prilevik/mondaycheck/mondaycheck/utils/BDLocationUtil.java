/*
 * Declares an empty utility class with no fields or methods.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

public class BDLocationUtil {
}
