// Stand-in for DBFlow's FlowManager: init loads the app's GeneratedDatabaseHolder by name and
// opens (creates or upgrades) every database it registers.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class FlowManager {
    private static Context _context;
    private static DatabaseHolder _databaseHolder;

    public static void init(Context context) {
        _context = context.getApplicationContext();
        // A new start (a new Application) lets go of the files the previous one opened.
        if (_databaseHolder != null) {
            _databaseHolder.close();
        }
        try {
            _databaseHolder = (DatabaseHolder) Class.forName(
                    "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder").newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The app's GeneratedDatabaseHolder is missing", e);
        }
        _databaseHolder.open(_context);
    }

    public static Context getContext() {
        return _context;
    }

    @SuppressWarnings("unchecked")
    public static <TModel> ModelAdapter<TModel> getModelAdapter(Class<TModel> table) {
        return _databaseHolder.getDatabaseForTable(table).modelAdapters.get(table);
    }
}
