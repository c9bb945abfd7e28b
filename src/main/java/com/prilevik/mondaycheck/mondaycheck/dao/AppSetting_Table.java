/*
 * Adapts AppSetting objects to the SQLite table `AppSetting` for DBFlow, through the ModelAdapter
 * hooks that the library calls when saving, loading and querying. The static column properties
 * feed query building and getProperty. The two INSERT strings fix the placeholder order that
 * bindToInsertStatement and bindToStatement fill by index. loadFromCursor turns a row back into a
 * model, and exists and getPrimaryConditionClause find a row by its id. Because id autoincrements,
 * the plain insert path leaves it out and updateAutoIncrement stores the key SQLite assigns. A new
 * column has to appear in matching position in the SQL strings and in every bind and read method.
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
 * The class declares no instance fields; all column metadata is static and shared by every
 * instance.
 */
@SuppressWarnings("unused")
public final class AppSetting_Table extends ModelAdapter<AppSetting> {
  /**
   * The key column is typed Long to match the model's nullable id, and getPrimaryConditionClause
   * builds its id equality condition from it.
   */
  public static final Property<Long> id = new Property<>(AppSetting.class, "id");

  /**
   * Integer columns use IntProperty, matching the model's primitive int fields, which read back as
   * 0 when the column is NULL or absent.
   */
  public static final IntProperty idSql = new IntProperty(AppSetting.class, "idSql");

  /**
   * Text columns use Property<String>; apart from id, these are the only columns that can hold and
   * return null.
   */
  public static final Property<String> activated = new Property<>(AppSetting.class, "activated");

  public static final IntProperty alterableDayNum = new IntProperty(AppSetting.class, "alterableDayNum");

  public static final Property<String> url = new Property<>(AppSetting.class, "url");

  /**
   * clockGPSMode and the other int settings all follow one pattern: bound with bindLong, read with
   * getInt, and defaulting to 0.
   */
  public static final IntProperty clockGPSMode = new IntProperty(AppSetting.class, "clockGPSMode");

  public static final IntProperty clockGPSTimeout = new IntProperty(AppSetting.class, "clockGPSTimeout");

  public static final IntProperty clockBeaconMode = new IntProperty(AppSetting.class, "clockBeaconMode");

  public static final IntProperty clockBeaconTimeout = new IntProperty(AppSetting.class, "clockBeaconTimeout");

  public static final IntProperty reclock = new IntProperty(AppSetting.class, "reclock");

  public static final IntProperty checkinGPSMode = new IntProperty(AppSetting.class, "checkinGPSMode");

  public static final IntProperty checkinGPSTimeout = new IntProperty(AppSetting.class, "checkinGPSTimeout");

  public static final IntProperty checkinBeaconMode = new IntProperty(AppSetting.class, "checkinBeaconMode");

  public static final IntProperty checkinBeaconTimeout = new IntProperty(AppSetting.class, "checkinBeaconTimeout");

  public static final IntProperty freeTrialDays = new IntProperty(AppSetting.class, "freeTrialDays");

  public static final Property<String> grade = new Property<>(AppSetting.class, "grade");

  public static final Property<String> serverVersion = new Property<>(AppSetting.class, "serverVersion");

  public static final IntProperty fillClock = new IntProperty(AppSetting.class, "fillClock");

  public static final IntProperty overtimeApply = new IntProperty(AppSetting.class, "overtimeApply");

  public static final IntProperty companyLinkActivated = new IntProperty(AppSetting.class, "companyLinkActivated");

  public static final Property<String> companyLink = new Property<>(AppSetting.class, "companyLink");

  public static final IntProperty lateInTimeout = new IntProperty(AppSetting.class, "lateInTimeout");

  public static final IntProperty earlyTimeout = new IntProperty(AppSetting.class, "earlyTimeout");

  public static final IntProperty lateTimeout = new IntProperty(AppSetting.class, "lateTimeout");

  public static final IntProperty enableQRCode = new IntProperty(AppSetting.class, "enableQRCode");

  public static final IntProperty enableGPSOptions = new IntProperty(AppSetting.class, "enableGPSOptions");

  public static final IntProperty enableGPSPhoto = new IntProperty(AppSetting.class, "enableGPSPhoto");

  /**
   * Lists all 27 columns with id first, in the same order as the creation query;
   * getAllColumnProperties returns this same array instance rather than a copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, idSql, activated, alterableDayNum, url, clockGPSMode, clockGPSTimeout, clockBeaconMode, clockBeaconTimeout, reclock, checkinGPSMode, checkinGPSTimeout, checkinBeaconMode, checkinBeaconTimeout, freeTrialDays, grade, serverVersion, fillClock, overtimeApply, companyLinkActivated, companyLink, lateInTimeout, earlyTimeout, lateTimeout, enableQRCode, enableGPSOptions, enableGPSPhoto};

  /**
   * The holder argument is not used; only the database definition reaches the superclass.
   */
  public AppSetting_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  /**
   * Returns the model's key as it stands, which is null for a model whose id was never set or was
   * read from a NULL column.
   */
  @Override
  public final Number getAutoIncrementingId(AppSetting model) {
    return model.id;
  }

  /**
   * Must name the column declared INTEGER PRIMARY KEY AUTOINCREMENT in getCreationQuery.
   */
  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final Class<AppSetting> getModelClass() {
    return AppSetting.class;
  }

  /**
   * The name is returned already wrapped in backticks, the same form used inside every SQL string
   * here.
   */
  @Override
  public final String getTableName() {
    return "`AppSetting`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Stores the key of a newly inserted row into the model, widened to long; a null id argument
   * would throw NullPointerException at longValue.
   */
  @Override
  public final void updateAutoIncrement(AppSetting model, Number id) {
    model.id = id.longValue();
  }

  /**
   * Fills a ContentValues map for an insert that lets SQLite choose the key, so id is left out.
   * Entries are keyed by column name, so their order here does not matter; int fields are boxed
   * and null strings become SQL NULL.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, AppSetting model) {
    values.put("idSql", model.idSql);
    values.put("activated", model.activated != null ? model.activated : null);
    values.put("alterableDayNum", model.alterableDayNum);
    values.put("url", model.url != null ? model.url : null);
    values.put("clockGPSMode", model.clockGPSMode);
    values.put("clockGPSTimeout", model.clockGPSTimeout);
    values.put("clockBeaconMode", model.clockBeaconMode);
    values.put("clockBeaconTimeout", model.clockBeaconTimeout);
    values.put("reclock", model.reclock);
    values.put("checkinGPSMode", model.checkinGPSMode);
    values.put("checkinGPSTimeout", model.checkinGPSTimeout);
    values.put("checkinBeaconMode", model.checkinBeaconMode);
    values.put("checkinBeaconTimeout", model.checkinBeaconTimeout);
    values.put("freeTrialDays", model.freeTrialDays);
    values.put("grade", model.grade != null ? model.grade : null);
    values.put("serverVersion", model.serverVersion != null ? model.serverVersion : null);
    values.put("fillClock", model.fillClock);
    values.put("overtimeApply", model.overtimeApply);
    values.put("companyLinkActivated", model.companyLinkActivated);
    values.put("companyLink", model.companyLink != null ? model.companyLink : null);
    values.put("lateInTimeout", model.lateInTimeout);
    values.put("earlyTimeout", model.earlyTimeout);
    values.put("lateTimeout", model.lateTimeout);
    values.put("enableQRCode", model.enableQRCode);
    values.put("enableGPSOptions", model.enableGPSOptions);
    values.put("enableGPSPhoto", model.enableGPSPhoto);
  }

  /**
   * Builds the same map as bindToInsertValues with id added first; a null id is stored as an
   * explicit null entry rather than being skipped.
   */
  @Override
  public final void bindToContentValues(ContentValues values, AppSetting model) {
    values.put("id", model.id != null ? model.id : null);
    bindToInsertValues(values, model);
  }

  /**
   * Binds the 26 non-key columns by 1-based position offset by start. With start 0 they fill
   * getInsertStatementQuery, where idSql is placeholder 1. bindToStatement passes 1, so every
   * column moves one slot right, leaving slot 1 for id in getCompiledStatementQuery; for example,
   * enableGPSPhoto moves from 26 to 27.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AppSetting model,
      int start) {
    // Int fields are bound with bindLong, which widens them without loss.
    statement.bindLong(1 + start, model.idSql);
    // Each nullable text column takes either bindString or bindNull, so every placeholder receives
    // a value on each call.
    if (model.activated != null) {
      statement.bindString(2 + start, model.activated);
    } else {
      statement.bindNull(2 + start);
    }
    statement.bindLong(3 + start, model.alterableDayNum);
    if (model.url != null) {
      statement.bindString(4 + start, model.url);
    } else {
      statement.bindNull(4 + start);
    }
    statement.bindLong(5 + start, model.clockGPSMode);
    statement.bindLong(6 + start, model.clockGPSTimeout);
    statement.bindLong(7 + start, model.clockBeaconMode);
    statement.bindLong(8 + start, model.clockBeaconTimeout);
    statement.bindLong(9 + start, model.reclock);
    statement.bindLong(10 + start, model.checkinGPSMode);
    statement.bindLong(11 + start, model.checkinGPSTimeout);
    statement.bindLong(12 + start, model.checkinBeaconMode);
    statement.bindLong(13 + start, model.checkinBeaconTimeout);
    statement.bindLong(14 + start, model.freeTrialDays);
    if (model.grade != null) {
      statement.bindString(15 + start, model.grade);
    } else {
      statement.bindNull(15 + start);
    }
    if (model.serverVersion != null) {
      statement.bindString(16 + start, model.serverVersion);
    } else {
      statement.bindNull(16 + start);
    }
    statement.bindLong(17 + start, model.fillClock);
    statement.bindLong(18 + start, model.overtimeApply);
    statement.bindLong(19 + start, model.companyLinkActivated);
    if (model.companyLink != null) {
      statement.bindString(20 + start, model.companyLink);
    } else {
      statement.bindNull(20 + start);
    }
    statement.bindLong(21 + start, model.lateInTimeout);
    statement.bindLong(22 + start, model.earlyTimeout);
    statement.bindLong(23 + start, model.lateTimeout);
    statement.bindLong(24 + start, model.enableQRCode);
    statement.bindLong(25 + start, model.enableGPSOptions);
    // Position 26 plus start is the last placeholder, so the count must equal the number of
    // question marks in whichever query is being bound.
    statement.bindLong(26 + start, model.enableGPSPhoto);
  }

  /**
   * Fills the full-column statement of getCompiledStatementQuery, with id at position 1 and the
   * other columns shifted by one.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, AppSetting model) {
    // A null id binds NULL, and SQLite assigns a fresh key when NULL is inserted into an INTEGER
    // PRIMARY KEY column.
    if (model.id != null) {
      statement.bindLong(1, model.id);
    } else {
      statement.bindNull(1);
    }
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Lists the same 26 columns in the same order as bindToInsertStatement with start 0; id is
   * absent so the database assigns it.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `AppSetting`(`idSql`,`activated`,`alterableDayNum`,`url`,`clockGPSMode`,`clockGPSTimeout`,`clockBeaconMode`,`clockBeaconTimeout`,`reclock`,`checkinGPSMode`,`checkinGPSTimeout`,`checkinBeaconMode`,`checkinBeaconTimeout`,`freeTrialDays`,`grade`,`serverVersion`,`fillClock`,`overtimeApply`,`companyLinkActivated`,`companyLink`,`lateInTimeout`,`earlyTimeout`,`lateTimeout`,`enableQRCode`,`enableGPSOptions`,`enableGPSPhoto`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Matches the insert query with id added as the first of 27 columns, in line with
   * bindToStatement.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `AppSetting`(`id`,`idSql`,`activated`,`alterableDayNum`,`url`,`clockGPSMode`,`clockGPSTimeout`,`clockBeaconMode`,`clockBeaconTimeout`,`reclock`,`checkinGPSMode`,`checkinGPSTimeout`,`checkinBeaconMode`,`checkinBeaconTimeout`,`freeTrialDays`,`grade`,`serverVersion`,`fillClock`,`overtimeApply`,`companyLinkActivated`,`companyLink`,`lateInTimeout`,`earlyTimeout`,`lateTimeout`,`enableQRCode`,`enableGPSOptions`,`enableGPSPhoto`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * With IF NOT EXISTS, running this on an existing table leaves that table and its old columns
   * untouched, even if this statement lists new ones. AUTOINCREMENT stops SQLite from reusing the
   * keys of deleted rows.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `AppSetting`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idSql` INTEGER,`activated` TEXT,`alterableDayNum` INTEGER,`url` TEXT,`clockGPSMode` INTEGER,`clockGPSTimeout` INTEGER,`clockBeaconMode` INTEGER,`clockBeaconTimeout` INTEGER,`reclock` INTEGER,`checkinGPSMode` INTEGER,`checkinGPSTimeout` INTEGER,`checkinBeaconMode` INTEGER,`checkinBeaconTimeout` INTEGER,`freeTrialDays` INTEGER,`grade` TEXT,`serverVersion` TEXT,`fillClock` INTEGER,`overtimeApply` INTEGER,`companyLinkActivated` INTEGER,`companyLink` TEXT,`lateInTimeout` INTEGER,`earlyTimeout` INTEGER,`lateTimeout` INTEGER,`enableQRCode` INTEGER,`enableGPSOptions` INTEGER,`enableGPSPhoto` INTEGER);";
  }

  /**
   * Reads each column by name rather than position, so a cursor from a partial select works. Every
   * field is assigned, overwriting whatever the model held: from the cursor when present,
   * otherwise null for id and text and 0 for ints. For example, a cursor selecting only id and url
   * yields a model whose 25 other fields are null or 0.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, AppSetting model) {
    int index_id = cursor.getColumnIndex("id");
    // getColumnIndex gives -1 for a column the cursor lacks; that test comes first so isNull is
    // never asked about index -1.
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getLong(index_id);
    } else {
      model.id = null;
    }
    int index_idSql = cursor.getColumnIndex("idSql");
    if(index_idSql != -1 && !cursor.isNull(index_idSql)) {
      model.idSql = cursor.getInt(index_idSql);
    } else {
      // A NULL idSql and a stored 0 both load as 0, so the two cannot be told apart after loading.
      model.idSql = 0;
    }
    int index_activated = cursor.getColumnIndex("activated");
    if(index_activated != -1 && !cursor.isNull(index_activated)) {
      model.activated = cursor.getString(index_activated);
    } else {
      model.activated = null;
    }
    int index_alterableDayNum = cursor.getColumnIndex("alterableDayNum");
    if(index_alterableDayNum != -1 && !cursor.isNull(index_alterableDayNum)) {
      model.alterableDayNum = cursor.getInt(index_alterableDayNum);
    } else {
      model.alterableDayNum = 0;
    }
    int index_url = cursor.getColumnIndex("url");
    if(index_url != -1 && !cursor.isNull(index_url)) {
      model.url = cursor.getString(index_url);
    } else {
      model.url = null;
    }
    int index_clockGPSMode = cursor.getColumnIndex("clockGPSMode");
    if(index_clockGPSMode != -1 && !cursor.isNull(index_clockGPSMode)) {
      model.clockGPSMode = cursor.getInt(index_clockGPSMode);
    } else {
      model.clockGPSMode = 0;
    }
    int index_clockGPSTimeout = cursor.getColumnIndex("clockGPSTimeout");
    if(index_clockGPSTimeout != -1 && !cursor.isNull(index_clockGPSTimeout)) {
      model.clockGPSTimeout = cursor.getInt(index_clockGPSTimeout);
    } else {
      model.clockGPSTimeout = 0;
    }
    int index_clockBeaconMode = cursor.getColumnIndex("clockBeaconMode");
    if(index_clockBeaconMode != -1 && !cursor.isNull(index_clockBeaconMode)) {
      model.clockBeaconMode = cursor.getInt(index_clockBeaconMode);
    } else {
      model.clockBeaconMode = 0;
    }
    int index_clockBeaconTimeout = cursor.getColumnIndex("clockBeaconTimeout");
    if(index_clockBeaconTimeout != -1 && !cursor.isNull(index_clockBeaconTimeout)) {
      model.clockBeaconTimeout = cursor.getInt(index_clockBeaconTimeout);
    } else {
      model.clockBeaconTimeout = 0;
    }
    int index_reclock = cursor.getColumnIndex("reclock");
    if(index_reclock != -1 && !cursor.isNull(index_reclock)) {
      model.reclock = cursor.getInt(index_reclock);
    } else {
      model.reclock = 0;
    }
    int index_checkinGPSMode = cursor.getColumnIndex("checkinGPSMode");
    if(index_checkinGPSMode != -1 && !cursor.isNull(index_checkinGPSMode)) {
      model.checkinGPSMode = cursor.getInt(index_checkinGPSMode);
    } else {
      model.checkinGPSMode = 0;
    }
    int index_checkinGPSTimeout = cursor.getColumnIndex("checkinGPSTimeout");
    if(index_checkinGPSTimeout != -1 && !cursor.isNull(index_checkinGPSTimeout)) {
      model.checkinGPSTimeout = cursor.getInt(index_checkinGPSTimeout);
    } else {
      model.checkinGPSTimeout = 0;
    }
    int index_checkinBeaconMode = cursor.getColumnIndex("checkinBeaconMode");
    if(index_checkinBeaconMode != -1 && !cursor.isNull(index_checkinBeaconMode)) {
      model.checkinBeaconMode = cursor.getInt(index_checkinBeaconMode);
    } else {
      model.checkinBeaconMode = 0;
    }
    int index_checkinBeaconTimeout = cursor.getColumnIndex("checkinBeaconTimeout");
    if(index_checkinBeaconTimeout != -1 && !cursor.isNull(index_checkinBeaconTimeout)) {
      model.checkinBeaconTimeout = cursor.getInt(index_checkinBeaconTimeout);
    } else {
      model.checkinBeaconTimeout = 0;
    }
    int index_freeTrialDays = cursor.getColumnIndex("freeTrialDays");
    if(index_freeTrialDays != -1 && !cursor.isNull(index_freeTrialDays)) {
      model.freeTrialDays = cursor.getInt(index_freeTrialDays);
    } else {
      model.freeTrialDays = 0;
    }
    int index_grade = cursor.getColumnIndex("grade");
    if(index_grade != -1 && !cursor.isNull(index_grade)) {
      model.grade = cursor.getString(index_grade);
    } else {
      model.grade = null;
    }
    int index_serverVersion = cursor.getColumnIndex("serverVersion");
    if(index_serverVersion != -1 && !cursor.isNull(index_serverVersion)) {
      model.serverVersion = cursor.getString(index_serverVersion);
    } else {
      model.serverVersion = null;
    }
    int index_fillClock = cursor.getColumnIndex("fillClock");
    if(index_fillClock != -1 && !cursor.isNull(index_fillClock)) {
      model.fillClock = cursor.getInt(index_fillClock);
    } else {
      model.fillClock = 0;
    }
    int index_overtimeApply = cursor.getColumnIndex("overtimeApply");
    if(index_overtimeApply != -1 && !cursor.isNull(index_overtimeApply)) {
      model.overtimeApply = cursor.getInt(index_overtimeApply);
    } else {
      model.overtimeApply = 0;
    }
    int index_companyLinkActivated = cursor.getColumnIndex("companyLinkActivated");
    if(index_companyLinkActivated != -1 && !cursor.isNull(index_companyLinkActivated)) {
      model.companyLinkActivated = cursor.getInt(index_companyLinkActivated);
    } else {
      model.companyLinkActivated = 0;
    }
    // Like the other text columns, companyLink becomes null, not an empty string, when the column
    // is absent or NULL.
    int index_companyLink = cursor.getColumnIndex("companyLink");
    if(index_companyLink != -1 && !cursor.isNull(index_companyLink)) {
      model.companyLink = cursor.getString(index_companyLink);
    } else {
      model.companyLink = null;
    }
    int index_lateInTimeout = cursor.getColumnIndex("lateInTimeout");
    if(index_lateInTimeout != -1 && !cursor.isNull(index_lateInTimeout)) {
      model.lateInTimeout = cursor.getInt(index_lateInTimeout);
    } else {
      model.lateInTimeout = 0;
    }
    int index_earlyTimeout = cursor.getColumnIndex("earlyTimeout");
    if(index_earlyTimeout != -1 && !cursor.isNull(index_earlyTimeout)) {
      model.earlyTimeout = cursor.getInt(index_earlyTimeout);
    } else {
      model.earlyTimeout = 0;
    }
    int index_lateTimeout = cursor.getColumnIndex("lateTimeout");
    if(index_lateTimeout != -1 && !cursor.isNull(index_lateTimeout)) {
      model.lateTimeout = cursor.getInt(index_lateTimeout);
    } else {
      model.lateTimeout = 0;
    }
    int index_enableQRCode = cursor.getColumnIndex("enableQRCode");
    if(index_enableQRCode != -1 && !cursor.isNull(index_enableQRCode)) {
      model.enableQRCode = cursor.getInt(index_enableQRCode);
    } else {
      model.enableQRCode = 0;
    }
    int index_enableGPSOptions = cursor.getColumnIndex("enableGPSOptions");
    if(index_enableGPSOptions != -1 && !cursor.isNull(index_enableGPSOptions)) {
      model.enableGPSOptions = cursor.getInt(index_enableGPSOptions);
    } else {
      model.enableGPSOptions = 0;
    }
    int index_enableGPSPhoto = cursor.getColumnIndex("enableGPSPhoto");
    if(index_enableGPSPhoto != -1 && !cursor.isNull(index_enableGPSPhoto)) {
      model.enableGPSPhoto = cursor.getInt(index_enableGPSPhoto);
    } else {
      model.enableGPSPhoto = 0;
    }
  }

  /**
   * Returns false without a query when id is set but not positive, for example 0 or -3. For a
   * positive id such as 5, or a null id, it runs a count over rows matching
   * getPrimaryConditionClause through the given wrapper and returns whether that query finds data.
   */
  @Override
  public final boolean exists(AppSetting model, DatabaseWrapper wrapper) {
    return ((model.id != null && model.id > 0) || model.id == null)
    && SQLite.selectCountOf()
    .from(AppSetting.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * The key condition is only id equal to the model's id, so it selects at most the one row
   * holding that key.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(AppSetting model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  /**
   * Returns a blank model; loadFromCursor assigns every field, so the constructor's defaults do
   * not survive a load.
   */
  @Override
  public final AppSetting newInstance() {
    return new AppSetting();
  }

  /**
   * Finds a column property by name. quoteIfNeeded first brings the name into the backtick form
   * used by the case labels, so url and `url` both return the url property; matching is otherwise
   * exact and case-sensitive.
   */
  @Override
  public final BaseProperty getProperty(String name) {
    name = QueryBuilder.quoteIfNeeded(name);
    switch(name) {
      case "`id`": {
        return id;
      }
      case "`idSql`": {
        return idSql;
      }
      case "`activated`": {
        return activated;
      }
      case "`alterableDayNum`": {
        return alterableDayNum;
      }
      case "`url`": {
        return url;
      }
      case "`clockGPSMode`": {
        return clockGPSMode;
      }
      case "`clockGPSTimeout`": {
        return clockGPSTimeout;
      }
      case "`clockBeaconMode`": {
        return clockBeaconMode;
      }
      case "`clockBeaconTimeout`": {
        return clockBeaconTimeout;
      }
      case "`reclock`": {
        return reclock;
      }
      case "`checkinGPSMode`": {
        return checkinGPSMode;
      }
      case "`checkinGPSTimeout`": {
        return checkinGPSTimeout;
      }
      case "`checkinBeaconMode`": {
        return checkinBeaconMode;
      }
      case "`checkinBeaconTimeout`": {
        return checkinBeaconTimeout;
      }
      case "`freeTrialDays`": {
        return freeTrialDays;
      }
      case "`grade`": {
        return grade;
      }
      case "`serverVersion`": {
        return serverVersion;
      }
      case "`fillClock`": {
        return fillClock;
      }
      case "`overtimeApply`": {
        return overtimeApply;
      }
      case "`companyLinkActivated`": {
        return companyLinkActivated;
      }
      case "`companyLink`": {
        return companyLink;
      }
      case "`lateInTimeout`": {
        return lateInTimeout;
      }
      case "`earlyTimeout`": {
        return earlyTimeout;
      }
      case "`lateTimeout`": {
        return lateTimeout;
      }
      case "`enableQRCode`": {
        return enableQRCode;
      }
      case "`enableGPSOptions`": {
        return enableGPSOptions;
      }
      case "`enableGPSPhoto`": {
        return enableGPSPhoto;
      }
      // Any other name ends here, such as a column of another table or a name with different
      // letter case.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
