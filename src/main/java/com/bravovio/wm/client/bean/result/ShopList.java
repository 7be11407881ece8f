/*
 * Shop list response: status, message and store entries of id, name and address, plus a paged
 * request holder keyed by store id.
 */
package com.bravovio.wm.client.bean.result;

import java.util.List;

public class ShopList {
    public int status;
    public String msg;
    public List<ShopSet> data;//商户列表

    public class ShopListRequestParams {
        public int storeId;
        public int pageSize;
        public int pageNow;
    }

    public class ShopSet {
        public int storeId;
        public String name;
        public String address;
    }
}
