package com.bravovio.wm.client.bean.result;

public class MorePaypal {
	public int status;// integer 是 1 意思同上
	public String msg;// String 是 xxx folder error 意思同上

	/**
	 * transId holds the charge id as a string. payId may be left out.
	 */
	public class PayPalRequest {
		public String transId; // Long 是 charge ID
		public String payId; // string 否 burstPayment ID
	}

}
