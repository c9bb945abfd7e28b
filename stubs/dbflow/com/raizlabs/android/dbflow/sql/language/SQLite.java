// Stand-in for DBFlow's SQLite: where the query chains start.
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {
    /**
     * Takes no columns, unlike DBFlow's select, which accepts properties to list.
     */
    public static Select select() {
        return new Select("SELECT * FROM ");
    }

    public static Select selectCountOf() {
        return new Select("SELECT COUNT(*) FROM ");
    }

    public static Delete delete() {
        return new Delete();
    }

    public static <TModel> From<TModel> delete(Class<TModel> table) {
        return new Delete().from(table);
    }
}
