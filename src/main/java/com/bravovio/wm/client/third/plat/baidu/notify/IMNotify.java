/*
 * Routes a new chat-message count either to a refresh of an open chat screen or to a system
 * notification followed by a handler message, all through the shared instance. notifyReceiveNewMsg
 * stores the count and, when imResumed is false, may call the private showImNewNotify. That method
 * builds a notification that opens IMActivity and records its ID. clearImNotify cancels the
 * recorded IDs and resets the counter. outLoginClearData zeroes the count, clears, and posts a
 * refresh.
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
import com.bravovio.wm.client.module.im.IMActivity;
import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;

import java.util.ArrayList;

public class IMNotify {

    /**
     * Shared singleton; every caller and outLoginClearData work on this one object.
     */
    public static final IMNotify instance = new IMNotify();

    /**
     * Posts since the last clear; each notification ID is 600 plus this value.
     */
    private int notificationId;
    /**
     * Lazily created list of posted IDs, nulled again after a clear.
     */
    private ArrayList<Integer> IDArrays;
    public boolean imResumed;
    public int unread;

    public void notifyReceiveNewMsg(Context context, int unRead, String desc,boolean isSound) {
        // Non-positive counts return at once with no state change and no messages.
        if (unRead <= 0)
            return;
        this.unread = 0;
        // unread was zeroed just above, so += leaves it equal to unRead rather than a running
        // total.
        this.unread += unRead;
        if (imResumed) {
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(2);
        } else {
            // Both the push setting and isSound must be true for a notification; message 1 below
            // is sent regardless.
            if(UserDataMannager.getInstan(context).getPushState() && isSound){
                if (null != desc && !desc.isEmpty()) {
                    showImNewNotify(context, desc);
                } else {
                    // Without a description the text joins im_notity_msg1, the count and
                    // im_notity_msg2, for example the two strings around 4.
                    showImNewNotify(context, context.getString(R.string.im_notity_msg1) + unread + context.getString(R.string.im_notity_msg2));
                }
            }

            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(1);
        }

    }

    @TargetApi(11)
    private void showImNewNotify(Context context, String content) {
        // Counter rises before the ID is formed, so the first post after a clear is ID 601.
        notificationId++;
        if(IDArrays==null){
            IDArrays=new ArrayList<Integer>();
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context.getApplicationContext(),
                IMActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every chat notification builds the same intent with the same request code, so all of
        // them point at one PendingIntent, updated by FLAG_UPDATE_CURRENT.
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

        // Distinct IDs let several chat notifications stack; each is stored for cancellation.
        int ID=600+notificationId;
        IDArrays.add(ID);
        Log.i("IMNotity","IM通知ID "+ID);
        notificationManager.notify(ID, notification);
    }

    public void clearImNotify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Does nothing when no IDs are recorded, including before the first post.
        if(IDArrays!=null&&IDArrays.size()>0){
            for (int i=0;i<IDArrays.size();i++){
                notificationManager.cancel(IDArrays.get(i));
            }
            // Counter restarts so the next ID is 601 again.
            this.notificationId = 0;
            IDArrays.clear();
            IDArrays=null;
        }

    }

    public void outLoginClearData(Context context) {
        // Count is zeroed and notifications cancelled before message 1, the same message the
        // background path of notifyReceiveNewMsg sends.
        instance.unread = 0;
        instance.clearImNotify(context);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(1);
    }
}
