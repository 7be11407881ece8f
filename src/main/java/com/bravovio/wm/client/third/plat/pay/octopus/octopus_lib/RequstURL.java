/*
 * Supplies the gateway address from a system property, or "" when it is not set.
 */
package com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib;

/**
 * 八达通支付网关地址。地址是一项设置（系统属性 wm.octopus_addr），代码里不写死。
 */
public class RequstURL {

    public static String getURL() {
        return System.getProperty("wm.octopus_addr", "");
    }
}
