// Stand-in for DBFlow's OrderBy: one ORDER BY term.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Only ascending is offered; DBFlow's OrderBy also has descending().
 */
public class OrderBy {
    private final NameAlias _nameAlias;
    private String _strDirection = "";

    private OrderBy(NameAlias nameAlias) {
        _nameAlias = nameAlias;
    }

    public static OrderBy fromProperty(IProperty property) {
        return new OrderBy(property.getNameAlias());
    }

    public OrderBy ascending() {
        _strDirection = " ASC";
        return this;
    }

    String getQuery() {
        return _nameAlias.getQuery() + _strDirection;
    }
}
