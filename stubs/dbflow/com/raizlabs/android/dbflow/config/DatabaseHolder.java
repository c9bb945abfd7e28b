// Stand-in for DBFlow's DatabaseHolder: which database each model class is stored in. The app's
// GeneratedDatabaseHolder fills it by creating its generated database classes.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class DatabaseHolder {
    private final Map<Class<?>, DatabaseDefinition> _mapDatabaseForTable = new HashMap<>();

    public void putDatabaseForTable(Class<?> table, DatabaseDefinition databaseDefinition) {
        _mapDatabaseForTable.put(table, databaseDefinition);
    }

    DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return _mapDatabaseForTable.get(table);
    }

    void open(Context context) {
        for (DatabaseDefinition databaseDefinition : new HashSet<>(_mapDatabaseForTable.values())) {
            databaseDefinition.open(context);
        }
    }

    void close() {
        for (DatabaseDefinition databaseDefinition : new HashSet<>(_mapDatabaseForTable.values())) {
            databaseDefinition.close();
        }
    }
}
