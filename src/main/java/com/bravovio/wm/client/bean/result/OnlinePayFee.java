package com.bravovio.wm.client.bean.result;

public class OnlinePayFee {
	public int status; // integer 是 1 意思同上
	public String msg; // String 是 xxx folder error 意思同上
	public PayFee data;

	/**
	 * Online payment handling fee, held as an int.
	 */
	public class PayFee {
		public int fee; // int 是 0 手续费
	}

}
