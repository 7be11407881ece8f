/*
 * Phone number and verification code fields, with no default values.
 */
package com.bravovio.wm.client.bean.request;

public class VerifyCodeReqBean{
    public String phone;
    public String verificCode;
}
