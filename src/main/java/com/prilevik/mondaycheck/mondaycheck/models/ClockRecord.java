package com.prilevik.mondaycheck.mondaycheck.models;

/**
 * Display row for one day of clocking. Times and dates are held as ready-formatted strings.
 */
public class ClockRecord {
    public String ExpectedIn; //應出時間
    public String ExpectedOut; //應退時間
    public String workIn;  //上班時間
    public String workOut;  //下班時間
    public boolean clockInViolation; //上班異常打卡,遲到
    public boolean clockOutViolation;  //下班異常打卡,早退
    public boolean clockInFill;  //上班補登
    public boolean clockOutFill; //下班補登
    public boolean clockGPS;  //GPS 打卡
    public boolean holiday; //國定假日
    public String clockDay; //日期. Date 除去時間資料. Calendar.DATE
    public String day; //日期與星期(中文). Date 除去時間資料. "/" + Calendar.YEAR + "年", "MM月dd日", "(EEE)"
    public String holidayDesc; //假日名稱
}
