/*
 * Serializable holder for one coupon the user owns; the id and used flag are read through getters,
 * while the coupon content is a public field that getCoupon also returns.
 */
package com.bravovio.wm.client.bean.result;

import java.io.Serializable;

/**
 * 用户持有的一张优惠券：couponId 为用户券 id（下单时作为 couponId 提交），coupon 为券的内容。
 */
public class CouponBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Id of the user's own copy of the coupon, separate from anything inside coupon.
     */
    private int couponId;
    private boolean used;
    public CouponItemBean coupon;

    public CouponItemBean getCoupon() {
        return coupon;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public boolean isUsed() {
        return used;
    }
}
