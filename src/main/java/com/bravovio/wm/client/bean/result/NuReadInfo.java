/*
 * Unread message count together with the page size for fetching messages.
 */
package com.bravovio.wm.client.bean.result;

public class NuReadInfo {
    /**
     * 未读消息条数
     */
    public int count;

    /**
     * 每一页消息条数
     */
    public int perTime;
}
