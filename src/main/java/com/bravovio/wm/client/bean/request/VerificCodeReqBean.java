/*
 * Phone number plus the verification code entered for it.
 */
package com.bravovio.wm.client.bean.request;

public class VerificCodeReqBean{
    /**
     * 手机号
     */
    public String phone;

    /**
     * 验证码
     */
    public String verificCode;
}
