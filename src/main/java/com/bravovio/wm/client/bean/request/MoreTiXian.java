/*
 * Float money amount, integer currency code and password sent together in one request.
 */
package com.bravovio.wm.client.bean.request;

public class MoreTiXian {

    /**
     * money : 102
     * currency : 105
     * pwd : 2020
     */

    public float money;
    public int currency;
    public String pwd;

}
