/*
 * Maps AlarmInfo objects to and from SQLite rows in the AlarmInfo table for DBFlow. Static
 * properties name each column for typed queries. Writes go through the bind methods, which fill
 * either ContentValues or the positional parameters of the two INSERT strings. Reads go through
 * loadFromCursor. exists and getPrimaryConditionClause locate a row by its auto-increment id. The
 * column order in ALL_COLUMN_PROPERTIES, the INSERT strings, the bind positions and the CREATE
 * statement must stay in step, or values land in the wrong columns.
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

/**
 * This is generated code. Please do not modify
 */
public final class AlarmInfo_Table extends ModelAdapter<AlarmInfo> {
  public static final Property<Long> id = new Property<Long>(AlarmInfo.class, "id");

  public static final IntProperty sqId = new IntProperty(AlarmInfo.class, "sqId");

  public static final Property<String> name = new Property<String>(AlarmInfo.class, "name");

  public static final IntProperty hour = new IntProperty(AlarmInfo.class, "hour");

  public static final IntProperty minute = new IntProperty(AlarmInfo.class, "minute");

  public static final Property<String> days = new Property<String>(AlarmInfo.class, "days");

  public static final Property<Boolean> enable = new Property<Boolean>(AlarmInfo.class, "enable");

  public static final Property<String> repeatDays = new Property<String>(AlarmInfo.class, "repeatDays");

  public static final Property<Boolean> tip = new Property<Boolean>(AlarmInfo.class, "tip");

  public static final Property<String> tone = new Property<String>(AlarmInfo.class, "tone");

  /**
   * Same order as the columns in getCompiledStatementQuery and getCreationQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,sqId,name,hour,minute,days,enable,repeatDays,tip,tone};

  public AlarmInfo_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<AlarmInfo> getModelClass() {
    return AlarmInfo.class;
  }

  @Override
  public final String getTableName() {
    return "`AlarmInfo`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Quoting first lets both hour and `hour` match the backticked cases. Any name outside these
    // ten columns throws instead of returning null.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`sqId`": {
        return sqId;
      }
      case "`name`": {
        return name;
      }
      case "`hour`": {
        return hour;
      }
      case "`minute`": {
        return minute;
      }
      case "`days`": {
        return days;
      }
      case "`enable`": {
        return enable;
      }
      case "`repeatDays`": {
        return repeatDays;
      }
      case "`tip`": {
        return tip;
      }
      case "`tone`": {
        return tone;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(AlarmInfo model, Number id) {
    // Called with the row id SQLite assigned, so the object can later be updated or deleted by id;
    // longValue accepts whatever Number type the caller passes.
    model.id =  id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(AlarmInfo model) {
    // Null before the first insert.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, AlarmInfo model) {
    // Keys are bare column names. id is left out so SQLite's AUTOINCREMENT picks it on insert.
    values.put("sqId", model.sqId);
    // A null string is stored as SQL NULL, and loadFromCursor turns it back into null.
    values.put("name", model.name != null ? model.name : null);
    values.put("hour", model.hour);
    values.put("minute", model.minute);
    values.put("days", model.days != null ? model.days : null);
    // Booleans are stored as 1 or 0, matching the == 1 test in loadFromCursor.
    values.put("enable", model.enable ? 1 : 0);
    values.put("repeatDays", model.repeatDays != null ? model.repeatDays : null);
    values.put("tip", model.tip ? 1 : 0);
    values.put("tone", model.tone != null ? model.tone : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, AlarmInfo model) {
    // Adds id ahead of the other columns for writes that keep an existing primary key; the
    // insert-only columns are shared with bindToInsertValues.
    values.put("id", model.id != null ? model.id : null);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AlarmInfo model, int start) {
    // Positions are 1 to 9 plus start. With start 0 they match the nine placeholders of
    // getInsertStatementQuery. With start 1 from bindToStatement they shift to 2 to 10, behind id
    // in getCompiledStatementQuery; sqId, for example, goes to position 2.
    statement.bindLong(1 + start, model.sqId);
    if (model.name != null) {
        statement.bindString(2 + start, model.name);
    } else {
        statement.bindNull(2 + start);
    }
    statement.bindLong(3 + start, model.hour);
    statement.bindLong(4 + start, model.minute);
    if (model.days != null) {
        statement.bindString(5 + start, model.days);
    } else {
        statement.bindNull(5 + start);
    }
    statement.bindLong(6 + start, model.enable ? 1L : 0L);
    if (model.repeatDays != null) {
        statement.bindString(7 + start, model.repeatDays);
    } else {
        statement.bindNull(7 + start);
    }
    statement.bindLong(8 + start, model.tip ? 1L : 0L);
    if (model.tone != null) {
        statement.bindString(9 + start, model.tone);
    } else {
        statement.bindNull(9 + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, AlarmInfo model) {
    if (model.id != null) {
        // id takes position 1 of the ten-column compiled INSERT, so the rest are bound with an
        // offset of 1.
        statement.bindLong(1 , model.id);
    } else {
        statement.bindNull(1);
    }
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // No id column, so the database generates the key; the order must match bindToInsertStatement.
    return "INSERT INTO `AlarmInfo`(`sqId`,`name`,`hour`,`minute`,`days`,`enable`,`repeatDays`,`tip`,`tone`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes id, so an object that already carries an id keeps it when written.
    return "INSERT INTO `AlarmInfo`(`id`,`sqId`,`name`,`hour`,`minute`,`days`,`enable`,`repeatDays`,`tip`,`tone`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // int and boolean fields become INTEGER and strings become TEXT. IF NOT EXISTS leaves an
    // existing table and its data untouched.
    return "CREATE TABLE IF NOT EXISTS `AlarmInfo`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "`sqId` INTEGER,`name` TEXT,`hour` INTEGER,`minute` INTEGER,`days` TEXT,`enable` INTEGER,`repeatDays` TEXT,`tip` INTEGER,`tone` TEXT);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, AlarmInfo model) {
    // getColumnIndex gives -1 when the cursor lacks the column, for example after a partial
    // projection. Each field is then reset to null, 0 or false, so every field of the model is
    // overwritten, not only those present.
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.id =  cursor.getLong(index_id);
    } else {
      model.id = null;
    }
    int index_sqId = cursor.getColumnIndex("sqId");
    if(index_sqId != -1 && !cursor.isNull(index_sqId)) {
      model.sqId = cursor.getInt(index_sqId);
    } else {
      model.sqId = 0;
    }
    int index_name = cursor.getColumnIndex("name");
    if(index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_hour = cursor.getColumnIndex("hour");
    if(index_hour != -1 && !cursor.isNull(index_hour)) {
      model.hour = cursor.getInt(index_hour);
    } else {
      model.hour = 0;
    }
    int index_minute = cursor.getColumnIndex("minute");
    if(index_minute != -1 && !cursor.isNull(index_minute)) {
      model.minute = cursor.getInt(index_minute);
    } else {
      model.minute = 0;
    }
    int index_days = cursor.getColumnIndex("days");
    if(index_days != -1 && !cursor.isNull(index_days)) {
      model.days = cursor.getString(index_days);
    } else {
      model.days = null;
    }
    int index_enable = cursor.getColumnIndex("enable");
    if(index_enable != -1 && !cursor.isNull(index_enable)) {
      // Only a stored 1 reads as true; 0 or any other number, such as 2, reads as false.
      model.enable = cursor.getInt(index_enable) == 1;
    } else {
      model.enable = false;
    }
    int index_repeatDays = cursor.getColumnIndex("repeatDays");
    if(index_repeatDays != -1 && !cursor.isNull(index_repeatDays)) {
      model.repeatDays = cursor.getString(index_repeatDays);
    } else {
      model.repeatDays = null;
    }
    int index_tip = cursor.getColumnIndex("tip");
    if(index_tip != -1 && !cursor.isNull(index_tip)) {
      model.tip = cursor.getInt(index_tip) == 1;
    } else {
      model.tip = false;
    }
    int index_tone = cursor.getColumnIndex("tone");
    if(index_tone != -1 && !cursor.isNull(index_tone)) {
      model.tone = cursor.getString(index_tone);
    } else {
      model.tone = null;
    }
  }

  @Override
  public final boolean exists(AlarmInfo model, DatabaseWrapper wrapper) {
    // An id of 0 or below returns false without running a query. A positive or null id runs a
    // count over rows matching the primary condition clause.
    return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
    .from(AlarmInfo.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(AlarmInfo model) {
    // The clause holds only the id, so every lookup made with it targets at most one row.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final AlarmInfo newInstance() {
    return new AlarmInfo();
  }
}
