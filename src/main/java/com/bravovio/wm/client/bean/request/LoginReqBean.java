/*
 * Phone, verification code, password and a push user key sent at login.
 */
package com.bravovio.wm.client.bean.request;

public class LoginReqBean{
    public String phone;
    public String verificCode;
    public String passwd;
    /** 百度推送userID= */
    public String loginKey;
}
