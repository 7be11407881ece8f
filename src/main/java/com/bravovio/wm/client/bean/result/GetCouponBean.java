/*
 * Response wrapper with a status code, a message and one CouponBean payload.
 */
package com.bravovio.wm.client.bean.result;

public class GetCouponBean {
	public int status;
	public CouponBean data;
	public String msg;
	
}
