/*
 * Shared currency symbols and numeric order state codes.
 */
package com.bravovio.wm.client.constant;

/**
 * 静态变量配置类
 * 
 */
public class ConstConfig {
	public static final String BUIDU_PUSH_APIKEY = "YOUR_PUSH_API_KEY";

	public static final String unit = "$";
	/**
	 * Index 0 is ¥; indexes 1 and 2 both reuse unit, so MONEY_SYMBOL[1] is $, and index 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] MONEY_SYMBOL = {"¥", unit,unit};

	//订单状态
	public static final int ORDER_CANCLE_STATE = -1;//订单取消状态
	/**
	 * State values are not contiguous, so match each one exactly rather than by range.
	 */
	public static final int ORDER_PAY_NO_PAYMENT = 1;//订单未付款
	public static final int ORDER_PROCESSING_STATE = 10;//商家处理中

	public static final int ORDER_BEICAN_STATE = 12;
	
	public static final int ORDER_SEND_STATE = 7;
	public static final int ORDER_COMPLETE_STATE = 100;

	public static final int ORDER_Distribution = 14; //商家配送中
	public static final int ORDER_JIUCAN = 16; //就餐中

	public static final int ORDER_NO_TAKE_OUT = 18;
	public static final int ORDER_PAY_OVERTIME_STATE = 20; //支付超时的订单

}
