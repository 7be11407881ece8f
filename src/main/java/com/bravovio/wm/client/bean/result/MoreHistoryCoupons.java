/*
 * Response splitting the user's past coupons into a used list and an expired list.
 */
package com.bravovio.wm.client.bean.result;

import java.util.List;

public class MoreHistoryCoupons {
    public int status;
    public String msg;
    public HistoryCoupons data;

    public class HistoryCoupons {
        public List<CouponBean> usedCoupons;// used :"使用过的优惠券"
        public List<CouponBean> outOfTimeCoupons;// =out_of_time ：”过期的优惠券“
    }
}
