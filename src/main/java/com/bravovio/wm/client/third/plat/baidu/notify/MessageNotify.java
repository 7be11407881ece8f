/*
 * Handles new system-message counts through a shared singleton. If msgResumed is true, a single
 * refresh message goes to UiUpdateHandlerUtil.updateHandler. Otherwise a notification may be
 * posted through showMsgNewNotify, followed by two handler messages. Posted notification IDs are
 * kept in a list so that clearMsgNotify can cancel them all. clearMsgNotify also restarts
 * numbering. outLoginClearData uses that clear together with a zeroed count and the same pair of
 * messages.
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
import com.bravovio.wm.client.module.more.MsgActivity;

import java.util.ArrayList;

public class MessageNotify {
    /**
     * Shared instance used by all callers and by outLoginClearData.
     */
    public static MessageNotify instance = new MessageNotify();

    /**
     * Number of posts since the last clear; added to 1400 to make each ID.
     */
    private int notificationId;
    /**
     * Posted IDs, allocated on the first post and dropped on clear.
     */
    private ArrayList<Integer>IDArrays;

    public boolean msgResumed;
    public int unRead;

    public void notifyReceiveNewMsg(Context context, int unRead, String desc,boolean isSound) {
        // A count of zero or less leaves the stored count and notifications untouched.
        if (unRead <= 0)
            return;
        this.unRead = 0;
        // The parameter shadows the field of the same name, so this. is needed; the stored count
        // is replaced, so 5 after 2 gives 5.
        this.unRead=unRead;
        if (msgResumed) {
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(7);
        } else {
            // Posting requires both the push setting and isSound; messages 8 and 6 follow either
            // way.
            if(UserDataMannager.getInstan(context).getPushState() && isSound){
                if (null != desc && !desc.isEmpty()) {
                    showMsgNewNotify(context, desc);
                } else {
                    // This unRead is the parameter, with the same value just stored; 3 is passed
                    // as "3" into the new_message format.
                    showMsgNewNotify(context, String.format(context.getString(R.string.new_message), unRead+""));
                }
            }
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(8);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
        }

    }

    @TargetApi(11)
    public void showMsgNewNotify(Context context, String content) {
        // Pre-increment makes the first ID after a clear 1401.
        notificationId++;
        if(IDArrays==null){
            IDArrays=new ArrayList<Integer>();
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context.getApplicationContext(),
                MsgActivity.class);
        // Tapping the notification delivers FragmentType as the int extra 2 to MsgActivity.
        notificationIntent.putExtra("FragmentType",2);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same request code and same intent for every message notification, so one PendingIntent
        // is shared and FLAG_UPDATE_CURRENT keeps its extras current.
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
        // A new ID per post keeps older message notifications visible; the ID is stored for
        // cancelling.
        int ID=1400 + notificationId;
        IDArrays.add(ID);
        Log.i("MessgBoxNotity","消息通知ID "+ID);
        notificationManager.notify(ID, notification);
    }

    public void clearMsgNotify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty or null list skips cancelling and leaves the counter as is.
        if(IDArrays!=null&&IDArrays.size()>0){
            for (int i=0;i<IDArrays.size();i++){
                notificationManager.cancel(IDArrays.get(i));
            }
            // Numbering restarts, so the next post is 1401.
            this.notificationId = 0;
            IDArrays.clear();
            IDArrays=null;
        }
    }

    public void outLoginClearData(Context context) {
        instance.unRead = 0;
        instance.clearMsgNotify(context);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(8);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
    }
}
