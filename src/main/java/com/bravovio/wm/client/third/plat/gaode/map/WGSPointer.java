package com.bravovio.wm.client.third.plat.gaode.map;

/**
 * WGS-84 (GPS) 坐标对象
 */
public class WGSPointer extends GeoPointer {

    public WGSPointer() {

    }

    public WGSPointer(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * WGS-84 to GCJ-02: outside the outOfChina box the point is unchanged, inside it the offset
     * from TransformUtil.delta is added (the inverse of GCJPointer.toWGSPointer).
     */
    public GCJPointer toGCJPointer() {
        if (TransformUtil.outOfChina(this.latitude, this.longitude)) {
            return new GCJPointer(this.latitude, this.longitude);
        }
        double[] delta = TransformUtil.delta(this.latitude, this.longitude);
        return new GCJPointer(this.latitude + delta[0], this.longitude + delta[1]);
    }
}
