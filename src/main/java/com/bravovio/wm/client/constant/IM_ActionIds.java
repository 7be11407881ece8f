package com.bravovio.wm.client.constant;

/**
 *
 *消息中心
 */
public class IM_ActionIds {
    /**
     * 获取Im聊天列表，并缓存消息中心列表
     */
    public static final byte  IM_MSG_LIST = 1;

    /**
     * 发送Im
     */
    public static final byte  SEND_IM = 2;
    /**
     * 获取Im未读消息
     */
    public static final byte  IM_MSG_UNREAD = 3;

    /**
     * 服务器访问消息中心列表
     */
    public static final byte  IM_NEW_MSGLIST = 4;
}
