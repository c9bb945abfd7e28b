/*
 * Maps User objects to rows of a SQLite table named User for the DBFlow ORM, as the adapter the
 * framework uses to create the table, bind statements, read cursors and check existence. The
 * column order is id, idSql, name, account, password, remain, first_create, token. That order is
 * repeated in ALL_COLUMN_PROPERTIES, getCreationQuery, both insert queries, the bind offsets and
 * loadFromCursor, so changing a column means updating each of them. The insert query without id
 * leaves id to AUTOINCREMENT, while the compiled query carries id and is filled by
 * bindToStatement.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class User_Table extends ModelAdapter<User> {
    /** 
     * The database property for the class
     * {@link com.prilevik.mondaycheck.mondaycheck.dao.User}'s {@code id} field.
     */
    public static final Property<Long> id = new Property<Long>(User.class, "id");

    /**
     * idSql is a primitive int column: it is always bound as a number and reads back as 0 from
     * NULL or from a missing column.
     */
    public static final IntProperty idSql = new IntProperty(User.class, "idSql");

    public static final Property<String> name = new Property<String>(User.class, "name");

    public static final Property<String> account = new Property<String>(User.class, "account");

    public static final Property<String> password = new Property<String>(User.class, "password");

    public static final Property<String> remain = new Property<String>(User.class, "remain");

    public static final Property<String> first_create = new Property<String>(User.class, "first_create");

    public static final Property<String> token = new Property<String>(User.class, "token");

    /**
     * Same order as the table columns; this shared array itself is returned by
     * getAllColumnProperties, so changing it changes it for all callers.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, idSql, name, account, password, remain, first_create, token};

    public User_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<User> getModelClass() {
        return User.class;
    }

    @Override
    public final String getTableName() {
        return "`User`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final BaseProperty getProperty(String name) {
        String columnName = QueryBuilder.quoteIfNeeded(name);
        // The name case qualifies User_Table.name because the method parameter called name hides
        // the static field inside this method. Unknown or foreign column names reach the default
        // and throw IllegalArgumentException.
        switch (columnName) {case "`id`": {return id;}case "`idSql`": {return idSql;}case "`name`": {return User_Table.name;}case "`account`": {return account;}case "`password`": {return password;}case "`remain`": {return remain;}case "`first_create`": {return first_create;}case "`token`": {return token;} default: {throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");}}
    }

    @Override
    public final void updateAutoIncrement(User model, Number id) {
        // Unboxes the given number into the model's id; a null Number throws NullPointerException.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(User model) {
        // Null for a model that has no id yet.
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    /**
     * Fills placeholders start+1 to start+7 with idSql first. With start 0, idSql takes
     * placeholder 1 of getInsertStatementQuery and token takes placeholder 7.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, User model, int start) {
        statement.bindLong(start + 1, model.idSql);
        // Null strings get bindNull, so each placeholder is set on every call and none keeps a
        // value from an earlier binding.
        if (model.name != null) {
            statement.bindString(start + 2, model.name);
        } else {
            statement.bindNull(start + 2);
        }
        if (model.account != null) {
            statement.bindString(start + 3, model.account);
        } else {
            statement.bindNull(start + 3);
        }
        if (model.password != null) {
            statement.bindString(start + 4, model.password);
        } else {
            statement.bindNull(start + 4);
        }
        if (model.remain != null) {
            statement.bindString(start + 5, model.remain);
        } else {
            statement.bindNull(start + 5);
        }
        if (model.first_create != null) {
            statement.bindString(start + 6, model.first_create);
        } else {
            statement.bindNull(start + 6);
        }
        if (model.token != null) {
            statement.bindString(start + 7, model.token);
        } else {
            statement.bindNull(start + 7);
        }
    }

    @Override
    public final void bindToContentValues(ContentValues values, User model) {
        // Puts id as well, as null when the model has none; bindToInsertValues leaves it out.
        values.put("id", model.id != null ? model.id : null);
        values.put("idSql", model.idSql);
        values.put("name", model.name != null ? model.name : null);
        values.put("account", model.account != null ? model.account : null);
        values.put("password", model.password != null ? model.password : null);
        values.put("remain", model.remain != null ? model.remain : null);
        values.put("first_create", model.first_create != null ? model.first_create : null);
        values.put("token", model.token != null ? model.token : null);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, User model) {
        // No id key, so an insert from these values lets AUTOINCREMENT pick the id.
        values.put("idSql", model.idSql);
        values.put("name", model.name != null ? model.name : null);
        values.put("account", model.account != null ? model.account : null);
        values.put("password", model.password != null ? model.password : null);
        values.put("remain", model.remain != null ? model.remain : null);
        values.put("first_create", model.first_create != null ? model.first_create : null);
        values.put("token", model.token != null ? model.token : null);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, User model) {
        // Placeholder 1 is id in getCompiledStatementQuery; binding NULL there makes SQLite assign
        // the next id.
        if (model.id != null) {
            statement.bindLong(1, model.id);
        } else {
            statement.bindNull(1);
        }
        // Offset 1 moves idSql to placeholder 2 and token to 1+7=8, matching the eight
        // placeholders of the compiled query.
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final String getInsertStatementQuery() {
        // Seven placeholders in the order bindToInsertStatement binds them, with id left out.
        return "INSERT INTO `User`(`idSql`,`name`,`account`,`password`,`remain`,`first_create`,`token`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Eight placeholders with id first, in the layout bindToStatement fills.
        return "INSERT INTO `User`(`id`,`idSql`,`name`,`account`,`password`,`remain`,`first_create`,`token`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS keeps repeated creation harmless, and AUTOINCREMENT prevents SQLite from
        // reusing the ids of deleted rows. No other column is constrained, so nothing here blocks
        // two rows with the same account.
        return "CREATE TABLE IF NOT EXISTS `User`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idSql` INTEGER,`name` TEXT,`account` TEXT,`password` TEXT,`remain` TEXT,`first_create` TEXT,`token` TEXT);";
    }

    @Override
    public final void loadFromCursor(Cursor cursor, User model) {
        // A column missing from the cursor (index -1) or holding NULL resets the field instead of
        // keeping its old value, so a reused model carries nothing from an earlier row.
        int index_id = cursor.getColumnIndex("id");
        if(index_id != -1 && !cursor.isNull(index_id)) {
            model.id = cursor.getLong(index_id);
        } else {
            model.id = null;
        }
        // idSql, the only primitive field here, resets to 0 rather than null, so a stored 0 and a
        // NULL look the same after loading.
        int index_idSql = cursor.getColumnIndex("idSql");
        if(index_idSql != -1 && !cursor.isNull(index_idSql)) {
            model.idSql = cursor.getInt(index_idSql);
        } else {
            model.idSql = 0;
        }
        int index_name = cursor.getColumnIndex("name");
        if(index_name != -1 && !cursor.isNull(index_name)) {
            model.name = cursor.getString(index_name);
        } else {
            model.name = null;
        }
        int index_account = cursor.getColumnIndex("account");
        if(index_account != -1 && !cursor.isNull(index_account)) {
            model.account = cursor.getString(index_account);
        } else {
            model.account = null;
        }
        int index_password = cursor.getColumnIndex("password");
        if(index_password != -1 && !cursor.isNull(index_password)) {
            model.password = cursor.getString(index_password);
        } else {
            model.password = null;
        }
        int index_remain = cursor.getColumnIndex("remain");
        if(index_remain != -1 && !cursor.isNull(index_remain)) {
            model.remain = cursor.getString(index_remain);
        } else {
            model.remain = null;
        }
        int index_first_create = cursor.getColumnIndex("first_create");
        if(index_first_create != -1 && !cursor.isNull(index_first_create)) {
            model.first_create = cursor.getString(index_first_create);
        } else {
            model.first_create = null;
        }
        int index_token = cursor.getColumnIndex("token");
        if(index_token != -1 && !cursor.isNull(index_token)) {
            model.token = cursor.getString(index_token);
        } else {
            model.token = null;
        }
    }

    @Override
    public final boolean exists(User model, DatabaseWrapper wrapper) {
        // Returns false without querying for a non-null id of 0 or less; a null or positive id
        // runs a count on the primary clause, so id 3 checks for a row with id 3.
        return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
        .from(User.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(User model) {
        ConditionGroup clause = ConditionGroup.clause();
        // A single equality on id, the only primary key column.
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final User newInstance() {
        // A new model from the no-argument constructor, for loadFromCursor to fill.
        return new User();
    }
}
