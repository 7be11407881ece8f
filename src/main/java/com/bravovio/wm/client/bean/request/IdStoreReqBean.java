/*
 * User coordinates plus a list of store ids to look up together.
 */
package com.bravovio.wm.client.bean.request;

import java.util.List;

public class IdStoreReqBean{
    public double longitude;
    public double latitude;
    /** 指定商家id集合 */
    public List<Integer> storeIds;
}
