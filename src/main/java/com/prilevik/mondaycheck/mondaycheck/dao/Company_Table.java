/*
 * Maps Company objects to and from the SQLite `Company` table through DBFlow's ModelAdapter.
 * Static Property fields name the four columns. The bind methods copy model fields into
 * ContentValues or into prepared-statement slots, and loadFromCursor copies a result row back into
 * a model. The id column is an AUTOINCREMENT key, so the insert paths leave it out and let SQLite
 * assign it, while the full-row paths bind it first. exists and getPrimaryConditionClause look
 * rows up by id alone.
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

public final class Company_Table extends ModelAdapter<Company> {
        public static final Property<Long> id = new Property<>(Company.class, "id");
        public static final IntProperty idSql = new IntProperty(Company.class, "idSql");
        public static final Property<String> name = new Property<>(Company.class, "name");
        public static final Property<String> code = new Property<>(Company.class, "code");
        /**
         * Order matches the column order of getCompiledStatementQuery and the creation query: id,
         * idSql, name, code.
         */
        public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, idSql, name, code};

        public Company_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
            super(databaseDefinition);
        }

        public final Class<Company> getModelClass() {
            return Company.class;
        }

        public final String getTableName() {
            return "`Company`";
        }

        public final BaseProperty getProperty(String columnName) {
            // The argument is normalised to its backtick-quoted form before matching, so both
            // "name" and "`name`" resolve; any other column name throws.
            switch(QueryBuilder.quoteIfNeeded(columnName)) {
            case "`id`":
                return id;
            case "`idSql`":
                return idSql;
            case "`name`":
                return name;
            case "`code`":
                return code;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }

        public final void updateAutoIncrement(Company model, Number id) {
            // Stores a database-assigned key in the model, narrowing whatever Number type arrives
            // to long.
            model.id = id.longValue();
        }

        public final Number getAutoIncrementingId(Company model) {
            return model.id;
        }

        public final String getAutoIncrementingColumnName() {
            return "id";
        }

        public final IProperty[] getAllColumnProperties() {
            return ALL_COLUMN_PROPERTIES;
        }

        public final void bindToInsertValues(ContentValues values, Company model) {
            // idSql is bound with no null branch, while name and code write an explicit NULL when
            // absent, so all three keys are always present.
            values.put("idSql", model.idSql);
            if(model.name != null) {
                values.put("name", model.name);
            } else {
                values.putNull("name");
            }

            if(model.code != null) {
                values.put("code", model.code);
            } else {
                values.putNull("code");
            }

        }

        public final void bindToContentValues(ContentValues values, Company model) {
            // Puts id ahead of the insert columns; a null id is stored as an explicit NULL rather
            // than omitted.
            if(model.id != null) {
                values.put("id", model.id);
            } else {
                values.putNull("id");
            }

            this.bindToInsertValues(values, model);
        }

        public final void bindToInsertStatement(DatabaseStatement statement, Company model, int start) {
            // Slots are offset by start. With start 0, idSql, name and code fill positions 1 to 3
            // of getInsertStatementQuery; bindToStatement passes 1, so they fill 2 to 4 after id.
            statement.bindLong(1 + start, model.idSql);
            if(model.name != null) {
                statement.bindString(2 + start, model.name);
            } else {
                statement.bindNull(2 + start);
            }

            if(model.code != null) {
                statement.bindString(3 + start, model.code);
            } else {
                statement.bindNull(3 + start);
            }

        }

        public final void bindToStatement(DatabaseStatement statement, Company model) {
            if(model.id != null) {
                // Position 1 is the id placeholder of getCompiledStatementQuery, which is why the
                // shifted insert binding below starts at 1.
                statement.bindLong(1, model.id);
            } else {
                statement.bindNull(1);
            }

            this.bindToInsertStatement(statement, model, 1);
        }

        public final String getInsertStatementQuery() {
            // Omits id so SQLite assigns it; the three placeholders line up with
            // bindToInsertStatement at start 0.
            return "INSERT INTO `Company`(`idSql`,`name`,`code`) VALUES (?,?,?)";
        }

        public final String getCompiledStatementQuery() {
            return "INSERT INTO `Company`(`id`,`idSql`,`name`,`code`) VALUES (?,?,?,?)";
        }

        public final String getCreationQuery() {
            return "CREATE TABLE IF NOT EXISTS `Company`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idSql` INTEGER,`name` TEXT,`code` TEXT);";
        }

        public final void loadFromCursor(Cursor cursor, Company model) {
            int index_id = cursor.getColumnIndex("id");
            // A missing column (index -1) or an SQL NULL clears the field, so a partial projection
            // resets fields rather than keeping old values.
            if(index_id != -1 && !cursor.isNull(index_id)) {
                model.id = cursor.getLong(index_id);
            } else {
                model.id = null;
            }

            int index_idSql = cursor.getColumnIndex("idSql");
            if(index_idSql != -1 && !cursor.isNull(index_idSql)) {
                model.idSql = cursor.getInt(index_idSql);
            } else {
                // Falls back to 0 rather than null because idSql holds a primitive int.
                model.idSql = 0;
            }

            int index_name = cursor.getColumnIndex("name");
            if(index_name != -1 && !cursor.isNull(index_name)) {
                model.name = cursor.getString(index_name);
            } else {
                model.name = null;
            }

            int index_code = cursor.getColumnIndex("code");
            if(index_code != -1 && !cursor.isNull(index_code)) {
                model.code = cursor.getString(index_code);
            } else {
                model.code = null;
            }

        }

        public final boolean exists(Company model, DatabaseWrapper wrapper) {
            // Returns false without querying when id is set but zero or negative; otherwise it
            // checks for a row matching the id clause, including when id is null.
            return (model.id != null && model.id > 0L || model.id == null) && SQLite.selectCountOf().from(Company.class).where(this.getPrimaryConditionClause(model)).hasData(wrapper);
        }

        public final ConditionGroup getPrimaryConditionClause(Company model) {
            ConditionGroup clause = ConditionGroup.clause();
            // The clause matches on id only, the table's sole primary key column.
            clause.and(id.eq(model.id));
            return clause;
        }

        public final Company newInstance() {
            return new Company();
        }
    }
