/*
 * Serializable pair of date and time lists that CouponItemBean holds as useDateTime; both lists
 * stay null until set.
 */
package com.bravovio.wm.client.bean.result;

import java.io.Serializable;
import java.util.List;

public class CouponDateTimeBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private List<CouponDateBean> dates;
	private List<CouponTimeBean> times;
	
	public List<CouponDateBean> getDates() {
		return dates;
	}
	public void setDates(List<CouponDateBean> dates) {
		this.dates = dates;
	}
	public List<CouponTimeBean> getTimes() {
		return times;
	}
	public void setTimes(List<CouponTimeBean> times) {
		this.times = times;
	}
	
}
