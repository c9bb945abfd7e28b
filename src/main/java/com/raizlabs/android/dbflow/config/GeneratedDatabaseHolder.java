package com.raizlabs.android.dbflow.config;

/**
 * The app's registry of its databases, which FlowManager.init loads by this name. Each generated
 * database class registers its tables with the holder it is given.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
    public GeneratedDatabaseHolder() {
        new MondayCheckDBMondayCheckDB_Database(this);
    }
}
