/*
 * Keeps the payment reference, token, remark and app package details in one shared object that
 * PayInit reads when it builds a retry Intent, cancels a token or queries a payment.
 */
package com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib;

public class PayDetails {
	/**
	 * Public and created lazily without locking, so two threads calling getInstance at the same
	 * moment could each create their own instance.
	 */
	public static PayDetails mInstance;
	private String mPayRef;
	private String mToken;
	/**
	 * Starts as an empty string, unlike the other fields, which start as null.
	 */
	private String mRemark = "";

	private String mPackageName;
	private String mPackageVersion;
	private String uriString;

	public String getUriString() {
		return uriString;
	}

	public void setUriString(String uriString) {
		this.uriString = uriString;
	}

	public String getmPackageVersion() {
		return mPackageVersion;
	}

	public void setmPackageVersion(String mPackageVersion) {
		this.mPackageVersion = mPackageVersion;
	}

	public String getmPackageName() {
		return mPackageName;
	}

	public void setmPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public static PayDetails getInstance() {
		if (mInstance == null) {
			mInstance = new PayDetails();
		}

		return mInstance;
	}

	public String getPayRef() {
		return mPayRef;
	}

	public void setPayRef(String payRef) {
		this.mPayRef = payRef;
	}

	/**
	 * Protected, so besides subclasses only code in this package, such as PayInit, can read the
	 * token.
	 */
	protected String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public String getRemark() {
		return mRemark;
	}

	protected void setRemark(String remark) {
		this.mRemark = remark;
	}

}
