// Stand-in for AMap's com.amap.api.fence.GeoFenceClient: the code only pauses it (its field is never created), and
// no fence is ever added, so pausing just records the state.
package com.amap.api.fence;

import android.content.Context;

public class GeoFenceClient {
    private boolean mPaused;

    public GeoFenceClient(Context context) {
    }

    public void pauseGeoFence() {
        mPaused = true;
    }
}
