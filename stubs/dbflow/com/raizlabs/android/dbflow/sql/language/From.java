// Stand-in for DBFlow's From and Where: a statement on one model's table. where/and/orderBy narrow
// it; querySingle/queryList/execute/hasData run it.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class From<TModel> {
    private final String _strStatement;
    private final ModelAdapter<TModel> _modelAdapter;
    private final ConditionGroup _conditionGroup = ConditionGroup.clause();
    private final List<OrderBy> _listOrderBy = new ArrayList<>();

    From(String strStatement, Class<TModel> table) {
        _strStatement = strStatement;
        _modelAdapter = FlowManager.getModelAdapter(table);
    }

    /**
     * Returns this same From, where DBFlow returns a separate Where object.
     */
    public From<TModel> where(SQLOperator... conditions) {
        for (SQLOperator condition : conditions) {
            _conditionGroup.and(condition);
        }
        return this;
    }

    public From<TModel> and(SQLOperator condition) {
        _conditionGroup.and(condition);
        return this;
    }

    public From<TModel> orderBy(OrderBy orderBy) {
        _listOrderBy.add(orderBy);
        return this;
    }

    // The first matching row, or null when none matches.
    public TModel querySingle() {
        List<TModel> listModel = query(" LIMIT 1");
        return listModel.isEmpty() ? null : listModel.get(0);
    }

    public List<TModel> queryList() {
        return query("");
    }

    public void execute() {
        List<Object> listArgs = new ArrayList<>();
        String strQuery = getQuery(listArgs);
        _modelAdapter.getWritableDatabase().execSQL(strQuery, listArgs.toArray());
    }

    // For SQLite.selectCountOf(): whether the count is above 0.
    public boolean hasData(DatabaseWrapper wrapper) {
        List<Object> listArgs = new ArrayList<>();
        String strQuery = getQuery(listArgs);
        Cursor cursor = wrapper.rawQuery(strQuery, listArgs.toArray());
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private List<TModel> query(String strLimit) {
        List<Object> listArgs = new ArrayList<>();
        String strQuery = getQuery(listArgs) + strLimit;
        List<TModel> listModel = new ArrayList<>();
        Cursor cursor = _modelAdapter.getWritableDatabase().rawQuery(strQuery, listArgs.toArray());
        try {
            while (cursor.moveToNext()) {
                TModel model = _modelAdapter.newInstance();
                _modelAdapter.loadFromCursor(cursor, model);
                listModel.add(model);
            }
        } finally {
            cursor.close();
        }
        return listModel;
    }

    private String getQuery(List<Object> listArgs) {
        StringBuilder query = new StringBuilder(_strStatement).append(_modelAdapter.getTableName());
        if (!_conditionGroup.isEmpty()) {
            query.append(" WHERE ");
            _conditionGroup.appendConditionToQuery(query, listArgs);
        }
        for (int i = 0; i < _listOrderBy.size(); i++) {
            query.append(i == 0 ? " ORDER BY " : ",").append(_listOrderBy.get(i).getQuery());
        }
        return query.toString();
    }
}
