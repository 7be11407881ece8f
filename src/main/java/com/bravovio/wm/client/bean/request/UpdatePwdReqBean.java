/*
 * Old and new password pair sent to change a password.
 */
package com.bravovio.wm.client.bean.request;

public class UpdatePwdReqBean{
    public String oldPasswd;
    public String newPasswd;
}
