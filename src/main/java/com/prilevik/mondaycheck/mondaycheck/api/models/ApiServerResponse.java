/*
 * Extends the envelope without a type argument, so data is Object, and adds server connection
 * fields.
 */
package com.prilevik.mondaycheck.mondaycheck.api.models;

public class ApiServerResponse extends APIResponse {

    public String companyName;

    public String serverName;

    public String serverAddress;

    public int serverPort;

    public String enableSSL;

}
