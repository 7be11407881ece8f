/*
 * Gathers one order's merchant, currency, amount, reference and remark, then either builds the
 * Intent that opens PaymentActivity or runs follow-up calls for that order. The follow-up calls
 * take the payment reference and token from the shared PayDetails, which must already hold them.
 * update copies the token flag from a returned Intent so that the next genIntent carries it.
 */
package com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PayInit {
	private Context mContext;
	public static final int PAYMENT_FAIL = -2;
	/**
	 * Returned by cancelToken and query when PayDetails lacks a payment reference or a token.
	 */
	public static final String INVALID_PARAMETERS = "3";
	private String merchantId;
	private String currCode;
	private String amount;
	private String orderRef;
	private String payType;
	private String timeoutValue;
	private Boolean tokenFlag = false;

	private String remark;

	/**
	 * Leaves remark null; genIntent sends "" in its place, but cancelToken and query pass the null
	 * field unless genIntent ran first.
	 */
	public PayInit(Context context, String sMerchantId, String sCurrCode,
			String sAmount, String sOrderRef) {
		super();
		mContext = context;
		merchantId = sMerchantId;
		currCode = sCurrCode;
		amount = sAmount;
		orderRef = sOrderRef;
	}

	public PayInit(Context context, String sMerchantId, String sCurrCode,
			String sAmount, String sOrderRef, String sRemark) {
		super();
		mContext = context;
		merchantId = sMerchantId;
		currCode = sCurrCode;
		amount = sAmount;
		orderRef = sOrderRef;
		remark = sRemark;
	}

	/**
	 * timeoutValue falls back to "600" and remark to "" here, and both fallbacks are stored back
	 * into the fields.
	 */
	public Intent genIntent() {
		Intent intent = new Intent();
		intent.setClass(mContext, PaymentActivity.class);
		intent.putExtra(PayConstant.MERCHANTID, getMerchantId());
		intent.putExtra(PayConstant.CURRCODE, getCurrCode());
		intent.putExtra(PayConstant.AMOUNT, getAmount());
		intent.putExtra(PayConstant.ORDERREF, getOrderRef());
		intent.putExtra(PayConstant.PAYTYPE, getPayType());
		intent.putExtra(PayConstant.REMARK, getRemark());
		intent.putExtra(PayConstant.TIMEOUTVALUE, gettimeoutValue());
		intent.putExtra(PayConstant.GENTOKENFLAG, getTokenFlag());
		return intent;
	}

	/**
	 * Returns null when the context, stored package name, stored token or orderRef is missing, so
	 * callers must check the result before starting it.
	 */
	public Intent genIntentRetry() {
		if (getmContext() != null
				&& PayDetails.getInstance().getmPackageName() != null
				&& PayDetails.getInstance().getToken() != null
				&& getOrderRef() != null) {
			Intent intent = new Intent();
			intent.setClass(getmContext(), PaymentActivity.class);
			intent.putExtra(PayConstant.RETRYPAYMENT, true);
			intent.putExtra(PayConstant.PACKAGE, PayDetails.getInstance()
					.getmPackageName());
			intent.putExtra(PayConstant.TOKEN, PayDetails.getInstance()
					.getToken());
			return intent;
		} else {
			Log.e("PayInit", "Parameter cannot be null");
			return null;
		}
	}

	/**
	 * Runs CancelTokenTask on the calling thread; the result is the server's first reply line, or
	 * "" if the request failed.
	 */
	public String cancelToken() {
		String sPayRef = PayDetails.getInstance().getPayRef();
		String sToken = PayDetails.getInstance().getToken();
		if (sPayRef != null && sToken != null) {
			String str = CancelTokenTask.execute(merchantId, sToken, sPayRef,
					orderRef,
					amount, currCode, remark);
			Log.e("PayInit", "取消订单的Token返回  "+str);
			return str;
		} else {
			return INVALID_PARAMETERS;
		}
	}

	/**
	 * A missing extra resets the flag to false, and a null Intent leaves it unchanged.
	 */
	public void update(Intent intent) {
		if (intent != null) {
			setTokenFlag(intent.getBooleanExtra(PayConstant.GENTOKENFLAG,
					false));
		}

	}

	/**
	 * The token is logged only as a mask, while the payment reference is logged in full.
	 */
	public String query() {
		String sPayRef = PayDetails.getInstance().getPayRef();
		String sToken = PayDetails.getInstance().getToken();
		Log.e("PayInit", "查询订单所用支付号: "+sPayRef);
		Log.e("PayInit", "查询订单所用token: "+(sToken != null ? "***" : null));
		if (sPayRef != null && sToken != null) {
			String str = QueryTask.executeQuery(merchantId, sToken, sPayRef,
					orderRef,
					amount, currCode, remark);
			Log.e("PayInit", "查询到的订单状态:  "+str);
			return str;
		} else {

			return INVALID_PARAMETERS;
		}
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

	/**
	 * Besides returning "", this stores "" in remark, so cancelToken and query send "" from then
	 * on.
	 */
	private String getRemark() {
		if (remark == null) {
			remark = "";
		}
		return remark;
	}

	private String gettimeoutValue() {
		if (timeoutValue == null) {
			timeoutValue = "600";
		}

		return timeoutValue;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * @return the tokenFlag
	 */
	private Boolean getTokenFlag() {
		return tokenFlag;
	}

	/**
	 * @param tokenFlag
	 *            the tokenFlag to set
	 */
	private void setTokenFlag(Boolean tokenFlag) {
		this.tokenFlag = tokenFlag;
	}

}
