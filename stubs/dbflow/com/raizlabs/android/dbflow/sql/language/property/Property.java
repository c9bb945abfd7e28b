// Stand-in for DBFlow's Property: a column of any type, with the comparisons the code makes.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> extends BaseProperty {
    public Property(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public Operator eq(T value) {
        return operator("=", value);
    }

    public Operator greaterThan(T value) {
        return operator(">", value);
    }
}
