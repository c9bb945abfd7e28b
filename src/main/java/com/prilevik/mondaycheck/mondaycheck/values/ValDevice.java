/*
 * Names the device registration request parameters and builds the RegisterDevice endpoint URL
 * under Val's API base.
 */
package com.prilevik.mondaycheck.mondaycheck.values;

import android.content.Context;

public class ValDevice extends Val {
    public static final String ARG_DeviceId="deviceId";
    public static final String ARG_Brand="brand";
    public static final String ARG_Model="model";
    public static final String ARG_OsType="osType";
    public static final String ARG_OsVersion="osVersion";
    public static final String ARG_DeviceType="deviceType";
    public static final String ARG_Description="description";

    public static String getAPIURL_RegisterDevice(Context context){
        // Produces the API base plus "RegisterDevice/", ending in a slash like the other
        // endpoints.
        return getAPIURL(context) + "RegisterDevice/";
    }
}
