/*
 * Maps BeaconInfo objects to and from rows of a SQLite table named BeaconInfo for the DBFlow
 * library. It declares the eight columns as query properties, supplies the CREATE TABLE and INSERT
 * SQL, binds model fields into statements or ContentValues, and reads cursor rows back into a
 * model. The id column is an autoincrementing primary key. Writes either leave id out and have the
 * new value written back into the model afterwards, or bind it first and shift the other seven
 * columns one place along.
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

public final class BeaconInfo_Table extends ModelAdapter<BeaconInfo> {

  public static final Property<Long> id = new Property<Long>(BeaconInfo.class, "id");

  public static final IntProperty idSql = new IntProperty(BeaconInfo.class, "idSql");

  public static final Property<String> uuid = new Property<String>(BeaconInfo.class, "uuid");

  public static final IntProperty major = new IntProperty(BeaconInfo.class, "major");

  public static final IntProperty minor = new IntProperty(BeaconInfo.class, "minor");

  public static final Property<String> location = new Property<String>(BeaconInfo.class, "location");

  public static final Property<String> latitude = new Property<String>(BeaconInfo.class, "latitude");

  public static final Property<String> longitude = new Property<String>(BeaconInfo.class, "longitude");

  /**
   * Column order here matches the CREATE TABLE and compiled insert statements, with id first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, idSql, uuid, major, minor, location, latitude, longitude};

  public BeaconInfo_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);

  }

  @Override
  public final Class<BeaconInfo> getModelClass() {
    return BeaconInfo.class;
  }

  @Override
  public final String getTableName() {
    return "`BeaconInfo`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // The case labels use the backtick-quoted form, so both "major" and "`major`" resolve to the
    // major property; any other name throws rather than returning null.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":
        return id;
      case "`idSql`":
        return idSql;
      case "`uuid`":
        return uuid;
      case "`major`":
        return major;
      case "`minor`":
        return minor;
      case "`location`":
        return location;
      case "`latitude`":
        return latitude;
      case "`longitude`":
        return longitude;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(BeaconInfo model, Number id) {
    // Copies the row id assigned by the database back into the model, so later updates and exists
    // checks target that row.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(BeaconInfo model) {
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
  public final void bindToInsertValues(ContentValues values, BeaconInfo model) {
    // id is left out here because the database assigns it; the int columns are always written, so
    // an unset major or minor is stored as 0.
    values.put("idSql", model.idSql);
    values.put("uuid", model.uuid != null ? model.uuid : null);
    values.put("major", model.major);
    values.put("minor", model.minor);
    values.put("location", model.location != null ? model.location : null);
    values.put("latitude", model.latitude != null ? model.latitude : null);
    values.put("longitude", model.longitude != null ? model.longitude : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, BeaconInfo model) {
    // Only this variant puts id, which lets a full write address an existing row by its key.
    values.put("id", model.id != null ? model.id : null);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BeaconInfo model, int start) {
    // Positions are offset by start: with start 0 the seven values fill placeholders 1 to 7 of the
    // insert query, and with start 1 they fill 2 to 8 of the compiled query.
    statement.bindLong(1 + start, model.idSql);
    if (model.uuid != null) {
      statement.bindString(2 + start, model.uuid);
    } else {
      statement.bindNull(2 + start);
    }
    statement.bindLong(3 + start, model.major);
    statement.bindLong(4 + start, model.minor);
    if (model.location != null) {
      statement.bindString(5 + start, model.location);
    } else {
      statement.bindNull(5 + start);
    }
    if (model.latitude != null) {
      statement.bindString(6 + start, model.latitude);
    } else {
      statement.bindNull(6 + start);
    }
    if (model.longitude != null) {
      statement.bindString(7 + start, model.longitude);
    } else {
      statement.bindNull(7 + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BeaconInfo model) {
    if (model.id != null) {
      statement.bindLong(1, model.id);
    } else {
      statement.bindNull(1);
    }
    // Passing 1 shifts the remaining columns past id, so idSql lands at index 2 and longitude at
    // index 8.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Seven placeholders and no id, so SQLite picks the next AUTOINCREMENT value.
    return "INSERT INTO `BeaconInfo`(`idSql`,`uuid`,`major`,`minor`,`location`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `BeaconInfo`(`id`,`idSql`,`uuid`,`major`,`minor`,`location`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // latitude and longitude are TEXT columns, so they keep the exact strings the model holds.
    return "CREATE TABLE IF NOT EXISTS `BeaconInfo`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idSql` INTEGER,`uuid` TEXT,`major` INTEGER,`minor` INTEGER,`location` TEXT,`latitude` TEXT,`longitude` TEXT);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, BeaconInfo model) {
    // A column absent from the cursor (index -1) or holding NULL falls back to null for object
    // fields and 0 for int fields, so a NULL major reads back as 0 just like a stored 0.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getLong(index_id);
    } else {
      model.id = null;
    }
    int index_idSql = cursor.getColumnIndex("idSql");
    if (index_idSql != -1 && !cursor.isNull(index_idSql)) {
      model.idSql = cursor.getInt(index_idSql);
    } else {
      model.idSql = 0;
    }
    int index_uuid = cursor.getColumnIndex("uuid");
    if (index_uuid != -1 && !cursor.isNull(index_uuid)) {
      model.uuid = cursor.getString(index_uuid);
    } else {
      model.uuid = null;
    }
    int index_major = cursor.getColumnIndex("major");
    if (index_major != -1 && !cursor.isNull(index_major)) {
      model.major = cursor.getInt(index_major);
    } else {
      model.major = 0;
    }
    int index_minor = cursor.getColumnIndex("minor");
    if (index_minor != -1 && !cursor.isNull(index_minor)) {
      model.minor = cursor.getInt(index_minor);
    } else {
      model.minor = 0;
    }
    int index_location = cursor.getColumnIndex("location");
    if (index_location != -1 && !cursor.isNull(index_location)) {
      model.location = cursor.getString(index_location);
    } else {
      model.location = null;
    }
    int index_latitude = cursor.getColumnIndex("latitude");
    if (index_latitude != -1 && !cursor.isNull(index_latitude)) {
      model.latitude = cursor.getString(index_latitude);
    } else {
      model.latitude = null;
    }
    int index_longitude = cursor.getColumnIndex("longitude");
    if (index_longitude != -1 && !cursor.isNull(index_longitude)) {
      model.longitude = cursor.getString(index_longitude);
    } else {
      model.longitude = null;
    }
  }

  @Override
  public final boolean exists(BeaconInfo model, DatabaseWrapper wrapper) {
    // A model with an id of zero or below is reported missing without querying; a null or positive
    // id runs a count query on the primary key clause, and hasData tells whether any row matched.
    return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
    .from(BeaconInfo.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(BeaconInfo model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The primary key clause is id alone; the other columns, idSql included, play no part in
    // matching.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final BeaconInfo newInstance() {
    return new BeaconInfo();
  }
}
