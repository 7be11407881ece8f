/*
 * Byte action codes for coupon requests: eligible products, usable coupons and activation.
 */
package com.bravovio.wm.client.constant;

public class Counpon_ActionId {
    /**
     * 满足优惠券使用条件的产品列表
     */
    public static final byte PRODUECTS = 1;
    /**
     * 可用的优惠券列表
     */
    public static final byte COUPONLIST_ACTIONID = 2;
    /**
     * 激活优惠券
     */
    public static final byte COUPON_CODE_ACTIONID = 5;
}
