/*
 * One row of the order list: a summary of an order with store, date, status text and prices.
 */
package com.bravovio.wm.client.bean.result;

public class OrderListBean {

    public int orderId;

    /**
     * orderNo, deliveryFee, takeFoodCode and storeId are private with no accessors, so only code
     * in this class can read them.
     */
    private String orderNo;

    public byte currencyType;

    private float deliveryFee;

    /**
     * 对应的订单状态常量（FinalConstant）
     */
    public int orderStatus;

    /**
     * 取餐码
     */
    private String takeFoodCode;

    public String storeName;

    public String orderDate;

    public String storeLogo;

    public String statusName;

    /**
     * price=deliveryFee + productPrice - couponPrice这4个之间的关系要抛出来
     */
    public float price;

    /**
     * 用户评论的星级（5 默认）
     */
    public int grade;

    /**
     * 取餐点评价状态 (0：未评论 1：已评论)
     */
    public byte reviewStatus;

    public float totalPrice;

    private int storeId;

}
