/*
 * Converts SchedulingInfo objects to and from the SQLite `SchedulingInfo` table for DBFlow's
 * ModelAdapter. Six Property constants name the columns. The bind methods write model fields into
 * ContentValues or numbered statement slots, and loadFromCursor reads them back. id is an
 * AUTOINCREMENT primary key: insert paths bind only the five text columns and leave the key to
 * SQLite, while full-row paths bind id at position 1 and shift the rest by one. Existence checks
 * and primary conditions use id alone.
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

public final class SchedulingInfo_Table extends ModelAdapter<SchedulingInfo> {
        public static final Property<Long> id = new Property<>(SchedulingInfo.class, "id");
        public static final Property<String> name = new Property<>(SchedulingInfo.class, "name");
        public static final Property<String> startDate = new Property<>(SchedulingInfo.class, "startDate");
        public static final Property<String> endDate = new Property<>(SchedulingInfo.class, "endDate");
        public static final Property<String> startTime = new Property<>(SchedulingInfo.class, "startTime");
        public static final Property<String> endTime = new Property<>(SchedulingInfo.class, "endTime");
        /**
         * Order mirrors getCompiledStatementQuery: id first, then the five text columns as
         * declared in the creation query.
         */
        public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, name, startDate, endDate, startTime, endTime};

        public SchedulingInfo_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
            super(databaseDefinition);
        }

        public final Class<SchedulingInfo> getModelClass() {
            return SchedulingInfo.class;
        }

        public final String getTableName() {
            return "`SchedulingInfo`";
        }

        public final BaseProperty getProperty(String columnName) {
            // Quotes the argument with backticks when needed before matching, so plain and quoted
            // names both resolve; an unknown column name throws IllegalArgumentException.
            switch(QueryBuilder.quoteIfNeeded(columnName)) {
            case "`id`":
                return id;
            case "`name`":
                return name;
            case "`startDate`":
                return startDate;
            case "`endDate`":
                return endDate;
            case "`startTime`":
                return startTime;
            case "`endTime`":
                return endTime;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }

        public final void updateAutoIncrement(SchedulingInfo model, Number id) {
            // Stores a database-assigned key in the model, narrowing the incoming Number to long.
            model.id = id.longValue();
        }

        public final Number getAutoIncrementingId(SchedulingInfo model) {
            return model.id;
        }

        public final String getAutoIncrementingColumnName() {
            return "id";
        }

        public final IProperty[] getAllColumnProperties() {
            return ALL_COLUMN_PROPERTIES;
        }

        public final void bindToInsertValues(ContentValues values, SchedulingInfo model) {
            // Each of the five fields is written either as its value or as an explicit NULL, so
            // the resulting ContentValues always holds all five non-key columns.
            if(model.name != null) {
                values.put("name", model.name);
            } else {
                values.putNull("name");
            }

            if(model.startDate != null) {
                values.put("startDate", model.startDate);
            } else {
                values.putNull("startDate");
            }

            if(model.endDate != null) {
                values.put("endDate", model.endDate);
            } else {
                values.putNull("endDate");
            }

            if(model.startTime != null) {
                values.put("startTime", model.startTime);
            } else {
                values.putNull("startTime");
            }

            if(model.endTime != null) {
                values.put("endTime", model.endTime);
            } else {
                values.putNull("endTime");
            }

        }

        public final void bindToContentValues(ContentValues values, SchedulingInfo model) {
            // id is added before the other columns; a null id becomes an explicit NULL entry
            // rather than a missing key.
            if(model.id != null) {
                values.put("id", model.id);
            } else {
                values.putNull("id");
            }

            this.bindToInsertValues(values, model);
        }

        public final void bindToInsertStatement(DatabaseStatement statement, SchedulingInfo model, int start) {
            // Positions are start plus 1 to 5. With start 0, name through endTime fill slots 1 to
            // 5 of getInsertStatementQuery; with start 1, passed by bindToStatement, they fill 2
            // to 6 after id.
            if(model.name != null) {
                statement.bindString(1 + start, model.name);
            } else {
                statement.bindNull(1 + start);
            }

            if(model.startDate != null) {
                statement.bindString(2 + start, model.startDate);
            } else {
                statement.bindNull(2 + start);
            }

            if(model.endDate != null) {
                statement.bindString(3 + start, model.endDate);
            } else {
                statement.bindNull(3 + start);
            }

            if(model.startTime != null) {
                statement.bindString(4 + start, model.startTime);
            } else {
                statement.bindNull(4 + start);
            }

            if(model.endTime != null) {
                statement.bindString(5 + start, model.endTime);
            } else {
                statement.bindNull(5 + start);
            }

        }

        public final void bindToStatement(DatabaseStatement statement, SchedulingInfo model) {
            if(model.id != null) {
                // Slot 1 belongs to id in getCompiledStatementQuery, so the remaining fields are
                // bound with an offset of 1.
                statement.bindLong(1, model.id);
            } else {
                statement.bindNull(1);
            }

            this.bindToInsertStatement(statement, model, 1);
        }

        public final String getInsertStatementQuery() {
            // id is omitted so SQLite generates it; the five placeholders match
            // bindToInsertStatement at start 0.
            return "INSERT INTO `SchedulingInfo`(`name`,`startDate`,`endDate`,`startTime`,`endTime`) VALUES (?,?,?,?,?)";
        }

        public final String getCompiledStatementQuery() {
            // Six placeholders: id followed by the five text columns, matching bindToStatement.
            return "INSERT INTO `SchedulingInfo`(`id`,`name`,`startDate`,`endDate`,`startTime`,`endTime`) VALUES (?,?,?,?,?,?)";
        }

        public final String getCreationQuery() {
            // Dates and times are stored as TEXT, so the schema places no format rule on them.
            return "CREATE TABLE IF NOT EXISTS `SchedulingInfo`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`name` TEXT,`startDate` TEXT,`endDate` TEXT,`startTime` TEXT,`endTime` TEXT);";
        }

        public final void loadFromCursor(Cursor cursor, SchedulingInfo model) {
            int index_id = cursor.getColumnIndex("id");
            // A column absent from the cursor (index -1) or holding SQL NULL sets the field to
            // null, so stale values never survive a partial projection.
            if(index_id != -1 && !cursor.isNull(index_id)) {
                model.id = cursor.getLong(index_id);
            } else {
                model.id = null;
            }

            int index_name = cursor.getColumnIndex("name");
            if(index_name != -1 && !cursor.isNull(index_name)) {
                model.name = cursor.getString(index_name);
            } else {
                model.name = null;
            }

            int index_startDate = cursor.getColumnIndex("startDate");
            if(index_startDate != -1 && !cursor.isNull(index_startDate)) {
                model.startDate = cursor.getString(index_startDate);
            } else {
                model.startDate = null;
            }

            int index_endDate = cursor.getColumnIndex("endDate");
            if(index_endDate != -1 && !cursor.isNull(index_endDate)) {
                model.endDate = cursor.getString(index_endDate);
            } else {
                model.endDate = null;
            }

            int index_startTime = cursor.getColumnIndex("startTime");
            if(index_startTime != -1 && !cursor.isNull(index_startTime)) {
                model.startTime = cursor.getString(index_startTime);
            } else {
                model.startTime = null;
            }

            int index_endTime = cursor.getColumnIndex("endTime");
            if(index_endTime != -1 && !cursor.isNull(index_endTime)) {
                model.endTime = cursor.getString(index_endTime);
            } else {
                model.endTime = null;
            }

        }

        public final boolean exists(SchedulingInfo model, DatabaseWrapper wrapper) {
            // Short-circuits to false when id is set but not positive; for a positive or null id
            // it runs a count query on the id clause and reports whether any row matched.
            return (model.id != null && model.id > 0L || model.id == null) && SQLite.selectCountOf().from(SchedulingInfo.class).where(this.getPrimaryConditionClause(model)).hasData(wrapper);
        }

        public final ConditionGroup getPrimaryConditionClause(SchedulingInfo model) {
            ConditionGroup clause = ConditionGroup.clause();
            // Primary-key condition: equality on id only.
            clause.and(id.eq(model.id));
            return clause;
        }

        public final SchedulingInfo newInstance() {
            return new SchedulingInfo();
        }
    }
