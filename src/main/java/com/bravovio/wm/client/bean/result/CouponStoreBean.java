/*
 * Serializable, read-only holder of the display name of one store where a coupon can be used.
 */
package com.bravovio.wm.client.bean.result;

import java.io.Serializable;

/**
 * 优惠券可用的门店，只用于显示名称。
 */
public class CouponStoreBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;

    public String getName() {
        return name;
    }
}
