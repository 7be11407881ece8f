/*
 * Holds one saved delivery address with its contact details, coordinates, default flag, extra
 * address text and city name.
 */
package com.bravovio.wm.client.bean.result;

import java.io.Serializable;

public class AddressData implements Serializable {
    /**
     * Fixed serialVersionUID: Java serialization rejects stored instances whose value differs from
     * this one.
     */
    private static final long serialVersionUID = 4754673019544063548L;
    public int aid;
    //地址
    public String receiverAddress;
    //联系人
    public String receiverName;
    //联系人电话
    public String receiverPhone;
    //经
    public double longitude;
    //纬
    public double latitude;
    //是否默认地址
    public int isDefault;
    //追加详细地址
    public String appendReceiverAddress;
    //城市名
    public String cityName;
}
