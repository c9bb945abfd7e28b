/*
 * Replaces every Company row with the single company passed in; the delete runs first.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class CompanyService {
	public void save(Company company)
	{
		SQLite.delete(Company.class).execute(); //清空公司表
		company.save();
	}
}
