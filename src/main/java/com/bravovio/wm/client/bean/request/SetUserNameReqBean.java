/*
 * Secret key plus the new user name requested for that user.
 */
package com.bravovio.wm.client.bean.request;

public class SetUserNameReqBean{
    public String secretKey;
    public String newUserName;
}
