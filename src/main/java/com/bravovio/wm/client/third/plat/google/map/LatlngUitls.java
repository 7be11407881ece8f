/*
 * Converts AMap (GCJ) coordinates to GPS (WGS) ones through GCJPointer and returns them in a map
 * keyed "lat" and "lon". A shared instance sits in instans, though the constructor stays public.
 */
package com.bravovio.wm.client.third.plat.google.map;

import com.bravovio.wm.client.third.plat.gaode.map.GCJPointer;
import com.bravovio.wm.client.third.plat.gaode.map.WGSPointer;

import java.util.HashMap;

/**
 * 转化谷歌地图
 * 
 */
public class LatlngUitls {

	// 定位坐标转换工具
	public static LatlngUitls instans = new LatlngUitls();

	public LatlngUitls() {

	}

	/**
	 * 未实现转换，始终返回长度为2的全零数组
	 * 
	 * @param lat
	 * @param lon
	 * @return
	 */
	public double[] transLatLng(double lat, double lon) {
		return new double[2];
	}
	/**
	 * 高德坐标GPS坐标转换
	 *
	 * @param lat
	 * @param lon
	 * @return
	 */
	public HashMap<String, Double> AMapToGps(double lat, double lon) {
		HashMap<String, Double> map = new HashMap<String, Double>();
		GCJPointer gcjPointer = new GCJPointer(lat,lon);
		// Uses the single-step toWGSPointer, not the bisection in toExactWGSPointer, so the result
		// is an estimate; outside TransformUtil's rectangle the input comes back unchanged.
		WGSPointer wgsPoint = gcjPointer.toWGSPointer();
		double wgsLat = wgsPoint.getLatitude();
		double wgsLon = wgsPoint.getLongitude();
		map.put("lat", wgsLat);
		map.put("lon", wgsLon);
		return map;
	}

}
