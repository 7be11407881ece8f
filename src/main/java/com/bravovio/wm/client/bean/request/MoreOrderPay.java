/*
 * Order id as a long, with payment type and iType, for paying an order.
 */
package com.bravovio.wm.client.bean.request;

public class MoreOrderPay {

    /**
     * orderId : 25
     * payType : 21
     * iType : 4321
     */

    public long orderId;
    public int payType;
    public int iType;
}
