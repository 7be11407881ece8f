/*
 * Holds one promotion entry: titles in two languages, an icon, its type and discount value, and
 * its selection and compatibility state. It also carries daily and all-day participation limits, a
 * time window, and the product discounts and item rows the promotion covers. Only title, titleEng,
 * isCompatible and type have accessors; the other private fields have none in this class.
 */
package com.bravovio.wm.client.bean.result;

import com.bravovio.wm.client.bean.detail.ProductDiscountNewBean;

import java.util.List;

public class PreferentialDataPres {

    /**
     * 优惠标题
     */
    public String title;

    /**
     * 优惠到图标
     */
    public String icon;
    /**
     * 优惠类型
     */
    private byte type;//5-特价集合（包含折扣与特价）
    /**
     * 优惠折扣
     */
    private float value;
    public int pid;
    /**
     * Product ids as an array; null until assigned.
     */
    private int[] pids;
    /**
     * 选中状态
     */
    public byte selectType;//是否选中：0-未选中；1-选中
    /**
     * 与品牌优惠的兼容状态
     */
    private boolean isCompatible;
    private int maxCountPerDay;//每个账户今日最大参与次数：0表示无次数限制
    private float needConsumeMoney;

    private String preCountStr;


    /**
     * 英文标题
     */
    public String titleEng;

    /**
     * 产品的优惠列表
     */
    public List<ProductDiscountNewBean> productDisList;

    /**
     * Per-item rows of this promotion; null until assigned, so check before iterating.
     */
    public List<PreferentialDataPresItems> items;

    private int needType;//2-满赠；3-跨天。当needType为2/3时，needConsumeMoney才有效


    /**
     * 活动滚动条相关参数
     */
    private int cityId;
    private int maxCountAllDay;//全天可参与的次数：0标识无限制
    private boolean isFirstOrderPre;//0-普通优惠，1-首单优惠
    private String startTime;
    private String endTime;
    private String state;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEng() {
        return titleEng;
    }

    public void setTitleEng(String titleEng) {
        this.titleEng = titleEng;
    }

    /**
     * The getter shares its name with the boolean field and returns false until setCompatible is
     * called.
     */
    public boolean isCompatible() {
        return isCompatible;
    }

    public void setCompatible(boolean compatible) {
        isCompatible = compatible;
    }

    public byte getType() {
        return type;
    }
}
