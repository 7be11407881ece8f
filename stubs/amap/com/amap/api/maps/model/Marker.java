// Stand-in for AMap's com.amap.api.maps.model.Marker: a marker on the map; showInfoWindow asks the map to show the
// InfoWindowAdapter's view above it.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions mOptions;
    private final Runnable mShowInfoWindow;

    public Marker(MarkerOptions options, Runnable showInfoWindow) {
        mOptions = options;
        mShowInfoWindow = showInfoWindow;
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    public void showInfoWindow() {
        mShowInfoWindow.run();
    }
}
