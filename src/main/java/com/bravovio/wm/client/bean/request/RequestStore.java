/*
 * Store search parameters, covering city, coordinates, paging, food, delivery and sort types, name
 * filter and secret key, with a toString that lists every field.
 */
package com.bravovio.wm.client.bean.request;

public class RequestStore {
    public String cityName;
    public double longitude;
    public double latitude;
    public int pageNow;
    public int pageSize;
    /**
     * foodType, deliveryType and priorityType are bytes, so their values must fit in the range
     * -128 to 127.
     */
    public byte foodType;
    public byte deliveryType;
    public byte priorityType;
    public String name;
    public String secretKey;
    // 是否需要被查询到暂未开通服务的商铺（接口4、5、6）
    public boolean needContainsTestStore;

    /**
     * A null cityName or name prints as the text null rather than failing, because string
     * concatenation converts it.
     */
    @Override
    public String toString() {
        return "RequestStore [cityName=" + cityName + ", longitude=" + longitude
                + ", latitude=" + latitude + ", pageNow=" + pageNow + ", pageSize="
                + pageSize + ", foodType=" + foodType + ", deliveryType=" + deliveryType
                + ", priorityType=" + priorityType + ", name=" + name + ", secretKey=" + secretKey
                + ", needContainsTestStore=" + needContainsTestStore + "]";
    }
}
