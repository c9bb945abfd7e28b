// Stand-in for DBFlow's Operator: "column op ?" with its value as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator implements SQLOperator {
    private final NameAlias _nameAlias;
    private final String _strOperation;
    private final Object _value;

    public Operator(NameAlias nameAlias, String strOperation, Object value) {
        _nameAlias = nameAlias;
        _strOperation = strOperation;
        // Booleans are stored as 1 and 0.
        _value = value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> listArgs) {
        query.append(_nameAlias.getQuery()).append(_strOperation);
        // A null value matches no row, as in SQL; it can't be a query parameter.
        if (_value == null) {
            query.append("NULL");
        } else {
            query.append("?");
            listArgs.add(_value);
        }
    }
}
