/*
 * Byte service identifiers for the common, location, store, user, coupon, menu, IM, order, push,
 * message, brand, wallet, points and red-packet services, bounded by MIN_SERVICE_ID and
 * MAX_SERVICE_ID.
 */
package com.bravovio.wm.client.constant;

public class ServiceIds {

    /* service ids */
    public static final byte MIN_SERVICE_ID = 1;

    // 链接服务器的参数配置/手机软件更新/app公告
    public static final byte APP_COMMON_SERVICE = 1;

    // 基于定位经纬度的服务
    public static final byte LBS_SERVICE = 2;

    // 开店相关服务
    public static final byte STORE_SERVICE = 3;

    // 店家信息(会员+员工部分)
    public static final byte USER_CENTER = 4;

    // 激活优惠券
    public static final byte COUPONS_SERVICE = 13;

    // 店家信息(菜单部分)
    public static final byte STORE_MENU_SERVICE = 5;

    // IM服务
    public static final byte IM_SERVICE = 6;

    // 订单相关服务
    public static final byte ORDER_SERVICE = 7;

    // 推送相关服务
    public static final byte Push_SERVICE = 8;

    // 消息服务
    public static final byte MSSAGE_SERVICE = 14;

    //首单好评
    public static final byte PREFERENTIAL_SERVICE = 10;

    // 品牌相关
    public static final byte BRAND_SERVICE = 22;

    //内部服务
    public static final byte Wallet_Update = 99;

    //钱包支付相关处理
    public static final byte WALLET_SERVICE = 0x10;

    //积分商城相关
    public static final byte Point_SERVICE = 0x12;

    //红包相关
    public static final byte Red_SERVICE = 0x13;

    /**
     * 127 is Byte.MAX_VALUE, the largest value a byte id can hold; MIN_SERVICE_ID equals
     * APP_COMMON_SERVICE at 1. The hex ids above are 0x10 = 16, 0x12 = 18 and 0x13 = 19.
     */
    public static final byte MAX_SERVICE_ID = 127;


}
