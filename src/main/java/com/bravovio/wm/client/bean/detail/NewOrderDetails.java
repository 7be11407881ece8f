/*
 * Order summary holding the fee breakdown, the submitted cells, the applicable discounts and an
 * accuracy value. Discount and its PreProdct are non-static inner classes, so creating either one
 * needs an enclosing instance of the outer class.
 */
package com.bravovio.wm.client.bean.detail;

import java.util.HashMap;
import java.util.List;

/**
 * 提交订单实体
 *
 */
public class NewOrderDetails {

    public float price;
    //套餐
    public float mealFee;
    public float deliveryFee;
    public float surcharge;
    public float totalPrice;
    public String surchargeName;

    public List<SubmitOrderCell> data;
    public List<Discount> discounts;
    public int accuracy;

    // 订单适用的优惠
    public class Discount {

        public String preferentialContent;
        public float preferentialPrice;
        public HashMap<Integer, Integer> preferentialOfPids;
        public String preferentialTypeName;
        public int preferentialType;
        public byte discountType;
        public List<ProductDiscountNewBean> productDisList;
        public List<PreProdct> preProducts;

        public class PreProdct {
            public int pid;//套餐id
            public int num;
            public String extId;
        }

    }

}
