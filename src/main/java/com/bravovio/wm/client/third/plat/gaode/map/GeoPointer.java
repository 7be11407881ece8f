/*
 * Holds a latitude/longitude pair in degrees as the base of the coordinate types, with equality at
 * six decimals and a great-circle distance in meters.
 */
package com.bravovio.wm.client.third.plat.gaode.map;

import java.text.DecimalFormat;

public class GeoPointer {

	static DecimalFormat df = new DecimalFormat("0.000000");

	double longitude;
	double latitude;

	public double getLongitude() {
		return this.longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Both values are rounded to six decimals by df and compared as text, so 39.9000001 and
	 * 39.9000004 both give "39.900000" and count as equal; instances of different subclasses can
	 * also be equal.
	 */
	public boolean equals(Object o) {

		if (o == this) {
			return true;
		}
		if ((o instanceof GeoPointer)) {
			GeoPointer gp = (GeoPointer) o;

			return (df.format(this.latitude).equals(df.format(gp.latitude)))
					&& (df.format(this.longitude).equals(df.format(gp.longitude)));
		}
		return false;
	}

	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("latitude:" + this.latitude);
		sb.append(" longitude:" + this.longitude);

		return sb.toString();
	}

	public double distance(GeoPointer gp) {
		double EARTH_RADIUS = 6371000.0D;

		double radLat1 = this.latitude * 3.141592653589793D / 180.0D;
		double radLat2 = gp.latitude * 3.141592653589793D / 180.0D;

		double b = this.longitude * 3.141592653589793D / 180.0D - gp.longitude * 3.141592653589793D / 180.0D;

		double s = Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(b) + Math.sin(radLat1) * Math.sin(radLat2);

		// Rounding can push the cosine just past ±1, where Math.acos returns NaN; the clamp keeps
		// identical points at 0 m. One degree of latitude along a meridian gives about 111195 m.
		if (s > 1.0D) {
			s = 1.0D;
		}
		if (s < -1.0D) {
			s = -1.0D;
		}
		s = Math.acos(s) * EARTH_RADIUS;

		return s;
	}
}
