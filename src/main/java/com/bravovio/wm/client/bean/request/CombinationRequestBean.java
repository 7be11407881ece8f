package com.bravovio.wm.client.bean.request;

/**
 * 组合套餐详情（5/7）
 */
public class CombinationRequestBean {
    public int productId;
    public int menuId;
    public int storeId;
    public String reserveDate; // 预约/自取时间，可为空

    public CombinationRequestBean(int productId, int menuId, int storeId, String reserveDate) {
        this.productId = productId;
        this.menuId = menuId;
        this.storeId = storeId;
        this.reserveDate = reserveDate;
    }
}
