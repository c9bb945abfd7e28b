/*
 * Holds one process-wide Volley request queue, created on first request from the application
 * context of the first context seen.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueUtil {

    private static RequestQueueUtil _Instance;
    private static RequestQueue _RequestQueue;
    private static Context _Context;

    private RequestQueueUtil(Context context){
        _Context=context;
    }

    public static RequestQueueUtil getInstance(Context context){
        if (_Instance == null){
                _Instance = new RequestQueueUtil(context);
        }
        return _Instance;
    }

    /**
     * Static and independent of getInstance; once _Context is set later contexts are ignored, so
     * every caller shares the same queue.
     */
    public static RequestQueue getRequestQueue(Context context){

        if (_Context == null){
            _Context=context;
        }

        if (_RequestQueue == null){
            _RequestQueue = Volley.newRequestQueue(_Context.getApplicationContext());
        }

        return _RequestQueue;
    }
}
