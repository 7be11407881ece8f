/*
 * Static helpers that read device and app state through a Context or Activity: connectivity, the
 * package's version, a device identifier, hiding the soft keyboard, and the UI language code.
 * getLanguage uses the language stored in UserDataMannager first and reads the system locale only
 * when none is stored.
 */
package com.bravovio.wm.client.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bravovio.wm.client.UserDataMannager;

import java.util.Locale;

public class CommonUtil {



    // 当前是否连接网络
    public static boolean checkNetState(Context context) {
        boolean netstate = false;
        // A null context reports no connection instead of throwing.
        if( null == context){
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // One network in the CONNECTED state is enough to make the result true. Later
                // entries cannot set it back to false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        netstate = true;
                    }
                }
            }
        }
        return netstate;
    }
    /**
     * 用于获取 App 的版本号
     */
    public static int getAppVersionCode(Context context){
        // Stays 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 用于获取 App 的版本名
     */
    public static String getAppVersionName(Context context){
        // Stays "unknown" when the package lookup throws.
        String versionName = "unknown";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 用于获取设备序列号和 ANDROID_ID 拼接的标识
     */
    public static String getUUID(Context context){
        String mUID = "";
        // Serial and ANDROID_ID are joined with no separator. Java string concatenation appends
        // the text "null" for a null part.
        String id = Build.SERIAL + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mUID = id;
        return mUID;
    }

    public static void initHideKeyboard(Activity activity) {
        // Sets only this window's soft-input mode, so the keyboard stays hidden when the window
        // takes focus. It does not close a keyboard that is already open.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void closeKeyboard(Activity context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs the focused view's window token. With no focused view, nothing is done.
            if (imm != null && context.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public static String getLanguage(Context context) {
        // A non-blank language saved in the app always takes precedence over the device locale.
        String language = UserDataMannager.getInstan(context).getAppLanguage();
        if(TimeStringUtil.isBlank(language)){

            Configuration config = context.getResources().getConfiguration();
            Locale locale = config.locale;
            String mCountrys = locale.getCountry();
            // Countries HK and TW map to TAIWAN, and CN maps to SIMPLIFIED_CHINESE.
            if (mCountrys.contains("HK") || mCountrys.contains("TW")) {
                return "TAIWAN";
            } else if (mCountrys.contains("CN")) {
                return "SIMPLIFIED_CHINESE";
            } else {
                // For any other country, a locale string containing "en" (for example en_US) gives
                // ENGLISH. Anything else, such as ja_JP, falls back to TAIWAN.
                String mLanguage = locale.toString().contains("en") ? "ENGLISH" : "TAIWAN";
                return mLanguage;
            }
        }else {
            return language;
        }
    }
}
