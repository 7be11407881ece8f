// Stand-in for AMap's com.amap.api.location.AMapLocation: the device's position with the address found for it, or an
// error code (getErrorCode() != 0) when the device knows no position.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** the app may not read the device position */
    public static final int ERROR_CODE_NO_PERMISSION = 12;
    /** the device knows no position */
    public static final int ERROR_CODE_FAILURE_LOCATION = 13;

    private String mAddress = "";
    private int mErrorCode;

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode) {
        super("lbs");
        mErrorCode = errorCode;
    }

    void setAddress(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
