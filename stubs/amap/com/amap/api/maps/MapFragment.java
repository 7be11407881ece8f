// Stand-in for AMap's com.amap.api.maps.MapFragment (framework fragment): its AMap exists from creation (the callers
// call getMap() before the transaction runs) and draws into the fragment's view.
package com.amap.api.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final AMap mMap = new AMap();

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public AMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mMap.createView(inflater.getContext());
    }
}
