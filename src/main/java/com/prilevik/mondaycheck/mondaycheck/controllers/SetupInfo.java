/*
 * Serializable holder for a server URL and a company code, each starting as an empty string and
 * read or replaced only through plain getters and setters.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import java.io.Serializable;

public class SetupInfo implements Serializable {
    private String _strServerUrl = "";
    private String _strCompanyCode = "";

    public void setServerUrl(String strServerUrl) {
        _strServerUrl = strServerUrl;
    }

    public String getServerUrl() {
        return _strServerUrl;
    }

    public void setCompanyCode(String strCompanyCode) {
        _strCompanyCode = strCompanyCode;
    }

    public String getCompanyCode() {
        return _strCompanyCode;
    }
}
