// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor: a marker image (a drawable resource).
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
