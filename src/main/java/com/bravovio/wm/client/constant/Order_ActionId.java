/*
 * Byte action codes for order requests: posting, listing, detail, cancel, delete, finish, payment
 * and coupon sharing.
 */
package com.bravovio.wm.client.constant;

/**
 * ORDER_INTEGER, ORDER_LIST and ORDER_COMMENT all hold 4, and ORDER_PAY and ORDER_SHARE_COUPON
 * both hold 15, so comparing by value treats each group as one code.
 */
public class Order_ActionId {
    /**
     * 上传订单
     */
    public static final byte POST_ORDER = 1;
    /**
     * 获取历史订单列表
     */
    public static final byte GET_ORDERS = 2;
    /**
     * 获取订单详情
     */
    public static final byte GET_ORDER_DETAIL = 3;
    /**
     * 积分订单
     */
    public static final byte ORDER_INTEGER = 4;
    /**
     * 永久删除订单
     */
    public static final byte DELETE_ORDER = 8;
    /**
     * 获取我的订单列表
     */
    public static final byte ORDER_LIST = 4;
    /**
     * 订单点评
     */
    public static final byte ORDER_COMMENT = 4;
    /**
     * 取消订单
     */
    public static final byte CANCEL_ORDER = 5;
    /**
     * 用户钱包信息
     */
    public static final byte ORDER_PAY = 15;
    /**
     * Same value, 1, as POST_ORDER.
     */
    public static final byte GET_USER_MONEY = 1;

    /**
     * Same value, 13, as More_ActionIds.PAY_FEE.
     */
    public static final byte PAY_FEE = 13;
    /**
     * 点击订单完成
     */
    public static final byte ORDER_FINISH = 6;
    /**
     * 红包分享
     */
    public static final byte ORDER_SHARE_COUPON = 15;
}
