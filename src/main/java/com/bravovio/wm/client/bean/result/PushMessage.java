/*
 * Push message payload: type, title, content and a second-level value.
 */
package com.bravovio.wm.client.bean.result;

public class PushMessage {

    public int type;  //推送消息种类
    public String title;  //推送消息标题
    public String content;//推送消息内容
    public int value;  //新增第二层判断值，云端发送值，急单状态：1-急单，用来控制是否显示抢单新消息
}
