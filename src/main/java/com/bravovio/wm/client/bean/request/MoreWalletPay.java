/*
 * Float money amount, currency code and payment type for a wallet payment.
 */
package com.bravovio.wm.client.bean.request;

public class MoreWalletPay {

    /**
     * money : 32121.21
     * currency : 124
     * payType : 98
     */

    public float money;
    public int currency;
    public int payType;

}
