/*
 * Update-check parameters: the app platform, which defaults to 1 (Android), and the current
 * version id.
 */
package com.bravovio.wm.client.bean.request;

public class CheckUpdateReqBean{
    public int appType = 1; // 1:安卓 2:IOS
    public int curAppVersionId; // 当前版本ID，来自于上一次接口返回的versionId
}
