// Stand-in for AMap's com.amap.api.location.AMapLocationClient: reports the position the Android LocationManager
// knows (the GPS provider's last known location) with the address of the nearest place of the search stand-in's
// data (com.amap.api.services.core.Places) within ADDRESS_RADIUS, or an error code when there is no position.
// The listener is called on the main looper unless the client is stopped first.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    /** metres within which a place of the data file names the position */
    private static final double ADDRESS_RADIUS = 1000;

    private final Context mContext;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStopped;

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        final AMapLocation location = locate();
        mStopped = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && !mStopped) mListener.onLocationChanged(location);
            }
        });
    }

    public void stopLocation() {
        mStopped = true;
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private AMapLocation locate() {
        Location fix;
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            fix = manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_NO_PERMISSION);
        }
        if (fix == null) return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        AMapLocation location = new AMapLocation(fix);
        if (mOption.needAddress) {
            Places.Place place = Places.nearest(fix.getLatitude(), fix.getLongitude(), ADDRESS_RADIUS);
            if (place != null) location.setAddress(place.address(mOption.geoLanguage == AMapLocationClientOption.GeoLanguage.EN));
        }
        return location;
    }
}
