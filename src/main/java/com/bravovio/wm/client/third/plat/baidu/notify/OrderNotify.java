/*
 * Marks that an order changed. Sends one handler message chosen by which order screen the public
 * flags report as showing. Logging out clears the mark.
 */
package com.bravovio.wm.client.third.plat.baidu.notify;

import android.content.Context;

import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;

public class OrderNotify {
    public static OrderNotify instance = new OrderNotify();
    public boolean isHasNew=false;
    public boolean orderListShowing;
    public boolean orderDetailShowing;

    public void receiveOrderStatusUpdate(String content) {
        isHasNew=true;
        // orderListShowing is checked first, so if both flags are true only message 5 is sent.
        if (orderListShowing) {//订单列表页面
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(5);
        } else if (orderDetailShowing) {//订单详情页面
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(4);
        } else {//其他页面
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(3);
        }

    }


    public void outLoginClearData(Context context) {
        instance.isHasNew = false;
		UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(3);
    }
}
