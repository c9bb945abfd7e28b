package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

/**
 * Plain serializable model for a shift row: an auto-assigned id, a date, and expected in and out
 * times as text.
 */
public class ShiftTable extends BaseModel implements Serializable {

    public Long id;

    public String date;

    public String expected_in;

    public String expected_out;
}
