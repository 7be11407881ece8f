// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch: reverse geocoding finds the nearest place of
// places.json within the query radius (format address = its address); the answer comes on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.ServiceSettings;

public class GeocodeSearch {
    /** coordinates already in AMap's (GCJ-02) system */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        Places.Place place = Places.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude(), query.getRadius());
        final RegeocodeAddress address = place == null ? null
                : new RegeocodeAddress(place.address(ServiceSettings.getInstance().isEnglish()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onRegeocodeSearched(new RegeocodeResult(address),
                        address == null ? AMapException.CODE_NO_RESULT : AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
