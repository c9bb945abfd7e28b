/*
 * Holds the fields of one DBFlow model row and has no logic of its own; BaseModel supplies
 * persistence and Serializable lets an instance travel as a serialized object. The fields from
 * classId onward are the ones ClockInfo_Migration_3 adds to older tables.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class ClockInfo extends BaseModel implements Serializable {

    public Long id;

    public int idSql;

    public boolean uploaded;

    public String date;

    public String time;

    public String latitude;

    public String longtitude;

    public String type;

    public String desc;

    public String beacon;

    public boolean deleted;

    public int userId;

    public String classId;

    public int step;

    public String item_a;

    public String item_b;

    public String item_c;

    public String item_d;

    public String item_e;

    public String barcode;

}
