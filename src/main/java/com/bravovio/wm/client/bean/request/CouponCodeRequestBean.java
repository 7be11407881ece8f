package com.bravovio.wm.client.bean.request;

/**
 * 结算页校验优惠码（10/5）
 */
public class CouponCodeRequestBean {
    private int storeId;
    private int orderType; // 1-外卖 2-自取 4-预约
    private int payType; // 1-货到付款 2-在线支付
    private String code;
    private int menuId;
    private String appointmentTime;

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }
}
