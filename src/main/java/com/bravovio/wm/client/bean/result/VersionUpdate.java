/*
 * Update check result: whether an update exists or is mandatory, plus its version, changelog and
 * download address.
 */
package com.bravovio.wm.client.bean.result;

public class VersionUpdate {
    public boolean haveUpdateVersion;
    public boolean needMandatoryUpdate;
    public String version;
    public String updateContent;  //更新日志
    public String downUrl;
}
