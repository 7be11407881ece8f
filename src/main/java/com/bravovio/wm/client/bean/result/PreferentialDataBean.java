/*
 * Pricing and offer data for an order, linking to a Preferential that holds product discounts.
 */
package com.bravovio.wm.client.bean.result;

import java.util.List;

/** *订单的基础信息*/
public class PreferentialDataBean {
	public float aftPrePrice;
	/** 餐盒码数 */
	public int accuracy;
	/**商品是否可以使用手机号优惠**/
	public boolean isProductPreCompat;
	/**
	 * This list is separate from the product discounts inside preferential.
	 */
	public List<PreferentialDataPres> pres;
	public Preferential preferential;
	/**商品使用的优惠券数量*/
	public int couponCount;
	/**优惠券是否可以使用*/
	public boolean isCouponStore;
	/**是否需要弹层框 */
	public byte remindType;
}
