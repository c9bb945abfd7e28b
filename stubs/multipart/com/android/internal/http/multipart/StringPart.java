// Stands in for the hidden platform class com.android.internal.http.multipart.StringPart, gone from
// SDK 35: a text field of a multipart body, handed on to commons-httpclient 3.1's StringPart.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public class StringPart extends Part {

    public StringPart(String strName, String strValue) {
        super(new Field(strName, strValue));
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        ((Field) _part).sendData(out);
    }

    @Override
    protected long lengthOfData() throws IOException {
        return ((Field) _part).lengthOfData();
    }

    // commons-httpclient's StringPart with its protected writers opened to this class
    static class Field extends org.apache.commons.httpclient.methods.multipart.StringPart {

        Field(String strName, String strValue) {
            super(strName, strValue);
        }

        @Override
        public void sendData(OutputStream out) throws IOException {
            super.sendData(out);
        }

        @Override
        public long lengthOfData() throws IOException {
            return super.lengthOfData();
        }
    }
}
