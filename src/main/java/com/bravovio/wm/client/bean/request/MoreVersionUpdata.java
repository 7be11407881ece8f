/*
 * Version-check request: the current version id and the app type, which defaults to 1.
 */
package com.bravovio.wm.client.bean.request;

public class MoreVersionUpdata {

    /**
     * appType : 1
     * curAppVersionId : 1
     */


    public int curAppVersionId;
    public int appType = 1;

}
