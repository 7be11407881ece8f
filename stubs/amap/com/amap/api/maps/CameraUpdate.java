// Stand-in for AMap's com.amap.api.maps.CameraUpdate: a camera move (new target and zoom).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
