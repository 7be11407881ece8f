package com.bravovio.wm.client.bean.result;

import java.util.List;

public class MorePonit {
	public int status; // Integer 是 1 意思同上
	public String msg; // String 是 xxx folder error 意思同上
	public List<PointList> data;

	/**
	 * Paging request for points history in one currency.
	 */
	public class RequestPonitParams {
		public int currency; // 积分币种 (0-港币,1-人民币)
		public int page; // 当前页码
		public int rows; // 条数
	}

	/**
	 * One points record. score is negative when points are spent and positive when earned; balance
	 * is the total after it.
	 */
	public class PointList {
		public int score; // int 是 10 积分分数(<0:消费（积分减少）， >0：获取（积分增加）)
		public long addressId; // Long 是 id 地址ID
		public int num; // 积分变动记录编号
		public int status; // integer 是 1 积分记录状态： 1-未审核 2-审核成功 3-审核失败
		public String createTime; // String 是 2016 创建时间
		public int type; // String 是 1 积分来源：1-签到 2-推送有礼 3-自助上传有礼 4-邀请奖励 5-兑换 6-好友领取
		public String address; // String 是 1 收货地址（自提兑换为商家地址）
		public String logisticsNo; // String 是 1 物流单号
		public int logisticsType; // String 是 1 物流类型
		public String serialNo; // String 是 2 料单ID
		public String phone; // String 是 联系方式
		public String remark; // String 是 备注
		public String reason; // String 是 不通过原因
		public int balance; // int 是 0 积分变更后的总额 (港币积分额度和人民币积分额度为同一个值
		// )
		public String contact; // String 是 名字 收货人姓名 (自提兑换为商家｀名称 )
		public int currency; // int 是 0 积分币种 (0-港币,1-人民币)
		public long goodsId; // long 是 1 填写的商品的ID
		public int userId; // String 是 2902 用户Id
	}

}
