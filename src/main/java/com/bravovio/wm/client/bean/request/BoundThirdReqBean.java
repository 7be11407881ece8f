/*
 * Holds the login type, external user id and key, and user name for binding a third-party account.
 */
package com.bravovio.wm.client.bean.request;

public class BoundThirdReqBean{
    /**
     * 1-微信登录（弃用）
     * 2-阿托斯微信登录
     * 3-微信登录（WMW）
     */
    public int type;
    public String externalUserId;
    public String externalKey;
    public String userName;//用户店铺类型-微信专用，普通用户传LOGIN，USER：普通用户，STORE：入驻商家
}
