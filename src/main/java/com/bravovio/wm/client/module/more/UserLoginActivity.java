/*
 * Login screen that signs a user in by phone and SMS code, by phone and password, or through
 * Facebook or WeChat authorization via MobLogin. Text watchers copy the fields into phone, msgCode
 * and passwd. Focus on the code or password field decides which login mode is active, and
 * checkLoginButtonState enables the login button only for that mode and only when the agreement
 * box is checked. Each network call posts through HttpUtil and sends its outcome to mHandler as a
 * Message code. Code 1 stores the login and finishes with RESULT_OK; codes 3 and 4 start the
 * 60-second resend countdown run by cdHandler; other codes show a toast.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.bean.request.KGCodeReqBean;
import com.bravovio.wm.client.bean.request.LoginReqBean;
import com.bravovio.wm.client.bean.request.ThirdLoginReqBean;
import com.bravovio.wm.client.bean.result.LoginUserInfo;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.mob.MobLogin;
import com.bravovio.wm.client.third.plat.mob.OnLoginListener;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.SPUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class UserLoginActivity extends Activity {
	protected final String TAG = "UserLoginActivity";
	private ImageView iv_weixin;
	private ImageView iv_facebook;

	private TextView tv_zhengce;
	private CheckBox cb_read;

	private Button btn_login;


	/**
	 * Whether this container is enabled marks SMS-code mode; the focus listeners switch it and the
	 * password container in opposite directions.
	 */
	private LinearLayout ll_vercode;
	private EditText et_phoneNum;
	private EditText et_veriNum;
	private ImageView btn_clear1;
	private ImageView btn_clear2;
	private Button btn_getVerifation;
	
	private LinearLayout ll_password;
	private ImageView btn_clear3;
	private EditText edt_password;
	/**
	 * These start empty rather than null so the length checks in checkLoginButtonState and the
	 * login click work before any typing; only passwd is trimmed by its watcher.
	 */
	private String phone = "";
	private String msgCode = "";  
	private String passwd = "";

	private Context mContext;
	private Handler cdHandler;
	/**
	 * Time of the last successful SMS request, restored from UserDataMannager in initData; null
	 * means no countdown is running.
	 */
	private Date sendTime;
	/**
	 * Length of the resend countdown in seconds.
	 */
	private int reGetSeconds = 60;
	// 初始化点击了那个登陆
	private int type;

	private TextView title;

	private LoadingProgressDialog loadingDialoag; // 等待加载动画
	private ImageButton btn_back;

	/**
	 * init runs first so SPUtil is ready before any other step. initData runs after initEvent, so
	 * restoring the saved phone number fires the phone watcher, which fills phone and shows the
	 * clear button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		init();
		initView();
		initEvent();
		initData();
	}

	private void init() {
		mContext = this;
		SPUtil.init(mContext);
		
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.userlogin_title);
		et_phoneNum = (EditText) findViewById(R.id.edt_phoneNumer);
		btn_clear1 = (ImageView) findViewById(R.id.btn_clear1);
		ll_vercode = (LinearLayout) findViewById(R.id.ll_vercode);
		et_veriNum =  (EditText) findViewById(R.id.edt_verificationNumer);
		btn_clear2 = (ImageView) findViewById(R.id.btn_clear2);
		btn_getVerifation = (Button) findViewById(R.id.btn_getVerifation);
	
		ll_password = (LinearLayout)findViewById(R.id.ll_password);
		btn_clear3 = (ImageView)findViewById(R.id.btn_password);
		edt_password= (EditText)findViewById(R.id.edt_password);
		
		cb_read = (CheckBox) findViewById(R.id.cb_read);
		tv_zhengce = (TextView) findViewById(R.id.tv_zhengce);

		// 登录
		btn_login = (Button) findViewById(R.id.btn_userlogin);
		// 第三方登陆
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_facebook = (ImageView) findViewById(R.id.iv_facebook);

		// A single dialog instance is shown by each network call and dismissed by mHandler when
		// the result arrives.
		loadingDialoag = LoadingProgressDialog.createDialog(mContext, false);

	}

	private void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		et_phoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the raw text, spaces included; the login click trims it, but the
				// button-state check does not.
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
		btn_clear1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which empties phone, hides this button and
				// updates the login button.
				et_phoneNum.setText("");
			}
		});
		btn_getVerifation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// phoneCheck shows its own toast when it fails, so an invalid number gives
				// feedback here without sending a request.
				if(phoneCheck(phone)){
					getSMS(phone);
				}
			}
		});
		et_veriNum.addTextChangedListener(new TextWatcher() {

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
		btn_clear2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_veriNum.setText("");
			}
		});
		edt_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Visibility uses the untrimmed text, so a field of only spaces shows the clear
				// button while passwd stays empty and the login button stays disabled.
				passwd = s.toString().trim();
				if(s.toString().length() > 0)
					btn_clear3.setVisibility(View.VISIBLE);
				else
					btn_clear3.setVisibility(View.GONE);
				checkLoginButtonState();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		btn_clear3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_password.setText("");
			}
		});
		// Gaining focus on one field enables its container and disables the other. Until either
		// field has had focus, both containers keep the enabled state given by the layout.
		et_veriNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					ll_vercode.setEnabled(true);
					ll_vercode.setFocusable(true);
					ll_password.setEnabled(false);
					ll_password.setFocusable(false);
					checkLoginButtonState();
				}
			}
		});
		edt_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					ll_password.setEnabled(true);
					ll_password.setFocusable(true);
					ll_vercode.setEnabled(false);
					ll_vercode.setFocusable(false);
					checkLoginButtonState();
				}
			}
		});
		
		cb_read.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkLoginButtonState();
			}
		});
		tv_zhengce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, WebViewActivity.class);
				i.putExtra("title", getString(R.string.login_tiaokuan));
				i.putExtra("url", getString(R.string.login_privacy_url));
				startActivity(i);
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code mode is tested first, so it wins if both containers are enabled. The code
				// is sent as typed with action 10; the password is sent as an md5 hash with action
				// 11.
				if(ll_vercode.isEnabled() && phone.trim().length() > 0 && msgCode.trim().length() > 0){
					loginPost(phone, msgCode, 10);
				}else if(ll_password.isEnabled() && phone.trim().length() > 0 && passwd.length() > 0){
					loginPost(phone, NumberFormatUtil.md5(passwd), 11);
				}
			}
		});

		// Facebook 登陆
		iv_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The provider login starts only after the user confirms the dialog. type is set
				// before setEnable so the matching icon is dimmed, and the listener callbacks
				// later re-enable both icons.
				showUsePermissionDialog(getString(R.string.use_facebook_string), new Runnable() {
					@Override
					public void run() {
						type = 4;
						setEnable(type, false);
						MobLogin.onLogin(mContext, Facebook.NAME, new MyOnLoginListener());
					}
				});
			}
		});
		// 微信登陆
		iv_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUsePermissionDialog(getString(R.string.use_wechat_string), new Runnable() {
					@Override
					public void run() {
						type = 2;
						setEnable(type, false);
						MobLogin.onLogin(mContext, Wechat.NAME, new MyOnLoginListener());
					}
				});
			}
		});
	}

	/**
	 * Runs the runnable only on the positive button; the negative button has no listener and just
	 * dismisses the dialog.
	 */
	private void showUsePermissionDialog(String message, final Runnable runnable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserLoginActivity.this);
		View view = LayoutInflater.from(UserLoginActivity.this).inflate(R.layout.dialog_other_login, null, false);
		((TextView) view.findViewById(R.id.textViewMessage)).setText(message);
		builder.setView(view);
		builder.setPositiveButton(R.string.continue_login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				runnable.run();
			}
		});
		builder.setNegativeButton(R.string.cancel_login, null);
		builder.create().show();
	}

	private void initData() {
		// The phone number saved with the last SMS request, if any, is restored here.
		et_phoneNum.setText(UserDataMannager.getInstan(mContext).getPhoneOfCode()); // 初始化本地保存的手机号码

		// A blank or unparseable stored time leaves sendTime null, so no countdown resumes.
		if (!TimeStringUtil.isBlank(UserDataMannager.getInstan(mContext).getCodeTime())) {
			try {
				sendTime = TimeStringUtil.stringToDate(UserDataMannager.getInstan(mContext).getCodeTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Each message recomputes the elapsed seconds from sendTime and reposts itself one second
		// later while the countdown lasts. Example: a request sent 15 s ago gives time 15 and
		// reTime 45, '#' in the template becomes 45, and the button stays disabled. At 60 s or
		// more, or a negative value after a clock change, the button resets and is re-enabled.
		cdHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Date nowDate = new Date();
				int time = (int) ((nowDate.getTime() - sendTime.getTime()) / 1000);
				if (time >= 0 && time < reGetSeconds) {
					String cdStr = getString(R.string.login_remain_text);
					int reTime = reGetSeconds - time;
					cdStr = cdStr.replace("#", reTime + "");
					btn_getVerifation.setText(cdStr);
					btn_getVerifation.setEnabled(false);
					// Null after onDestroy, which stops the loop.
					if (cdHandler != null)
						cdHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					btn_getVerifation.setText(R.string.verification_tips);
					btn_getVerifation.setEnabled(true);
				}
				super.handleMessage(msg);
			}
		};
		// The countdown only resumes when an earlier request time was restored.
		if (sendTime != null) {
			cdHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Only the length is checked: 8 or 11 characters pass, and for example a 7-character entry
	 * shows a toast and returns false.
	 */
	public boolean phoneCheck(String phone){
		String strPhone = phone.toString();
		int num = strPhone.length();
		if(num == 8 || num == 11){
			return true;
		}
		ToastUtil.showST(mContext, mContext.getString(R.string.codefromphone));
		return false;
	}
	
	/**
	 * Recomputes the login button state from the active mode, the relevant fields and the
	 * agreement checkbox. Every watcher, both focus listeners and the checkbox call it.
	 */
	private void checkLoginButtonState() {
		if(ll_vercode.isEnabled() && phone.length() > 0 && msgCode.length() > 0 && cb_read.isChecked()){
			btn_login.setEnabled(true);
		}else if(ll_password.isEnabled() && phone.length() > 0 && passwd.length() > 0  && cb_read.isChecked()){
			btn_login.setEnabled(true);
		}else{
			btn_login.setEnabled(false);
		}
	}

	/**
	 * With enable true, both icons are restored and any pending timeout is cancelled. With enable
	 * false, the chosen provider's icon is dimmed, both icons are disabled, and enableHandler is
	 * scheduled 120000 ms (two minutes) ahead as a fallback.
	 */
	private void setEnable(int type, boolean enable) {
		if (enable) {
			iv_facebook.setAlpha(1f);
			iv_weixin.setAlpha(1f);
			iv_weixin.setEnabled(true);
			iv_facebook.setEnabled(true);
			// enableHandler is null after onDestroy, so late provider callbacks neither touch it
			// nor schedule a new message.
			if (enableHandler != null && enableHandler.hasMessages(0)) {
				enableHandler.removeMessages(0);
			}
		} else {
			if (type == 2) {
				iv_weixin.setAlpha(0.5f);
				iv_facebook.setAlpha(1f);
			} else if (type == 4) {
				iv_facebook.setAlpha(0.5f);
				iv_weixin.setAlpha(1f);
			}
			iv_weixin.setEnabled(false);
			iv_facebook.setEnabled(false);
			if (enableHandler != null)
				enableHandler.sendEmptyMessageDelayed(0, 120000);
		}
	}

	/**
	 * Restores the third-party icons if the provider never reports back within the timeout set in
	 * setEnable.
	 */
	private Handler enableHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.e(TAG, "3第三方登录没能回调，则延时还原 登录图标的 可用性");
			setEnable(type, true);
		};
	};
	
	/**
	 * Each outcome re-enables the icons, which also cancels the timeout. Only onLogin goes on to
	 * the server login.
	 */
	class MyOnLoginListener implements OnLoginListener {
		@Override
		public boolean onLogin(Platform platform, HashMap<String, Object> res) {
			Toast.makeText(mContext, R.string.auth_sucessfaul, Toast.LENGTH_SHORT).show();
			setEnable(type, true);
			// Sends the user id, token and user name from the provider's DB, together with type (2
			// for WeChat, 4 for Facebook as set by the click handlers).
			ThirdLogin(platform.getDb().getUserId(), platform.getDb().getToken(), platform.getDb().getUserName(), type);
			return false;
		}

		@Override
		public void onError(Platform platform, Throwable t) {
			Toast.makeText(mContext, mContext.getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			setEnable(type, true);
			t.printStackTrace();
		}

		@Override
		public void onCancel(Platform platform) {
			Toast.makeText(mContext, mContext.getString(R.string.auth_cancel), Toast.LENGTH_SHORT).show();
			setEnable(type, true);
		}

		@Override
		public void onDefault() {
			Toast.makeText(mContext, mContext.getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			setEnable(type, true);
		}

		@Override
		public boolean onRegister(LoginUserInfo.UserInfo info) {
			return false;
		}
	}

	/**
	 * The type argument selects both the bean fields and the action id sent to the user-center
	 * service. The response is turned into a Message for mHandler: status 1 deserializes data into
	 * UserInfo with what 1, any other status passes the server's msg with what 0.
	 */
	private void loginPost(String spone, String smsCode, int type) {
		// Skips showing the dialog when the activity is already finishing.
		if (!isFinishing()) {
			loadingDialoag.show();
		}
		
		LoginReqBean loginBean = new LoginReqBean();
		if (10 == type) {
			loginBean.phone = spone;
			loginBean.verificCode = smsCode;
		}else if(type == 11){
			loginBean.loginKey = spone;
			loginBean.passwd = smsCode;
		}
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, type, loginBean), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Message msg = mHandler.obtainMessage();
				try {
					// 返回内容含登录密钥，只记录状态
					Log.e(TAG, "用户登陆返回状态:" + response.optInt("status"));
					Gson gson = new Gson();
					if (response.getInt("status") == 1) {
						LoginUserInfo.UserInfo userInfo = gson.fromJson(response.getString("data"), LoginUserInfo.UserInfo.class);
						msg.obj = userInfo;
						msg.what = 1;
					} else {
						msg.what = 0;
						msg.obj = response.getString("msg");
					}
				} catch (Exception e) {
					// Any parsing exception lets HttpUtil fill the same message, so mHandler still
					// receives one and dismisses the loading dialog.
					HttpUtil.httpClientExceptionMsg(mContext, msg);
				}
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Transport failures go straight to mHandler through HttpUtil instead of through
				// this msg.
				HttpUtil.httpClientFailedMsg(mContext, mHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				HttpUtil.httpClientFailedMsg(mContext, mHandler);
			}
		});
	}
	/**
	 * Same response handling as loginPost, but it sends the provider credentials under the
	 * third-party login action.
	 */
	private void ThirdLogin(String externalUserId, String token, String userName, int thirdType) {
		if (!isFinishing()) {
			loadingDialoag.show();
		}
		
		ThirdLoginReqBean thirdBean = new ThirdLoginReqBean();
		thirdBean.accessToken = token;
		thirdBean.userName = userName;
		thirdBean.type = thirdType;
		thirdBean.externalUserId = externalUserId;
		
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.USER_DISANFANG_LOGIN, thirdBean), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Message msg = mHandler.obtainMessage();
				try {
					// 返回内容含登录密钥，只记录状态
					Log.e(TAG, "第三方登录返回状态 " + response.optInt("status"));
					Gson gson = new Gson();
					if (response.getInt("status") == 1) {
						LoginUserInfo.UserInfo userInfo = gson.fromJson(response.getString("data"), LoginUserInfo.UserInfo.class);
						msg.obj = userInfo;
						msg.what = 1;
					} else {
						msg.what = 0;
						msg.obj = response.getString("msg");
					}
				} catch (Exception e) {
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
			}
		});
	}
	
	/**
	 * Requests an SMS code for phone. Status 1 maps to what 3 and status 4 to what 4, both of
	 * which start the countdown in mHandler; any other status maps to what 0.
	 */
	private void getSMS(String phone) {
		if (!isFinishing()) {
			loadingDialoag.show();
		}
		
		KGCodeReqBean getCardCode = new KGCodeReqBean();
		getCardCode.phone = phone;
		
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, 59, getCardCode), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Message msg = mHandler.obtainMessage();
				try {
					Log.e(TAG, "获取验证码返回JSON" + response);
					if (response.getInt("status") == 1) {
						msg.obj = response.getString("msg");
						msg.what = 3;
					} else if (response.getInt("status") == 4) {
						msg.what = 4;
						msg.obj = response.getString("msg");
					}else {
						msg.what = 0;
						msg.obj = response.getString("msg");
					}
				} catch (Exception e) {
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
			}
		});
	}
	/**
	 * Runs on the main thread for every request result. It dismisses the loading dialog first,
	 * whatever the outcome.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadingDialoag != null && loadingDialoag.isShowing() && !isFinishing()) {
				loadingDialoag.dismiss();
			}
			switch (msg.what) {
			case 1:
				// Clears the saved phone and send time so a later visit does not resume an old
				// countdown.
				UserDataMannager.getInstan(mContext).saveCodeAndPhone("", null);
				LoginUserInfo.UserInfo userInfo = (LoginUserInfo.UserInfo) msg.obj;
				// Persists the session key, phone and the wallet pay-password flag before
				// returning RESULT_OK to the caller.
				UserDataMannager.getInstan(mContext).saveUserLoginData(userInfo.secretKey, userInfo.phone, userInfo.walletCoupon.havePayPasswd);
				setResult(RESULT_OK);
				finish();
				break;

			  case 3:
			  case 4:
				ToastUtil.showST(mContext, (String) msg.obj);
				// The countdown starts from the server's reply, not from the click, and is saved
				// with the phone so it survives leaving the screen.
				sendTime = new Date();
				UserDataMannager.getInstan(mContext).saveCodeAndPhone(phone, sendTime);
				if (cdHandler != null)
					cdHandler.sendEmptyMessage(0);
				break;
			default:
				// Covers what 0 and any code HttpUtil sets. It assumes obj holds a String message.
				ToastUtil.showST(mContext, (String) msg.obj);
				break;
			}
		};
	};

	/**
	 * Applies the custom exit animation to every finish, including the back button and a
	 * successful login.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.show, R.anim.push_top_out);
	}

	/**
	 * Pending messages are removed and both handlers nulled; setEnable and mHandler check for
	 * null, so callbacks arriving after destruction do not repost.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (enableHandler.hasMessages(0)) {
			enableHandler.removeMessages(0);
		}
		enableHandler = null;

		if (cdHandler.hasMessages(0)) {
			cdHandler.removeMessages(0);
		}
		cdHandler = null;
		
		if (loadingDialoag != null && loadingDialoag.isShowing() && !isFinishing()) {
			loadingDialoag.dismiss();
		}
	}
}
