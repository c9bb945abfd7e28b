// Stand-in for DBFlow's AlterTableMigration: subclasses name in onPreMigrate the columns that
// migrate then adds to the model's table.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only adds columns; DBFlow's AlterTableMigration can also rename the table.
 */
public class AlterTableMigration<TModel> implements Migration {
    private final Class<TModel> _table;
    private final List<String> _listColumnName = new ArrayList<>();
    private final List<SQLiteType> _listColumnType = new ArrayList<>();

    public AlterTableMigration(Class<TModel> table) {
        _table = table;
    }

    @Override
    public void onPreMigrate() {
    }

    public AlterTableMigration<TModel> addColumn(SQLiteType sqLiteType, String columnName) {
        _listColumnName.add(columnName);
        _listColumnType.add(sqLiteType);
        return this;
    }

    @Override
    public void migrate(DatabaseWrapper database) {
        String strTable = FlowManager.getModelAdapter(_table).getTableName();
        // A table this upgrade has just made from its creation query already has every column.
        Cursor cursor = database.rawQuery("SELECT * FROM " + strTable + " LIMIT 0", new Object[0]);
        List<String> listExisting = Arrays.asList(cursor.getColumnNames());
        cursor.close();
        for (int i = 0; i < _listColumnName.size(); i++) {
            if (!listExisting.contains(_listColumnName.get(i))) {
                database.execSQL("ALTER TABLE " + strTable + " ADD COLUMN "
                        + QueryBuilder.quoteIfNeeded(_listColumnName.get(i)) + " " + _listColumnType.get(i).name(),
                        new Object[0]);
            }
        }
    }
}
