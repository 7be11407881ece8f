/*
 * Phone, verification code, password and inviter's code sent when registering.
 */
package com.bravovio.wm.client.bean.request;

public class RegisterReqBean{
    public String phone;
    public String verificCode;
    public String passwd;
    public String invitationedCode;//邀请码
}
