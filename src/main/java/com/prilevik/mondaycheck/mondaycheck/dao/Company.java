/*
 * Company row in MondayCheckDB with an autoincrement Long id, null on a new object, plus the plain
 * columns idSql, code and name.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = MondayCheckDB.class)
public class Company extends BaseModel{
	@PrimaryKey(autoincrement = true)
	public Long id;
	@Column
	public int idSql;

	@Column
	public String code;
	@Column
	public String name;
}
