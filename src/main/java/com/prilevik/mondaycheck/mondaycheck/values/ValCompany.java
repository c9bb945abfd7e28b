/*
 * Names the company-related request parameters and builds endpoint URLs under the API base from
 * Val. These cover company info, app settings, beacons, shifts, upgrades, server info and system
 * parameters.
 */
package com.prilevik.mondaycheck.mondaycheck.values;

import android.content.Context;

public class ValCompany extends Val {
    public static final String ARG_AppCategory="appCategory";
    public static final String ARG_AppId="appId";
    public static final String ARG_Code="code";
    /**
     * The same key strings also appear in ValUser and ValFreeTrial, so changing one here does not
     * change them there.
     */
    public static final String ARG_ComId="comId";
    public static final String ARG_DateEnd="dateEnd";
    public static final String ARG_DateStart="dateStart";
    public static final String ARG_UserId="userId";


    public static String getAPIURL_GetCompanyInfo(Context context){
        // Path segments keep their case exactly as written, lowercase here but capitalized in most
        // other getters; altering the case changes the URL.
        return getAPIURL(context) + "getCompanyInfo/";
    }

    public static String getAPIURL_GetAppSetting(Context context){
        return getAPIURL(context) + "GetAppSetting/";
    }

    public static String getAPIURL_GetBeaconWithCompanyCode(Context context){
        return getAPIURL(context) + "getBeaconWithCompanyCode/";
    }

    public static String getAPIURL_GetShiftTable(Context context){
        return getAPIURL(context) + "GetShiftTable/";
    }

    public static String getAPIURL_GetUpgradeInfo(Context context){
        return getAPIURL(context) + "GetUpgradeInfo/";
    }

    public static String getAPIURL_GetAppServerInfo(Context context){
        return getAPIURL(context) + "GetAppServerInfo/";
    }

    public static String getAPIURL_GetSysParameter(Context context){
        return getAPIURL(context) + "GetSysParameter/";
    }


}
