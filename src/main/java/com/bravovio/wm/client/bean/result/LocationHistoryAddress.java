/*
 * Plain address record with coordinates; city starts preset to the Hong Kong name.
 */
package com.bravovio.wm.client.bean.result;

public class LocationHistoryAddress {
	/**
	 * 本地保存的历史地址使用
	 */
	public String city = "香港";
	public String address;
	public double longitude;
	public double latitude;
}
