/*
 * Carries the single payment password string to be set.
 */
package com.bravovio.wm.client.bean.request;

public class MoreSetPayPassWd {

    /**
     * pwd : 101010
     */

    public String pwd;
}
