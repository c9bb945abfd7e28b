package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Stored in the ClockTip table of MondayCheckDB. id stays null until an insert writes back the key
 * SQLite assigns.
 */
@Table(database = MondayCheckDB.class)
public class ClockTip extends BaseModel {
	@PrimaryKey(autoincrement = true)
	public Long id;
	@Column
	public int idSql;
	@Column
	public String time;
	@Column
	public String editTextTip;
	@Column
	public String checkBoxInfo;
	@Column
	public String clockTipFlag;
	@Column
	public int btnClockRingTip;
	@Column
	public String clockWeekTip;

}
