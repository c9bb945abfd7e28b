/*
 * Beacon record saved through DBFlow, holding a location, uuid, major and minor numbers and
 * coordinates, keyed by an autoincremented id.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class BeaconInfo extends BaseModel {
    @Column
    @PrimaryKey(autoincrement = true)
    public Long id;//程序自增ID
    @Column
    public int idSql;

    @Column
    public String location;
    @Column
    public String uuid;
    @Column
    public int major;
    @Column
    public int minor;
    /**
     * Coordinates are kept as text, not numbers.
     */
    @Column
    public String longitude;
    @Column
    public String latitude;

}
