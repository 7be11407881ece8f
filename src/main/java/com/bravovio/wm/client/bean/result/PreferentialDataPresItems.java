/*
 * One item row inside a promotion: list position, stock and eligibility flags, price, selection
 * and forced-choice flags, a spend threshold and two-language text. pid, price and
 * needConsumeMoney are private with no accessors here.
 */
package com.bravovio.wm.client.bean.result;

public class PreferentialDataPresItems {
    /**
     * 1-特价；2-折扣；3-满赠；10-频道优惠折扣；11-频道优惠特价；12-频道优惠满赠；13-频道优惠米其林
     */
    private int pid;
    public int index;//商品在available list中的位置
    public boolean isSoldOut;//此规格无货时，为 true
    public boolean canPre;//是否可以参与优惠
    private float price;//折扣/特价的优惠信息
    public boolean isSelect;
    private float needConsumeMoney;
    public String content;
    public String contentEng;
    public boolean isForceChoice;
}
