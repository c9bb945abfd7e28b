// Stand-in for DBFlow's Select: SQLite.select() or selectCountOf(), waiting for its table.
package com.raizlabs.android.dbflow.sql.language;

public class Select {
    private final String _strStatement;

    Select(String strStatement) {
        _strStatement = strStatement;
    }

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(_strStatement, table);
    }
}
