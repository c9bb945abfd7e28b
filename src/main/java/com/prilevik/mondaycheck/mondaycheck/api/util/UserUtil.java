/*
 * Queues account-related form POSTs: login, password change and device registration. Login and
 * PasswordModify read their URLs from ValUser, and registerDevice reads its URL from ValDevice.
 * Each request is built with the listeners stored by SetResponseListener and added to the queue,
 * and the method returns at once. Only PasswordModify sends a token; Login and registerDevice
 * identify the user by company id and account.
 */
package com.prilevik.mondaycheck.mondaycheck.api.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.prilevik.mondaycheck.mondaycheck.values.ValDevice;
import com.prilevik.mondaycheck.mondaycheck.values.ValUser;

import java.util.HashMap;
import java.util.Map;

public class UserUtil extends APIUtil {
    public UserUtil(Context paramContext) {
        super(paramContext);
    }

    /**
     * Sends the company id as decimal text, plus account, password, language and device id
     * unchanged. No null substitution is done, unlike the optional fields in ClockUtil.clock.
     */
    public void Login(final int intCompanySQLID, final String strAccount, final String strPassword, final String strLanguage, final String strDeviceSerialId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ValUser.getAPIURL_Login(_context), _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("comId", String.valueOf(intCompanySQLID));
                params.put("account", strAccount);
                params.put("password", strPassword);
                params.put("language", strLanguage);
                params.put("deviceId", strDeviceSerialId);

                return params;
            }
        };

        _requestQueue.add(stringRequest);
    }

    /**
     * Sends both the current password and the new one. The new one goes under the key
     * Password_new, capitalised unlike the other keys, so renaming it changes what the server
     * receives.
     */
    public void PasswordModify(final int intCompanySQLID, final String strAccount, final String strPassword
        , final String strNewPassword, final String strToken) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ValUser.getAPIURL_PasswordModify(_context), _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("comId", String.valueOf(intCompanySQLID));
                params.put("account", strAccount);
                params.put("password", strPassword);
                params.put("Password_new", strNewPassword);
                params.put("token", strToken);

                return params;
            }
        };

        _requestQueue.add(stringRequest);
    }

    /**
     * Registers the device for a company account with nine form fields. Every string passes
     * through as given; only the company id is converted, for example 7 becomes "7". Nothing is
     * logged, and Volley's default retry policy applies.
     */
    public void registerDevice(final int intCompanySQLID, final String strAccount
            , final String strDeviceType, final String strOsType, final String strOsVersion
            , final String strDeviceId, final String strBrand, final String strModel, final String strDescription) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ValDevice.getAPIURL_RegisterDevice(_context), _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("comId", String.valueOf(intCompanySQLID));
                params.put("account", strAccount);
                params.put("deviceType", strDeviceType);
                params.put("osType", strOsType);
                params.put("osVersion", strOsVersion);
                params.put("deviceId", strDeviceId);
                params.put("brand", strBrand);
                params.put("model", strModel);
                params.put("description", strDescription);

                return params;
            }
        };

        _requestQueue.add(stringRequest);
    }
}
