/*
 * Generic reply envelope: a numeric result code, a message and a typed payload.
 */
package com.prilevik.mondaycheck.mondaycheck.api.models;

public class APIResponse<T>  {
    public int rst_code;
    public String message;
    public T data;
}
