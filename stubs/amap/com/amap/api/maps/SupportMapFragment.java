// Stand-in for AMap's com.amap.api.maps.SupportMapFragment (support-library fragment, declared in layouts).
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final AMap mMap = new AMap();

    public AMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view holds only markers on a flat colour, with no map tiles.
        return mMap.createView(inflater.getContext());
    }
}
