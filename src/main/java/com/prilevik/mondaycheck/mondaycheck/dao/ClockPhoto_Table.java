/*
 * DBFlow ModelAdapter that maps ClockPhoto objects to rows of the ClockPhoto table and back,
 * across eleven columns keyed by the autoincrement id. Writes go through bindToInsertValues or
 * bindToInsertStatement, which cover the ten non-key columns in one fixed order.
 * bindToContentValues and bindToStatement put id in front of that same order. loadFromCursor reads
 * rows back by column name. The static properties serve both query building and getProperty
 * lookups, and id alone forms the clause used by getPrimaryConditionClause and exists.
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

public final class ClockPhoto_Table extends ModelAdapter<ClockPhoto> {

	/**
	 * Autoincrement primary key, typed Long so that a model not yet inserted can hold null.
	 */
	public static final Property<Long> id = new Property<Long>(ClockPhoto.class, "id");

	public static final IntProperty idSql = new IntProperty(ClockPhoto.class, "idSql");

	public static final IntProperty userId = new IntProperty(ClockPhoto.class, "userId");

	public static final IntProperty clockId = new IntProperty(ClockPhoto.class, "clockId");

	public static final Property<String> date = new Property<String>(ClockPhoto.class, "date");

	public static final Property<String> time = new Property<String>(ClockPhoto.class, "time");

	public static final Property<String> filename = new Property<String>(ClockPhoto.class, "filename");

	public static final Property<String> fileurl = new Property<String>(ClockPhoto.class, "fileurl");

	public static final Property<Boolean> uploaded = new Property<Boolean>(ClockPhoto.class, "uploaded");

	/**
	 * Nullable, unlike the int columns: a null here is stored as SQL NULL and read back as null
	 * rather than 0.
	 */
	public static final Property<Long> clockSQLiteId = new Property<Long>(ClockPhoto.class, "clockSQLiteId");

	public static final Property<Boolean> deleted = new Property<Boolean>(ClockPhoto.class, "deleted");

	/**
	 * Column order here matches the CREATE TABLE statement and getCompiledStatementQuery, with id
	 * first.
	 */
	public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, idSql, userId, clockId, date, time, filename, fileurl, uploaded, clockSQLiteId, deleted};

	public ClockPhoto_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
		// holder is not used; only the database definition reaches the superclass.
		super(databaseDefinition);
	}

	@Override
	public final Class<ClockPhoto> getModelClass() {
		return ClockPhoto.class;
	}

	@Override
	public final String getTableName() {
		return "`ClockPhoto`";
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return ALL_COLUMN_PROPERTIES;
	}

	@Override
	public final BaseProperty getProperty(String columnName) {
		// Quoting first lets callers pass either date or `date`; the match is case-sensitive, and
		// any other name throws IllegalArgumentException.
		columnName = QueryBuilder.quoteIfNeeded(columnName);
		switch (columnName) {
			case "`id`":
				return id;
			case "`idSql`":
				return idSql;
			case "`userId`":
				return userId;
			case "`clockId`":
				return clockId;
			case "`date`":
				return date;
			case "`time`":
				return time;
			case "`filename`":
				return filename;
			case "`fileurl`":
				return fileurl;
			case "`uploaded`":
				return uploaded;
			case "`clockSQLiteId`":
				return clockSQLiteId;
			case "`deleted`":
				return deleted;
			default:
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
		}
	}

	@Override
	public final void updateAutoIncrement(ClockPhoto model, Number id) {
		// Writes back the key produced by the insert, converting whatever Number type arrives into
		// a long.
		model.id = id.longValue();
	}

	@Override
	public final Number getAutoIncrementingId(ClockPhoto model) {
		// Returns null for a model that was never inserted or loaded with an id.
		return model.id;
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		return "id";
	}

	@Override
	public final void bindToInsertValues(ContentValues values, ClockPhoto model) {

		// id is left out so the AUTOINCREMENT column assigns the key; bindToContentValues adds it
		// when the full row is needed.
		values.put("idSql", model.idSql);

		values.put("userId", model.userId);

		values.put("clockId", model.clockId);

		values.put("date", model.date != null ? model.date : null);

		values.put("time", model.time != null ? model.time : null);

		values.put("filename", model.filename != null ? model.filename : null);

		values.put("fileurl", model.fileurl != null ? model.fileurl : null);

		// Booleans are stored as 1 or 0 because SQLite has no boolean type; loadFromCursor turns
		// only 1 back into true.
		values.put("uploaded", model.uploaded ? 1 : 0);

		values.put("clockSQLiteId", model.clockSQLiteId != null ? model.clockSQLiteId : null);

		values.put("deleted", model.deleted ? 1 : 0);
	}

	@Override
	public final void bindToContentValues(ContentValues values, ClockPhoto model) {
		// id goes in ahead of the other columns, as a null value when the model has no key yet.
		values.put("id", model.id != null ? model.id : null);
		bindToInsertValues(values, model);
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, ClockPhoto model, int start) {

		// Positions are start plus 1 to 10. With start 0 these fill the ten placeholders of
		// getInsertStatementQuery; with start 1 they fill placeholders 2 to 11 of
		// getCompiledStatementQuery.
		statement.bindLong(1 + start, model.idSql);

		statement.bindLong(2 + start, model.userId);

		statement.bindLong(3 + start, model.clockId);

		// Each nullable text column binds NULL instead of a string when the field is null.
		if (model.date != null) {
			statement.bindString(4 + start, model.date);
		} else {
			statement.bindNull(4 + start);
		}

		if (model.time != null) {
			statement.bindString(5 + start, model.time);
		} else {
			statement.bindNull(5 + start);
		}

		if (model.filename != null) {
			statement.bindString(6 + start, model.filename);
		} else {
			statement.bindNull(6 + start);
		}

		if (model.fileurl != null) {
			statement.bindString(7 + start, model.fileurl);
		} else {
			statement.bindNull(7 + start);
		}

		statement.bindLong(8 + start, model.uploaded ? 1L : 0L);

		// clockSQLiteId is unboxed only after the null check, so a null never reaches bindLong.
		if (model.clockSQLiteId != null) {
			statement.bindLong(9 + start, model.clockSQLiteId);
		} else {
			statement.bindNull(9 + start);
		}

		statement.bindLong(10 + start, model.deleted ? 1L : 0L);
	}

	@Override
	public final void bindToStatement(DatabaseStatement statement, ClockPhoto model) {
		// Slot 1 is id, then bindToInsertStatement runs with start 1 so its columns shift one
		// place right; for example, deleted lands at 10 + 1 = 11, the last placeholder.
		if (model.id != null) {
			statement.bindLong(1, model.id);
		} else {
			statement.bindNull(1);
		}
		bindToInsertStatement(statement, model, 1);
	}

	@Override
	public final String getInsertStatementQuery() {
		// The ten column names and placeholders must stay in the order used by
		// bindToInsertStatement, or values land in the wrong columns.
		return "INSERT INTO `ClockPhoto`(`idSql`,`userId`,`clockId`,`date`,`time`,`filename`,`fileurl`,`uploaded`,`clockSQLiteId`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?)";
	}

	@Override
	public final String getCompiledStatementQuery() {
		// Same order as the insert query with id prepended, giving the eleven placeholders
		// bindToStatement fills.
		return "INSERT INTO `ClockPhoto`(`id`,`idSql`,`userId`,`clockId`,`date`,`time`,`filename`,`fileurl`,`uploaded`,`clockSQLiteId`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
	}

	@Override
	public final String getCreationQuery() {
		// Columns here must agree with the property list and with every bind and load method; IF
		// NOT EXISTS means a table that already exists keeps its old layout.
		return "CREATE TABLE IF NOT EXISTS `ClockPhoto`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idSql` INTEGER,`userId` INTEGER,`clockId` INTEGER,`date` TEXT,`time` TEXT,`filename` TEXT,`fileurl` TEXT,`uploaded` INTEGER,`clockSQLiteId` INTEGER,`deleted` INTEGER);";
	}

	@Override
	public final void loadFromCursor(Cursor cursor, ClockPhoto model) {
		// Columns are looked up by name, so a cursor that projects only some columns still loads.
		// A missing index of -1 or a SQL NULL leaves null for Long and String fields, 0 for int
		// fields and false for booleans.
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

		int index_userId = cursor.getColumnIndex("userId");
		if (index_userId != -1 && !cursor.isNull(index_userId)) {
			model.userId = cursor.getInt(index_userId);
		} else {
			model.userId = 0;
		}

		int index_clockId = cursor.getColumnIndex("clockId");
		if (index_clockId != -1 && !cursor.isNull(index_clockId)) {
			model.clockId = cursor.getInt(index_clockId);
		} else {
			model.clockId = 0;
		}

		int index_date = cursor.getColumnIndex("date");
		if (index_date != -1 && !cursor.isNull(index_date)) {
			model.date = cursor.getString(index_date);
		} else {
			model.date = null;
		}

		int index_time = cursor.getColumnIndex("time");
		if (index_time != -1 && !cursor.isNull(index_time)) {
			model.time = cursor.getString(index_time);
		} else {
			model.time = null;
		}

		int index_filename = cursor.getColumnIndex("filename");
		if (index_filename != -1 && !cursor.isNull(index_filename)) {
			model.filename = cursor.getString(index_filename);
		} else {
			model.filename = null;
		}

		int index_fileurl = cursor.getColumnIndex("fileurl");
		if (index_fileurl != -1 && !cursor.isNull(index_fileurl)) {
			model.fileurl = cursor.getString(index_fileurl);
		} else {
			model.fileurl = null;
		}

		int index_uploaded = cursor.getColumnIndex("uploaded");
		if (index_uploaded != -1 && !cursor.isNull(index_uploaded)) {
			// Only a stored 1 counts as true; 0 and any other integer read as false.
			model.uploaded = cursor.getInt(index_uploaded) == 1;
		} else {
			model.uploaded = false;
		}

		int index_clockSQLiteId = cursor.getColumnIndex("clockSQLiteId");
		if (index_clockSQLiteId != -1 && !cursor.isNull(index_clockSQLiteId)) {
			model.clockSQLiteId = cursor.getLong(index_clockSQLiteId);
		} else {
			model.clockSQLiteId = null;
		}

		int index_deleted = cursor.getColumnIndex("deleted");
		if (index_deleted != -1 && !cursor.isNull(index_deleted)) {
			model.deleted = cursor.getInt(index_deleted) == 1;
		} else {
			model.deleted = false;
		}
	}

	@Override
	public final boolean exists(ClockPhoto model, DatabaseWrapper wrapper) {
		// A zero or negative id returns false without touching the database. A null or positive id
		// goes on to a count query on the primary key clause and returns true when it finds data.
		// The null test comes before id > 0, so unboxing never sees null.
		return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
				.from(ClockPhoto.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
	}

	@Override
	public final ConditionGroup getPrimaryConditionClause(ClockPhoto model) {
		ConditionGroup clause = ConditionGroup.clause();
		// id is the single key column, so the clause matches at most one row for a given id.
		clause.and(id.eq(model.id));
		return clause;
	}

	@Override
	public final ClockPhoto newInstance() {
		// Blank model for loadFromCursor to fill.
		return new ClockPhoto();
	}
}
