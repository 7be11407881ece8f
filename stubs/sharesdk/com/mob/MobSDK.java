// Stand-in for Mob's com.mob.MobSDK: init keeps the application context; the ShareSDK stand-in needs nothing more.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
