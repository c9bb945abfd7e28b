/*
 * Company reply that adds an int id, a name and a code to the envelope.
 */
package com.prilevik.mondaycheck.mondaycheck.api.models;

public class CompanyResponse extends APIResponse  {
    public int id;
    public String name;
    public String code;
}
