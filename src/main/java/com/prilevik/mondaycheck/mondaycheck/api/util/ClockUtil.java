/*
 * Builds and queues form-encoded Volley POSTs for clock entries: fetch a month, add an entry,
 * edit, delete, and fetch entries changed in a date range. Each method gets its endpoint from
 * ValClock using the stored context. It overrides getParams so Volley collects the form fields
 * when it builds the body, and adds the request to the queue inherited from APIUtil. Methods
 * return as soon as the request is queued; replies go to whatever listeners were set beforehand
 * with SetResponseListener.
 */
package com.prilevik.mondaycheck.mondaycheck.api.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.prilevik.mondaycheck.mondaycheck.tools.Logger;
import com.prilevik.mondaycheck.mondaycheck.values.ValClock;

import java.util.HashMap;
import java.util.Map;

public class ClockUtil extends APIUtil {
    public ClockUtil(Context paramContext) {
        super(paramContext);
    }

    /**
     * Requests one month of entries for a user. intMonth is sent as plain decimal text, for
     * example 5 becomes "5", with no padding or validation.
     */
    public void DownClockInfo(final int intUserID, final int intMonth, final String strToken) {
        String strURLAPI = ValClock.getAPIURL_DownClockInfo(_context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                strURLAPI, _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Unlike clock, nothing is checked for null here: the two ints always yield text,
                // and strToken goes into the map as given.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(intUserID));
                params.put("month", String.valueOf(intMonth));
                params.put("token", strToken);

                return params;
            }

            // Always use a 30-second timeout without retries
            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                // The supplied policy is discarded. Volley's Request constructor calls
                // setRetryPolicy with its default, so this override installs a 30000 ms timeout, 0
                // retries and the default backoff multiplier as soon as the request is built. Only
                // this method does so; every other request in this class keeps Volley's default
                // policy.
                retryPolicy = new DefaultRetryPolicy(30000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                return super.setRetryPolicy(retryPolicy);
            }
        };

        _requestQueue.add(stringRequest);
    }
    /**
     * Posts a new clock entry. The endpoint, user id, type, day and time are logged first. Only
     * type, day, time and token pass through unchanged; every other text field is replaced by an
     * empty string when null, so the server receives all seventeen keys on every call.
     */
    public void clock(final String strType, final String strDate, final String strTime, final String strDescription, final String strLatitude, final String strLongitude
        , final String strBeacon, final int intUserSQLID, final int intStep, final String strClassId
        , final String strItemA, final String strItemB, final String strItemC, final String strItemD, final String strItemE, final String strBarcode, final String strToken) {
        Logger.write(String.format("Call API %s. UserID: %s, Type: %s, Date: %s, Time: %s."
                , ValClock.getAPIURL_ClockWork(_context), intUserSQLID, strType, strDate, strTime));
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ValClock.getAPIURL_ClockWork(_context), _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", strType);
                params.put("day", strDate);
                params.put("time", strTime);
                // Null-to-empty mapping: for example, an entry made without a beacon sends
                // beacon_id="" instead of leaving the key out.
                params.put("desc", strDescription == null ? "" : strDescription);
                params.put("lat", strLatitude == null ? "" : strLatitude);
                params.put("lgt", strLongitude == null ? "" : strLongitude);
                params.put("beacon_id", strBeacon == null ? "" : strBeacon);
                // Ints become decimal text, for example step 2 is sent as "2".
                params.put("user_id", String.valueOf(intUserSQLID));
                params.put("step", String.valueOf(intStep));
                params.put("class_id", strClassId == null ? "" : strClassId);
                params.put("item_a", strItemA == null ? "" : strItemA);
                params.put("item_b", strItemB == null ? "" : strItemB);
                params.put("item_c", strItemC == null ? "" : strItemC);
                params.put("item_d", strItemD == null ? "" : strItemD);
                params.put("item_e", strItemE == null ? "" : strItemE);
                params.put("barcode", strBarcode == null ? "" : strBarcode);
                params.put("token", strToken);

                return params;
            }
        };

        _requestQueue.add(stringRequest);
    }

    /**
     * Updates the day, time and description of an existing entry, identified by its server id.
     * Only desc falls back to an empty string when null; day, time and token are sent as given.
     */
    public void editClock(final int intClockSqlID, final String strDate, final String strTime, final String strDescription, final String strToken) {
        Logger.write(String.format("Call API %s. ClockID: %s, Date: %s, Time: %s."
                , ValClock.getAPIURL_ClockEdit(_context), intClockSqlID, strDate, strTime));
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ValClock.getAPIURL_ClockEdit(_context), _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("clock_id", String.valueOf(intClockSqlID));
                params.put("day", strDate);
                params.put("time", strTime);
                params.put("desc", strDescription == null ? "" : strDescription);
                params.put("token", strToken);

                return params;
            }
        };

        _requestQueue.add(stringRequest);
    }

    /**
     * Deletes one entry by its server id. Only the id and the token are sent, and the call is
     * logged first, as in clock and editClock.
     */
    public void deleteClock(final int intClockSqlID, final String strToken) {
        Logger.write(String.format("Call API %s. ClockID: %s."
                , ValClock.getAPIURL_DeleteClockInfo(_context), intClockSqlID));
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ValClock.getAPIURL_DeleteClockInfo(_context), _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("clock_id", String.valueOf(intClockSqlID));
                params.put("token", strToken);

                return params;
            }
        };

        _requestQueue.add(stringRequest);
    }

    /**
     * Fetches entries changed between two dates. Nothing is logged, and Volley's default timeout
     * and retry apply, unlike DownClockInfo's fixed 30 s with no retries.
     */
    public void downClockInfoUpdated(final String strDateStart, final String strDateEnd, final String strToken) {
        String strURLAPI = ValClock.getAPIURL_DownClockInfoUpdated(_context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                strURLAPI, _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // String.valueOf on a String resolves to valueOf(Object). It returns the value
                // unchanged, except that null is sent as the literal text "null", not as the empty
                // string used in clock.
                params.put("dateStart", String.valueOf(strDateStart));
                params.put("dateEnd", String.valueOf(strDateEnd));
                params.put("token", strToken);

                return params;
            }
        };

        _requestQueue.add(stringRequest);
    }
}
