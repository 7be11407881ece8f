/*
 * Converts sizes between dp and pixels using the display density from the Context's resources,
 * rounding to the nearest whole pixel or dp.
 */
package com.bravovio.wm.client.util;

import android.content.Context;

public class PixUtil {
    /**
     * dip转换px
     */
    public static int dip2pix(Context context, int dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dip at density 2.75 gives 27.5 +
        // 0.5, which truncates to 28.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px
     */
    public static int convertDipOrPx(Context context, int size) {
        float density = context.getResources().getDisplayMetrics().density;
        // The ±0.5 follows the sign, so halves round away from zero for both signs: -3 at density
        // 1.5 gives -4.5 - 0.5, which is -5.
        return (int) ((size >= 0 ? 1 : -1) * 0.5f + size * density);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int convertPxOrDip(Context context, int size) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding as convertDipOrPx, but dividing by density: 45 px at density 1.5 gives 30
        // dp.
        return (int) ((size >= 0 ? 1 : -1) * 0.5f + size / density);
    }
}
