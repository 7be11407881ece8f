// Stand-in for AMap's com.amap.api.services.core.LatLonPoint: a coordinate of the search services.
package com.amap.api.services.core;

public class LatLonPoint {
    private final double mLatitude, mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
