/*
 * Static helpers that check whether location is on, measure the distance in meters between two map
 * points, and pick a language code from the global setting.
 */
package com.bravovio.wm.client.third.plat.Location;

import android.content.Context;
import android.location.LocationManager;

import com.amap.api.maps.model.LatLng;
import com.bravovio.wm.client.GlobalValues;

public class LocationUtil {

    /**
     * Location counts as on when either the GPS or the network provider is enabled. A null context
     * gives false.
     */
    public static boolean isOPenGPS(Context context) {
        if (context == null)
            return false;
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }


        return false;
    }

    public static double getDistance(LatLng location1, LatLng location2) {
        // Degrees to radians, π/180.
        double d1 = 0.017453292519943295D;
        double d2 = location1.latitude;
        double d3 = location2.latitude;
        double d4 = location1.longitude;
        double d5 = location2.longitude;
        d2 *= d1;
        d3 *= d1;
        d4 *= d1;
        d5 *= d1;
        // Uses the spherical law of cosines with the 6378.137 km equatorial radius, times 1000 for
        // meters. The cosine is clamped because rounding can push it past ±1, where acos gives
        // NaN. Example: two equator points 1° apart give 0.017453 rad × 6378137 ≈ 111319 m.
        return Math.acos(Math.max(-1.0D, Math.min(1.0D, Math.sin(d2) * Math.sin(d3) + Math.cos(d2)
                * Math.cos(d3) * Math.cos(d5 - d4)))) * 6378.137 * 1000.0D;
    }

    /**
     * 语言切换
     */
    public static String initLanguage() {
        // Only 2 gives "en"; 0, 1 and any other value give "zh_cn".
        switch (GlobalValues.instans.langType) {
            case 0:
                return "zh_cn";

            case 1:
                return "zh_cn";

            case 2:
                return "en";

            default:
                return "zh_cn";
        }
    }

}
