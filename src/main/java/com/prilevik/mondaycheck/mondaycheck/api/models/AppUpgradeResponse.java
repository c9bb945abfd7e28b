/*
 * Upgrade reply: release version and URL plus compatible version bounds, all strings.
 */
package com.prilevik.mondaycheck.mondaycheck.api.models;

public class AppUpgradeResponse extends APIResponse {
    public String releaseVersion;
    public String releaseUrl;
    public String minCompVersion;
    public String maxCompVersion;
}
