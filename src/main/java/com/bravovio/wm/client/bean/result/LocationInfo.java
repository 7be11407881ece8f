package com.bravovio.wm.client.bean.result;

/**
 * 当前使用的地址 (主要). One shared instance; saved to and read back from SP location_chaces.
 * Starts at (0, 0) with no address until a fix or a chosen address is copied in.
 */
public class LocationInfo extends LocationBean {

	private static final long serialVersionUID = 1L;

	public static LocationInfo instan = new LocationInfo();

	/** Copies address and coordinates from a location fix. */
	public void setAll(LocationBean bean) {
		address = bean.address;
		latitude = bean.latitude;
		longitude = bean.longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** The service area is Hong Kong only, as LocationBean. */
	public String getCity() {
		return "香港";
	}
}
