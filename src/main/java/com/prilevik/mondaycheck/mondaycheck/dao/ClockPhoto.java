/*
 * Holds one photo record linked to a clock entry through clockSQLiteId and clockId, with file
 * name, URL, date, time and upload and delete flags.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class ClockPhoto extends BaseModel implements Serializable {
    public Long id;

    public int idSql;

    public int userId;

    public Long clockSQLiteId;

    public int clockId;

    public String filename;

    public String date;

    public String time;

    public String fileurl;

    public boolean uploaded;

    public boolean deleted;
}
