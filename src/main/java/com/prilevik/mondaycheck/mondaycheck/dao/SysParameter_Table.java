/*
 * Maps SysParameter objects to rows of a SQLite table named SysParameter for the DBFlow ORM, as
 * the ModelAdapter the framework uses to create the table, bind inserts, read cursors and check
 * existence. The static Property fields name each column for building typed queries. Writes use
 * either the insert query without id, filled by bindToInsertStatement or bindToInsertValues, or
 * the full query with id, filled by bindToStatement or bindToContentValues, and loadFromCursor
 * reverses the mapping. The column order in getCreationQuery, both insert queries, the bind
 * offsets and loadFromCursor must match, so any column change touches all of them.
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

public final class SysParameter_Table extends ModelAdapter<SysParameter> {
    /** 
     * The database property for the class
     * {@link com.prilevik.mondaycheck.mondaycheck.dao.SysParameter}'s {@code id} field.
     */
    public static final Property<Long> id = new Property<Long>(SysParameter.class, "id");

    public static final Property<String> catalog = new Property<String>(SysParameter.class, "catalog");

    public static final Property<String> code = new Property<String>(SysParameter.class, "code");

    public static final Property<String> value = new Property<String>(SysParameter.class, "value");

    public static final Property<String> display_zh_tw = new Property<String>(SysParameter.class, "display_zh_tw");

    public static final Property<String> display_zh_cn = new Property<String>(SysParameter.class, "display_zh_cn");

    public static final Property<String> display_en = new Property<String>(SysParameter.class, "display_en");

    public static final Property<String> display_jp = new Property<String>(SysParameter.class, "display_jp");

    /**
     * sortNo and activated are IntProperty because the model fields are primitive ints. They are
     * never bound as NULL, and they read back as 0 when the column is NULL.
     */
    public static final IntProperty sortNo = new IntProperty(SysParameter.class, "sortNo");

    public static final IntProperty activated = new IntProperty(SysParameter.class, "activated");

    /**
     * Order matches the CREATE TABLE column order. getAllColumnProperties returns this same shared
     * array rather than a copy, so a caller that modifies it changes it for every user.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, catalog, code, value, display_zh_tw, display_zh_cn, display_en, display_jp, sortNo, activated};

    public SysParameter_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<SysParameter> getModelClass() {
        return SysParameter.class;
    }

    @Override
    public final String getTableName() {
        return "`SysParameter`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final BaseProperty getProperty(String name) {
        // The switch labels are backtick-quoted, so a plain name such as sortNo is quoted here
        // before matching. A column name from any other table falls to the default and throws
        // IllegalArgumentException.
        String columnName = QueryBuilder.quoteIfNeeded(name);
        switch (columnName) {case "`id`": {return id;}case "`catalog`": {return catalog;}case "`code`": {return code;}case "`value`": {return value;}case "`display_zh_tw`": {return display_zh_tw;}case "`display_zh_cn`": {return display_zh_cn;}case "`display_en`": {return display_en;}case "`display_jp`": {return display_jp;}case "`sortNo`": {return sortNo;}case "`activated`": {return activated;} default: {throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");}}
    }

    @Override
    public final void updateAutoIncrement(SysParameter model, Number id) {
        // Stores the given number as the model's id by unboxing it to long; a null Number throws
        // NullPointerException.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(SysParameter model) {
        // Returns null for a model that has no id yet.
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    /**
     * Fills placeholders start+1 to start+9 in the column order of getInsertStatementQuery,
     * leaving out id. With start 0 this covers all nine placeholders of that query;
     * bindToStatement passes start 1, so catalog lands at placeholder 2, after id.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, SysParameter model, int start) {
        // Null strings are bound explicitly with bindNull, so every placeholder gets a value on
        // each call and none keeps a value from an earlier binding of the same statement.
        if (model.catalog != null) {
            statement.bindString(start + 1, model.catalog);
        } else {
            statement.bindNull(start + 1);
        }
        if (model.code != null) {
            statement.bindString(start + 2, model.code);
        } else {
            statement.bindNull(start + 2);
        }
        if (model.value != null) {
            statement.bindString(start + 3, model.value);
        } else {
            statement.bindNull(start + 3);
        }
        if (model.display_zh_tw != null) {
            statement.bindString(start + 4, model.display_zh_tw);
        } else {
            statement.bindNull(start + 4);
        }
        if (model.display_zh_cn != null) {
            statement.bindString(start + 5, model.display_zh_cn);
        } else {
            statement.bindNull(start + 5);
        }
        if (model.display_en != null) {
            statement.bindString(start + 6, model.display_en);
        } else {
            statement.bindNull(start + 6);
        }
        if (model.display_jp != null) {
            statement.bindString(start + 7, model.display_jp);
        } else {
            statement.bindNull(start + 7);
        }
        // Primitive ints always bind a number; a model whose sortNo or activated was never set
        // writes 0.
        statement.bindLong(start + 8, model.sortNo);
        statement.bindLong(start + 9, model.activated);
    }

    @Override
    public final void bindToContentValues(ContentValues values, SysParameter model) {
        // Unlike bindToInsertValues, this puts id as well, as null when the model has none.
        values.put("id", model.id != null ? model.id : null);
        values.put("catalog", model.catalog != null ? model.catalog : null);
        values.put("code", model.code != null ? model.code : null);
        values.put("value", model.value != null ? model.value : null);
        values.put("display_zh_tw", model.display_zh_tw != null ? model.display_zh_tw : null);
        values.put("display_zh_cn", model.display_zh_cn != null ? model.display_zh_cn : null);
        values.put("display_en", model.display_en != null ? model.display_en : null);
        values.put("display_jp", model.display_jp != null ? model.display_jp : null);
        values.put("sortNo", model.sortNo);
        values.put("activated", model.activated);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, SysParameter model) {
        // Omits id so that SQLite's AUTOINCREMENT assigns it when these values are inserted.
        values.put("catalog", model.catalog != null ? model.catalog : null);
        values.put("code", model.code != null ? model.code : null);
        values.put("value", model.value != null ? model.value : null);
        values.put("display_zh_tw", model.display_zh_tw != null ? model.display_zh_tw : null);
        values.put("display_zh_cn", model.display_zh_cn != null ? model.display_zh_cn : null);
        values.put("display_en", model.display_en != null ? model.display_en : null);
        values.put("display_jp", model.display_jp != null ? model.display_jp : null);
        values.put("sortNo", model.sortNo);
        values.put("activated", model.activated);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, SysParameter model) {
        // Placeholder 1 is id in getCompiledStatementQuery. A null id binds NULL, and SQLite
        // answers NULL in an INTEGER PRIMARY KEY column by assigning the next id.
        if (model.id != null) {
            statement.bindLong(1, model.id);
        } else {
            statement.bindNull(1);
        }
        // Offset 1 shifts the other nine columns to placeholders 2 to 10; for example, catalog
        // goes to 1+1=2 and activated to 1+9=10.
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final String getInsertStatementQuery() {
        // Nine placeholders, one for every column except id, in the order bindToInsertStatement
        // fills from its start offset.
        return "INSERT INTO `SysParameter`(`catalog`,`code`,`value`,`display_zh_tw`,`display_zh_cn`,`display_en`,`display_jp`,`sortNo`,`activated`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Ten placeholders in table order, matching bindToStatement: id first, then the same nine
        // columns.
        return "INSERT INTO `SysParameter`(`id`,`catalog`,`code`,`value`,`display_zh_tw`,`display_zh_cn`,`display_en`,`display_jp`,`sortNo`,`activated`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation a no-op, and AUTOINCREMENT stops SQLite from
        // reusing the ids of deleted rows. No column other than id has a NOT NULL or UNIQUE
        // constraint, so duplicate catalog and code pairs are stored as separate rows.
        return "CREATE TABLE IF NOT EXISTS `SysParameter`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`catalog` TEXT,`code` TEXT,`value` TEXT,`display_zh_tw` TEXT,`display_zh_cn` TEXT,`display_en` TEXT,`display_jp` TEXT,`sortNo` INTEGER,`activated` INTEGER);";
    }

    @Override
    public final void loadFromCursor(Cursor cursor, SysParameter model) {
        // getColumnIndex returns -1 when the cursor lacks the column. That case and a SQL NULL
        // both reset the field instead of leaving it alone, so a reused model carries no value
        // from an earlier row.
        int index_id = cursor.getColumnIndex("id");
        if(index_id != -1 && !cursor.isNull(index_id)) {
            model.id = cursor.getLong(index_id);
        } else {
            model.id = null;
        }
        int index_catalog = cursor.getColumnIndex("catalog");
        if(index_catalog != -1 && !cursor.isNull(index_catalog)) {
            model.catalog = cursor.getString(index_catalog);
        } else {
            model.catalog = null;
        }
        int index_code = cursor.getColumnIndex("code");
        if(index_code != -1 && !cursor.isNull(index_code)) {
            model.code = cursor.getString(index_code);
        } else {
            model.code = null;
        }
        int index_value = cursor.getColumnIndex("value");
        if(index_value != -1 && !cursor.isNull(index_value)) {
            model.value = cursor.getString(index_value);
        } else {
            model.value = null;
        }
        int index_display_zh_tw = cursor.getColumnIndex("display_zh_tw");
        if(index_display_zh_tw != -1 && !cursor.isNull(index_display_zh_tw)) {
            model.display_zh_tw = cursor.getString(index_display_zh_tw);
        } else {
            model.display_zh_tw = null;
        }
        int index_display_zh_cn = cursor.getColumnIndex("display_zh_cn");
        if(index_display_zh_cn != -1 && !cursor.isNull(index_display_zh_cn)) {
            model.display_zh_cn = cursor.getString(index_display_zh_cn);
        } else {
            model.display_zh_cn = null;
        }
        int index_display_en = cursor.getColumnIndex("display_en");
        if(index_display_en != -1 && !cursor.isNull(index_display_en)) {
            model.display_en = cursor.getString(index_display_en);
        } else {
            model.display_en = null;
        }
        int index_display_jp = cursor.getColumnIndex("display_jp");
        if(index_display_jp != -1 && !cursor.isNull(index_display_jp)) {
            model.display_jp = cursor.getString(index_display_jp);
        } else {
            model.display_jp = null;
        }
        // For the int fields, both a missing column and NULL become 0, so after loading, a stored
        // 0 cannot be told apart from NULL.
        int index_sortNo = cursor.getColumnIndex("sortNo");
        if(index_sortNo != -1 && !cursor.isNull(index_sortNo)) {
            model.sortNo = cursor.getInt(index_sortNo);
        } else {
            model.sortNo = 0;
        }
        int index_activated = cursor.getColumnIndex("activated");
        if(index_activated != -1 && !cursor.isNull(index_activated)) {
            model.activated = cursor.getInt(index_activated);
        } else {
            model.activated = 0;
        }
    }

    @Override
    public final boolean exists(SysParameter model, DatabaseWrapper wrapper) {
        // The id test is false only for a non-null id of 0 or less, which returns false without
        // any query. A null or positive id counts the rows matching getPrimaryConditionClause; for
        // example, id 5 asks whether a row with id 5 exists.
        return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
        .from(SysParameter.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(SysParameter model) {
        ConditionGroup clause = ConditionGroup.clause();
        // id is the only primary key column, so the clause is a single equality on model.id.
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final SysParameter newInstance() {
        // Returns a new model built with the no-argument constructor, for loadFromCursor to fill.
        return new SysParameter();
    }
}
