/*
 * Verification code and new payment password sent to reset that password.
 */
package com.bravovio.wm.client.bean.request;

public class MorePayPasswdReset {

    /**
     * code : 1234
     * pwd : 4321
     */

    public String code;
    public String pwd;
}
