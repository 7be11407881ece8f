package com.bravovio.wm.client.bean.result;

public class OrderGetInteger {
	public int status; // Integer 是 1 意思同上
	public String msg; // String 是 xxx folder error 意思同上
	public PointWithOrder data;

	/**
	 * Points awarded for the order.
	 */
	public class PointWithOrder {
		public int score; // 订单送出的积分额度
	}

}
