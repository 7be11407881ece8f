/*
 * Read-only detail of a gift redeemable with points: name, stock, required points, time window,
 * invitation data and an attached coupon. Every field except timeout is private. The class has
 * getters but no setters or constructor arguments, so its values can only be set by code inside it
 * or by something that writes fields directly through reflection.
 */
package com.bravovio.wm.client.bean.result;

public class PointGiftDetailBean {

	private int pid;// INT NOT NULL AUTO_INCREMENT COMMENT '积分兑换商品表ID',
	private String name;// VARCHAR(64) NOT NULL COMMENT '名称',
	private String logo;// VARCHAR(255) NULL COMMENT '图片ico',
	private String describe;// 描述
	/** 库存数量 */
	private int number;
	private String startTime;// 开始时间
	private String endTime;// 结束时间

	private int integral;// 兑换所需积分数
	private int weight;// 权重（排重使用）
	private int region;// 信息展示地区
	private int status;// 状态（1：正常 0：停用）
	private int isRecommend;// 是否推荐(0 :否1:是)
	private int surplus;// 剩余数量
	private String createTime;// 创建时间
	private int isPostage;// 是否加收邮资（0 :否1:是)
	/**
	 * 销售数量
	 */
	private int consumptionNum;
	/** 商品类型 */
	private int goodsType;
	/** 邀请函地址 */
	private String inviteAddress;
	/** 邀请函开始时间 */
	private String inviteStartTime;
	/** 邀请函结束时间 */
	private String inviteEndTime;

	/**
	 * Has no access modifier, so classes in the same package can read and write it directly,
	 * besides reading it through isTimeout.
	 */
	boolean timeout;

	public int getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getDescribe() {
		return describe;
	}

	public int getNumber() {
		return number;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getIntegral() {
		return integral;
	}

	public int getWeight() {
		return weight;
	}

	public int getRegion() {
		return region;
	}

	public int getStatus() {
		return status;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public int getSurplus() {
		return surplus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getIsPostage() {
		return isPostage;
	}

	public int getConsumptionNum() {
		return consumptionNum;
	}

	public int getGoodsType() {
		return goodsType;
	}

	public String getInviteStartTime() {
		return inviteStartTime;
	}

	public String getInviteEndTime() {
		return inviteEndTime;
	}

	public String getInviteAddress() {
		return inviteAddress;
	}

	public boolean isTimeout() {
		return timeout;
	}

	/**
	 * Private and set nowhere in this class, so other classes can read it only through getCoupon.
	 */
	private CouponItemBean coupon;

	public CouponItemBean getCoupon() {
		return coupon;
	}
}
