package com.bravovio.wm.client.bean.detail;

/**
 * 服务器返回状态
 */
public enum RspStatus {
	SUCCESS(1, "success");

	private final int status;
	private final String msg;

	RspStatus(int status, String msg) {
		this.status = status;
		this.msg = msg;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
