/*
 * Chooses locale-dependent text from the lowercased default locale string. A locale string of
 * exactly "zh_tw" gets a Taiwanese year-month title and the stored leave description unchanged.
 * Any other locale gets an English "MMM yyyy" title and the OnLeave string resource.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.Context;

import com.prilevik.mondaycheck.mondaycheck.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MultiTextController {

    public static String getRecordCalendarTitle(Date dateResource){
        String strReturn;
        // Locale.toString gives language_COUNTRY, so zh_TW becomes "zh_tw". A locale string that
        // also carries a script or variant no longer equals that and falls to the default.
        switch (Locale.getDefault().toString().toLowerCase()){
            case "zh_tw":
                strReturn=(new SimpleDateFormat("yyyy 年 MM 月", Locale.TAIWAN)).format(dateResource);
                break;
            default:
                // ENGLISH is fixed here so the month abbreviation does not follow the device
                // language.
                strReturn=(new SimpleDateFormat("MMM yyyy",Locale.ENGLISH)).format(dateResource);
                break;
        }
        return strReturn;
    }

    public static String getLeaveDescription(String strResouce, Context context){
        String strReturn;
        switch (Locale.getDefault().toString().toLowerCase()){
            case "zh_tw":
                // The stored description is returned as is, including null.
                strReturn=strResouce;
                break;
            default:
                strReturn=context.getString(R.string.OnLeave);
                break;
        }
        return strReturn;
    }
}
