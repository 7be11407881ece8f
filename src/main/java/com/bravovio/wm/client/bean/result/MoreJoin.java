package com.bravovio.wm.client.bean.result;

/**
 * Merchant join request. email and memo are optional; the rest are required.
 */
public class MoreJoin {
	public String cityName; // String 是 城市名
	public String name; // String 是 名称
	public String email; // string 否 邮箱
	public String phone; // String 是 联系电话
	public String restaurantName; // String 是 餐厅名称
	public String restaurantAddress; // String 是 餐厅所在的路名
	public String memo; // String 否 其他备注
}
