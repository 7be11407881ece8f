/*
 * Gathers the store, menu, delivery mode, total price, payment type, chosen products and selected
 * preferentials used to work out coupons.
 */
package com.bravovio.wm.client.bean.request;

import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.detail.SelectPreferential;

import java.util.List;

public class DetailCouponRequestBean{
    public int storeId;
    public int menuId;
    public int sendType; // 1-外卖 2-自取
    public float price; // 实时总价
    public int payType; // 支付方式
    public List<FoodInfoBean> products;
    public List<SelectPreferential> pres;
    /**
     * couponId is a primitive int, so a coupon left unset is sent as 0 rather than being absent.
     */
    public int couponId;
    public boolean isFirst;
    public String selfGetTime;
}
