package com.bravovio.wm.client.bean.result;

import java.util.List;

public class MoreRed {
	public int status; // integer 是 1 意思同上
	public String msg; // String 是 xxx folder error 意思同上
	public ReaData data;

	/**
	 * Red packet balance and history. balance and money are cents held as float.
	 */
	public class ReaData {
		public float balance; // double 是 500 余额 单位分
		public List<RedList> list;

		public class RedList {
			public String explain; // String 是 方法 说明
			public float money; // double 是 500 返利钱数 单位分
			public String name; // String 是 方法 赠送名称
			public int type; // integer 是 0 类型: 0-分享，1-邀请，2-兑换（返利来源分类）
			public String createTime; // String 是 2016 创建时间
			public int userId; // integer 是 12 用户Id
			public int currency; // 积分币种 (0-港币,1-人民币)
		}
	}

	/**
	 * Paging request for red packet history in one currency.
	 */
	public class RequestRedParams {
		public int currency; // 积分币种 (0-港币,1-人民币)
		public int page; // 当前页码
		public int rows; // 条数
	}
}
