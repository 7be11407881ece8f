package com.bravovio.wm.client.third.plat.google.map;

import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtlis {

	/**
	 * 从返回的json结果得到地址
	 * 
	 * @param data
	 * @return
	 */
	public static String getAddressFromJsonStr(String data) {

		// Returns "" for empty input, a missing status, no results, or a parse failure. When
		// status is OK it returns the first result's formatted_address. For any other status it
		// prints error_message and returns "", so error text is never returned as an address.
		if (data == null || data.equals("")) {
			return "";
		}

		try {
			JSONObject dataJsonObj = new JSONObject(data);
			// 获取status
			String status = dataJsonObj.optString("status");
			if (status == null || status.equals("")) {
				return "";
			} else if (status.equals("OK")) {
				// 正常获取结果
				JSONArray results = dataJsonObj.optJSONArray("results");
				if (results != null && results.length() > 0) {
					JSONObject resultObj = results.getJSONObject(0);
					if (resultObj != null) {
						String address = resultObj.optString("formatted_address");
						if (address != null && !address.equals("")) {
							return address;
						}
					}
				}
			} else {
				String errorMsg = dataJsonObj.optString("error_message");
				if (errorMsg != null && !errorMsg.equals("")) {
					System.out.println(errorMsg);
				}
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
		return "";
	}

	/**
	 * 从返回的json结果得到地点坐标
	 *
	 * @param jsonStr
	 * @return
	 */
	public static LatLng getLocationFromJsonStr(String jsonStr) {
		// Returns null for blank input, a non-OK status, or any missing level among results,
		// geometry and location. Otherwise it returns the first result's location. An absent lat
		// or lng comes from optDouble as NaN and is passed to LatLng unchanged.
		if (jsonStr == null || jsonStr.trim().length() <= 0) {
			return null;
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// 获取status
			String status = jsonObj.optString("status");
			if (status == null || status.trim().length() <= 0) {
				return null;
			} else if (status.equals("OK")) {
				// 正常获取结果
				JSONArray results = jsonObj.optJSONArray("results");
				if (results == null || results.length() <= 0) {
					return null;
				}
				JSONObject latlngJsonObj = results.optJSONObject(0);
				if (latlngJsonObj == null) {
					return null;
				}
				JSONObject geometryObj = latlngJsonObj.optJSONObject("geometry");
				if (geometryObj == null) {
					return null;
				}
				JSONObject locationObj = geometryObj.optJSONObject("location");
				if (locationObj == null) {
					return null;
				}
				double lat = locationObj.optDouble("lat");
				double lng = locationObj.optDouble("lng");
				LatLng latLng = new LatLng(lat, lng);
				return latLng;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
