// Stand-in for Baidu push's com.baidu.android.pushservice.PushMessageReceiver: hands the push broadcasts (actions and
// extras in PushConstants) to the callbacks the app's receiver implements.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Only messages, notification clicks and arrivals, and bind results are passed on, so onUnbind
     * and the tag callbacks below are never called here, while Baidu's receiver also reports
     * unbind and tag results through them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String custom = intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT);
        String title = intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE);
        String description = intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT);
        if (PushConstants.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING), custom);
        } else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, title, description, custom);
        } else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, title, description, custom);
        } else if (PushConstants.ACTION_RECEIVE.equals(action)
                && PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))) {
            onBind(context, intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0), intent.getStringExtra(PushConstants.EXTRA_APP_ID),
                    intent.getStringExtra(PushConstants.EXTRA_USER_ID), intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID),
                    intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
