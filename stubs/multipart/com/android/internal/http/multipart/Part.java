// Stands in for the hidden platform class com.android.internal.http.multipart.Part, gone from SDK 35.
// It is a commons-httpclient 3.1 multipart Part, so a Part[] of these is written as a multipart body
// by the inherited Part.sendParts / getLengthOfParts / getBoundary.
package com.android.internal.http.multipart;

public abstract class Part extends org.apache.commons.httpclient.methods.multipart.Part {

    // the commons-httpclient part that does the work; this one hands on to it
    final org.apache.commons.httpclient.methods.multipart.Part _part;

    Part(org.apache.commons.httpclient.methods.multipart.Part part) {
        _part = part;
    }

    @Override
    public String getName() {
        return _part.getName();
    }

    @Override
    public String getContentType() {
        return _part.getContentType();
    }

    @Override
    public String getCharSet() {
        return _part.getCharSet();
    }

    @Override
    public String getTransferEncoding() {
        return _part.getTransferEncoding();
    }
}
