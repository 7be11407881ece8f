/*
 * Paging parameters, page number and page size, for fetching instant messages.
 */
package com.bravovio.wm.client.bean.request;

public class ImMessageReqBean{
    /**
     * 页码
     */
    public int pageNow;

    /**
     * 分页条数
     */
    public int pageSize;
}
