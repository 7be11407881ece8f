/*
 * Reads the screen width from the display metrics, either in pixels or in density-independent
 * pixels.
 */
package com.bravovio.wm.client.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class WindowManagerUtil {

    /** 屏幕宽度 (px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕宽度 (dp) */
    public static int getScreenWidthInDP(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Example: 1080 px at density 3.0 gives 360 dp; the fraction is cut off, not rounded.
        return (int) (dm.widthPixels / dm.density);
    }
}
