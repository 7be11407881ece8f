package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;

/**
 * 单品优惠：type 0 折扣（rate 百分比，85 = 付 85%），否则减免（price 为负数，即减去的金额）；
 * remainingCount 为还可享受优惠的份数。
 */
public class ProductDiscountNewBean implements Serializable {
    private int pid;
    private int remainingCount;
    private int rate;
    public int type;
    public float price;

    public int getPid() {
        return pid;
    }

    public int getRemainingCount() {
        return remainingCount;
    }

    public void setRemainingCount(int remainingCount) {
        this.remainingCount = remainingCount;
    }

    public int getRate() {
        return rate;
    }

}
