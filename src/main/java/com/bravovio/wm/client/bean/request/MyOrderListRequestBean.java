/*
 * Page number and row count for requesting one page of the user's orders.
 */
package com.bravovio.wm.client.bean.request;

public class MyOrderListRequestBean{
    /**
     * 页码,第一页传0
     */
    public int page;

    /**
     * 请求行数
     */
    public int pageSize;
}
