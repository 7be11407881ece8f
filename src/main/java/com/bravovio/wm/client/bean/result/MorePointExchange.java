package com.bravovio.wm.client.bean.result;

public class MorePointExchange {
	public int status; // integer 是 1 意思同上
	public String msg; // String 是 xxx folder error 意思同上

	/**
	 * Exchanges item pid. contact, phone and address name the receiver.
	 */
	public class PERequestParams {
		public int currency; // 积分币种 (0-港币,1-人民币)
		public long addressId; // int 是 1 意思同上 地址id
		public int pid; // 积分兑换的商品ID
		public String contact; // 收货人姓名
		public String phone; // 收货人电话
		public String address; // 收货人地址
	}
}
