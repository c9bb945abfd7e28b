/*
 * Maps ClockInfo objects to rows of the SQLite table `ClockInfo` for the DBFlow library, as the
 * ModelAdapter that DBFlow calls for saving, loading and querying. The static column properties
 * let queries name columns in a typed way. getCreationQuery defines the schema. Writing goes
 * through ContentValues or through prepared statements: the insert forms leave out `id` so SQLite
 * assigns it, while the full forms bind `id` first and shift every other column by one.
 * loadFromCursor reverses the mapping, and exists and getPrimaryConditionClause identify a row by
 * `id` alone. Column order must stay the same across the query strings, the bind indexes and
 * ALL_COLUMN_PROPERTIES.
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

public final class ClockInfo_Table extends ModelAdapter<ClockInfo> {
  /**
   * Primary-key column; Long rather than long so a model that has not been inserted yet can hold
   * null.
   */
  public static final Property<Long> id = new Property<Long>(ClockInfo.class, "id");

  public static final IntProperty idSql = new IntProperty(ClockInfo.class, "idSql");

  public static final IntProperty userId = new IntProperty(ClockInfo.class, "userId");

  public static final Property<String> latitude = new Property<String>(ClockInfo.class, "latitude");

  public static final Property<String> longtitude = new Property<String>(ClockInfo.class, "longtitude");

  public static final Property<String> beacon = new Property<String>(ClockInfo.class, "beacon");

  public static final Property<String> type = new Property<String>(ClockInfo.class, "type");

  public static final Property<String> desc = new Property<String>(ClockInfo.class, "desc");

  public static final Property<String> date = new Property<String>(ClockInfo.class, "date");

  public static final Property<String> time = new Property<String>(ClockInfo.class, "time");

  public static final Property<Boolean> uploaded = new Property<Boolean>(ClockInfo.class, "uploaded");

  public static final Property<Boolean> deleted = new Property<Boolean>(ClockInfo.class, "deleted");

  public static final Property<String> classId = new Property<String>(ClockInfo.class, "classId");

  public static final IntProperty step = new IntProperty(ClockInfo.class, "step");

  public static final Property<String> item_a = new Property<String>(ClockInfo.class, "item_a");

  public static final Property<String> item_b = new Property<String>(ClockInfo.class, "item_b");

  public static final Property<String> item_c = new Property<String>(ClockInfo.class, "item_c");

  public static final Property<String> item_d = new Property<String>(ClockInfo.class, "item_d");

  public static final Property<String> item_e = new Property<String>(ClockInfo.class, "item_e");

  public static final Property<String> barcode = new Property<String>(ClockInfo.class, "barcode");

  /**
   * Lists every column in the same order as getCreationQuery and getCompiledStatementQuery;
   * getAllColumnProperties returns this shared array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,idSql,userId,latitude,longtitude,beacon,type,desc,date,time,uploaded,deleted,classId,step,item_a,item_b,item_c,item_d,item_e,barcode};

  public ClockInfo_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    // Only the database definition is passed to the base adapter; the holder argument is not
    // stored.
    super(databaseDefinition);
  }

  @Override
  public final Class<ClockInfo> getModelClass() {
    return ClockInfo.class;
  }

  @Override
  public final String getTableName() {
    return "`ClockInfo`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // quoteIfNeeded adds backticks to a bare name, so "id" and "`id`" both reach the first case; a
    // name that matches no column falls through to the exception.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`idSql`": {
        return idSql;
      }
      case "`userId`": {
        return userId;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longtitude`": {
        return longtitude;
      }
      case "`beacon`": {
        return beacon;
      }
      case "`type`": {
        return type;
      }
      case "`desc`": {
        return desc;
      }
      case "`date`": {
        return date;
      }
      case "`time`": {
        return time;
      }
      case "`uploaded`": {
        return uploaded;
      }
      case "`deleted`": {
        return deleted;
      }
      case "`classId`": {
        return classId;
      }
      case "`step`": {
        return step;
      }
      case "`item_a`": {
        return item_a;
      }
      case "`item_b`": {
        return item_b;
      }
      case "`item_c`": {
        return item_c;
      }
      case "`item_d`": {
        return item_d;
      }
      case "`item_e`": {
        return item_e;
      }
      case "`barcode`": {
        return barcode;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(ClockInfo model, Number id) {
    // Writes the generated key back into the model after an insert; longValue converts whatever
    // Number type the caller supplies.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(ClockInfo model) {
    // Returns null for a model that has never been inserted, because id starts out null.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Bare column name with no backticks, unlike the quoted names used in getProperty.
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ClockInfo model) {
    // `id` is left out so SQLite fills the AUTOINCREMENT key; bindToContentValues adds it when the
    // key is needed.
    values.put("idSql", model.idSql);
    values.put("userId", model.userId);
    // The null check passes the same value either way, so a null field is stored as a NULL column
    // value.
    values.put("latitude", model.latitude != null ? model.latitude : null);
    values.put("longtitude", model.longtitude != null ? model.longtitude : null);
    values.put("beacon", model.beacon != null ? model.beacon : null);
    values.put("type", model.type != null ? model.type : null);
    values.put("desc", model.desc != null ? model.desc : null);
    values.put("date", model.date != null ? model.date : null);
    values.put("time", model.time != null ? model.time : null);
    // Booleans are stored as 1 or 0 in the INTEGER columns; loadFromCursor reads back only 1 as
    // true.
    values.put("uploaded", model.uploaded ? 1 : 0);
    values.put("deleted", model.deleted ? 1 : 0);
    values.put("classId", model.classId != null ? model.classId : null);
    values.put("step", model.step);
    values.put("item_a", model.item_a != null ? model.item_a : null);
    values.put("item_b", model.item_b != null ? model.item_b : null);
    values.put("item_c", model.item_c != null ? model.item_c : null);
    values.put("item_d", model.item_d != null ? model.item_d : null);
    values.put("item_e", model.item_e != null ? model.item_e : null);
    values.put("barcode", model.barcode != null ? model.barcode : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ClockInfo model) {
    // Puts the key first and then reuses the insert mapping, so the two methods cannot drift apart
    // on the other 19 columns.
    values.put("id", model.id != null ? model.id : null);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ClockInfo model, int start) {
    statement.bindLong(1 + start, model.idSql);
    statement.bindLong(2 + start, model.userId);
    // Each nullable text field takes an explicit bindNull branch, so a null field becomes SQL NULL
    // at its slot.
    if (model.latitude != null) {
      statement.bindString(3 + start, model.latitude);
    } else {
      statement.bindNull(3 + start);
    }
    if (model.longtitude != null) {
      statement.bindString(4 + start, model.longtitude);
    } else {
      statement.bindNull(4 + start);
    }
    if (model.beacon != null) {
      statement.bindString(5 + start, model.beacon);
    } else {
      statement.bindNull(5 + start);
    }
    if (model.type != null) {
      statement.bindString(6 + start, model.type);
    } else {
      statement.bindNull(6 + start);
    }
    if (model.desc != null) {
      statement.bindString(7 + start, model.desc);
    } else {
      statement.bindNull(7 + start);
    }
    if (model.date != null) {
      statement.bindString(8 + start, model.date);
    } else {
      statement.bindNull(8 + start);
    }
    if (model.time != null) {
      statement.bindString(9 + start, model.time);
    } else {
      statement.bindNull(9 + start);
    }
    // Flags are bound as 1L or 0L, the same encoding that bindToInsertValues uses.
    statement.bindLong(10 + start, model.uploaded ? 1L : 0L);
    statement.bindLong(11 + start, model.deleted ? 1L : 0L);
    if (model.classId != null) {
      statement.bindString(12 + start, model.classId);
    } else {
      statement.bindNull(12 + start);
    }
    statement.bindLong(13 + start, model.step);
    if (model.item_a != null) {
      statement.bindString(14 + start, model.item_a);
    } else {
      statement.bindNull(14 + start);
    }
    if (model.item_b != null) {
      statement.bindString(15 + start, model.item_b);
    } else {
      statement.bindNull(15 + start);
    }
    if (model.item_c != null) {
      statement.bindString(16 + start, model.item_c);
    } else {
      statement.bindNull(16 + start);
    }
    if (model.item_d != null) {
      statement.bindString(17 + start, model.item_d);
    } else {
      statement.bindNull(17 + start);
    }
    if (model.item_e != null) {
      statement.bindString(18 + start, model.item_e);
    } else {
      statement.bindNull(18 + start);
    }
    if (model.barcode != null) {
      statement.bindString(19 + start, model.barcode);
    } else {
      statement.bindNull(19 + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ClockInfo model) {
    // `id` always takes slot 1 here; inserting NULL into an INTEGER PRIMARY KEY column makes
    // SQLite assign a new key.
    if (model.id != null) {
      statement.bindLong( 1, model.id);
    } else {
      statement.bindNull( 1);
    }
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Names 19 columns and 19 placeholders, with `id` left out, in the exact order of
    // bindToInsertStatement's indexes.
    return "INSERT INTO `ClockInfo`(`idSql`,`userId`,`latitude`,`longtitude`,`beacon`,`type`,`desc`,`date`,`time`,`uploaded`,`deleted`,`classId`,`step`,`item_a`,`item_b`,`item_c`,`item_d`,`item_e`,`barcode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same as the insert query plus `id` at the front, which gives the 20 slots that
    // bindToStatement fills.
    return "INSERT INTO `ClockInfo`(`id`,`idSql`,`userId`,`latitude`,`longtitude`,`beacon`,`type`,`desc`,`date`,`time`,`uploaded`,`deleted`,`classId`,`step`,`item_a`,`item_b`,`item_c`,`item_d`,`item_e`,`barcode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS keeps a repeated run from failing on an existing table; booleans use INTEGER
    // columns.
    return "CREATE TABLE IF NOT EXISTS `ClockInfo`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idSql` INTEGER,`userId` INTEGER,`latitude` TEXT,`longtitude` TEXT,`beacon` TEXT,`type` TEXT,`desc` TEXT,`date` TEXT,`time` TEXT,`uploaded` INTEGER,`deleted` INTEGER,`classId` TEXT,`step` INTEGER,`item_a` TEXT,`item_b` TEXT,`item_c` TEXT,`item_d` TEXT,`item_e` TEXT,`barcode` TEXT);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, ClockInfo model) {
    // getColumnIndex returns -1 when the cursor lacks the column, for example from a narrower
    // select; that case and a NULL value both give the field its default.
    int _id = cursor.getColumnIndex("id");
    if (_id != -1 && !cursor.isNull(_id)) {
      model.id = cursor.getLong(_id);
    } else {
      model.id = null;
    }
    int _idSql = cursor.getColumnIndex("idSql");
    if (_idSql != -1 && !cursor.isNull(_idSql)) {
      model.idSql = cursor.getInt(_idSql);
    } else {
      // Primitive int fields cannot hold null, so a missing or NULL value becomes 0.
      model.idSql = 0;
    }
    int _userId = cursor.getColumnIndex("userId");
    if (_userId != -1 && !cursor.isNull(_userId)) {
      model.userId = cursor.getInt(_userId);
    } else {
      model.userId = 0;
    }
    int _latitude = cursor.getColumnIndex("latitude");
    if (_latitude != -1 && !cursor.isNull(_latitude)) {
      model.latitude = cursor.getString(_latitude);
    } else {
      model.latitude = null;
    }
    int _longtitude = cursor.getColumnIndex("longtitude");
    if (_longtitude != -1 && !cursor.isNull(_longtitude)) {
      model.longtitude = cursor.getString(_longtitude);
    } else {
      model.longtitude = null;
    }
    int _beacon = cursor.getColumnIndex("beacon");
    if (_beacon != -1 && !cursor.isNull(_beacon)) {
      model.beacon = cursor.getString(_beacon);
    } else {
      model.beacon = null;
    }
    int _type = cursor.getColumnIndex("type");
    if (_type != -1 && !cursor.isNull(_type)) {
      model.type = cursor.getString(_type);
    } else {
      model.type = null;
    }
    int _desc = cursor.getColumnIndex("desc");
    if (_desc != -1 && !cursor.isNull(_desc)) {
      model.desc = cursor.getString(_desc);
    } else {
      model.desc = null;
    }
    int _date = cursor.getColumnIndex("date");
    if (_date != -1 && !cursor.isNull(_date)) {
      model.date = cursor.getString(_date);
    } else {
      model.date = null;
    }
    int _time = cursor.getColumnIndex("time");
    if (_time != -1 && !cursor.isNull(_time)) {
      model.time = cursor.getString(_time);
    } else {
      model.time = null;
    }
    int _uploaded = cursor.getColumnIndex("uploaded");
    if (_uploaded != -1 && !cursor.isNull(_uploaded)) {
      // Only exactly 1 counts as true; 0, 2 or any other stored integer reads as false.
      model.uploaded = cursor.getInt(_uploaded) == 1;
    } else {
      model.uploaded = false;
    }
    int _deleted = cursor.getColumnIndex("deleted");
    if (_deleted != -1 && !cursor.isNull(_deleted)) {
      model.deleted = cursor.getInt(_deleted) == 1;
    } else {
      model.deleted = false;
    }
    int _classId = cursor.getColumnIndex("classId");
    if (_classId != -1 && !cursor.isNull(_classId)) {
      model.classId = cursor.getString(_classId);
    } else {
      model.classId = null;
    }
    int _step = cursor.getColumnIndex("step");
    if (_step != -1 && !cursor.isNull(_step)) {
      model.step = cursor.getInt(_step);
    } else {
      model.step = 0;
    }
    int _item_a = cursor.getColumnIndex("item_a");
    if (_item_a != -1 && !cursor.isNull(_item_a)) {
      model.item_a = cursor.getString(_item_a);
    } else {
      model.item_a = null;
    }
    int _item_b = cursor.getColumnIndex("item_b");
    if (_item_b != -1 && !cursor.isNull(_item_b)) {
      model.item_b = cursor.getString(_item_b);
    } else {
      model.item_b = null;
    }
    int _item_c = cursor.getColumnIndex("item_c");
    if (_item_c != -1 && !cursor.isNull(_item_c)) {
      model.item_c = cursor.getString(_item_c);
    } else {
      model.item_c = null;
    }
    int _item_d = cursor.getColumnIndex("item_d");
    if (_item_d != -1 && !cursor.isNull(_item_d)) {
      model.item_d = cursor.getString(_item_d);
    } else {
      model.item_d = null;
    }
    int _item_e = cursor.getColumnIndex("item_e");
    if (_item_e != -1 && !cursor.isNull(_item_e)) {
      model.item_e = cursor.getString(_item_e);
    } else {
      model.item_e = null;
    }
    int _barcode = cursor.getColumnIndex("barcode");
    if (_barcode != -1 && !cursor.isNull(_barcode)) {
      model.barcode = cursor.getString(_barcode);
    } else {
      model.barcode = null;
    }
  }

  @Override
  public final boolean exists(ClockInfo model, DatabaseWrapper wrapper) {
    // A null or positive id runs a count query on the primary-key clause and returns whether it
    // found data; an id of 0 or below gives false at once without touching the database, for
    // example id = 0 gives false.
    return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
    .from(ClockInfo.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(ClockInfo model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The key has a single column, so the clause holds only one equality on `id`.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final ClockInfo newInstance() {
    // Gives an empty model with null references, 0 ints and false flags, which loadFromCursor then
    // fills.
    return new ClockInfo();
  }
}
