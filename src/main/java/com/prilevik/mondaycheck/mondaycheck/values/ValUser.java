/*
 * Names login and password-change request parameters and builds the Login and PasswordModify
 * endpoint URLs under Val's API base.
 */
package com.prilevik.mondaycheck.mondaycheck.values;

import android.content.Context;

public class ValUser extends Val {
    /*
    ARG (Argument) means request parameter
     */
    public static final String ARG_Token="token";
    public static final String ARG_Account="account";
    public static final String ARG_Password="password";
    /**
     * Its key starts with a capital P, unlike the other keys here.
     */
    public static final String ARG_Password_New="Password_new";
    public static final String ARG_ComId="comId";
    /**
     * The key sent is "deviceId", the same string as ValDevice.ARG_DeviceId.
     */
    public static final String ARG_DeviceSerialId = "deviceId";
    public static final String ARG_Language ="language";
    public static final String ARG_DateStart="dateStart";
    public static final String ARG_DateEnd="dateEnd";

    public static String getAPIURL_Login(Context context){
        return getAPIURL(context) + "Login/";
    }


    public static String getAPIURL_PasswordModify(Context context) {
        return getAPIURL(context) + "PasswordModify/";
    }

}
