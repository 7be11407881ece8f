/*
 * Keeps one process-wide static boolean flag that stays false until code sets it.
 */
package com.bravovio.wm.client.bean.result;

/**
 * 标识位置经纬度是低版本还是高本版的经纬度
 */
public class CoordType51wm {

    public static boolean isNeedGoogleToMap;
}
