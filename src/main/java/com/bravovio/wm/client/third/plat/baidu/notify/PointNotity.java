/*
 * Handles counts of new point entries through the shared instance. When pointResumed is true, only
 * one refresh message is sent. Otherwise a notification may be posted that opens PointActivity,
 * and then two handler messages follow. Each posted ID is 1800 plus a counter and is remembered so
 * clearPointNotify can cancel it and restart numbering. outLoginClearData zeroes the count, runs
 * that clear, and sends the same two messages.
 */
package com.bravovio.wm.client.third.plat.baidu.notify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;
import com.bravovio.wm.client.module.more.PointActivity;

import java.util.ArrayList;

public class PointNotity {
    /**
     * Shared instance; outLoginClearData also goes through it.
     */
    public static PointNotity instance = new PointNotity();

    /**
     * Posts since the last clear, added to 1800 for each notification ID.
     */
    private int notificationId;
    /**
     * IDs of posted notifications, created on demand and nulled after a clear.
     */
    private ArrayList<Integer> IDArrays;

    public boolean pointResumed;
    public int unRead;
    public void notifyReceiveNewMsg(Context context, int unCheck, String desc,boolean isSound) {
        // Counts of zero or below are dropped with no messages sent.
        if (unCheck <= 0)
            return;
        this.unRead = 0;
        // Zeroed the line before, so unRead ends equal to unCheck, not accumulated.
        this.unRead += unCheck;
        if (pointResumed) {
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(15);
        } else {
            // Needs push enabled and isSound true to post; messages 6 and 16 are sent in both
            // cases.
            if(UserDataMannager.getInstan(context).getPushState() && isSound){
                if (null != desc && !desc.isEmpty()) {
                    showPointNewNotify(context, desc);
                } else {
                    // The fallback text is the fixed pointEnvelope_hint string and does not
                    // include the count.
                    showPointNewNotify(context, context.getString(R.string.pointEnvelope_hint));
                }
            }
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(16);
        }

    }

    @TargetApi(11)
    public void showPointNewNotify(Context context, String content) {
        // Incrementing first makes the first ID after a clear 1801.
        notificationId++;
        if (IDArrays == null) {
            IDArrays = new ArrayList<Integer>();
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context.getApplicationContext(),
                PointActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Identical request code and intent for all point notifications, so they share one
        // PendingIntent that FLAG_UPDATE_CURRENT refreshes.
        PendingIntent contentItent = PendingIntent.getActivity(context,
                R.string.app_name, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setContentIntent(contentItent)
                .setContentTitle(context.getText(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_notify)
                .setTicker(content)
                .setAutoCancel(true)
                .getNotification();
        notification.defaults = Notification.DEFAULT_SOUND; // 设置默认铃声
        // Each post gets its own ID so earlier ones stay shown; the ID is saved for cancellation.
        int ID = 1800 + notificationId;
        IDArrays.add(ID);
        Log.i("PointNotity", "积分通知ID " + ID);
        notificationManager.notify(ID, notification);
    }

    public void clearPointNotify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is cancelled or reset when no IDs were recorded.
        if (IDArrays != null && IDArrays.size() > 0) {
            for (int i = 0; i < IDArrays.size(); i++) {
                notificationManager.cancel(IDArrays.get(i));
            }
            // After reset the next post is numbered 1801 again.
            this.notificationId = 0;
            IDArrays.clear();
            IDArrays = null;
        }
    }

    public void outLoginClearData(Context context) {
        instance.unRead = 0;
        instance.clearPointNotify(context);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(16);
    }
}
