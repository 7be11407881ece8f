package com.bravovio.wm.client;

import java.io.Serializable;

/**
 * 全局变量. Saved whole by UserDataMannager.changeLanguageReData(0) and read back in its place,
 * so instans is not final.
 */
public class GlobalValues implements Serializable {

	private static final long serialVersionUID = 1L;

	public static GlobalValues instans = new GlobalValues();

	/**
	 * Full URL every request is posted to. A setting, not an address in code: the system property
	 * wm.srv_addr (the start and the tests point it at the backend replacement).
	 */
	public String SRV_ADDR = System.getProperty("wm.srv_addr", "");
	public String APP_VERSION;
	public String apiVersion = "1.0";
	/** 0 简体 1 繁体 2 English; WMApplication sets it from the chosen language. */
	public int langType = 2;
	public String cityName = "香港";
	/** 1: Android (as CheckUpdateReqBean.appType). */
	public int clientType = 1;
	public int appType = 1;
	public String secretKey;
	public String imei;
	public String machineId;
	public String phoneDesc;
	public boolean isLogin;
	public String lastPhone;
	public String lastUserName;
	public String lastAddress;
	public String lastAppendAddress;
	public String weChatAppId;
}
