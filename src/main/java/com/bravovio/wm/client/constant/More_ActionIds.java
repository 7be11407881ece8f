/*
 * Byte action codes for account, wallet, coupon, points, payment and user requests. Many values
 * repeat: CHECK_VERSION, PAYPASSWDSET_VERIFICODE, USER_WALLET, POINT_HOSTORY, RED_HISTORY and
 * sendPushInfo are all 1, so a comparison by value cannot tell them apart. Some codes match
 * UserCencter_ActionIds, such as CHECK_PHONE_IS_BOUND at 39, and USER_SUBMIT_ADVISE at 57, the
 * same as REC_USER_OPINION_WITH_JSON.
 */
package com.bravovio.wm.client.constant;

/**
 * sendPushInfo is the only field here without final, so it can be reassigned at run time and, not
 * being a constant expression, cannot serve as a switch case label.
 */
public class More_ActionIds {
    /**
     * 检测版本号
     */
    public static final byte CHECK_VERSION = 1;
    /**
     * 兑奖券
     */
    public static final byte EXCHANGE_COUPON_MORE = 2;
    /**
     * 积分兑换商品
     */
    public static final byte POINT_EXCHANGE_GIFT = 3;

    /**
     * 优惠券列表
     */
    public static final byte COUPONLIST = 4;

    /**
     * 添加banner 信息
     */
    public static final byte SENDBANNERId = 6;
    /**
     * 是否同步HKD结算设置
     */
    public static final byte HKD_LIMETED = 8;

    /**
     * 是否同步RMB结算设置
     */
    public static final byte RMB_LIMETED = 7;

    /**
     * 修改密码
     */
    public static final byte CHANGEPASSWD = 9;

    /**
     * 修改支付金额
     */
    public static final byte CHANGCE_PAY_MONEY = 10;

    /**
     * 提现
     */
    public static final byte TIXIAN = 14;

    /**
     * 找零
     */
    public static final byte PAY_FEE = 13;
    /**
     * 兑换券订单
     */
    public static final byte EXCHANGE_COUPON_ORDER = 12;
    /**
     * 订单支付
     */
    public static final byte ORDERPAY = 15;
    /**
     * 现场支付
     */
    public static final byte SITEPAYPASS = 17;
    /**
     * 钱包支付密码重置验证码
     */
    public static final byte PAYPASSWDSET_VERIFICODE = 1;

    /**
     * 重置钱包支付密码
     */
    public static final byte PAYPASSWDRESET = 18;

    /**
     * 用户订餐点赞
     */
    public static final byte USER_DEAL = 2;
    /**
     * 可用优惠券
     */
    public static final byte USER_CANUSER_COUPON = 3;

    /**
     * 用户提交意见建议
     */
    public static final byte USER_SUBMIT_ADVISE= 57;

    /**
     * 用户钱包信息
     */
    public static final byte USER_WALLET = 1;
    /**
     * 激活优惠券
     */
    public static final byte COUPONS_HISTORY = 5;
    /**
     * 积分记录
     */
    public static final byte POINT_HOSTORY = 1;
    /**
     * 钱包在线支付
     */
    public static final byte WALLET_PAY = 4;

    /**
     * 红包记录
     */
    public static final byte RED_HISTORY = 1;

    /**
     *获取积分商城列表
     */
    public static final byte POINT_STORE_LIST=2;

    /**
     * 获取兑换记录
     */
    public static final byte POINT_EXCHANGE_HISTORY=5;
    /**
     *获取积分详情详情
     */
    public static final byte POINT_GIFT_ONE_DETAIL=6;
    /**
     * 成为达人
     */
    public static final byte USER_JOIN = 70;
    /**
     * 用户是否绑定了手机号
     */
    public static final byte   CHECK_PHONE_IS_BOUND   = 39;
    /**
     * 给官方推消息使用的
     */
    public static byte sendPushInfo = 1;
    /**
     * 获取支付结果
     */
    public static final byte PAYPAL_CALLBACK = 19;
    /**
     * 发送绑定手机验证码action
     */
    public static final byte PHONE_BOUND_VERIFICODE = 30;
    /**
     * Same value, 32, as UserCencter_ActionIds.PHONE_BOUND; PHONE_BOUND_VERIFICODE also matches
     * there at 30.
     */
    public static final byte PHONE_BOUND          = 32;
}
