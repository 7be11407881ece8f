/*
 * Store, menu and product ids, plus the optional-requirement flag, for the product list request.
 */
package com.bravovio.wm.client.bean.request;

/**
 * 商家详情接口（获取index=1, 即商品列表数据）
 */
public class DetailGroupProductDataRequestBean {
    public int storeId;
    public int menuId;
    public int productId;
    public boolean isOptionalRequirement;
}
