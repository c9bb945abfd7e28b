/*
 * Maps ClockTip objects to rows of the ClockTip table for DBFlow, using eight columns keyed by the
 * autoincrement id. Inserts bind the seven non-key columns through bindToInsertValues or
 * bindToInsertStatement. The id-including variants prepend id to that same sequence.
 * loadFromCursor rebuilds a model by column name, and exists reuses the id match from
 * getPrimaryConditionClause to decide whether a row is already stored.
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

public final class ClockTip_Table extends ModelAdapter<ClockTip> {

	/**
	 * Primary key as a nullable Long; null means the model carries no key yet.
	 */
	public static final Property<Long> id = new Property<Long>(ClockTip.class, "id");

	public static final IntProperty idSql = new IntProperty(ClockTip.class, "idSql");

	public static final Property<String> time = new Property<String>(ClockTip.class, "time");

	public static final Property<String> editTextTip = new Property<String>(ClockTip.class, "editTextTip");

	public static final Property<String> checkBoxInfo = new Property<String>(ClockTip.class, "checkBoxInfo");

	public static final Property<String> clockTipFlag = new Property<String>(ClockTip.class, "clockTipFlag");

	/**
	 * btnClockRingTip is a plain int with no null state, so a NULL column loads as 0.
	 */
	public static final IntProperty btnClockRingTip = new IntProperty(ClockTip.class, "btnClockRingTip");

	public static final Property<String> clockWeekTip = new Property<String>(ClockTip.class, "clockWeekTip");

	/**
	 * id first, then the seven columns in the same order as the insert binds and CREATE TABLE.
	 */
	public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, idSql, time, editTextTip, checkBoxInfo, clockTipFlag, btnClockRingTip, clockWeekTip};

	public ClockTip_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
		// holder is ignored; only the database definition is passed up.
		super(databaseDefinition);
	}

	@Override
	public final Class<ClockTip> getModelClass() {
		return ClockTip.class;
	}

	@Override
	public final String getTableName() {
		return "`ClockTip`";
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return ALL_COLUMN_PROPERTIES;
	}

	@Override
	public final BaseProperty getProperty(String columnName) {
		// Normalises the name to its backticked form so quoted and unquoted names both match;
		// unknown names throw.
		columnName = QueryBuilder.quoteIfNeeded(columnName);
		switch (columnName) {
			case "`id`":
				return id;
			case "`idSql`":
				return idSql;
			case "`time`":
				return time;
			case "`editTextTip`":
				return editTextTip;
			case "`checkBoxInfo`":
				return checkBoxInfo;
			case "`clockTipFlag`":
				return clockTipFlag;
			case "`btnClockRingTip`":
				return btnClockRingTip;
			case "`clockWeekTip`":
				return clockWeekTip;
			default:
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
		}
	}

	@Override
	public final void updateAutoIncrement(ClockTip model, Number id) {
		// Stores the generated key after an insert, narrowing any Number type to long.
		model.id = id.longValue();
	}

	@Override
	public final Number getAutoIncrementingId(ClockTip model) {
		return model.id;
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		return "id";
	}

	@Override
	public final void bindToInsertValues(ContentValues values, ClockTip model) {

		// The key is skipped here so AUTOINCREMENT supplies it; bindToContentValues adds id in
		// front when needed.
		values.put("idSql", model.idSql);

		values.put("time", model.time != null ? model.time : null);

		values.put("editTextTip", model.editTextTip != null ? model.editTextTip : null);

		values.put("checkBoxInfo", model.checkBoxInfo != null ? model.checkBoxInfo : null);

		values.put("clockTipFlag", model.clockTipFlag != null ? model.clockTipFlag : null);

		values.put("btnClockRingTip", model.btnClockRingTip);

		values.put("clockWeekTip", model.clockWeekTip != null ? model.clockWeekTip : null);
	}

	@Override
	public final void bindToContentValues(ContentValues values, ClockTip model) {
		values.put("id", model.id != null ? model.id : null);
		bindToInsertValues(values, model);
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, ClockTip model, int start) {

		// start shifts every position: start 0 fills placeholders 1 to 7 of
		// getInsertStatementQuery, while bindToStatement passes 1, so clockWeekTip lands at 7 + 1
		// = 8.
		statement.bindLong(1 + start, model.idSql);

		// Null strings are bound as SQL NULL, never as empty text.
		if (model.time != null) {
			statement.bindString(2 + start, model.time);
		} else {
			statement.bindNull(2 + start);
		}

		if (model.editTextTip != null) {
			statement.bindString(3 + start, model.editTextTip);
		} else {
			statement.bindNull(3 + start);
		}

		if (model.checkBoxInfo != null) {
			statement.bindString(4 + start, model.checkBoxInfo);
		} else {
			statement.bindNull(4 + start);
		}

		if (model.clockTipFlag != null) {
			statement.bindString(5 + start, model.clockTipFlag);
		} else {
			statement.bindNull(5 + start);
		}

		// Bound directly, since an int cannot be null.
		statement.bindLong(6 + start, model.btnClockRingTip);

		if (model.clockWeekTip != null) {
			statement.bindString(7 + start, model.clockWeekTip);
		} else {
			statement.bindNull(7 + start);
		}
	}

	@Override
	public final void bindToStatement(DatabaseStatement statement, ClockTip model) {
		// id takes slot 1, as NULL when unset, before the other seven are bound from slot 2.
		if (model.id != null) {
			statement.bindLong(1, model.id);
		} else {
			statement.bindNull(1);
		}
		bindToInsertStatement(statement, model, 1);
	}

	@Override
	public final String getInsertStatementQuery() {
		// Seven columns with no id; the order must match bindToInsertStatement.
		return "INSERT INTO `ClockTip`(`idSql`,`time`,`editTextTip`,`checkBoxInfo`,`clockTipFlag`,`btnClockRingTip`,`clockWeekTip`) VALUES (?,?,?,?,?,?,?)";
	}

	@Override
	public final String getCompiledStatementQuery() {
		// Eight placeholders with id first, matching bindToStatement.
		return "INSERT INTO `ClockTip`(`id`,`idSql`,`time`,`editTextTip`,`checkBoxInfo`,`clockTipFlag`,`btnClockRingTip`,`clockWeekTip`) VALUES (?,?,?,?,?,?,?,?)";
	}

	@Override
	public final String getCreationQuery() {
		// Every non-key column accepts NULL; IF NOT EXISTS leaves an existing table as it is, so
		// adding a column here does not change tables already created.
		return "CREATE TABLE IF NOT EXISTS `ClockTip`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idSql` INTEGER,`time` TEXT,`editTextTip` TEXT,`checkBoxInfo` TEXT,`clockTipFlag` TEXT,`btnClockRingTip` INTEGER,`clockWeekTip` TEXT);";
	}

	@Override
	public final void loadFromCursor(Cursor cursor, ClockTip model) {
		// Missing columns (index -1) and SQL NULLs reset the field instead of keeping an earlier
		// value, so a reused model object carries nothing over from a previous row.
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

		int index_time = cursor.getColumnIndex("time");
		if (index_time != -1 && !cursor.isNull(index_time)) {
			model.time = cursor.getString(index_time);
		} else {
			model.time = null;
		}

		int index_editTextTip = cursor.getColumnIndex("editTextTip");
		if (index_editTextTip != -1 && !cursor.isNull(index_editTextTip)) {
			model.editTextTip = cursor.getString(index_editTextTip);
		} else {
			model.editTextTip = null;
		}

		int index_checkBoxInfo = cursor.getColumnIndex("checkBoxInfo");
		if (index_checkBoxInfo != -1 && !cursor.isNull(index_checkBoxInfo)) {
			model.checkBoxInfo = cursor.getString(index_checkBoxInfo);
		} else {
			model.checkBoxInfo = null;
		}

		int index_clockTipFlag = cursor.getColumnIndex("clockTipFlag");
		if (index_clockTipFlag != -1 && !cursor.isNull(index_clockTipFlag)) {
			model.clockTipFlag = cursor.getString(index_clockTipFlag);
		} else {
			model.clockTipFlag = null;
		}

		int index_btnClockRingTip = cursor.getColumnIndex("btnClockRingTip");
		if (index_btnClockRingTip != -1 && !cursor.isNull(index_btnClockRingTip)) {
			model.btnClockRingTip = cursor.getInt(index_btnClockRingTip);
		} else {
			model.btnClockRingTip = 0;
		}

		int index_clockWeekTip = cursor.getColumnIndex("clockWeekTip");
		if (index_clockWeekTip != -1 && !cursor.isNull(index_clockWeekTip)) {
			model.clockWeekTip = cursor.getString(index_clockWeekTip);
		} else {
			model.clockWeekTip = null;
		}
	}

	@Override
	public final boolean exists(ClockTip model, DatabaseWrapper wrapper) {
		// Returns false for an id of 0 or less without querying; otherwise it counts rows matching
		// the id clause. The null check precedes id > 0 so unboxing is never applied to null.
		return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
				.from(ClockTip.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
	}

	@Override
	public final ConditionGroup getPrimaryConditionClause(ClockTip model) {
		ConditionGroup clause = ConditionGroup.clause();
		// Single-column key match on id.
		clause.and(id.eq(model.id));
		return clause;
	}

	@Override
	public final ClockTip newInstance() {
		return new ClockTip();
	}
}
