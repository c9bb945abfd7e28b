/*
 * Device registration reply carrying one int registration value on the envelope.
 */
package com.prilevik.mondaycheck.mondaycheck.api.models;

public class RegisterDeviceResponse extends APIResponse{
    public int registration;
}
