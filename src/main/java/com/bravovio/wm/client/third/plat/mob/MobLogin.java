/*
 * Runs one login on the named platform with a new LoginApi per call, setting the platform and
 * listener before login.
 */
package com.bravovio.wm.client.third.plat.mob;

import android.content.Context;

/**
 * mob login方法
 */
public class MobLogin {
    public static void onLogin(Context context, String plat, OnLoginListener onLoginListener) {
        LoginApi api = new LoginApi();
        api.setPlatform(plat);
        api.setOnLoginListener(onLoginListener);
        api.login(context);
    }

}
