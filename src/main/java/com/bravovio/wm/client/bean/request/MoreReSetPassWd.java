/*
 * Old and new password strings sent together to change a password.
 */
package com.bravovio.wm.client.bean.request;

public class MoreReSetPassWd {

    /**
     * newPwd : newPasswdnewPasswdnewPasswd
     * oldPwd : oldPasswdoldPasswdoldPasswd
     */

    public String newPwd;
    public String oldPwd;
}
