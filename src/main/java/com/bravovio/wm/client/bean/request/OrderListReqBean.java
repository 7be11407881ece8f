/*
 * Carries one order id, as an int, for an order request.
 */
package com.bravovio.wm.client.bean.request;

public class OrderListReqBean{
    public int orderId;
}
