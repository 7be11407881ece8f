/*
 * Page number and page size for requesting one page of coupons.
 */
package com.bravovio.wm.client.bean.request;

public class MoreCouponList {


    /**
     * pageNow : 0
     * pageSize : 20
     */

    public int pageNow;
    public int pageSize;
}
