// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    /**
     * Only keeps the resource id, while AMap's factory decodes the image into a bitmap.
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
