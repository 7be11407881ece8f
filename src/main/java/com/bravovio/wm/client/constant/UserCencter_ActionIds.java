/*
 * Byte action codes for user account requests: phone and email binding, verification codes, login,
 * logout, registration, passwords, addresses, invitation codes, profile, push binding and
 * feedback. Several pairs share a value, so a comparison by value cannot tell them apart:
 * GKCODE_ACTION and SEND_KG_REGISTER_VERIFICODE at 59, UPDATE_USER_ID and SET_NICK_NAME at 43,
 * USER_CHECK_ONE_MESSAGE and OLD_PSW_XIUGAI at 15, and SEND_VERIFICODE and BROADCAST at 1.
 */
package com.bravovio.wm.client.constant;

public class UserCencter_ActionIds {
    /**
     * 用户是否绑定了手机号
     */
    public static final byte   CHECK_PHONE_IS_BOUND   = 39;

    /**
     * 用户注册时未有特定动作
     */
    public static final byte  USER_CHECK_ONE_MESSAGE= 15;
    public static final byte GKCODE_ACTION = 59;
    /**
     * 发送验证码
     */
    public static final byte SEND_VERIFICODE =1;

    public static final byte SEND_KG_REGISTER_VERIFICODE =59;

    /**
     * 发送注册验证码
     */
    public static final byte SEND_REGISTER_VERIFICODE = 58;

    /**
     * Value 52; no other constant in this class uses it.
     */
    public static final byte USER_PUSH_BIND = 52;

    /**
     * 个性化  添加  更新  删除  设置默认地址
     */
    public static final byte SET_DEFALUT_ADDR=4;
    /**
     * The address actions run from 3 to 7: GET_ADDR_LIST 3, SET_DEFALUT_ADDR 4, then update 5, add
     * 6 and delete 7.
     */
    public static final byte UPDATE_ADDR=5;
    public static final byte ADD_ADDR=6;
    public static final byte DELETE_ADDR=7;


    /**
     * 用户广播
     */
    public static final byte BROADCAST =  1;
    /**
     * 用户登录
     */
    public static final byte USER_LOGIN =  10;

    /**
     * 用户账号登录
     */
    public static final byte USER_ZHANGHAOLOGIN =  11;

    /**
     * 邀请码动作
     */
    public static final byte INVITATION_CODE =  71;
    /**
     * 得到地址列表
     */
    public static final byte GET_ADDR_LIST=3;
    /**
     * 获取邀请码
     */

    public static final byte GET_INVITATIONCODE=8;

    /**
     * Value 12, which no other constant in this class uses.
     */
    public static final byte USER_REGISTERINPUTPSW=12;
    /**
     * 解绑
     */
    public static final byte JIE_BOUND=23;

    /**
     * 第三方绑定
     */
    public static final byte DI_SHAN_FANG_BOUND=19;


    /**
     * 绑定邮箱
     */
    public static final byte EAMIL_bound =31;

    public static final byte REC_USER_GRADE= 28;

    /**
     * 发送邮箱验证码
     */
    public static final byte SEND_EAMIL=14;

    public static final byte UPDATE_USER_ID=43;

    /**
     * 41, 42 and 43 are GET_USER_INFO, RESET_USER_NAME, and both UPDATE_USER_ID and SET_NICK_NAME.
     */
    public static final byte GET_USER_INFO= 41;

    public static final byte USER_ZUCEJIAOYAN_CODE=33;

    /**
     * 用户第三方登录
     */
    public static final byte USER_DISANFANG_LOGIN= 17;

    /**
     * 重置密码验证码
     */
    public static final byte RESET_PW_VERIFICODE=27;
    /**
     * 用户注销登录
     */
    public static final byte USER_LOGOUT= 62;
    /**
     * 用户修改登录密码
     */
    public static final byte OLD_PSW_XIUGAI=15;

    /**
     * 用户设置新密码
     */
    public static final byte SET_PSW_NEW=61;
    /**
     * 手机校验修改登录密码
     */
    public static final byte PHONE_XIAOYAN_UPDATE_PSW_XIUGAI=18;

    /**
     * 发送手机号验证码
     */
    public static final byte PHONE_BOUND_VERIFICODE=30;

    /**
     *手机号绑定
     */
    public static final byte PHONE_BOUND = 32;

    /**
     * 推送给用户  点赞信息 已经评论信息
     */

    public static final byte  PUSH_MESSAGE_TO_USER= 54;

    public static final byte RESET_USER_NAME=42;
    public static final byte SET_NICK_NAME= 43;

    /**
     * 用户提交意见建议
     */

    public static final byte  REC_USER_OPINION_WITH_JSON= 57;

    /**
     * Value 60; no other constant here uses it.
     */
    public static final byte YOUKE_VERIFICODE = 60;




}
