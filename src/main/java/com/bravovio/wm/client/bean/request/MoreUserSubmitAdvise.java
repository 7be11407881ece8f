package com.bravovio.wm.client.bean.request;

public class MoreUserSubmitAdvise {

    /**
     * brandName : nandName
     * hopeBrand : hopeBrandhopeBrand
     * userName : userName
     * canContract : 1
     * desc : descdescdesc
     * phone : 9999 9999 9999
     * email : null
     * cityName : Kazan
     * phoneType : Android
     * phoneSysVersion : 6.5
     * appType : 3
     * appVersion : 0.1.01
     */

    public String brandName;
    public String hopeBrand;
    public String userName;
    /**
     * canContract is an int flag, 1 in the sample.
     */
    public int canContract;
    public String desc;
    public String phone;
    /**
     * email may be null, and default Gson then leaves the key out.
     */
    public String email;
    public String cityName;
    public String phoneType;
    public String phoneSysVersion;
    public int appType;
    public String appVersion;

}
