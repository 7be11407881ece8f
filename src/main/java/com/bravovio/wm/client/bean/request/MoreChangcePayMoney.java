/*
 * Pairs an integer currency code with its limit text, such as a range.
 */
package com.bravovio.wm.client.bean.request;

public class MoreChangcePayMoney {

    /**
     * currency : 97
     * limit : 3~200000(0%)
     */

    public int currency;
    public String limit;

}
