package com.bravovio.wm.client.bean.result;

/**
 * Feedback form payload. canContract is 0 for do not contact and 1 for may contact.
 */
public class MoreCommitAdvice {
    public int appType;// int 是 用户终端类型 对应后台user类 U01 （固定值）
    public String appVersion;// String 是 App版本 V1.2
    public String phoneType;// String 是 手机型号 Note3
    public String phoneSysVersion;// String 是 手机系统版本 4.4

    public String desc;// String 是 描述
    public String phone;// String 是 电话
    public int canContract;// int是 是否可以联系 0否 1是
    public String email;// String 是 邮箱
    public String cityName;// String 是 城市名称
    public String brandName;// String 是 品牌名称 App版本 V1.2
    public String hopeBrand;// String 是 期望品牌 期望品牌 V1.2
    public String userName;// String 否 联系人(填写问题时，可以不填) App版本 V1.2
}
