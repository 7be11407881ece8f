/*
 * Holds just the outgoing message text for a send request.
 */
package com.bravovio.wm.client.bean.request;

public class SendImOutReqBean{
    /**
     * 发送内容（类型：1110）
     */
    public String content;
}
