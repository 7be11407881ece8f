package com.bravovio.wm.client.bean.result;

import java.io.Serializable;
import java.util.List;

public class MoreMyAddress {
	public int status; // Integer 是 1
	public String msg; // String 是 请检测登录 或者为空
	public List<Address> data;

	/**
	 * Saved delivery address. aid is its key, and isDefault is 1 only for the default address.
	 */
	public class Address implements Serializable {
		public String cityName; // String 是 城市名称
		public String receiverName; // String 是 收件人姓名
		public String receiverPhone; // String 是 收件人手机号
		public String receiverAddress; // String 是 收件人地址
		public String appendReceiverAddress; // 收件的附近地址
		public int isDefault; // int 是 是否是默认地址 1是;0否
		public int aid; // int 是 地址ID（主键）
		public double latitude; // double 是 纬度
		public double longitude; // double 是 经度
	}

	/**
	 * addressId takes the aid of the address to delete.
	 */
	public class DeleteAddressRequestParams {
		public int addressId;// int 是 1 根据ID 去删除
	}

	public class DeleteAddressResult {
		public int status; // Integer 是 1
		public String msg; // String 是 请检测登录 或者为空
	}
}
