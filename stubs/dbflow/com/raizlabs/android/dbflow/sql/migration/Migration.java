// Stand-in for DBFlow's Migration: one step of a database upgrade, run for the version it is
// registered under in the generated database class's migrationMap.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface Migration {
    void onPreMigrate();

    void migrate(DatabaseWrapper database);
}
