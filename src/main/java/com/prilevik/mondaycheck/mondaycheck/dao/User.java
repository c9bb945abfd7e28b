/*
 * Row model for the User table; User_Table's binding and cursor code reads and writes its public
 * fields directly.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class User extends BaseModel {
    public Long id;
    public int idSql;
    public String name;
    public String account;
    public String password;
    public String remain;
    public String first_create;
    public String token;
}
