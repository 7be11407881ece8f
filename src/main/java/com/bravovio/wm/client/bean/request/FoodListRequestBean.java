/*
 * Location, store id, delivery or pickup mode, reservation date and reorder flag sent when loading
 * a store's details.
 */
package com.bravovio.wm.client.bean.request;

/**
 * 商家详情接口（获取index=0,即商家数据）
 */
public class FoodListRequestBean{
    public double longitude;
    public double latitude;
    public int storeId;
    public int sendType; // 1-外卖 2-自取
    public String reserveDate;
    public boolean isReOrder;
    public boolean isOptionalRequirement;
}
