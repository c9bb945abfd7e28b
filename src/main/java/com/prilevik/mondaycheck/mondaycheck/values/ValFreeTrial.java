/*
 * Names the free-trial application request parameters and builds that endpoint URL under the API
 * base inherited from Val.
 */
package com.prilevik.mondaycheck.mondaycheck.values;

import android.content.Context;

public class ValFreeTrial extends Val{
    public static final String ARG_EMail="email";
    public static final String ARG_ComId="comId";
    public static final String ARG_Account="account";
    public static final String ARG_Name="name";
    public static final String ARG_Password="password";

    public static String getAPIURL_ApplyFreeTrial(Context context){
        return getAPIURL(context) + "ApplyFreeTrial/";
    }
}
