// Stand-in for DBFlow's NameAlias: a column name.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

public class NameAlias {
    private final String _name;

    public NameAlias(String name) {
        _name = name;
    }

    // The bare name, as the migrations pass it to addColumn.
    public String name() {
        return _name;
    }

    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(_name);
    }
}
