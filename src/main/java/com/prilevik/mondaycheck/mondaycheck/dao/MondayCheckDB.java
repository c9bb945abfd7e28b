/*
 * Shared constants for the database name and schema version.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

public class MondayCheckDB {
    public static final String NAME = "MondayCheckDB";
    public static final int VERSION = 7;
}
