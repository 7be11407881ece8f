package com.bravovio.wm.client.bean.result;

/**
 * One address search hit with coordinates. fromType tells which map service returned it.
 */
public class MoreSearchAddress {
	public String name;// 搜索地址的名称 T
	public String address;// 详细地址
	public String city;// T 城市 一开始香港地区范围 << DO something
	public double latitude; // 搜索地址纬度
	public double longitude; // 搜索地址经度
	public byte fromType;// 来源（1:谷歌，2:高德）
}
