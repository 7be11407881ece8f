/*
 * Processes counts of new red-envelope items through the shared instance. When redResumed is true,
 * message 11 is the only effect. Otherwise a notification opening RedActivity may be posted,
 * followed by messages 6 and 12. Each posted ID, 1900 plus a running counter, is recorded so
 * clearRedNotify can cancel all of them and restart numbering. outLoginClearData zeroes the count,
 * clears, and resends 6 and 12.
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
import com.bravovio.wm.client.module.more.RedActivity;

import java.util.ArrayList;

public class RedNofity {
    /**
     * Single shared instance that outLoginClearData works on.
     */
    public static RedNofity instance = new RedNofity();

    /**
     * Posts since the last clear; base 1900 plus this value gives the ID.
     */
    private int notificationId;
    /**
     * Recorded IDs, lazily created and reset to null after a clear.
     */
    private ArrayList<Integer> IDArrays;
    public boolean redResumed;
    public int unRead;

    public void notifyReceiveNewMsg(Context context, int unCheck, String desc,boolean isSound) {
        // Zero or negative input is ignored entirely.
        if (unCheck <= 0)
            return;
        this.unRead=0;
        // The count is overwritten, so a call with 1 after 4 leaves unRead at 1.
        this.unRead=unCheck;
        if (redResumed) {
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(11);
        } else {
            // Posting depends on both the push setting and isSound; messages 6 and 12 go out
            // regardless.
            if(UserDataMannager.getInstan(context).getPushState() && isSound){
                if (null != desc && !desc.isEmpty()) {
                    showRedNewNotify(context, desc);
                } else {
                    // Without a description the fixed redEnvelope_hint text is used, with no count
                    // in it.
                    showRedNewNotify(context, context.getString(R.string.redEnvelope_hint));
                }
            }
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(12);
        }

    }

    @TargetApi(11)
    public void showRedNewNotify(Context context, String content) {
        // Counter rises first, so the first ID after a clear is 1901.
        notificationId++;
        if(IDArrays==null){
            IDArrays=new ArrayList<Integer>();
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context.getApplicationContext(),
                RedActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // All red-envelope notifications share one PendingIntent because request code and intent
        // match; FLAG_UPDATE_CURRENT updates it.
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
        // A fresh ID per post keeps earlier notifications visible; each is stored for
        // clearRedNotify.
        int ID=1900 + notificationId;
        IDArrays.add(ID);
        Log.i("RedNotity", "红包通知ID "+ID);
        notificationManager.notify(ID, notification);
    }

    public void clearRedNotify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A null or empty list means nothing is cancelled and the counter is left unchanged.
        if(IDArrays!=null&&IDArrays.size()>0){
            for (int i=0;i<IDArrays.size();i++){
                notificationManager.cancel(IDArrays.get(i));
            }
            // Numbering starts over at 1901 after this.
            this.notificationId = 0;
            IDArrays.clear();
            IDArrays=null;
        }
    }

    public void outLoginClearData(Context context) {
        instance.unRead = 0;
        instance.clearRedNotify(context);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(12);
    }
}
