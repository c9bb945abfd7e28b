// Stand-in for DBFlow's BaseProperty: a named column that makes conditions on itself.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;

public abstract class BaseProperty implements IProperty {
    private final NameAlias _nameAlias;

    // The table is known from the query the condition goes into, so only the name is kept.
    protected BaseProperty(Class<?> table, String columnName) {
        _nameAlias = new NameAlias(columnName);
    }

    @Override
    public NameAlias getNameAlias() {
        return _nameAlias;
    }

    protected Operator operator(String strOperation, Object value) {
        return new Operator(_nameAlias, strOperation, value);
    }
}
