/*
 * Turns a new-coupon count into either one refresh message for an open coupon screen or a system
 * notification plus handler messages. All of this goes through the shared instance singleton.
 * notifyReceiveNewMsg stores the count and, when couponResumed is false, may call
 * showCouponNewNotify. That method numbers each notification from a counter and records its ID.
 * clearCouponNotify cancels every recorded ID and resets that state. outLoginClearData combines it
 * with a zeroed count and the same handler refreshes.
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
import com.bravovio.wm.client.module.more.CouponsActivity;

import java.util.ArrayList;

public class CouponNofity {
    /**
     * Single shared instance; outLoginClearData also acts through it rather than through this.
     */
    public static final CouponNofity instance = new CouponNofity();

    /**
     * Notifications posted since the last clear; added to 1300 to form each ID.
     */
    private int notificationId;
    /**
     * IDs posted since the last clear, created lazily on the first post and set back to null by
     * clearCouponNotify.
     */
    private ArrayList<Integer> IDArrays;
    public boolean couponResumed;
    public int unread;

    public void notifyReceiveNewMsg(Context context, int unRead, String desc,boolean isSound) {
        // Zero or negative counts are ignored, leaving unread and any shown notifications
        // unchanged.
        if (unRead <= 0)
            return;
        this.unread = 0;
        // The count is replaced, not added: calls with 2 then 3 leave unread at 3.
        this.unread = unRead;
        if (couponResumed) {
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(9);
        } else {
            // A notification is posted only when push is enabled and the caller asked for sound;
            // the two handler messages below are sent either way.
            if(UserDataMannager.getInstan(context).getPushState() && isSound){
                if (null != desc && !desc.isEmpty()) {
                    showCouponNewNotify(context, desc);
                } else {
                    // The count is passed as a string, so unread 3 is formatted into the
                    // new_coupons text as "3".
                    showCouponNewNotify(context, String.format(context.getString(R.string.new_coupons), unread+""));
                }
            }
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(10);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
        }

    }

    @TargetApi(11)
    public void showCouponNewNotify(Context context, String content) {
        // Incremented before use, so the first notification after a clear gets ID 1301.
        notificationId++;
        if(IDArrays==null){
            IDArrays=new ArrayList<Integer>();
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context.getApplicationContext(),
                CouponsActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code and target are identical for every coupon notification, so they share one
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes in place.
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
        // A fresh ID per post keeps earlier coupon notifications on screen instead of replacing
        // them; the ID is recorded so clearCouponNotify can cancel it.
        int ID=1300 + notificationId;
        IDArrays.add(ID);
        Log.i("CouponsNotity","优惠券通知ID "+ID);
        notificationManager.notify(ID, notification);
    }

    public void clearCouponNotify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With no recorded IDs nothing is cancelled and notificationId keeps its value.
        if(IDArrays!=null&&IDArrays.size()>0){
            for (int i=0;i<IDArrays.size();i++){
                notificationManager.cancel(IDArrays.get(i));
            }
            // Resetting the counter makes the next post start again at 1301.
            this.notificationId = 0;
            IDArrays.clear();
            IDArrays=null;
        }
    }

    public void outLoginClearData(Context context) {
        instance.unread = 0;
        instance.clearCouponNotify(context);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(10);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
    }
}
