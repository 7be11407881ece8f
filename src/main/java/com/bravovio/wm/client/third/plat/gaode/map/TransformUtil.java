/*
 * Computes the latitude and longitude offset, in degrees, for a point, plus the rectangle test
 * that GCJPointer uses to skip the offset. transformLat and transformLon build raw offsets from
 * polynomial and sine terms of the point's distance from longitude 105, latitude 35. delta then
 * scales these offsets into degrees for the point's latitude.
 */
package com.bravovio.wm.client.third.plat.gaode.map;

public class TransformUtil {

    /**
     * x is the longitude offset and y the latitude offset, in that order, as delta passes them;
     * transformLon takes the same order.
     */
    public static double transformLat(double x, double y) {
        double ret = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * 3.141592653589793D) + 20.0D * Math.sin(2.0D * x * 3.141592653589793D)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(y * 3.141592653589793D) + 40.0D * Math.sin(y / 3.0D * 3.141592653589793D)) * 2.0D / 3.0D;
        ret += (160.0D * Math.sin(y / 12.0D * 3.141592653589793D) + 320.0D * Math.sin(y * 3.141592653589793D / 30.0D)) * 2.0D / 3.0D;
        return ret;
    }

    public static double transformLon(double x, double y) {

        double ret = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * 3.141592653589793D) + 20.0D * Math.sin(2.0D * x * 3.141592653589793D)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(x * 3.141592653589793D) + 40.0D * Math.sin(x / 3.0D * 3.141592653589793D)) * 2.0D / 3.0D;
        ret += (150.0D * Math.sin(x / 12.0D * 3.141592653589793D) + 300.0D * Math.sin(x / 30.0D * 3.141592653589793D)) * 2.0D / 3.0D;
        return ret;
    }

    public static double[] delta(double latitude, double longitude) {

        double delta[] = new double[2];

        double a = 6378137.0D;
        double ee = 0.006693421622965943D;

        double dLat = transformLat(longitude - 105.0D, latitude - 35.0D);
        double dLon = transformLon(longitude - 105.0D, latitude - 35.0D);

        // magic is 1 - ee·sin²(lat). Dividing by magic·sqrtMagic, its 1.5 power, gives the
        // meridian radius, and a/sqrtMagic·cos(lat) gives the radius of the parallel. Each raw
        // offset is then turned into degrees by 180/(radius·π).
        double radLat = latitude / 180.0D * 3.141592653589793D;
        double magic = Math.sin(radLat);
        magic = 1.0D - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        dLat = dLat * 180.0D / (a * (1.0D - ee) / (magic * sqrtMagic) * 3.141592653589793D);
        dLon = dLon * 180.0D / (a / sqrtMagic * Math.cos(radLat) * 3.141592653589793D);

        // Index 0 holds the latitude offset and index 1 the longitude offset, the order GCJPointer
        // subtracts them in.
        delta[0] = dLat;
        delta[1] = dLon;
        return delta;
    }

    public static boolean outOfChina(double lat, double lng) {

        // Only a rectangle is tested and its bounds are inclusive, so a point exactly at longitude
        // 72.004 counts as inside.
        if ((lng < 72.004D) || (lng > 137.8347D))
            return true;
        if ((lat < 0.8293D) || (lat > 55.8271D)) {
            return true;
        }
        return false;
    }
}
