/*
 * Reply carrying an int id and a fileurl string on the untyped envelope.
 */
package com.prilevik.mondaycheck.mondaycheck.api.models;

public class ClockPhotoResponse extends APIResponse {

    public int id;

    public String fileurl;
}
