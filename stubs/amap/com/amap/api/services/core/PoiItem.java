// Stand-in for AMap's com.amap.api.services.core.PoiItem: one place found by PoiSearch.
package com.amap.api.services.core;

public class PoiItem {
    private final String mTitle, mAdName, mSnippet;
    private final LatLonPoint mPoint;

    /**
     * The argument order differs from AMap's PoiItem(id, point, title, snippet), and there is no
     * id.
     */
    public PoiItem(String title, String adName, String snippet, LatLonPoint point) {
        mTitle = title;
        mAdName = adName;
        mSnippet = snippet;
        mPoint = point;
    }

    public String getTitle() {
        return mTitle;
    }

    /** district name */
    public String getAdName() {
        return mAdName;
    }

    /** street address */
    public String getSnippet() {
        return mSnippet;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }
}
