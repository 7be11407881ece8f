/*
 * Keeps the user's login, notification and preference state for the app, mostly as keyed values in
 * the SPUtil store, each getter falling back to a fixed default when nothing is stored. Login and
 * logout state is also mirrored in fields of GlobalValues.instans: saveUserLoginData sets them and
 * persists the same values, and clearUserLoginData resets them, wipes the stored session and
 * address data and clears notifications. Callers go through getInstan(context), which stores the
 * given context in a static field that the clearing methods read later. changeLanguageReData saves
 * or restores the whole GlobalValues object around a language-change restart.
 */
package com.bravovio.wm.client;

import android.content.Context;

import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.constant.SPKey;
import com.bravovio.wm.client.third.plat.baidu.notify.CouponNofity;
import com.bravovio.wm.client.third.plat.baidu.notify.IMNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.MessageNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.OrderNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.PointNotity;
import com.bravovio.wm.client.third.plat.baidu.notify.RedNofity;
import com.bravovio.wm.client.third.plat.baidu.notify.WalletNotify;
import com.bravovio.wm.client.util.SPUtil;
import com.bravovio.wm.client.util.TimeStringUtil;

import java.util.Date;

public class UserDataMannager {

    /**
     * Shared by every caller and replaced on each getInstan call, so the clearing methods use
     * whichever context was passed most recently; if that was null, notifications are not cleared.
     */
    private static Context mContext;

    private static UserDataMannager instans;

    private UserDataMannager() {
    }

    // 这里的 Context 是为了删除通知等 用户数据处理
    public static UserDataMannager getInstan(Context context) {
        // Assigned before the null check, so even calls that reuse the existing instance replace
        // the stored context.
        mContext = context;
        // The instance is built on the first call only; later calls return the same object.
        if (instans == null) {
            instans = new UserDataMannager();
        }
        return instans;
    }


    /**
     * Updates the in-memory login fields first, then persists them; a null phone becomes "" in
     * lastPhone but reaches saveUserPhone unchanged.
     */
    public void saveUserLoginData(String secreKey, String phone, boolean isHavePayPSW) {
        GlobalValues.instans.isLogin = true;
        GlobalValues.instans.secretKey = secreKey;
        GlobalValues.instans.lastPhone = phone == null ? "" : phone;

        savePayPswState(isHavePayPSW);
        saveUserPhone(phone);
        saveLoginState(true);
        saveSecreKey(secreKey);
        // Writes LAST_USER_PHONE, the same key saveLastInfo uses for the receiver's phone, so
        // logging in replaces the last receiver phone.
        saveLastPhone(GlobalValues.instans.lastPhone);
    }

    // 切换语言 0 保存当前数据，其它值 读回保存的数据 --------------------
    public void changeLanguageReData(int reSetData) {
        // 0 saves a snapshot of the current GlobalValues; any other value, such as 1, replaces
        // GlobalValues.instans with the stored snapshot.
        if (reSetData == 0) {
            SPUtil.saveObject("GlobalValues", GlobalValues.instans);
        } else {
            GlobalValues.instans = (GlobalValues) SPUtil.readObject("GlobalValues");
        }
    }

    // 退出登录 清除用户数据-----
    public void clearUserLoginData() {
        // The in-memory lastPhone is not reset here, though its stored copy is cleared by
        // clearLastInfo below.
        GlobalValues.instans.isLogin = false;
        GlobalValues.instans.secretKey = null;

        saveLoginState(false);
        saveUserPhone("");
        saveSecreKey("");
        savePayPswState(false);
        // "[]" matches the default that getSearchAddressHistory returns, so the history reads back
        // as empty.
        saveSearchAddressHistory("[]");
        // A null time is stored as "", so both verification-code keys end up empty.
        saveCodeAndPhone("", null);

        clearLastInfo();
        clearNotitysAndNew(mContext);
    }

    // 清除验证码及通知数据-----
    public void backAppClearUserData() {
        // Leaves the login state and secret key in place; only the verification-code data and
        // notifications are reset.
        saveCodeAndPhone("", null);
        clearNotitysAndNew(mContext);
    }


    /**
     * 清空 通知栏消息和 未读数 ------------------------------------------------------------
     */
    private void clearNotitysAndNew(Context context) {
        // Without a context no notifier is touched and the method returns silently.
        if (context == null) {
            return;
        }
        // iM消息
        IMNotify.instance.outLoginClearData(context);
        // 订单消息
        OrderNotify.instance.outLoginClearData(context);
        // 钱包消息
        WalletNotify.instance.outLoginClearData(context);
        // 红包消息
        RedNofity.instance.outLoginClearData(context);
        // 优惠券消息
        CouponNofity.instance.outLoginClearData(context);
        // 积分消息
        PointNotity.instance.outLoginClearData(context);
        // 消息中心
        MessageNotify.instance.outLoginClearData(context);
    }


    /**
     * 是否设置支付密码 ------------------------------------------------------------
     */
    public void savePayPswState(boolean isSet) {
        SPUtil.storeData("isHavePaypasswd", isSet);
    }

    public boolean getPayPswState() {
        return SPUtil.getBoolean("isHavePaypasswd", false);
    }


    /**
     * 上次登录电话 ------------------------------------------------------------
     */
    public String getUserPhone() {
        // Returns the literal "123456" when no phone has been stored.
        return SPUtil.getString("userphone", "123456");
    }

    public void saveUserPhone(String phone) {
        SPUtil.storeData("userphone", phone);
    }


    /**
     * 最后的手机号、地址、送货类型 ------------------------------------------------------------
     */
    public void saveLastInfo(String lastAddress, String lastAppendAdderss, String lastUserName, String lastUserPhone, int lastSendType) {
        // Each argument goes to its own SPKey entry; clearLastInfo resets the same five keys.
        SPUtil.storeData(SPKey.LASTADDRESS, lastAddress);
        SPUtil.storeData(SPKey.LASTAPPENDADDRESS, lastAppendAdderss);

        // 收货人
        SPUtil.storeData(SPKey.LAST_USER_NAME, lastUserName);
        // 收货人手机号
        SPUtil.storeData(SPKey.LAST_USER_PHONE, lastUserPhone);
        // The stored send type is the one passed in.
        SPUtil.storeData(SPKey.LAST_SENDTYPE, lastSendType);
    }

    public void clearLastInfo() {
        SPUtil.storeData(SPKey.LASTADDRESS, "");
        SPUtil.storeData(SPKey.LASTAPPENDADDRESS, "");

        SPUtil.storeData(SPKey.LAST_USER_NAME, "");
        SPUtil.storeData(SPKey.LAST_USER_PHONE, "");
        // 0 is also the default that getLastSendType returns, so a cleared value and a missing one
        // read the same.
        SPUtil.storeData(SPKey.LAST_SENDTYPE, 0);
    }


    public String getLastUserName() {
        return SPUtil.getString(SPKey.LAST_USER_NAME, "");
    }

    public String getLastPhone() {
        return SPUtil.getString(SPKey.LAST_USER_PHONE, "");
    }

    /**
     * Shares LAST_USER_PHONE with getLastPhone and with the receiver phone written by
     * saveLastInfo.
     */
    public void saveLastPhone(String phone) {
        SPUtil.storeData(SPKey.LAST_USER_PHONE, phone);
    }

    public int getLastSendType() {
        return SPUtil.getInt(SPKey.LAST_SENDTYPE, 0);
    }


    public String getLastAddress() {
        return SPUtil.getString(SPKey.LASTADDRESS, "");
    }

    public String getLastAppendAddress() {
        return SPUtil.getString(SPKey.LASTAPPENDADDRESS, "");
    }

    /**
     * 首次打开app 和 搜索地址历史 ------------------------------------------------------------
     */
    public void saveFirstOpenApp(boolean isFirst) {
        SPUtil.storeData("is_first_open_app", isFirst);
    }

    public boolean getFirstOpenApp() {
        // Defaults to false, so the flag reads true only after saveFirstOpenApp(true).
        return SPUtil.getBoolean("is_first_open_app", false);
    }

    public void saveSearchAddressHistory(String address) {
        SPUtil.storeData("historyAddress", address);
    }

    public String getSearchAddressHistory() {
        return SPUtil.getString("historyAddress", "[]");
    }

    /**
     * 位置定位开关  和 定位缓存------------------------------------------------------------
     */
    public void saveLocationChaceState(boolean isSet) {
        SPUtil.storeData("loaction_set", isSet);
    }

    public boolean getLocationChaceState() {
        // Defaults to true when the setting was never saved.
        return SPUtil.getBoolean("loaction_set", true);
    }


    public void saveLocationInfo(LocationInfo data) {
        SPUtil.saveObject("location_chaces", data);
    }

    /**
     * Returns the stored object untyped, so callers must cast it to LocationInfo themselves.
     */
    public Object getLocationInfo() {
        return SPUtil.readObject("location_chaces");
    }

    /**
     * 消息推送开关------------------------------------------------------------
     */

    public void savePushState(boolean isOpen) {
        SPUtil.storeData("push_set", isOpen);
    }

    public boolean getPushState() {
        // Push is treated as enabled until savePushState(false) is called.
        return SPUtil.getBoolean("push_set", true);
    }

    /**
     * 保存App语言简体 繁体 英文 ------------------------------------------------------------
     */
    public void saveAppLanguage(String language) {
        SPUtil.storeData("AppLanguage", language);
    }


    public String getAppLanguage() {
        // Returns "" when no language has been saved.
        return SPUtil.getString("AppLanguage", "");
    }

    /**
     * 首次加载 广播-----------------------------------------------------------------
     */
    public void saveBroadCastListFirst(int checkId) {
        SPUtil.storeData("checkId", checkId);
    }

    public int getBroadCastListFirst() {
        return SPUtil.getInt("checkId", 0);
    }

    /**
     * 获取验证码时间 及绑定的 电话--------------------------------------
     */
    public void saveCodeAndPhone(String phone, Date time) {
        // Turns the date into a string with TimeStringUtil and uses "" when no time is given.
        String timeString = time == null ? "" : TimeStringUtil.dateToString(time);
        // Keys and values are paired by index: the phone goes under GET_CODE_PHONE and the time
        // string under GET_CODE_TIME.
        SPUtil.storeData(new String[]{SPKey.GET_CODE_PHONE, SPKey.GET_CODE_TIME}, new String[]{phone, timeString});
    }

    public void saveCodeTime(String timeString) {
        // Updates only the time key and leaves the stored phone as it is.
        SPUtil.storeData(new String[]{SPKey.GET_CODE_TIME}, new String[]{timeString});
    }

    public String getCodeTime() {
        return SPUtil.getString(SPKey.GET_CODE_TIME, "");
    }

    public String getPhoneOfCode() {
        return SPUtil.getString(SPKey.GET_CODE_PHONE, "");
    }

    /**
     * secretKey 和 是否登录--------------------------------------
     */

    public String getSecretKey() {
        // Reads the persisted key, not GlobalValues.instans.secretKey, which can differ after
        // clearUserLoginData or changeLanguageReData.
        return SPUtil.getString(SPKey.SECRET_KEY, "");
    }

    public void saveSecreKey(String secreKey) {
        SPUtil.storeData(SPKey.SECRET_KEY, secreKey);
    }

    public void saveLoginState(boolean isLogin) {
        SPUtil.storeData(SPKey.IS_LOGIN, isLogin);
    }

    public boolean getLoginState() {
        return SPUtil.getBoolean(SPKey.IS_LOGIN, false);
    }

}
