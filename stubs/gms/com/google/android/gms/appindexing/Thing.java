// Stands in for com.google.android.gms.appindexing.Thing (not served): the page an Action is about.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    final String _strName;
    final Uri _uri;

    Thing(String strName, Uri uri) {
        _strName = strName;
        _uri = uri;
    }

    /**
     * Only name and URL are kept; the library's Thing holds more.
     */
    public static class Builder {
        String _strName;
        Uri _uri;

        public Builder setName(String strName) {
            _strName = strName;
            return this;
        }

        public Builder setUrl(Uri uri) {
            _uri = uri;
            return this;
        }

        public Thing build() {
            return new Thing(_strName, _uri);
        }
    }
}
