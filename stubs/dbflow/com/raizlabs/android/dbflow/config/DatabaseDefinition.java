// Stand-in for DBFlow's DatabaseDefinition, the base of the generated database class: one SQLite
// file "<name>.db". A new file gets every table from the adapters' creation queries; a file of an
// older version gets the missing tables, then the migrations of each version above its own.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseDefinition {
    protected final Map<Integer, List<Migration>> migrationMap = new HashMap<>();
    protected final List<Class<?>> models = new ArrayList<>();
    protected final Map<String, Class<?>> modelTableNames = new HashMap<>();
    protected final Map<Class<?>, ModelAdapter> modelAdapters = new HashMap<>();

    private SQLiteOpenHelper _openHelper;
    private DatabaseWrapper _databaseWrapper;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public DatabaseWrapper getWritableDatabase() {
        return _databaseWrapper;
    }

    void open(Context context) {
        _openHelper = new SQLiteOpenHelper(context, getDatabaseName() + ".db", null, getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (ModelAdapter modelAdapter : modelAdapters.values()) {
                    db.execSQL(modelAdapter.getCreationQuery());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int intOldVersion, int intNewVersion) {
                // Tables new since the old version are made whole; the others keep their rows
                // and get their new columns from the migrations.
                onCreate(db);
                DatabaseWrapper databaseWrapper = new DatabaseWrapper(db);
                for (int intVersion = intOldVersion + 1; intVersion <= intNewVersion; intVersion++) {
                    List<Migration> listMigration = migrationMap.get(intVersion);
                    if (listMigration == null) {
                        continue;
                    }
                    for (Migration migration : listMigration) {
                        migration.onPreMigrate();
                        migration.migrate(databaseWrapper);
                    }
                }
            }
        };
        _databaseWrapper = new DatabaseWrapper(_openHelper.getWritableDatabase());
    }

    void close() {
        _openHelper.close();
    }
}
