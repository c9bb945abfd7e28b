/*
 * Builds the body in memory on each call to getBody by writing every part into a byte buffer. It
 * declares that body with the multipart content type, carrying the same boundary the parts are
 * written with. The reply's bytes become a string in the charset the response headers name, with
 * cache entries taken from those headers, and the string reaches the listener in deliverResponse.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

import com.android.internal.http.multipart.Part;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A Volley request whose body is the parts, written as multipart/form-data. The reply is handed
 * on as a string, as a StringRequest does.
 */
public class MultipartRequest extends Request<String> {
    Part[] _parts;
    Response.Listener<String> _listener;

    public MultipartRequest(String strUrl, Part[] parts, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, strUrl, errorListener);
        _parts = parts;
        _listener = listener;
    }

    @Override
    public String getBodyContentType() {
        // This must be the same boundary that sendParts writes between the parts; otherwise the
        // server can't split the body.
        return "multipart/form-data; boundary=" + new String(Part.getBoundary());
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            Part.sendParts(outputStream, _parts);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a write failure is rethrown as one with
            // the same message.
            throw new AuthFailureError(e.getMessage());
        }
        return outputStream.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String strParsed;
        try {
            // parseCharset returns ISO-8859-1 when the Content-Type names no charset.
            strParsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset when the named charset isn't supported.
            strParsed = new String(response.data);
        }
        return Response.success(strParsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String strResponse) {
        // With no listener, the reply is dropped.
        if (_listener != null) {
            _listener.onResponse(strResponse);
        }
    }
}
