// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeResult.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress mAddress;

    public RegeocodeResult(RegeocodeAddress address) {
        mAddress = address;
    }

    /** null when no place lay within the radius */
    public RegeocodeAddress getRegeocodeAddress() {
        return mAddress;
    }
}
