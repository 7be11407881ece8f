package com.bravovio.wm.client.bean.result;

public class OnlinePayUserMoneys {
	// {"status":1,"msg":"success","data":{"id":95,"userId":408,"hkdBalance":0,"redEnvelopeHkd":63.98,"scoreHk":0,"status":0,"createTime":"2016-10-31
	// 18:37:28","hkdLimit":100,"havePayPasswd":false}}
	public int status; // Integer 是 1 意思同上
	public String msg; // String 是 xxx folder error 意思同上
	public WalletData data;

	/**
	 * Same shape as the wallet in MoreUserWallet but a separate class, so changing one does not
	 * change the other.
	 */
	public class WalletData {
		public long id; // Long id 钱包ID
		public int userId; // int 是 用户Id
		public float hkdBalance; // double 是 12.00 用户钱包余额
		public float redEnvelopeHkd; // double 是 300.00 红包额度
		public int scoreHk; // Integer 是 100 积分额度
		public int status; // Integer 是 1 状态
		public String createTime;
		public int hkdLimit; // Integer 是 100 提现限额 （单位：分）
		public boolean havePayPasswd; // boolean 是 true : 不设置支付密码, 1 : 设置支付密码
	}
}
