/*
 * Wraps a status, a message and a list of entries, each giving a city's id and names with an
 * item's pid, price, type and text fields.
 */
package com.bravovio.wm.client.bean.result;

import java.util.List;

/**
 * 优惠券，红包绑定城市
 */
public class CouponCodeResult {
    public int status;
    public String msg;
    public List<CouponCodeData> data;

    /**
     * Inner class, so each instance needs an enclosing CouponCodeResult.
     */
    public class CouponCodeData {
        public int cityId;
        public String cityName;
        public String engName;
        public int pid;
        public float price;
        public String extId;
        public byte type;
        public String name;
        public String remark;
    }
}
