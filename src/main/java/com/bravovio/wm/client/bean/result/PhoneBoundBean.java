package com.bravovio.wm.client.bean.result;

public class PhoneBoundBean {
	public int status;// integer 是 1 意思同上
	public String msg;// String 是 like 意思同上

	/**
	 * Text for logging the binding result, with status and msg only.
	 */
	@Override
	public String toString() {
		return "PhoneBoundBean [status=" + status + ", msg=" + msg + "]";
	}

}
