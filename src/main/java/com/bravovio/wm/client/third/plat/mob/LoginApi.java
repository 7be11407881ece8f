/*
 * Starts a third-party login through ShareSDK for a platform chosen by name, and passes the
 * outcome to an OnLoginListener on the main thread. login() sets up the SDK if needed and clears
 * any existing authorization. It then picks client-based or web authorization depending on whether
 * the platform's client is installed, and requests the user info. The SDK callbacks wrap their
 * results into Messages posted to a main-looper Handler, and handleMessage unpacks them and calls
 * the listener. Call setPlatform, and setOnLoginListener if needed, before login.
 */
package com.bravovio.wm.client.third.plat.mob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bravovio.wm.client.R;
import com.mob.MobApplication;
import com.mob.MobSDK;

import java.util.HashMap;

/**
 * mob平台 登陆接口封装类
 */
public class LoginApi implements Handler.Callback {
    /**
     * Message codes used as Message.what between the SDK callbacks and handleMessage; they must
     * stay distinct so each message reaches the right listener method.
     */
    public final static int MSG_AUTH_CANCEL = 1;
    public final static int MSG_AUTH_ERROR = 2;
    public final static int MSG_AUTH_COMPLETE = 3;
    public final static int MSG_AUTH_DEFAULT = 4;

    private Handler handler;
    private Context mContext;
    private String platform;
    private OnLoginListener loginListener;

    public LoginApi() {
        // Bound to the main looper with this object as callback, so listener methods run on the UI
        // thread whatever thread the SDK calls back on.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOnLoginListener(OnLoginListener l) {
        loginListener = l;
    }

    public void login(Context context) {
        mContext = context;
        // A null, empty or whitespace-only name ends login with only a log entry; no listener
        // method is called, so the caller gets no callback at all.
        if (null == platform || platform.trim().length() == 0) {
            Log.e("LoginApi", "登陆授权: 平台名  为空");
            return;
        }
        // Initialisation is skipped only when the passed context is itself a MobApplication; an
        // Activity context always leads to MobSDK.init with its application context.
        if (!(mContext instanceof MobApplication))
            MobSDK.init(mContext.getApplicationContext());

        // When ShareSDK knows no platform by this name, login ends silently, as with an empty
        // name.
        final Platform weibo = ShareSDK.getPlatform(platform);
        if (null == weibo) {
            Log.e("LoginApi", "登陆授权: 平台  为空");
            return;
        }
        // A still-valid authorization is removed so that showUser goes through a fresh
        // authorization; the 100 ms sleep blocks the calling thread between removal and the new
        // request.
        if (weibo.isAuthValid()) {
            weibo.removeAccount(true);
            Log.e("LoginApi", "登陆授权: 已授权，删除旧授权记录");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //检查是否安装客户端,设置是否使用SSO授权
        checkClientApp_SetSSO(weibo);
        // The msg.obj layouts here must match the casts in handleMessage: complete carries
        // {Platform, HashMap}, error carries {Platform, Throwable}, cancel carries the Platform
        // alone. Callbacks for any action other than ACTION_USER_INFOR become MSG_AUTH_DEFAULT
        // with no payload.
        weibo.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {
                Log.e("LoginApi", plat.getName() + " 授权OK " + action);
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_COMPLETE;
                    msg.obj = new Object[]{plat, res};
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(MSG_AUTH_DEFAULT);
                }
            }

            public void onError(Platform plat, int action, Throwable t) {
                Log.e("LoginApi", plat.getName() + " 授权err " + action);
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_ERROR;
                    msg.obj = new Object[]{plat, t};
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(MSG_AUTH_DEFAULT);
                }
            }

            public void onCancel(Platform plat, int action) {
                Log.e("LoginApi", plat.getName() + " 授权Cancel " + action);
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_CANCEL;
                    msg.obj = plat;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(MSG_AUTH_DEFAULT);
                }
            }
        });

        // Starts the user-info request whose outcome arrives through the listener set just above.
        weibo.showUser(null);  //获取用户信息
    }

    /**
     * Runs on the main thread and unpacks each message in the layout its callback used; when no
     * listener is set, the message is dropped. Returning false lets the Handler's own
     * handleMessage run too, which does nothing for a plain Handler.
     */
    public boolean handleMessage(Message msg) {
        Object[] objs;
        Platform weibo;
        switch (msg.what) {
            case MSG_AUTH_CANCEL:  // 取消
                // 操作取消
                weibo = (Platform) msg.obj;
                if (null != loginListener)
                    loginListener.onCancel(weibo);
                break;
            case MSG_AUTH_ERROR:  //失败
                // 操作失败
                objs = (Object[]) msg.obj;
                weibo = (Platform) objs[0];
                Throwable t = (Throwable) objs[1];
                if (null != loginListener)
                    loginListener.onError(weibo, t);
                break;
            case MSG_AUTH_COMPLETE:  // 成功
                // 配置用户帐号
                objs = (Object[]) msg.obj;
                weibo = (Platform) objs[0];
                // Unchecked cast that relies on onComplete having stored the SDK's result map at
                // index 1.
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                if (null != loginListener)
                    loginListener.onLogin(weibo, res);
                break;
            case MSG_AUTH_DEFAULT:
                if (null != loginListener)
                    loginListener.onDefault();
                break;
        }
        return false;
    }

    /**
     * Only warns by toast and never stops login: for example, WeChat without its client shows
     * auth_error1, then falls through to web authorization and showUser still runs. The listed
     * platforms likewise get a toast but continue.
     */
    private void checkClientApp_SetSSO(Platform plat) {
        if (null == plat)
            return;
        String name = plat.getName();
        if (name.equals(Wechat.NAME)) {
            if (!plat.isClientValid())
                Toast.makeText(mContext, R.string.auth_error1, Toast.LENGTH_SHORT).show();
        } else if (name.equals(Facebook.NAME)) {
            // do nothing
        } else if ("WechatMoments".equals(name)
                || "WechatFavorite".equals(name)
                || "ShortMessage".equals(name)
                || "Email".equals(name)
                || "Telegram".equals(name)
                || "Pinterest".equals(name)
                || "Yixin".equals(name)
                || "YixinMoments".equals(name)
                || "Bluetooth".equals(name)
                || "WhatsApp".equals(name)
                || "Pocket".equals(name)
                || "BaiduTieba".equals(name)
                || "Laiwang".equals(name)
                || "LaiwangMoments".equals(name)
                || "Alipay".equals(name)
                || "AlipayMoments".equals(name)
                || "FacebookMessenger".equals(name)
                || "Dingding".equals(name)
                || "Youtube".equals(name)
                || "Meipai".equals(name)) {
            // 这些平台不支持登陆
            Toast.makeText(mContext, "不支持登陆功能", Toast.LENGTH_SHORT).show();
        }
        // Every platform reaches this choice, including those warned about above.
        if (plat.isClientValid()) {
            Log.e("LoginApi", "登陆授权: " + name + " 有安装客户端");
            plat.SSOSetting(false);  //false表示使用SSO授权方式, true表示使用web授权
        } else {
            Log.e("LoginApi", "登陆授权: " + name + " 没有安装客户端");
            //未安装客户端则使用web授权
            plat.SSOSetting(true);
        }
    }
}
