/*
 * Response wrapper with status, message and one ShareCouponBean as data.
 */
package com.bravovio.wm.client.bean.result;

public class ShareCoupon {
    public String msg;
    public int status;
    public ShareCouponBean data;
}
