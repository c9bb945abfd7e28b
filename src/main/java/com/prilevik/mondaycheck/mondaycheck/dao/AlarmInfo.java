/*
 * DBFlow model for one alarm row in the AlarmInfo table of MondayCheckDB; each public field maps
 * to a column of the same name, read and written by AlarmInfo_Table.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = MondayCheckDB.class, name = "AlarmInfo")
public class AlarmInfo extends BaseModel {
    /**
     * A null id marks a row not yet inserted; the database assigns it on insert.
     */
    @PrimaryKey(autoincrement = true)
    public Long id;
    @Column
    public int sqId;
    @Column
    public String name;//闹钟标题
    @Column
    public int hour;//时
    @Column
    public int minute;//分
    @Column
    public String days;//日期
    @Column
    public boolean enable;//是否可用
    @Column
    public String repeatDays;//是否重复
    @Column
    public boolean tip;//是否提醒
    @Column
    public String tone;//铃声
}
