/*
 * Request payload that names a single order, by numeric id, to delete.
 */
package com.bravovio.wm.client.bean.request;

public class DeleteOrderRqBean{
    /**
     * 订单号
     */
    public int orderId; // 订单号
}
