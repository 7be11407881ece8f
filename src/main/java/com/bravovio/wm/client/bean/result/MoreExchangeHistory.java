/*
 * Response listing a user's point exchange records, with a request class for currency and paging.
 * Each record can carry shipping details. Fields marked private have no accessors, so outside
 * their own class only the public fields can be read.
 */
package com.bravovio.wm.client.bean.result;

import java.util.List;

public class MoreExchangeHistory {
	public int status;
	public String msg;
	public List<ExchangeHistoryBean> data;

	/**
	 * A non-static inner class, so it is built through an instance, as in new
	 * MoreExchangeHistory().new EHRequestParams().
	 */
	public class EHRequestParams {
		public int currency;
		public int page;
		public int rows;
	}

	public class ExchangeHistoryBean {
		private String startTime;
		public String endTime;
		private String createTime;
		public String logo;
		public String name;
		public int pid;
		public int integral;
		public String describe;
		private String remark;
		private int weight;
		private int isDelete;
		public int isRecommend;
		public int region;
		public int status;
		public int goodsType;
		public int consumptionNum;
		public int surplus;
		public int number;
		public shippingInfoBean shippingInfo;
		public int isPostage;
		public String inviteAddress;
		public String inviteStartTime;
		public String inviteEndTime;
		public boolean timeout;

		/**
		 * Shipping details for one record. serialNo, status, createTime and the invite times here
		 * are private and cannot be read from other classes.
		 */
		public class shippingInfoBean {
			/**
			 * 订单号
			 */
			private String serialNo;
			/**
			 * 邮递单号
			 */
			public String logisticsNo;
			/**
			 * 联系人
			 */
			public String contact;
			private String inviteEndTime;
			private String inviteStartTime;
			/**
			 * 电话
			 */
			public String phone;
			/**
			 * 地址
			 */
			public String address;
			/**
			 * 积分数量
			 */
			public int score;
			public String logisticsName;
			public String remark;
			/**
			 * 订单状态
			 */
			private String status;
			private String createTime;
		}

	}

}
