// Stand-in for DBFlow's DatabaseWrapper: an open android.database.sqlite database.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Unlike DBFlow's, execSQL binds arguments, and rawQuery takes Objects, passing each as its
 * String.valueOf text.
 */
public class DatabaseWrapper {
    private final SQLiteDatabase _database;

    public DatabaseWrapper(SQLiteDatabase database) {
        _database = database;
    }

    public void execSQL(String strQuery, Object[] args) {
        _database.execSQL(strQuery, args);
    }

    public Cursor rawQuery(String strQuery, Object[] args) {
        String[] arrayStrArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            arrayStrArgs[i] = String.valueOf(args[i]);
        }
        return _database.rawQuery(strQuery, arrayStrArgs);
    }

    public DatabaseStatement compileStatement(String strQuery) {
        return new DatabaseStatement(_database.compileStatement(strQuery));
    }
}
