/*
 * Describes a dish whose stock was short when the order was submitted. It records the requested
 * num against the available stock, whether the dish is in service time, and its service time
 * windows; toString prints all of these.
 */
package com.bravovio.wm.client.bean.detail;

import com.bravovio.wm.client.bean.result.FoodListDataBean;

import java.util.List;

/**
 * 提交订单时库存不够的菜肴
 */
public class OrderSubmitShortageStock {
	public int pid;
	public String name;
	public int num;
	public int stock;
	public boolean isInServiceTime;
	public List<FoodListDataBean.FoodListDatas.BigMenu.Product.ServiceTime> serviceTimes;
	@Override
	public String toString() {
		return "OrderSubmitShortageStock [pid=" + pid + ", name=" + name
				+ ", num=" + num + ", stock=" + stock + ", isInServiceTime="
				+ isInServiceTime + ", serviceTimes=" + serviceTimes + "]";
	}

	
	
}
