package com.bravovio.wm.client.bean.result;

/**
 * One red packet transaction. money is in cents.
 */
public class MoreRedPackDeals {
	public float money; // double 是 500 返利钱数 单位分
	public int type; // integer 是 0 类型: 0-旧数据，1-新增数据（自行根据版本判断，低版本隐藏此功能）
	public int currency; // String 是 1 积分币种 (0-港币,1-人民币)
	public String createTime;// String 是 2016 创建时间
}
