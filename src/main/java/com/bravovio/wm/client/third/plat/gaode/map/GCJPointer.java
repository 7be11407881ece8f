/*
 * Converts a point in GCJ coordinates into a WGSPointer in one of two ways. The first subtracts
 * TransformUtil.delta once. The second is a bisection search that converts each candidate back
 * with WGSPointer.toGCJPointer until the round trip lands on this point. Latitude and longitude
 * live in the inherited GeoPointer fields.
 */
package com.bravovio.wm.client.third.plat.gaode.map;

/**
 * 高德火星坐标系坐标对象
 */
public class GCJPointer extends GeoPointer {

    public GCJPointer() {

    }

    public GCJPointer(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public WGSPointer toWGSPointer() {
        // Points outside the rectangle tested by TransformUtil.outOfChina come back with the same
        // numbers and no offset applied.
        if (TransformUtil.outOfChina(this.latitude, this.longitude)) {
            return new WGSPointer(this.latitude, this.longitude);
        }
        // The offset is evaluated at this point rather than at the unknown result, so the answer
        // is an estimate; toExactWGSPointer refines it.
        double[] delta = TransformUtil.delta(this.latitude, this.longitude);
        return new WGSPointer(this.latitude - delta[0], this.longitude - delta[1]);
    }

    public WGSPointer toExactWGSPointer() {
        // Searches a box of ±0.01 degrees around this point. Thirty halvings shrink each
        // 0.02-degree span to about 1.9e-11 degrees, and the loop stops early once both round-trip
        // differences are under 1e-6 degrees. Otherwise the last center is returned.
        double minLat = this.latitude - 0.01D;
        double minLng = this.longitude - 0.01D;
        double maxLat = this.latitude + 0.01D;
        double maxLng = this.longitude + 0.01D;
        WGSPointer w = null;
        for (int i = 0; i < 30; i++) {
            double centerLat = (minLat + maxLat) / 2.0D;
            double centerLng = (minLng + maxLng) / 2.0D;
            w = new WGSPointer(centerLat, centerLng);
            GCJPointer gcjp = w.toGCJPointer();
            double latDiff = gcjp.getLatitude() - getLatitude();
            double lngDiff = gcjp.getLongitude() - getLongitude();
            if ((Math.abs(latDiff) < 1.0E-006D) && (Math.abs(lngDiff) < 1.0E-006D)) {
                return w;
            }
            System.out.println(latDiff + ":" + lngDiff);
            // A positive difference means the candidate maps past this point, so the upper bound
            // moves down; the search relies on the mapping rising with its input inside the box.
            if (latDiff > 0.0D) {
                maxLat = centerLat;
            } else {
                minLat = centerLat;
            }
            if (lngDiff > 0.0D) {
                maxLng = centerLng;
            } else {
                minLng = centerLng;
            }
        }
        return w;
    }
}
