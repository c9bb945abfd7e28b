/*
 * Settings reply: the untyped envelope plus flat public fields for GPS, beacon, QR, clock and
 * trial options, mostly int flags.
 */
package com.prilevik.mondaycheck.mondaycheck.api.models;

public class AppSettingResponse extends APIResponse  {
    public int id;
    public int enableGPSOptions;
    public String activated;
    public int enableQRCode;
    public int fillClock;
    public int reclock;
    public String url;
    /**
     * These three start at 9999 and enableGPSPhoto starts at 1, so a field left unassigned keeps
     * that value instead of Java's default 0.
     */
    public int lateInTimeout = 9999;
    public int earlyTimeout = 9999;
    public int lateTimeout = 9999;
    public int overtimeApply;
    public int alterableDayNum;
    public int checkinGPSMode;
    public int checkinGPSTimeout;
    public int clockGPSMode;
    public int clockGPSTimeout;
    public int enableGPSPhoto = 1;
    public int checkinBeaconMode;
    public int checkinBeaconTimeout;
    public int clockBeaconMode;
    public int clockBeaconTimeout;
    public String grade;
    public String serverVersion;
    public int freeTrialDays;
    public int companyLinkActivated;
    public String companyLink;
    public int clockOnlineMode;
}
