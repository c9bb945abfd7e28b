/*
 * Reply that adds a single int id to the untyped envelope.
 */
package com.prilevik.mondaycheck.mondaycheck.api.models;

public class ClockResponse extends APIResponse {
        public int id;
}
