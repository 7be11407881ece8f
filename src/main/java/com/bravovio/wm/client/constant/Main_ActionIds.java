/*
 * Byte action codes for home, area, scan and food-list requests. Several values repeat; for
 * example FOODLISTMENU_ACTIONID and CHECK_VERSION are both 1, so a value alone does not identify
 * one constant.
 */
package com.bravovio.wm.client.constant;

public class Main_ActionIds {

    /**
     * 检测版本号
     */
    public static final byte CHECK_VERSION =1;

    /**
     * 临近订餐店家的列表
     */
    public static final byte NEIBORDININGHALL_ACTION =2;

    /**
     * 获取等待抢餐的店家信息
     */
    public static final byte LUBO_HOME_ACTION =3;

    /**
     * 获取所有区域
     */
    public static final byte GETONEAREA =4;


    /**
     * Value 5, which no other constant in this class uses.
     */
    public static final byte GET_REMIDN_CONTENT =5;

    /**
     * 扫码
     */
    public static final byte COMBINATION_ACTION =7;

    /**
     * 订餐列表分组菜单
     */
    public static final byte FOODLISTMENU_ACTIONID=1;
    /**
     * 订餐列表分组产品详情
     */
    public static final byte GROUPPRODUCT_ACTIONID=2;
    /**
     * 二级菜单
     */
    public static final byte SECONDMENU_ACTIONID=3;
    /**
     * 通过地址获取3级区域
     */
    public static final byte GETTHREEEAREA=9;
    /**
     * 通过地址获取2级区域
     */
    public static final byte GETTWOEAREA=10;
}
