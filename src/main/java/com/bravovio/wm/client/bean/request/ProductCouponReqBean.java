/*
 * Store id, delivery-or-pickup mode and pickup time used to request product coupons.
 */
package com.bravovio.wm.client.bean.request;

public class ProductCouponReqBean{
    public int storeId;
    public int sendType; // 1-外卖 2-自取
    public String selfGetTime;
}
