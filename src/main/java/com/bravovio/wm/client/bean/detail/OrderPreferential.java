/*
 * Serializable discount applied to an order: content, title, price, a byte type, product-id counts
 * keyed by String, and per-product discount entries.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class OrderPreferential implements Serializable {
    public String preferentialContent;
    public float preferentialPrice;
    public String preferentialTitle;
    public byte preferentialType;
    public HashMap<String, Integer> preferentialOfPids;
    public List<ProductDiscountNewBean> productDisList;
}
