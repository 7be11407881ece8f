/*
 * Receives callbacks from Baidu's push service and turns them into app actions. A successful bind
 * reports the device's push user and channel ids to the app server through HttpUtil.post, with the
 * body built by JsonUitls. Pass-through messages are parsed from JSON with Gson, and their type
 * picks one of seven notifier singletons, which is then given the context, the value and the
 * content. Tapping a notification opens IMActivity, and the other callbacks only log or do
 * nothing.
 */
package com.bravovio.wm.client.third.plat.baidu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.bravovio.wm.client.bean.request.PushBindReqBean;
import com.bravovio.wm.client.bean.result.PushMessage;
import com.bravovio.wm.client.constant.More_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.im.IMActivity;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.CouponNofity;
import com.bravovio.wm.client.third.plat.baidu.notify.IMNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.MessageNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.OrderNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.PointNotity;
import com.bravovio.wm.client.third.plat.baidu.notify.RedNofity;
import com.bravovio.wm.client.third.plat.baidu.notify.WalletNotify;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "BaiduPushMessageReceiver";

    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        Log.e(TAG, "绑定结果:" + errorCode);
        // Zero is the success code. On any other code nothing is reported to the server.
        if (errorCode == 0) {
            PushBindReqBean pushBindReqBean = new PushBindReqBean();
            pushBindReqBean.pushUserId = userId;
            pushBindReqBean.pushChannelId = channelId;
            // The type field always gets the fixed value 3, next to the two ids the push service
            // assigned to this install.
            pushBindReqBean.type = 3;
            sendPushInfo(context, pushBindReqBean);
        }
    }

    private void sendPushInfo(Context context, PushBindReqBean pushBindReqBean) {
        // The body is built from the push service and sendPushInfo action ids plus the bean. The
        // callbacks below run when the reply arrives, after this method has returned.
        HttpUtil.post(context, JsonUitls.Parameters(ServiceIds.Push_SERVICE, More_ActionIds.sendPushInfo, pushBindReqBean),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The server's reply is only logged. Nothing is stored or retried.
                        Log.e(TAG, "百度推送绑定数据，提交服务器结果:" + response.toString());
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        // A failed report gets only the base handler's behaviour and is not
                        // retried.
                        super.onFailure(statusCode, headers, throwable, response);
                    }
                }
        );
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // A non-zero code is ignored without any log.
        if (errorCode == 0) {
            Log.e(TAG, "百度云推送 解绑成功");
        }

    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        // Both strings are only logged here. The custom content is never passed on.
        String messageString = " 透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.e(TAG, messageString);
        // Null messages and that exact literal text are dropped before parsing. All other text,
        // even text that is not JSON, goes on to be parsed.
        if (message != null && !message.equals("测试push")) {

            receiveMessagePush(context, message);
        }


    }

    public void receiveMessagePush(Context context, String message) {
        //解析
        Gson gson = new Gson();
        // Expects a JSON object whose type selects the notifier; value and content are passed
        // through as they are. Text that is no such object is dropped.
        PushMessage pushMessage;
        try {
            pushMessage = gson.fromJson(message, PushMessage.class);
        } catch (RuntimeException e) {
            Log.e(TAG, "透传消息不是 PushMessage: " + message);
            return;
        }
        // Gson can return null instead of throwing, for example for the JSON literal null, so this
        // guard is still needed.
        if (pushMessage == null) {
            return;
        }
        // A type outside 1 to 7 matches no case and does nothing. For example,
        // {"type":4,"value":1,"content":"x"} reaches CouponNofity with value 1 and content "x".
        switch (pushMessage.type) {
            case 1://IM
                IMNotify.instance.notifyReceiveNewMsg(context, pushMessage.value, pushMessage.content, true);
                break;
            case 2://消息盒子
                MessageNotify.instance.notifyReceiveNewMsg(context, pushMessage.value, pushMessage.content, true);
                break;
            case 3://订单更新
                // Order updates pass only the content, without the context or the value.
                OrderNotify.instance.receiveOrderStatusUpdate(pushMessage.content);
                break;
            case 4://优惠券
                CouponNofity.instance.notifyReceiveNewMsg(context, pushMessage.value, pushMessage.content, true);
                break;

            case 5://红包
                RedNofity.instance.notifyReceiveNewMsg(context, pushMessage.value, pushMessage.content, true);
                break;

            case 6://钱包 updateWallet
                // Wallet updates call notifyReceiveUpdateWallet instead of notifyReceiveNewMsg,
                // with the same four arguments.
                WalletNotify.instance.notifyReceiveUpdateWallet(context, pushMessage.value, pushMessage.content, true);
                break;
            case 7://积分
                PointNotity.instance.notifyReceiveNewMsg(context, pushMessage.value, pushMessage.content, true);

                break;
        }

    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "推送通知点击： title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.e(TAG, notifyString);

        // 需要跳转到服务通信模块
        Intent intent = new Intent();
        // The title, description and custom content are only logged. Every click opens the same
        // IMActivity.
        intent.setClass(context.getApplicationContext(), IMActivity.class);
        // Android requires NEW_TASK when an activity is started from the application context
        // rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);

    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "推送通知到达 ： title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        // Arrival is only logged; no other action is taken here.
        Log.e(TAG, notifyString);
    }

    private void test_red_notity(Context context) {
        List<String> list = new ArrayList<>();
        list.add("{\"type\":1,\"value\":1,\"title\":\"IM推送消息\",\"content\":\"im\"}");
        list.add("{\"type\":2,\"value\":1,\"title\":\"消息盒子推送消息\",\"content\":\"消息盒子\"}");
        list.add("{\"type\":3,\"value\":1,\"title\":\"订单推送消息\",\"content\":\"订单\"}");
        list.add("{\"type\":4,\"value\":1,\"title\":\"优惠券推送消息\",\"content\":\"优惠券\"}");
        list.add("{\"type\":5,\"value\":1,\"title\":\"红包推送消息\",\"content\":\"红包\"}");
        list.add("{\"type\":1,\"value\":2,\"title\":\"IM推送消息\",\"content\":\"im\"}");
        list.add("{\"type\":4,\"value\":1,\"title\":\"优惠券推送消息\",\"content\":\"优惠券\"}");
        list.add("{\"type\":2,\"value\":1,\"title\":\"消息盒子推送消息\",\"content\":\"消息盒子\"}");
        list.add("{\"type\":2,\"value\":1,\"title\":\"消息盒子推送消息\",\"content\":\"消息盒子\"}");

        for (int i = 0; i < list.size(); i++) {
            onMessage(context, list.get(i), "null");
        }
    }
}
