/*
 * Serializable location record holding longitude and latitude as doubles and a free-text address.
 * The city constant is static, so it is not written when an object is serialized.
 */
package com.bravovio.wm.client.bean.result;

import java.io.Serializable;

/**
 * 定位bean
 * 
 * @ClassName: LocationBean
 *
 */
public class LocationBean implements Serializable {

	private static final long serialVersionUID = 5175854950465443596L;

	/**
	 * 香港
	 */
	private final static String city = "香港";

	/**
	 * 经度
	 */
	public double longitude;
	/**
	 * 纬度
	 */
	public double latitude;
	/**
	 * 地址
	 */
	public String address;
}
