/*
 * Reacts to wallet-update counts through the shared instance. When walletResumed is true, message
 * 13 is the only effect. Otherwise notifyReceiveUpdateWallet may post a notification that opens
 * WalletActivity, then sends messages 6 and 14. Notification IDs are 9900 plus a counter and are
 * kept so clearWalletNotify can cancel them and restart numbering. outLoginClearData zeroes the
 * count, clears, and resends 6 and 14.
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
import com.bravovio.wm.client.module.more.WalletActivity;

import java.util.ArrayList;

public class WalletNotify {
    /**
     * Shared instance through which callers and outLoginClearData reach the state.
     */
    public static WalletNotify instance = new WalletNotify();

    /**
     * Posts since the last clear; added to 9900 to form each ID.
     */
    private int notificationId;
    /**
     * IDs posted so far, created on first use and nulled after a clear.
     */
    private ArrayList<Integer> IDArrays;

    public boolean walletResumed;
    public int unRead;

    public void notifyReceiveUpdateWallet(Context context, int unCheck, String desc,boolean isSound) {
        // Non-positive counts return early with no effect.
        if (unCheck <= 0)
            return;
        this.unRead = 0;
        // Replaces the previous count rather than adding to it: 2 then 6 leaves 6.
        this.unRead=unCheck;
        if (walletResumed) {
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(13);
        } else {
            // A notification needs both push enabled and isSound; messages 6 and 14 follow in
            // either case.
            if(UserDataMannager.getInstan(context).getPushState() && isSound){
                if (null != desc && !desc.isEmpty()) {
                    showWalletNewNotify(context, desc);
                } else {
                    // The fallback text is the fixed Wallet_update_hint string and carries no
                    // count.
                    showWalletNewNotify(context, context.getString(R.string.Wallet_update_hint));
                }
            }
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(14);
        }

    }

    @TargetApi(11)
    public void showWalletNewNotify(Context context, String content) {
        // Pre-increment gives the first post after a clear ID 9901.
        notificationId++;
        if(IDArrays==null){
            IDArrays=new ArrayList<Integer>();
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context.getApplicationContext(),
                WalletActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code and intent match across wallet notifications, so they share one
        // PendingIntent, refreshed by FLAG_UPDATE_CURRENT.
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
        // Separate IDs let wallet notifications stack; each one is stored for clearWalletNotify.
        int ID=9900 + notificationId;
        IDArrays.add(ID);
        Log.i("WalletNotify", "钱包通知ID "+ID);
        notificationManager.notify(ID, notification);
    }

    public void clearWalletNotify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // No recorded IDs means no cancels and no counter reset.
        if(IDArrays!=null&&IDArrays.size()>0){
            for (int i=0;i<IDArrays.size();i++){
                notificationManager.cancel(IDArrays.get(i));
            }
            // After this the next post is numbered 9901 again.
            this.notificationId = 0;
            IDArrays.clear();
            IDArrays=null;
        }
    }

    public void outLoginClearData(Context context) {
        instance.unRead = 0;
        instance.clearWalletNotify(context);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
        UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(14);
    }
}
