/*
 * Carries only the phone number that a code request is sent for.
 */
package com.bravovio.wm.client.bean.request;

public class KGCodeReqBean{
    public String phone;	// 手机号
}
