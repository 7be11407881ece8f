/*
 * Third-party login: login type, external user id, access token and user name.
 */
package com.bravovio.wm.client.bean.request;

public class ThirdLoginReqBean{
    /**
     * 1-微信登录(暂时弃用)(type字段原来没有的)
     * 2-阿托斯微信登录
     */

    public int type;
    public String externalUserId;
    public String accessToken;
    public String userName;
}
