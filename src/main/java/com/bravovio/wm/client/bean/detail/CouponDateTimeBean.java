/*
 * Serializable holder pairing a list of coupon dates with a list of coupon times. The setters
 * store the given list references as they are, and the getters hand back those same references.
 */
package com.bravovio.wm.client.bean.detail;

import com.bravovio.wm.client.bean.result.CouponDateBean;
import com.bravovio.wm.client.bean.result.CouponTimeBean;

import java.io.Serializable;
import java.util.List;

public class CouponDateTimeBean implements Serializable {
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
