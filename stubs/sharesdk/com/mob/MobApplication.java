// Stand-in for Mob's com.mob.MobApplication: an Application that sets up MobSDK itself (the code only tests for it).
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MobSDK.init(this);
    }
}
