/*
 * Order submission payload. It carries the location, store, contact details and address, a type,
 * the self-pickup time, a pay-type byte, invoice details, a user note, the coupon and menu ids, a
 * surcharge, promo and activity codes, the selected preferentials, the product list and
 * appendAddress.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

public class SubmitDataInfo implements Serializable {

    public double longitude;
    public double latitude;
    public int storeId;//店铺id
    public String name;
    public String phone;

    public String address;
    public int type;
    public String selfGetTime;//自取时间
    public byte paytype;// 支付类型
    public boolean isInvoice;//是否需要发票
    public String invoiceDesc;
    public String userNote;
    public int couponId;//优惠券id
    public int menuId;
    public double surcharge;
    //优惠码
    public String cardCode;

    //周活动编号
    public String randomCode;

    //满额减
    public List<SelectPreferential> preferentials;
    public List<FoodInfoBean> products;

    public String appendAddress;

    /**
     * Lists most fields for logging, but surcharge, cardCode and appendAddress are not printed.
     */
    @Override
    public String toString() {
        return "SubmitDataInfo{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", storeId=" + storeId +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", address='" + address + '\'' +
                ", type=" + type +
                ", selfGetTime='" + selfGetTime + '\'' +
                ", paytype=" + paytype +
                ", isInvoice=" + isInvoice +
                ", invoiceDesc='" + invoiceDesc + '\'' +
                ", userNote='" + userNote + '\'' +
                ", couponId=" + couponId +
                ", menuId=" + menuId +
                ", randomCode='" + randomCode + '\'' +
                ", preferentials=" + preferentials +
                ", products=" + products +
                '}';
    }
}
