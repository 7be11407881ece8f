/*
 * Lets the user bind or rebind a phone number through a chain of user-center requests. Typing in
 * the two fields keeps phone and msgCode current, and the submit button is enabled only when both
 * are non-empty and the agreement box is checked. The get-code button validates the phone and asks
 * for a code. The submit button first sends a check request for the phone, and mHandler sends the
 * bind request only after that check succeeds; a successful bind closes the screen. requestWork
 * posts every request and turns each reply into a Message for mHandler, tagged through arg1/arg2.
 * cdHandler drives the resend countdown from sendTime, which is also persisted so the countdown
 * continues when the screen is reopened.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.bean.result.MorePhoneBound;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UPhoneBoundActivity extends Activity{

	private EditText edt_phoneNumer,edt_verificationNumer;
	private ImageButton btn_back, btn_clear1, btn_clear2;
	private Button btn_getsVerification, btn_login_out;
	private String phone="";
	private String msgCode="";
	private CheckBox cb_read;
	private Context mContext;
	private Handler mHandler;
	private int type ;
	private LoadingProgressDialog loadingDialoag;
	private LoadingProgressDialog mLoadingProgressDialog;
	private TextView tv_zhengce,tv_peronal_info_title;
	private MorePhoneBound.PhoneBoundRequestParams mPhoneBoundRequestParams;
	/**
	 * Moment the last code was requested: restored from storage in initData and reset on each
	 * successful code reply. While it is null no countdown runs.
	 */
	private Date sendTime;
	private Handler cdHandler;
	/**
	 * Length of the resend countdown in seconds.
	 */
	private int reGetSeconds = 60;
	/**
	 * requestData resets handlerCalls to 0 and sets this to the number of replies to wait for,
	 * which is 1 in every case shown; mHandler hides the loading dialog only once handlerCalls
	 * reaches it.
	 */
	private byte requestCount; // 请求的的总数(当做局部变量)
	private byte handlerCalls; // 总共返回的请求数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_phonebound);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.mobile_phone);
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		// Prefills the phone last used to request a code, so the countdown restored below belongs
		// to the number shown.
		edt_phoneNumer.setText(UserDataMannager.getInstan(mContext).getPhoneOfCode());
		// A stored time that fails to parse leaves sendTime null, so no countdown starts.
		if (!TimeStringUtil.isBlank(UserDataMannager.getInstan(mContext).getCodeTime())) {
			try {
				sendTime = TimeStringUtil.stringToDate(UserDataMannager.getInstan(mContext).getCodeTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		cdHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Whole seconds since the code was sent. sendTime is set before any message is
				// posted here, either by the check in initData or by a successful code reply.
				// Example: sent 15 s ago gives cd = 15, so the button shows 60 - 15 = 45.
				int cd = (int) (((new Date()).getTime() - sendTime.getTime()) / 1000);
				// Outside 0..59 the countdown is over. A negative value, from a clock set back,
				// also re-enables the button instead of waiting.
				if (cd < 0 || cd >= reGetSeconds) {
					btn_getsVerification.setText(R.string.verification_tips);
					btn_getsVerification.setEnabled(true);
				} else {
					// The '#' in the resource text is the placeholder for the seconds left.
					String tips = getString(R.string.login_remain_text).replace("#", (reGetSeconds - cd) + "");
					btn_getsVerification.setText(tips);
					btn_getsVerification.setEnabled(false);
					if (cdHandler != null) {
						// Reposts itself once a second until the window ends; the null check stops
						// the loop after onDestroy clears cdHandler.
						cdHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
				super.handleMessage(msg);
			}
		};
		if (sendTime != null) {
			cdHandler.sendEmptyMessage(0);
		}
	}

	private void initView() {
		edt_phoneNumer = (EditText) findViewById(R.id.edt_phoneNumer);
		edt_verificationNumer = (EditText) findViewById(R.id.edt_verificationNumer);
		btn_getsVerification = (Button) findViewById(R.id.btn_getsVerification);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_login_out = (Button) findViewById(R.id.btn_login_out);
		cb_read = (CheckBox) findViewById(R.id.cb_read);
		btn_clear1 = (ImageButton) findViewById(R.id.btn_clear1);
		btn_clear2 = (ImageButton) findViewById(R.id.btn_clear2);
		tv_zhengce = (TextView) findViewById(R.id.tv_zhengce);
		tv_peronal_info_title=(TextView) findViewById(R.id.tv_title);
		mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
		// The launching intent must carry an Integer extra named "type"; if there are no extras,
		// getExtras() returns null and this line throws. A value of 1 selects the bind labels, and
		// any other value selects the rebind labels.
		type = (Integer)this.getIntent().getExtras().get("type");
		if(type==1){
			tv_peronal_info_title.setText(R.string.bind);
			btn_login_out.setText(R.string.bind);
		}else{
			tv_peronal_info_title.setText(R.string.change_bind);
			btn_login_out.setText(R.string.re_bind);
			
		}
	}

	private void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_zhengce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent(mContext, WebViewActivity.class);
				_intent.putExtra("title", getString(R.string.login_tiaokuan));
				_intent.putExtra("url", getString(R.string.login_privacy_url));
				startActivity(_intent);
			}
		});
		btn_login_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submit starts with the check request; the bind itself is sent from mHandler only
				// after the check succeeds.
				requestData(3);
			}
		});
		cb_read.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				checkLoginButtonState();
			}
		});
		btn_clear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_phoneNumer.setText("");
			}
		});
		btn_clear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_verificationNumer.setText("");

			}
		});
		edt_phoneNumer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phone = s.toString();
				if (phone.length() > 0) {
					btn_clear1.setVisibility(View.VISIBLE);
				} else {
					btn_clear1.setVisibility(View.GONE);
				}
				checkLoginButtonState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edt_verificationNumer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				msgCode = s.toString();
				if (msgCode.length() > 0) {
					btn_clear2.setVisibility(View.VISIBLE);
				} else {
					btn_clear2.setVisibility(View.GONE);
				}
				checkLoginButtonState();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btn_getsVerification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With exceptCode true only the phone length is checked, because no code exists
				// yet when one is being requested.
				if (senseNull(phone, msgCode, true)) {
					if (type == 1) {
						requestData(1);

					} else {
						requestData(1);

					}
				}
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handlerCalls++;
				// 404/405 mean a network failure or an empty reply. A server status of 404 or 405
				// also lands here, because onSuccess copies a status that is not 1 into what.
				if (msg.what == 404 || msg.what == 405) {
					if (handlerCalls >= requestCount) // 只有当接口收到的实际回调等于请求数量时，取消进度条
					{
						if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing())
							mLoadingProgressDialog.dismiss();
					}
					ToastUtil.showST(mContext, R.string.netWorkError);
				} else {
					// Code-request reply: on success, record the send time, persist it with the
					// phone and start the countdown; otherwise show the server message.
					if (msg.arg1 == 4 && msg.arg2 == 30) {
						if (msg.what == 1) {
							ToastUtil.showST(mContext, mContext.getString(R.string.verification_msg));
							sendTime = new Date();
							UserDataMannager.getInstan(mContext).saveCodeAndPhone(phone, sendTime);
							if (cdHandler != null) {
								cdHandler.sendEmptyMessage(0);
							}
						} else {
							ToastUtil.showST(mContext, msg.obj.toString());
						}
					} else if (msg.arg1 == 4 && msg.arg2 == 32) {
						// Bind reply: on success the screen closes.
						if (msg.what == 1) {
							finish();
						} else {
							ToastUtil.showST(mContext, msg.obj.toString());
						}

					} 
					else if (msg.arg1 == 4 && msg.arg2 == 39) {
						// The stored phone and send time are cleared whatever the check returns.
						UserDataMannager.getInstan(mContext).saveCodeAndPhone("", null);
						if (msg.what != 1) {
							ToastUtil.showST(mContext, msg.obj.toString());
						} else {
							// Chains the bind request. requestData resets handlerCalls to 0, so
							// the check below sees 0 < 1 and keeps the loading dialog up for the
							// second request.
							requestData(2);
						}

					} 
					if (handlerCalls >= requestCount) // 只有当接口收到的实际回调等于请求数量时，取消进度条
					{
						if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing())
							mLoadingProgressDialog.dismiss();
					}
				}
			}
		};

	}

	/**
	 * Maps a step (1 code, 2 bind, 3 check) to its user-center action and arms the reply counters
	 * before sending; any other step sends nothing.
	 */
	private void requestData(int type) {
		handlerCalls = 0;
		switch (type) {
		case 1:
			requestCount = 1;
			requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.PHONE_BOUND_VERIFICODE);
			break;
		case 2:
			requestCount = 1;
			requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.PHONE_BOUND);
			break;
			
		case 3:
			requestCount = 1;
			requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.CHECK_PHONE_IS_BOUND);
			break;
		}
	}

	/**
	 * Shows the loading dialog, builds the body for the action and posts it. Each reply returns
	 * through mHandler as a Message with arg1 = 4 and arg2 = the action id. what is 1 when the
	 * status is 1; otherwise it holds the server status, with the server's msg text in obj.
	 */
	private void requestWork(final byte serviceId, final byte actionId) {
		if (mContext == null)
			return;
		if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !this.isFinishing()) {
			mLoadingProgressDialog.show();
		}
		// Actions other than the three handled below send an empty string as parameters.
		Object parameters = "";
		if (serviceId == (byte) 4 && actionId == (byte) 30) {
			JSONObject object = new JSONObject();
			parameters = object;
			try {
				object.put("phone", phone);
			} catch (JSONException e) {
				System.out.println(e.toString());
			}
		} else if (serviceId == (byte) 4 && actionId == 32) {
			if (mPhoneBoundRequestParams == null) {
				// The inner-class instance needs an enclosing MorePhoneBound. It is created once
				// and reused, with phone and code overwritten on each bind.
				mPhoneBoundRequestParams = (new MorePhoneBound()).new PhoneBoundRequestParams();
			}
			mPhoneBoundRequestParams.phone = phone;
			mPhoneBoundRequestParams.verificCode = msgCode;
			parameters = mPhoneBoundRequestParams;
		} else if (serviceId == (byte) 4 && actionId == 39) {
			JSONObject object = new JSONObject();
			parameters = object;
			try {
				object.put("phone", phone);
			} catch (JSONException e) {
				System.out.println(e.toString());
			}
		}
		HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, parameters), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Message msg = mHandler.obtainMessage();
				try {
					if (serviceId == (byte) 4 && actionId == 30) {

						if (response != null) {
							Log.e("PhoneBoundActivity", "获取验证码返回的JSON:" + response + "");
							msg.arg1 = 4;
							msg.arg2 = 30;
							if (response.optInt("status") == 1) {
								msg.what = 1;
							} else {
								msg.what = response.optInt("status");
								msg.obj = response.optString("msg");
							}
						} else {
							// A null body is reported as 405 so that mHandler shows the network
							// error.
							msg.what = 405;
						}
					} else if (serviceId == (byte) 4 && actionId == 32) {

						if (response != null) {
							Log.e("PhoneBoundActivity", "手机绑定返回的JSON:" + response + "");
							msg.arg1 = 4;
							msg.arg2 = 32;
							if (response.optInt("status") == 1) {
								msg.what = 1;
							} else {
								msg.what = response.optInt("status");
								msg.obj = response.optString("msg");
							}
						} else {
							msg.what = 405;
						}

					} 
					else if (serviceId == (byte) 4 && actionId == 39) {

						if (response != null) {
							Log.e("PhoneBoundActivity", "检查手机是否绑定其他账号返回的JSON:" + response + "");
							msg.arg1 = 4;
							msg.arg2 = 39;
							if (response.optInt("status") == 1) {
								msg.what = 1;
							} else {
								msg.what = response.optInt("status");
								msg.obj = response.optString("msg");
							}
						} else {
							msg.what = 405;
						}

					} 
				} catch (Exception e) {
					// Any exception while reading the reply hands msg to
					// HttpUtil.httpClientExceptionMsg, and the message is still sent below, so the
					// handler gets one call per request.
					HttpUtil.httpClientExceptionMsg(mContext, msg);
				}

				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				HttpUtil.httpClientFailedMsg(mContext, mHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				HttpUtil.httpClientFailedMsg(mContext, mHandler);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});
	}

	private void checkLoginButtonState() {
		// Example: phone "138", an empty code and a checked box keep the button disabled until a
		// code is typed.
		if (phone.length() > 0 && msgCode.length() > 0 && cb_read.isChecked()) {
			btn_login_out.setEnabled(true);
		} else {
			btn_login_out.setEnabled(false);
		}
	}

	/**
	 * Returns true when the input may be sent. The phone must be exactly 8 or 11 characters long;
	 * for example, a 10-character phone shows codefromphone and returns false. The code checks run
	 * only when exceptCode is false, and they require exactly 4 characters.
	 */
	private boolean senseNull(String phone, String code, boolean exceptCode) {
		int phonenumber = phone.length();
		// A length is never negative, so every length except 8 and 11 fails this test.
		if ((phonenumber >= 0 && phonenumber < 8) || (phonenumber >= 9 && phonenumber < 11) || phonenumber > 11) {
			ToastUtil.showST(mContext, mContext.getString(R.string.codefromphone));
			return false;
		}
		if (code == null) {
			if (!exceptCode) {
				ToastUtil.showST(mContext, mContext.getString(R.string.Login_Code_CheckNull));
			}
		} else {
			if ((code.length() == 0) && (!exceptCode)) {
				ToastUtil.showST(mContext, mContext.getString(R.string.Login_Code_CheckNull));
				return false;
			} else if (code.length() < 4 && (!exceptCode)) {
				ToastUtil.showST(mContext, mContext.getString(R.string.Login_Code_CheckLess));
				return false;
			} else if (code.length() > 4 && (!exceptCode)) {
				ToastUtil.showST(mContext, mContext.getString(R.string.Login_Code_CheckMore));
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so that handleMessage stops running for the destroyed
		// screen.
		if (cdHandler != null) {
			cdHandler.removeCallbacksAndMessages(null);
			cdHandler = null;
		}
		if (mLoadingProgressDialog != null) {
			if (mLoadingProgressDialog.isShowing()) {
				mLoadingProgressDialog.dismiss();
				mLoadingProgressDialog = null;
			}
		}

	}
	
	
}
