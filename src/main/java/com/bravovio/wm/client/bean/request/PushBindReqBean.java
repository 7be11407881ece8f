/*
 * Push service type together with the user id and channel id issued by that service.
 */
package com.bravovio.wm.client.bean.request;

public class PushBindReqBean{
    /**
     * 推送类型有：  1-百度
     *
     */
    public int type;
    /**
     * pushUserId
     */
    public String pushUserId;
    /**
     * pushChannelId
     */
    public String pushChannelId;
}
