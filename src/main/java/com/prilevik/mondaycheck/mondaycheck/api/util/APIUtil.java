/*
 * Base class for the Volley request helpers. The constructor keeps the context and gets a queue
 * from RequestQueueUtil; subclasses build their requests from the context and the two stored
 * listeners, then add them to that queue.
 */
package com.prilevik.mondaycheck.mondaycheck.api.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.prilevik.mondaycheck.mondaycheck.utils.RequestQueueUtil;

public class APIUtil {
    Context _context;
    RequestQueue _requestQueue;
    Response.Listener _listener;
    Response.ErrorListener _errorListener;

    public APIUtil(Context paramContext) {
        _context = paramContext;

        _requestQueue = RequestQueueUtil.getRequestQueue(_context);
    }

    /**
     * Call this before any request method. Each request captures the listeners when it is built,
     * so a later call affects only requests built afterwards.
     */
    public void SetResponseListener(Response.Listener paramListener, Response.ErrorListener paramErrorListener) {
        _listener = paramListener;
        _errorListener = paramErrorListener;
    }
}
