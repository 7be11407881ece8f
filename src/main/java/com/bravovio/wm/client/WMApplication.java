/*
 * Sets up the application process in onCreate: utilities first, then the image loader, crash
 * reporting, locale, a language-change receiver and location. A local broadcast with action
 * "AppLanguage" re-applies the locale, saves GlobalValues through UserDataMannager, starts
 * MainActivity in a new task and kills the current process. The locale is chosen from
 * CommonUtil.getLanguage and also sets GlobalValues.instans.langType.
 */
package com.bravovio.wm.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;
import com.bravovio.wm.client.module.main.LocationService;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.SPUtil;
import com.bravovio.wm.client.util.UiUtil;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Locale;

public class WMApplication extends MultiDexApplication {
    public static LinearLayout lunboLayout;
    /**
     * Application context captured in onCreate and handed to the utilities, the location service
     * and UserDataMannager.
     */
    private Context mContext;

    @Override
    public void onCreate() {
        // The utilities are set up before the other steps, so any of them that use SPUtil or
        // UiUtil find those ready.
        super.onCreate();
        // 初始化上下文管理器
        mContext = getApplicationContext();
        // 初始化工具类
        initUtils();
        // 初始化图片缓存
        initImageLoader();
        // 初始化Bugly 异常捕获
        initBugly();
        // 设置系统语言 ---- 初始化
        setSystemLanguage();
        // 注册广播 接收切换语言
        registerLocalBroadcast();
        // 初始化定位
        LocationService.instance.init(mContext);

    }


    /**
     * 初始化工具类 ------------------------------------------------------------
     */
    private void initUtils() {
        SPUtil.init(mContext);
        UiUtil.init(mContext);
        UiUpdateHandlerUtil.init();
    }

    /**
     * 初始化图片缓存 ------------------------------------------------------------
     */
    private void initImageLoader() {

        // default_storephoto is shown while loading, for an empty URI and on failure; RGB_565 uses
        // 2 bytes per pixel, and images fade in over 1000 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_storephoto)
                .showImageOnFail(R.drawable.default_storephoto)
                .showImageOnLoading(R.drawable.default_storephoto)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();


        // The memory cache is capped at 2*1024*1024 = 2 MiB and the disk cache at 50 MiB or 100
        // files, and only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())            // 内存缓存实现类
                .memoryCacheSize(2 * 1024 * 1024)  //  最大缓存尺寸
                .diskCacheSize(50 * 1024 * 1024) //  最大缓存空间
                .diskCacheFileCount(100) //  最大缓存文件数
                .defaultDisplayImageOptions(options)
                .build();

        // The global ImageLoader must be initialised with this configuration before any image is
        // displayed.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 初始化Bugly 异常捕获 ------------------------------------------------------------
     */
    private void initBugly() {
        // Picks one of two Bugly app IDs depending on whether the server address contains "47.";
        // false turns Bugly's debug mode off.
        if (GlobalValues.instans.SRV_ADDR.contains("47.")) {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID_A", false);
        } else {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID_B", false);
        }

    }

    /**
     * 广播事件 接收通知切换语言
     * ------------------------------------------------------------
     */
    private LocalBroadcastReceiver localBroadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;

    private void registerLocalBroadcast() {
        // Uses the in-process local broadcast manager, so only this app can deliver the
        // "AppLanguage" action.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AppLanguage");
        localBroadcastReceiver = new LocalBroadcastReceiver();
        localBroadcastManager.registerReceiver(localBroadcastReceiver, intentFilter);
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies the new locale first, then saves state and restarts the app.
            setSystemLanguage();
            restartSystem();
        }
    }

    private void restartSystem() {
        // 切换语言 保存当前数据
        UserDataMannager.getInstan(mContext).changeLanguageReData(0);

        Intent intent = new Intent(this, MainActivity.class);
        // 新任务启动并清空原任务栈
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Marks the new MainActivity launch as a restart caused by a language change.
        intent.putExtra("changeLanguageRestart", true);
        startActivity(intent);
        // Ends the current process right after the launch, so only data persisted beforehand, such
        // as the GlobalValues snapshot, carries over.
        android.os.Process.killProcess(android.os.Process.myPid());

    }


    // 设置系统 繁体 中文 英文  切换----------------------------------------------------------
    private void setSystemLanguage() {

        if (getResources() == null) {
            // 部分系统上 getResources 可能为空
            return;
        }

        Configuration systemConfig = getResources().getConfiguration();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The stored language name picks the branch below: "SIMPLIFIED_CHINESE" gives langType 0,
        // "TAIWAN" gives 1, "ENGLISH" gives 2.
        String language = CommonUtil.getLanguage(mContext);

        Log.e("TAG", "language:" + language);

        String languageStr = null;

        if (language.equals("SIMPLIFIED_CHINESE")) {
            // 设置默认语言为中文简体
            systemConfig.locale = Locale.SIMPLIFIED_CHINESE;
            languageStr = "cn";
            GlobalValues.instans.langType = 0;
        } else if (language.equals("TAIWAN")) {
            // 设置默认语言为中文繁体
            systemConfig.locale = Locale.TAIWAN;
            languageStr = "tw";
            GlobalValues.instans.langType = 1;
        } else if (language.equals("ENGLISH")) {
            // 设置默认语言为英文
            systemConfig.locale = Locale.ENGLISH;
            languageStr = "en";
            GlobalValues.instans.langType = 2;
        } else {
            // Any other value, including an unset language, falls back to traditional Chinese with
            // langType 1.
            systemConfig.locale = Locale.TRADITIONAL_CHINESE;
            languageStr = "tw";
            GlobalValues.instans.langType = 1;
        }

        // The JVM default locale follows the same locale as the configuration.
        Locale.setDefault(systemConfig.locale);
        // Pushes the changed locale into the application's resources so that later resource
        // lookups use it.
        getResources().updateConfiguration(systemConfig, metrics);
    }


}
