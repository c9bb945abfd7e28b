// Stands in for the hidden platform class com.android.internal.http.multipart.FilePart, gone from
// SDK 35: a file field of a multipart body, handed on to commons-httpclient 3.1's FilePart.
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class FilePart extends Part {

    // commons-httpclient checks the file here and throws FileNotFoundException when it can't be read
    public FilePart(String strName, File file) throws FileNotFoundException {
        super(new Field(strName, file));
    }

    @Override
    protected void sendDispositionHeader(OutputStream out) throws IOException {
        ((Field) _part).sendDispositionHeader(out);
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        ((Field) _part).sendData(out);
    }

    @Override
    protected long lengthOfData() throws IOException {
        return ((Field) _part).lengthOfData();
    }

    // commons-httpclient's FilePart with its protected writers opened to this class
    static class Field extends org.apache.commons.httpclient.methods.multipart.FilePart {

        Field(String strName, File file) throws FileNotFoundException {
            super(strName, file);
        }

        @Override
        public void sendDispositionHeader(OutputStream out) throws IOException {
            super.sendDispositionHeader(out);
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
