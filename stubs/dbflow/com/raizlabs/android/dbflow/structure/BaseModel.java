// Stand-in for DBFlow's BaseModel: a model writes its own row through its generated adapter.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes go straight to SQLite and no model-change notifications are sent, unlike DBFlow, which
 * can notify observers of each write.
 */
public class BaseModel {

    // Updates the row when it exists, else inserts one.
    public void save() {
        ModelAdapter<BaseModel> modelAdapter = getModelAdapter();
        if (modelAdapter.exists(this, modelAdapter.getWritableDatabase())) {
            update();
        } else {
            insert(modelAdapter);
        }
    }

    // Writes every column of the row the primary key names.
    public void update() {
        ModelAdapter<BaseModel> modelAdapter = getModelAdapter();
        ContentValues values = new ContentValues();
        modelAdapter.bindToContentValues(values, this);
        StringBuilder query = new StringBuilder("UPDATE ").append(modelAdapter.getTableName()).append(" SET ");
        List<Object> listArgs = new ArrayList<>();
        for (String strColumn : values.keySet()) {
            query.append(listArgs.isEmpty() ? "" : ",").append(QueryBuilder.quoteIfNeeded(strColumn)).append("=?");
            listArgs.add(values.get(strColumn));
        }
        query.append(" WHERE ");
        modelAdapter.getPrimaryConditionClause(this).appendConditionToQuery(query, listArgs);
        modelAdapter.getWritableDatabase().execSQL(query.toString(), listArgs.toArray());
    }

    public void delete() {
        ModelAdapter<BaseModel> modelAdapter = getModelAdapter();
        StringBuilder query = new StringBuilder("DELETE FROM ").append(modelAdapter.getTableName()).append(" WHERE ");
        List<Object> listArgs = new ArrayList<>();
        modelAdapter.getPrimaryConditionClause(this).appendConditionToQuery(query, listArgs);
        modelAdapter.getWritableDatabase().execSQL(query.toString(), listArgs.toArray());
    }

    private void insert(ModelAdapter<BaseModel> modelAdapter) {
        DatabaseWrapper databaseWrapper = modelAdapter.getWritableDatabase();
        Number id = modelAdapter.getAutoIncrementingId(this);
        // A model without a key (null or 0) gets the next one from SQLite; one with a key keeps it.
        boolean boolNewKey = id == null || id.longValue() <= 0;
        DatabaseStatement statement = databaseWrapper.compileStatement(boolNewKey
                ? modelAdapter.getInsertStatementQuery() : modelAdapter.getCompiledStatementQuery());
        try {
            if (boolNewKey) {
                modelAdapter.bindToInsertStatement(statement, this, 0);
            } else {
                modelAdapter.bindToStatement(statement, this);
            }
            modelAdapter.updateAutoIncrement(this, statement.executeInsert());
        } finally {
            statement.close();
        }
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getModelAdapter() {
        return FlowManager.getModelAdapter((Class<BaseModel>) getClass());
    }
}
