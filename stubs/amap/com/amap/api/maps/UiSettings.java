// Stand-in for AMap's com.amap.api.maps.UiSettings: the map's control switches, kept as settings (the stand-in map
// draws no compass or zoom buttons, and its only gesture is panning).
package com.amap.api.maps;

public class UiSettings {
    boolean compassEnabled, zoomControlsEnabled, zoomGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
