/*
 * Moves ShiftTable objects between Java fields and the SQLite `ShiftTable` table for DBFlow's
 * ModelAdapter. The Property constants name the four columns. Binding fills ContentValues or
 * statement slots, and loadFromCursor refills a model from a row. The AUTOINCREMENT id is left out
 * of insert paths so SQLite assigns it, and it is bound at position 1 on full-row paths, which
 * shift the other three columns by one. Lookups for existence use id alone.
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
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class ShiftTable_Table extends ModelAdapter<ShiftTable> {
        public static final Property<Long> id = new Property<>(ShiftTable.class, "id");
        public static final Property<String> date = new Property<>(ShiftTable.class, "date");
        public static final Property<String> expected_in = new Property<>(ShiftTable.class, "expected_in");
        public static final Property<String> expected_out = new Property<>(ShiftTable.class, "expected_out");
        /**
         * Order matches getCompiledStatementQuery: id, date, expected_in, expected_out.
         */
        public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, date, expected_in, expected_out};

        public ShiftTable_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
            super(databaseDefinition);
        }

        public final Class<ShiftTable> getModelClass() {
            return ShiftTable.class;
        }

        public final String getTableName() {
            return "`ShiftTable`";
        }

        public final BaseProperty getProperty(String columnName) {
            // Normalises the name to its backtick-quoted form, so "date" and "`date`" both match;
            // any other column name throws.
            switch(QueryBuilder.quoteIfNeeded(columnName)) {
            case "`id`":
                return id;
            case "`date`":
                return date;
            case "`expected_in`":
                return expected_in;
            case "`expected_out`":
                return expected_out;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }

        public final void updateAutoIncrement(ShiftTable model, Number id) {
            // Stores a database-assigned key in the model, converting whatever Number arrives to
            // long.
            model.id = id.longValue();
        }

        public final Number getAutoIncrementingId(ShiftTable model) {
            return model.id;
        }

        public final String getAutoIncrementingColumnName() {
            return "id";
        }

        public final IProperty[] getAllColumnProperties() {
            return ALL_COLUMN_PROPERTIES;
        }

        public final void bindToInsertValues(ContentValues values, ShiftTable model) {
            // Each text field is stored as its value or as an explicit NULL, so all three keys are
            // always present in the ContentValues.
            if(model.date != null) {
                values.put("date", model.date);
            } else {
                values.putNull("date");
            }

            if(model.expected_in != null) {
                values.put("expected_in", model.expected_in);
            } else {
                values.putNull("expected_in");
            }

            if(model.expected_out != null) {
                values.put("expected_out", model.expected_out);
            } else {
                values.putNull("expected_out");
            }

        }

        public final void bindToContentValues(ContentValues values, ShiftTable model) {
            // Adds id before the insert columns; a null id becomes an explicit NULL.
            if(model.id != null) {
                values.put("id", model.id);
            } else {
                values.putNull("id");
            }

            this.bindToInsertValues(values, model);
        }

        public final void bindToInsertStatement(DatabaseStatement statement, ShiftTable model, int start) {
            // Slots are start plus 1 to 3. With start 0 they match getInsertStatementQuery;
            // bindToStatement passes 1, so date, expected_in and expected_out land in 2 to 4 after
            // id.
            if(model.date != null) {
                statement.bindString(1 + start, model.date);
            } else {
                statement.bindNull(1 + start);
            }

            if(model.expected_in != null) {
                statement.bindString(2 + start, model.expected_in);
            } else {
                statement.bindNull(2 + start);
            }

            if(model.expected_out != null) {
                statement.bindString(3 + start, model.expected_out);
            } else {
                statement.bindNull(3 + start);
            }

        }

        public final void bindToStatement(DatabaseStatement statement, ShiftTable model) {
            // Slot 1 is id's placeholder in getCompiledStatementQuery, which is why the call below
            // shifts the other columns by 1.
            if(model.id != null) {
                statement.bindLong(1, model.id);
            } else {
                statement.bindNull(1);
            }

            this.bindToInsertStatement(statement, model, 1);
        }

        public final String getInsertStatementQuery() {
            // Leaves id out so SQLite generates it; the placeholders line up with
            // bindToInsertStatement at start 0.
            return "INSERT INTO `ShiftTable`(`date`,`expected_in`,`expected_out`) VALUES (?,?,?)";
        }

        public final String getCompiledStatementQuery() {
            return "INSERT INTO `ShiftTable`(`id`,`date`,`expected_in`,`expected_out`) VALUES (?,?,?,?)";
        }

        public final String getCreationQuery() {
            // date and the expected times are TEXT columns, so their format is not enforced by the
            // schema.
            return "CREATE TABLE IF NOT EXISTS `ShiftTable`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`date` TEXT,`expected_in` TEXT,`expected_out` TEXT);";
        }

        public final void loadFromCursor(Cursor cursor, ShiftTable model) {
            int index_id = cursor.getColumnIndex("id");
            // An index of -1 means the cursor lacks the column; that case and SQL NULL both set
            // the field to null, here and for each column below.
            if(index_id != -1 && !cursor.isNull(index_id)) {
                model.id = cursor.getLong(index_id);
            } else {
                model.id = null;
            }

            int index_date = cursor.getColumnIndex("date");
            if(index_date != -1 && !cursor.isNull(index_date)) {
                model.date = cursor.getString(index_date);
            } else {
                model.date = null;
            }

            int index_expected_in = cursor.getColumnIndex("expected_in");
            if(index_expected_in != -1 && !cursor.isNull(index_expected_in)) {
                model.expected_in = cursor.getString(index_expected_in);
            } else {
                model.expected_in = null;
            }

            int index_expected_out = cursor.getColumnIndex("expected_out");
            if(index_expected_out != -1 && !cursor.isNull(index_expected_out)) {
                model.expected_out = cursor.getString(index_expected_out);
            } else {
                model.expected_out = null;
            }

        }

        public final boolean exists(ShiftTable model, DatabaseWrapper wrapper) {
            // Returns false without querying when id is non-null and zero or below; otherwise it
            // checks for a row matching the id clause, including when id is null.
            return (model.id != null && model.id > 0L || model.id == null) && SQLite.selectCountOf().from(ShiftTable.class).where(this.getPrimaryConditionClause(model)).hasData(wrapper);
        }

        public final ConditionGroup getPrimaryConditionClause(ShiftTable model) {
            ConditionGroup clause = ConditionGroup.clause();
            // Matches on id only, the single primary key column.
            clause.and(id.eq(model.id));
            return clause;
        }

        public final ShiftTable newInstance() {
            return new ShiftTable();
        }
    }
