/*
 * DBFlow model for the AppSetting table of MondayCheckDB, holding app and attendance options as
 * one row per object. Most options are int flags or minute values, not booleans, so any int is
 * accepted. Eleven columns here are also added to older databases by the version 2 migration.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = MondayCheckDB.class, name = "AppSetting")
public class AppSetting extends BaseModel {
    /**
     * A null id marks a row not yet inserted; the database assigns it.
     */
    @PrimaryKey(autoincrement = true)
    public Long id;
    @Column
    public int idSql;
    @Column
    public String activated;//是否激活
    @Column
    public String grade;//版本  PS|PF
    @Column
    public String url;//url

    /**
     * fillClock is one of the columns the version 2 migration adds. A new column here also needs
     * an addColumn in a migration, because tables that already exist are not recreated.
     */
    @Column
    public int fillClock;//补卡
    @Column
    public int clockBeaconMode;//上班卡信标是否有效（gps和信标是否同时开启）
    @Column
    public int checkinBeaconMode;//下班卡信标是否有效（是否同时开启）

    @Column
    public int alterableDayNum;//可补卡的天数

    @Column
    public int freeTrialDays;//试用天数
    @Column
    public int overtimeApply;    // 是否开启加班申请
    @Column
    public int checkinGPSMode;  // 开启签到GPS?
    @Column
    public int checkinGPSTimeout;  // GPS签到超时时间
    @Column
    public int checkinBeaconTimeout;  // 信标签到超时时间
    @Column
    public int clockGPSMode;  // 开启考勤GPS?
    @Column
    public int clockGPSTimeout;  // GPS考勤超时时间
    @Column
    public int clockBeaconTimeout;  // 信标考勤超时时间
    @Column
    public int reclock;  // 是否允许补卡
    @Column
    public String serverVersion;  // 服务器版本
    @Column
    public int companyLinkActivated;  // 是否开启外部链接
    @Column
    public String companyLink;  // 图片地址，通过app中的使用文档
    @Column
    public int lateInTimeout;  // 上班[0:00~]超时，迟到（填写分钟数）
    @Column
    public int lateTimeout;  // 迟到超时，旷工（填写分钟数）
    @Column
    public int earlyTimeout;  // 提前超时，提前（填写分钟数）

    @Column
    public int enableQRCode;  //是否启用二维码
    @Column
    public int enableGPSOptions;  //是否启用定位精度和中心范围
    @Column
    public int enableGPSPhoto;  //是否启用注册时的地理位置拍照
}
