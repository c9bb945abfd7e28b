// Stand-in for DBFlow's Delete: SQLite.delete(), waiting for its table.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {
    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>("DELETE FROM ", table);
    }
}
