/*
 * Serializable store summary used in search lists. It holds the store's identity, status and
 * sales-type bytes, delivery thresholds and fee, service-time text, icons, delivery types,
 * distance in metres, speed and a tip string.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchListStore implements Serializable {

	public int storeId;
	public int taste;
	public byte storeStatus;
	public byte salesType;
	public int startDeliveryType;
	public String storeName;
	public String storeAddress;
	public int startDeliveryItem;
	public double deliveryFee;
	public float startDeliveryFee;
	public String serviceTimeStr;
	public String iconPath;
	public List<IconsBean> icons;
	public int successRatioType;
	public ArrayList<Integer> deliveryTypes;
	public int distance;//距离多少米
	public int speed;
	public boolean isDispatch;
	public String appTip;

	/**
	 * Non-static inner class, so each IconsBean keeps a reference to its enclosing store object.
	 */
	public class IconsBean implements Serializable{
		public String state;
		public String iconPath; //Icon的链接地址
		public String title; //titile内容
	}
}
