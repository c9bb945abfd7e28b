package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Plain model for a schedule row: an auto-assigned id and name, start/end dates and times as text.
 */
public class SchedulingInfo extends BaseModel {

    public Long id;

    public String name;

    public String startDate;

    public String endDate;

    public String startTime;

    public String endTime;
}
