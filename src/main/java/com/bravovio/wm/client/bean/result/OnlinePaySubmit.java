package com.bravovio.wm.client.bean.result;

/**
 * useEnvelope and useWallet are 1 to apply that balance. Leaving them out means no.
 */
public class OnlinePaySubmit {
	public long orderId; // long 是 1 订单ID
	public String pwd; // String 否 支付密码
	public int useEnvelope; // byte 是 1 是否使用红包(不传则表示否)
	public int useWallet; // byte 是 1 是否使用钱包(不传则表示否)
	public String paymentInst; // String 否 禁用
	public int payType; // int 是 1 1-微信支付(禁用) 2第三方支付(禁用)
}
