/*
 * Response carrying flags for new notices on the main screen, plus the count of unread service
 * messages.
 */
package com.bravovio.wm.client.bean.result;

public class MainRemindContent {

    public int status;
    public String msg;
    public NewContent data;

    public class NewContent {
        public boolean haveNotFinishOrder;// 是否存在未确认收货的
        public boolean haveNewBroatcast;// 有无一条新的广播
        public int unreadSize;// 客服未读消息条数
        public boolean haveNewEnvelope;
        public boolean haveNewScore;
        public boolean haveNewCoupon;
    }

}
