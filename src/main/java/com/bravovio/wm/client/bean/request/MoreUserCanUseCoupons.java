/*
 * Order context, namely amount, store, menu, price, order type, self-pickup time and chosen
 * products, sent to find out which coupons the user can apply.
 */
package com.bravovio.wm.client.bean.request;

import com.bravovio.wm.client.bean.detail.FoodInfoBean;

import java.util.List;

public class MoreUserCanUseCoupons {

    /**
     * amount : 1231
     * storeId : 2
     * menuId : 3
     * price : 123123
     * orderType : 23
     * selfGetTime :
     * products : [{"id":3,"nameCn":"KFC","code":"001","price":100,"num":1,"types":"1,2,3","paramStr":"default","remark":"1","categoryId":2,"sonTotalPrice":100}]
     */

    public float amount;
    public int storeId;
    public int menuId;
    public float price;
    public int orderType;
    public String selfGetTime;
    /**
     * products reuses FoodInfoBean, the same item type that the coupon detail request sends.
     */
    public List<FoodInfoBean> products;

}
