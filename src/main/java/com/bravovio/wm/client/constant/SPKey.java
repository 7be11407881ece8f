/*
 * Literal string keys for stored settings and cached user data such as location, addresses,
 * language, push and payment flags, and login details.
 */
package com.bravovio.wm.client.constant;

public class SPKey {
	/**
	 * Keys are matched as exact strings, so changing a value leaves data stored under the old
	 * spelling unreachable through the new key.
	 */
	public static final String LOCATION_CHACE_KEY = "location_chaces";
	
	public static final String lOCATION_NO_CHACE = "loaction_set";
	
	public static final String ADDRESS_KEY = "historyAddress";

	/**
	 * 是否第一次打开程序
	 */
	public static final String FIRST_OPEN_APP = "is_first_open_app";

	/**
	 * 国际化
	 */
	public static final String APP_LANGUAGE = "AppLanguage";
	
	public static final String IMIE = "imie_key";

	// 判断用户是否请求过取消广播
	public static final String BROADCAST_LIST_FIRST = "checkId";
	/**
	 * 推送服务是否开启
	 */
	public static final String PUSHSET = "push_set";
	
	/**
	 * 是否拥有提现功能
	 */
	public static final String IS_CAN_CASH = "cash_permission";
	
	/**
	 *用户手机号码
	 */
	public static final String USERPHONE = "userphone";
	/**
	 * 是否拥有支付订单功能
	 */
	public static final String IS_CAN_PAY = "pay_permission";

	public static final String IS_HAVE_PAYPASSWED = "isHavePaypasswd";


	/**
	 * From here on the fields are not final, so they can be reassigned at run time and are not
	 * compile-time constants.
	 */
	public static String IS_LOGIN = "is_login";

	public static String LAST_USER_PHONE = "last_user_phone";

	public static String LAST_USER_NAME = "last_user_name";


	public static String SECRET_KEY = "secret_key";

	public static String GET_CODE_TIME = "get_code_time"; // 获取验证码时间
	public static String GET_CODE_PHONE = "get_code_phone"; // 获取验证码号码

	//上次选择取外卖的方式
	public static String LAST_SENDTYPE = "last_send_type";
	public static String LASTADDRESS = "lastAddress";//缓存住址
	/**
	 * Its own key, distinct from LASTADDRESS, despite the shared comment.
	 */
	public static String LASTAPPENDADDRESS = "lastAppendAddress";//缓存住址
}
