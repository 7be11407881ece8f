package com.bravovio.wm.client.bean.request;

public class MoreCouponExchange {

    /**
     * code : s21312
     * price : 1200
     * storeId : 22
     * appointDate : 2017-12-15 20:29:00
     */

    public String code;
    public float price;
    public int storeId;
    /**
     * appointDate is text in "yyyy-MM-dd HH:mm:ss" form, as in the sample.
     */
    public String appointDate;
    /**
     * 订单类型：1-立即支付 2-外卖 3-自取 4-堂吃
     */
    public int orderType;

}
