/*
 * Share-coupon details: coupon id, spend threshold, pay type, counts, share key, text and icon,
 * and an amount list. It also holds coupon, share, grab and activity dates, all kept as strings
 * and not parsed here, plus activity images and rule text.
 */
package com.bravovio.wm.client.bean.result;

import java.util.ArrayList;
import java.util.List;

public class ShareCouponBean {
    public String couponStartDate;
    public String couponEndDate;
    public int cid; //优惠券id
    public float needConsumeMoney;
    public byte payType;
    public int maxCount;
    public int shareCount;
    public String shareKey;
    public String shareIcon;
    public String shareTitle;
    public String shareState;
    public String shareStartDate;
    public String shareEndDate;
    public int shareStatus;
    /**
     * Starts as an empty list rather than null, so code can iterate it before any amounts arrive.
     */
    public List<Integer> moneyList = new ArrayList<>();
    public String sendType;

    public String robStartDate;
    public String robEndDate;
    public String robEndDateShow;

    public String bgImg;
    public String hdImg;
    public String hdRule;
    public String hdStartDate;
    public String hdEndDate;


}
