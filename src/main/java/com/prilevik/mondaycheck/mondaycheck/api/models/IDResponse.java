/*
 * Minimal reply that adds only an int id to the untyped envelope.
 */
package com.prilevik.mondaycheck.mondaycheck.api.models;

public class IDResponse extends APIResponse {
    public int id;
}
