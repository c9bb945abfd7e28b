/*
 * Sends each company-level request as a form POST through the request queue held by APIUtil. Every
 * public method fills a new parameter map and passes it to post, together with an endpoint URL
 * that ValCompany builds from the context. None of them returns anything. Every reply and every
 * error goes to the same _listener and _errorListener, so a listener that serves more than one of
 * these calls must tell the replies apart itself.
 */
package com.prilevik.mondaycheck.mondaycheck.api.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.prilevik.mondaycheck.mondaycheck.values.ValCompany;

import java.util.HashMap;
import java.util.Map;

/**
 * Company, setting, beacon, shift, upgrade, server directory and parameter calls. Replies go only
 * to the listeners set on APIUtil.
 */
public class CompanyUtil extends APIUtil {
    public CompanyUtil(Context paramContext) {
        super(paramContext);
    }

    public void getCompanyInfo(final String strCompanyCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ValCompany.ARG_Code, strCompanyCode);
        post(ValCompany.getAPIURL_GetCompanyInfo(_context), params);
    }

    public void getAppSetting(final int intCompanySQLID, final String strToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ValCompany.ARG_ComId, String.valueOf(intCompanySQLID));
        // The token's key is a literal here, while the other keys come from ValCompany.
        params.put("token", strToken);
        post(ValCompany.getAPIURL_GetAppSetting(_context), params);
    }

    public void getBeaconWithCompanyCode(final String strCompanyCode, final String strToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ValCompany.ARG_Code, strCompanyCode);
        params.put("token", strToken);
        post(ValCompany.getAPIURL_GetBeaconWithCompanyCode(_context), params);
    }

    /**
     * Dates go out as yyyyMMddHHmmss, as the caller formats them.
     */
    public void getShiftTable(final String strDateStart, final String strDateEnd, final String strToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ValCompany.ARG_DateStart, strDateStart);
        params.put(ValCompany.ARG_DateEnd, strDateEnd);
        params.put("token", strToken);
        post(ValCompany.getAPIURL_GetShiftTable(_context), params);
    }

    /**
     * Asks for the release of this app: the platform, as BaseController names it, and the package.
     */
    public void getUpgradeInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // The platform is the fixed string "android" and the app id is the running package's name,
        // so the answer is for whatever package this build has.
        params.put(ValCompany.ARG_AppCategory, "android");
        params.put(ValCompany.ARG_AppId, _context.getPackageName());
        post(ValCompany.getAPIURL_GetUpgradeInfo(_context), params);
    }

    public void getAppServerInfo(final String strCompanyCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ValCompany.ARG_Code, strCompanyCode);
        post(ValCompany.getAPIURL_GetAppServerInfo(_context), params);
    }

    public void getSysParameter(final String strToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", strToken);
        post(ValCompany.getAPIURL_GetSysParameter(_context), params);
    }

    // Every call here is a form POST, like those of ClockUtil and UserUtil.
    private void post(String strURLAPI, final Map<String, String> params) {
        // Volley calls getParams when it builds the body and form-encodes the map into it, so the
        // values travel in the body, not in the URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                strURLAPI, _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the caller's map itself, which is read only when the request is sent.
                // Each caller makes a new map, so queued calls never share one.
                return params;
            }
        };

        // Volley runs the request off the main thread and delivers the reply to the listener on
        // the main thread.
        _requestQueue.add(stringRequest);
    }
}
