/*
 * Callbacks that LoginApi calls on the main thread; nothing in LoginApi calls onRegister, and it
 * ignores the boolean that onLogin returns.
 */
package com.bravovio.wm.client.third.plat.mob;

import cn.sharesdk.framework.Platform;

import com.bravovio.wm.client.bean.result.LoginUserInfo;

import java.util.HashMap;

/**
 * mob平台 登陆接口回调监听
 */
public interface OnLoginListener {
    void onCancel(Platform plat);
    boolean onRegister(LoginUserInfo.UserInfo info);
    boolean onLogin(Platform plat,HashMap<String, Object> res);
    void onError(Platform plat,Throwable t);
    void onDefault();
}
