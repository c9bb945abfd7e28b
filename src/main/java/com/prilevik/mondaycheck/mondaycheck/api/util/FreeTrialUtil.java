/*
 * Sends one form POST to the free-trial endpoint from ValFreeTrial, carrying company id, account,
 * password, name and email, with the listeners set earlier through SetResponseListener.
 */
package com.prilevik.mondaycheck.mondaycheck.api.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.prilevik.mondaycheck.mondaycheck.values.ValFreeTrial;

import java.util.HashMap;
import java.util.Map;

public class FreeTrialUtil extends  APIUtil {
    public FreeTrialUtil(Context context) {
        super(context);
    }

    /**
     * No null substitution and no token are involved: each string goes into the map as given. The
     * company id is sent as decimal text, for example 12 becomes "12". The request keeps Volley's
     * default retry policy and is not logged.
     */
    public void applyFreeTrial(final int intCompanyID, final String strAccount, final String strPassword
            , final String strName, final String strEMail) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ValFreeTrial.getAPIURL_ApplyFreeTrial(_context), _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("comId", String.valueOf(intCompanyID));
                params.put("account", strAccount);
                params.put("password", strPassword);
                params.put("name", strName);
                params.put("email", strEMail);

                return params;
            }
        };

        _requestQueue.add(stringRequest);
    }
}
