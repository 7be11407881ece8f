/*
 * Serializable, read-only holder of one display name for a date on which a coupon can be used.
 */
package com.bravovio.wm.client.bean.result;

import java.io.Serializable;

/**
 * 优惠券可用日期（如 "周一"、"2018-01-01"），只用于显示。
 */
public class CouponDateBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;

    public String getName() {
        return name;
    }
}
