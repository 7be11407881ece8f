package com.bravovio.wm.client.bean.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Points store list response. Currency codes in these beans are 0 for HKD and 1 for RMB.
 */
public class MoreGetPointStroeGood {
	public int status; // integer 是 1 意思同上
	public String msg; // String 是 xxx folder error 意思同上
	public List<PointStroeGood> data; // 兑换类商品清单

	/**
	 * goodsType starts as an empty, non-null list, so types can be added straight away.
	 */
	public class PointStroeRequestParams {
		public int page;
		public int rows;
		public int currency;// 积分币种 (0-港币,1-人民币)
		public List<Integer> goodsType = new ArrayList<Integer>();// 商品类型 1公益 2实物 3第三方
		public boolean onlyShowCanGet; // 只显示可兑换的商品
		public int sortType = 0; // 排序方式 1积分--, 2积分++, 3热门-- (貌似接口有
									// 减一的步骤 后期在进行修改 0默认），4 剩余数量 ++
	}

	/**
	 * One store item. integral is the points per exchange, and surplus is what remains of number.
	 */
	public class PointStroeGood {
		public int pid; // 积分兑换商品表ID
		public int region; // 信息展示地区
		public int isRecommend; // 是否推荐: 0-非推荐 ;
		// 1-推荐
		public int goodsType; // 商品类型 1公益 ;2实物 ; 3第三方
		public int exchangeNum; // 可兑换次数
		public int consumptionNum; // 兑换的数量
		public boolean timeout; // 该商品是否在可兑换时间范围内: false-否 ;
		// true-是
		public int exchangeType; // 兑换类型: 1-所有用户兑换 (默认) ;2-注册用户兑换
		/**
		 * Watch the values: 1 means present and 2 means deleted, not a 0/1 flag.
		 */
		public int isDelete; // 商品是否删除: 1-存在 ; 2-删除
		public String startTime; // 商品可兑换起始时间
		public String endTime; // 商品可兑换结束时间
		public int weight; // 权重
		public String remark; // 备注
		public String createTime; // 创建时间
		public String inviteAddress; // 兑换地址
		public String inviteStartTime; // 兑换开始时间
		public String inviteEndTime; // 兑换截止时间
		public int exchangePerTime; // 每人每天限兑次数 ( -1 = 不限次）
		public int status; // 状态: 1-正常 ; 0-禁用
		public String logo; // 商品logo路径
		public String name; // 商品名称
		public int integral; // 所需积分额度
		public int number; // 商品总数
		public String describe; // 商品描述
		public int surplus; // 商品数（剩余数量）
		public int isPostage; // 邮费: 1-有邮费，0-无邮费
	}
}
