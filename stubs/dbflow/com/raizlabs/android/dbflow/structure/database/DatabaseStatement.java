// Stand-in for DBFlow's DatabaseStatement: a compiled statement the adapters bind a model into.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds only longs, strings and nulls; DBFlow's also binds doubles and blobs.
 */
public class DatabaseStatement {
    private final SQLiteStatement _statement;

    DatabaseStatement(SQLiteStatement statement) {
        _statement = statement;
    }

    public void bindLong(int intIndex, long value) {
        _statement.bindLong(intIndex, value);
    }

    public void bindString(int intIndex, String value) {
        _statement.bindString(intIndex, value);
    }

    public void bindNull(int intIndex) {
        _statement.bindNull(intIndex);
    }

    public long executeInsert() {
        return _statement.executeInsert();
    }

    public void close() {
        _statement.close();
    }
}
