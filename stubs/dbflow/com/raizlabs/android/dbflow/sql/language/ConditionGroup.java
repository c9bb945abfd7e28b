// Stand-in for DBFlow's ConditionGroup: conditions joined by AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Only AND here, and values are bound as parameters; DBFlow also offers OR and writes values
 * inline.
 */
public class ConditionGroup implements SQLOperator {
    private final List<SQLOperator> _listCondition = new ArrayList<>();

    public static ConditionGroup clause() {
        return new ConditionGroup();
    }

    public ConditionGroup and(SQLOperator condition) {
        _listCondition.add(condition);
        return this;
    }

    boolean isEmpty() {
        return _listCondition.isEmpty();
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> listArgs) {
        query.append("(");
        for (int i = 0; i < _listCondition.size(); i++) {
            if (i > 0) {
                query.append(" AND ");
            }
            _listCondition.get(i).appendConditionToQuery(query, listArgs);
        }
        query.append(")");
    }
}
