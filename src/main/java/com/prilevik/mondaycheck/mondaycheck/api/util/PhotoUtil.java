/*
 * Sends clock photos to the server in two ways, and deletes them. Upload builds a multipart body
 * from ClockPhoto text parts plus the raw file. Upload02 posts the image as Base64 text in an
 * ordinary form field, together with a token. delete removes a photo by id. All three take their
 * endpoint from ValClock and queue the request with the listeners set through SetResponseListener.
 */
package com.prilevik.mondaycheck.mondaycheck.api.util;

import android.content.Context;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.tools.Logger;
import com.prilevik.mondaycheck.mondaycheck.utils.MultipartRequest;
import com.prilevik.mondaycheck.mondaycheck.values.ValClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoUtil extends APIUtil {
    public PhotoUtil(Context paramContext) {
        super(paramContext);
    }

    /**
     * Only this method declares FileNotFoundException, which the FilePart constructor can throw.
     * If it does, the method exits before anything is queued. This path sends no token field and
     * writes no log line.
     */
    public void Upload(ClockPhoto clockPhoto, File filePhoto) throws FileNotFoundException {
        List<Part> parts = new ArrayList<Part>();
        parts.add(new StringPart("user_id", String.valueOf(clockPhoto.userId)));
        parts.add(new StringPart("clock_id", String.valueOf(clockPhoto.clockId)));
        parts.add(new StringPart("day", clockPhoto.date));
        parts.add(new StringPart("time", clockPhoto.time));
        parts.add(new StringPart("filename", clockPhoto.filename));
        parts.add(new FilePart("photo", filePhoto));
        MultipartRequest multipartRequest = new MultipartRequest(ValClock.getAPIURL_PhotoUpload(_context)
                , parts.toArray(new Part[parts.size()]), _listener, _errorListener);

        _requestQueue.add(multipartRequest);
    }

    /**
     * Sends the same five fields as Upload plus a token, but the image is the caller's Base64 text
     * in the photo form field. The whole encoded image therefore sits in the params map and the
     * form body.
     */
    public void Upload02(final ClockPhoto clockPhoto, final String strPhotoBase64, final String strToken) {
        Logger.write(String.format("Call API %s. UserID: %s, ClockID: %s, Date: %s, Time: %s."
                , ValClock.getAPIURL_PhotoUpload02(_context), clockPhoto.userId, clockPhoto.clockId, clockPhoto.date, clockPhoto.time));
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ValClock.getAPIURL_PhotoUpload02(_context), _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(clockPhoto.userId));
                params.put("clock_id", String.valueOf(clockPhoto.clockId));
                params.put("day", clockPhoto.date);
                params.put("time", clockPhoto.time);
                params.put("filename", clockPhoto.filename);
                params.put("photo", strPhotoBase64);
                params.put("token", strToken);

                return params;
            }
        };

        _requestQueue.add(stringRequest);
    }

    /**
     * Deletes a photo by its server id and logs the call first, as Upload02 does. Both form-based
     * requests here keep Volley's default retry policy.
     */
    public void delete(final int intSQLID, final String strToken) {
        Logger.write(String.format("Call API %s. PhotoID: %s."
                , ValClock.getAPIURL_DelPhoto(_context), intSQLID));
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ValClock.getAPIURL_DelPhoto(_context), _listener, _errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("photo_id", String.valueOf(intSQLID));
                params.put("token", strToken);

                return params;
            }
        };

        _requestQueue.add(stringRequest);
    }
}
