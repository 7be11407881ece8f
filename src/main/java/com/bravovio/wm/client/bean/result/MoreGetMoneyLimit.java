package com.bravovio.wm.client.bean.result;

public class MoreGetMoneyLimit {
	public int status; // integer 是 1 意思同上
	public String msg; // String 是 xxx folder error 意思同上
	public Limit data;

	/**
	 * Holds the single limit value returned in data.
	 */
	public class Limit {
		public int limit;
	}

}
