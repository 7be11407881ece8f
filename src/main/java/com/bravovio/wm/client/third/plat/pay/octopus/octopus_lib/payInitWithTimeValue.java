/*
 * Collects one payment order's fields and turns them into Intents that open PaymentActivity,
 * either as a first request carrying all order fields or as a retry carrying only package name and
 * token. It also runs blocking cancel and query calls. Retry, cancel and query read token, payRef
 * and package name from PayDetails.getInstance(), so they depend on that shared state having been
 * filled after a first request. The tokenFlag round-trips: update() reads it from a returned
 * Intent, and the next genIntent() sends it back.
 */
package com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib;

import android.content.Context;
import android.content.Intent;

public class payInitWithTimeValue{

    //公用数据
    private Context mContext;
    private String merchantId; //商家ID
    private String currCode; //货币代码
    private String amount; //付款金额
    private String orderRef; //订单编号
    /**
     * Only the six-argument constructor sets this; otherwise it stays null until gettimeoutValue()
     * turns it into "".
     */
    private String timeoutValue; //支付过期时间戳,不用时置为空
    private String payType; //支付方式
    private String remark; //备注

    // control token
    private Boolean tokenFlag = false;

    /**
     * Returned as a String by cancelToken() and query() when payRef or token is missing, without
     * any network call.
     */
    public static final String INVALID_PARAMETERS = "3";//Invaild parameters

    public static final int PAYMENT_FAIL = -2; //检验商家信息错误

    /**
     * Leaves timeoutValue, payType and remark null.
     */
    public payInitWithTimeValue(Context context, String mechantId, String currCode, String amount, String orderRef) {
        this.mContext = context;
        this.merchantId = mechantId;
        this.currCode = currCode;
        this.amount = amount;
        this.orderRef = orderRef;
    }

    public payInitWithTimeValue(Context context, String mechantId, String currCode, String amount, String orderRef, String timeoutValue) {
        this.mContext = context;
        this.merchantId = mechantId;
        this.currCode = currCode;
        this.amount = amount;
        this.orderRef = orderRef;
        this.timeoutValue = timeoutValue;
    }

    /**
     * 生成Intent,并添加数据
     */
    public Intent genIntent() {
        // remark and timeoutValue pass through getters that replace null with "", so those two
        // extras are never null; payType is sent as stored.
        Intent i = new Intent();
        i.setClass(mContext, PaymentActivity.class);
        i.putExtra("pay_merchantId", getMerchantId());
        i.putExtra("pay_currCode",getCurrCode());
        i.putExtra("pay_amount",getAmount());
        i.putExtra("pay_orderRef",getOrderRef());
        i.putExtra("pay_payType",getPayType());
        i.putExtra("pay_remark",getRemark());
        i.putExtra("pay_timeoutValue", gettimeoutValue());
        i.putExtra("pay_genTokenFlag", getTokenFlag());
        return i;
    }

    /**
     * Reads pay_genTokenFlag from a result Intent, defaulting to false when the extra is absent; a
     * null Intent leaves the flag as it was.
     */
    public void update(Intent i) {
        if (i != null) {
            setTokenFlag(i.getBooleanExtra("pay_genTokenFlag", false));
        }
    }

    /**
     * 生成Retry Intent,必须第一次请求成功后调用
     */
    public Intent genIntentRetry() {
        // orderRef must be non-null here even though the retry Intent does not carry it; any null
        // throws before an Intent is built.
        if (getmContext() == null || PayDetails.getInstance().getmPackageName() == null ||
                PayDetails.getInstance().getToken() == null || getOrderRef() == null) {
            throw new IllegalArgumentException("Parameter cannot be null");
        }

        Intent i = new Intent();
        i.setClass(getmContext(), PaymentActivity.class);
        // The retry Intent carries no order fields, only the retry marker, package name and token.
        i.putExtra("pay_retry", true);
        i.putExtra("pay_package", PayDetails.getInstance().getmPackageName());
        i.putExtra("pay_Token", PayDetails.getInstance().getToken());
        return i;
    }

    /**
     * 对Token进行取消
     * 阻塞方法, 不要运行在UI线程
     */
    public String cancelToken() {
        String retStr = INVALID_PARAMETERS;
        String payRef = PayDetails.getInstance().getPayRef();
        String token = PayDetails.getInstance().getToken();
        //payRef、token不能为空
        if (payRef == null || token == null) {
            return retStr;
        }
        // remark is passed as the raw field, so it is null unless getRemark() already ran, for
        // example through an earlier genIntent().
        retStr = CancelTokenTask.execute(merchantId, token, payRef, orderRef, amount, currCode, remark);
        return retStr;
    }

    /**
     * 查询Token
     * 阻塞方法, 不要运行在UI线程
     */
    public String query() {
        String retStr = INVALID_PARAMETERS;
        //获取支付相关信息
        String payRef = PayDetails.getInstance().getPayRef();
        String token = PayDetails.getInstance().getToken();
        //payRef、token不能为空
        if (payRef == null || token == null) {
            return retStr;
        }
        // Same arguments and the same raw-remark behaviour as cancelToken().
        retStr = QueryTask.executeQuery(merchantId, token, payRef, orderRef, amount, currCode, remark);
        return retStr;
    }

    private String getMerchantId() {
        return merchantId;
    }

    private String getCurrCode() {
        return currCode;
    }

    private String getAmount() {
        return amount;
    }

    private String getOrderRef() {
        return orderRef;
    }

    private String getPayType() {
        return payType;
    }

    private String getRemark() {
        // Stores "" back into the field, so later cancelToken() and query() calls also see ""
        // instead of null.
        if (remark == null) {
            remark = "";
        }
        return remark;
    }

    private String gettimeoutValue() {
        if (timeoutValue == null) {
            timeoutValue = "";
        }
        return timeoutValue;
    }

    /**
     * genIntentRetry() checks and uses this context.
     */
    public Context getmContext() {
        return mContext;
    }

    /**
     * Replaces the context that both genIntent() and genIntentRetry() use as the Intent's source.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    private Boolean getTokenFlag() {
        return tokenFlag;
    }
    private void setTokenFlag(Boolean flag) {
        tokenFlag = flag;
    }
}
