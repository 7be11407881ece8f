/*
 * Serializable, read-only pair of start and end time strings giving one usable period of a coupon;
 * neither string is parsed here.
 */
package com.bravovio.wm.client.bean.result;

import java.io.Serializable;

/**
 * 优惠券可用时段 "HH:mm"，只用于显示。
 */
public class CouponTimeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
