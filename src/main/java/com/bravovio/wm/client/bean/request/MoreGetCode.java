/*
 * Carries the phone number, as a string, for requesting a code.
 */
package com.bravovio.wm.client.bean.request;

public class MoreGetCode {

    /**
     * phone : 120
     */

    public String phone;

}
