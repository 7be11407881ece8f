/*
 * Wraps a server reply as a status code, a message and a raw Gson JsonElement, and reads values
 * out of data on demand. The get method converts data to a JsonObject on first use and caches it;
 * the typed getters, getAsObject and getAsList all go through get. By contrast, toObject and
 * toList parse the whole data element with the shared static Gson.
 */
package com.bravovio.wm.client.bean.detail;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * 跟服务器的交互消息
 */
public class RspData {
	/**
	 * A single Gson instance is shared by every RspData object for both parsing and printing.
	 */
	private static Gson gson = new Gson();


	public int status;

	public String msg;

	public JsonElement data;

	public void setStatus(RspStatus status) {
		this.status = status.getStatus();
		msg = status.getMsg();
	}

	/**
	 * Success means status equals the code of RspStatus.SUCCESS; setStatus copies both the code
	 * and the message from an RspStatus.
	 */
	public boolean isOk() {
		return status == RspStatus.SUCCESS.getStatus();
	}

	/**
	 * Caches data as an object; it is filled on the first get call and reused by every later
	 * lookup.
	 */
	private JsonObject jsonObject;

	public JsonElement get(String propName) {
		if (jsonObject == null) {
			// getAsJsonObject throws IllegalStateException when data is not a JSON object;
			// JsonObject.get returns null for a property that is absent.
			jsonObject = data.getAsJsonObject();
		}
		return jsonObject.get(propName);
	}

	/**
	 * Each typed getter calls a Gson accessor on the result of get, so an absent property makes
	 * the accessor call throw a NullPointerException.
	 */
	public int getAsInt(String propName) {
		return get(propName).getAsInt();
	}

	public byte getAsByte(String propName) {
		return get(propName).getAsByte();
	}

	public Float getAsFloat(String propName) {
		return get(propName).getAsFloat();
	}

	public Double getAsDouble(String propName) {
		return get(propName).getAsDouble();
	}

	public Long getAsLong(String propName) {
		return get(propName).getAsLong();
	}

	public Boolean getAsBoolean(String propName) {
		return get(propName).getAsBoolean();
	}

	public String getAsString(String propName) {
		return get(propName).getAsString();
	}

	/**
	 * 解析成对象
	 *
	 * @param propName
	 *            属性名
	 * @param cls
	 *            object 泛型类
	 */
	public <T> T getAsObject(String propName, Class<T> cls) {
		JsonElement je = get(propName);
		return gson.fromJson(je, cls);
	}

	/**
	 * 解析成数组
	 *
	 * @param propName
	 *            属性名
	 * @param cls
	 *            object[]
	 */
	public <T> List<T> getAsList(String propName, Class<T[]> cls) {
		JsonElement je = get(propName);
		T[] arrays = gson.fromJson(je, cls);
		// Arrays.asList wraps the parsed array in a fixed-size list, so set works but add and
		// remove throw.
		return Arrays.asList(arrays);
	}

	/**
	 * 解析成对象
	 * @param cls object 泛型类
	 */
	public <T> T toObject(Class<T> cls) {
		// Parses the whole data element into cls, rather than a single named property.
		return gson.fromJson(data, cls);
	}

	/**
	 * 解析成数组
	 * @param cls object[]
	 */
	public <T> List<T> toList(Class<T[]> cls) {
		T[] arrays = gson.fromJson(data, cls);
		return Arrays.asList(arrays);
	}

    @Override
    public String toString() {
        // Prints this object as JSON through the shared Gson; static fields are left out.
        return gson.toJson(this);

    }
}
