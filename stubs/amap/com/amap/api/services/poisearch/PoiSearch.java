// Stand-in for AMap's com.amap.api.services.poisearch.PoiSearch: keyword search over the names and addresses of
// places.json, paged by the query (page numbers from 1); the result comes on the main looper with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public static class Query {
        private final String mQueryString;
        private int mPageSize = 20, mPageNum = 1;

        public Query(String query, String category, String city) {
            // every place in places.json is in Hong Kong, the only city the callers name; no category filter is used
            mQueryString = query;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        boolean english = ServiceSettings.getInstance().isEnglish();
        List<Places.Place> found = Places.search(mQuery.mQueryString);
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, (mQuery.mPageNum - 1) * mQuery.mPageSize);
        for (int i = from; i < found.size() && i < from + mQuery.mPageSize; i++) {
            Places.Place p = found.get(i);
            page.add(new PoiItem(p.name(english), p.district(english), p.address(english), new LatLonPoint(p.lat, p.lng)));
        }
        final PoiResult result = new PoiResult(page);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
