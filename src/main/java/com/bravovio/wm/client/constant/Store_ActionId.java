/*
 * Byte action codes for store requests: store lookup by address, detail, list, comments and
 * favoriting.
 */
package com.bravovio.wm.client.constant;

/**
 * The values are not ordered: 1, 3, 50, 53 and 69.
 */
public class Store_ActionId {
    /**
     * 根据地址获取店家ID
     */
    public static final byte ID_GETSTORE_LIST = 53;
    /**
     * 获取店家详情
     */
    public static final byte GET_STORE = 1;
    /**
     * 获取店家列表
     */
    public static final byte GET_STORE_List = 50;
    /**
     * 获取店家评论
     */
    public static final byte GET_STORE_COMMENTS = 3;
    /**
     * 用户收藏店家
     */
    public static final byte SHOP_COLLECT = 69;
}
