package com.bravovio.wm.client.bean.result;

import java.util.List;

public class MoreUserDeal {
	public int status; // integer 是 1 意思同上
	public String msg; // String 是 xxx folder error 意思同上
	public List<Deal> data;

	public class UserDealRequestParams {
		public int currency; // 积分币种 (0-港币,1-人民币)
		public int page; // 当前页码
		public int rows; // 条数
	}

	/**
	 * One wallet transaction. type is 1 spending, 2 income or 3 withdrawal, and money is in cents.
	 */
	public class Deal {
		public int type; // integer 是 0 类型: 1-支出,2-收入',3-提现(返利来源分类)'
		public float money; // Integer 是 500 交易钱数 单位分
		public String createTime; // String 是 2016 创建时间
		public int currency; // 积分币种 (0-港币,1-人民币)
	}

}
