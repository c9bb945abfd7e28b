/*
 * User reply with an int id plus name, account, password, remain, first_create and token, all held
 * as public strings.
 */
package com.prilevik.mondaycheck.mondaycheck.api.models;

public class UserResponse extends APIResponse  {
    public int id;
    public String name;
    public String account;
    public String password;
    public String remain;
    public String first_create;
    public String token;
}
