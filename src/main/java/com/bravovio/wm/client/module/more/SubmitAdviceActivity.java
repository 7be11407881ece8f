/*
 * Shows one form that works either as a feedback form or as a franchise application, chosen by the
 * "fromType" intent extra (1 or 2), and on start fetches the user's profile to prefill city, phone
 * and email. Every fetch or submit goes through requestData, which resets the reply count, and
 * then requestWork, which shows the loading dialog, picks a payload by its service and action
 * bytes and posts it. The HTTP callback packs the outcome into a Message: arg1 and arg2 name the
 * request and what holds the server status. The Handler built in initHandler uses that pair to
 * prefill fields, or to show a toast and finish. The loading dialog closes once the number of
 * replies in msgWhat reaches msgWhatSize.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.LoginUserInfo;
import com.bravovio.wm.client.bean.result.MoreCommitAdvice;
import com.bravovio.wm.client.bean.result.MoreJoin;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class SubmitAdviceActivity extends Activity implements View.OnClickListener {
	//初始化控件
	private TextView tv_individualCenter_title,btn_ok,txt_advice_city; 
    private EditText edt_advice_qus;

    //用户信息
    private LoginUserInfo.UserInfo mUserInfo;
    private String phone,email;//邮箱+电话
    //加载进度条
    private LoadingProgressDialog mLoadingProgressDialog;	
    private Context mContext; 
    private Handler mHandler;
    //提交意见
	private MoreCommitAdvice giveAdvice;
	/**
	 * Created on the first franchise submit and reused after that, so each submit overwrites its
	 * fields.
	 */
	private MoreJoin mJoin;
	
	private EditText edt_advice_name,tv_advice_phone,edt_advice_email,more_join_store_edt,more_join_sendaddress_edt,more_join_remark_edt;//姓名,电话,邮箱,店名,地址,备注
	/**
	 * Copied unchanged into the feedback payload's canContract on each submit; nothing in this
	 * class changes it from 1.
	 */
	private byte cancontact = 1;//是否可联系,默认1
	private LinearLayout ll_activit,more_join_ll;//主布局
	private View edt_advice_bottom_line;
	private RelativeLayout line_advice_qus;
	
    /**
     * Holds the what value of each reply the Handler gets; requestData clears it before each
     * request, so only replies to the current request are counted.
     */
    private ArrayList<Integer> msgWhat;
    /**
     * Number of replies to wait for before the loading dialog closes; requestData sets it to 1
     * because each action sends exactly one request.
     */
    private int msgWhatSize;
	
	/**
	 * Any value other than 1 or 2, including the default 0, leaves both form sections visible and
	 * makes the submit button do nothing.
	 */
	private int fromType = 0;//1:意见反馈，2：加盟
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_advice);
		mContext = this;
		initView();
		initEvent();
		// Runs after initEvent because the HTTP callback posts to mHandler, which initHandler
		// creates there, and after initView because requestWork shows the dialog created there.
		requestData(1);
	}
	
	private void initView() {
		giveAdvice = new MoreCommitAdvice();
		tv_individualCenter_title = (TextView) findViewById(R.id.tv_title);
		//提交按钮
		btn_ok = (TextView) findViewById(R.id.tv_rightBtn);
		btn_ok.setText(R.string.submit);
		btn_ok.setVisibility(View.VISIBLE);
		//最外层根布局
		ll_activit = (LinearLayout) findViewById(R.id.ll_activit);
		//所在城市
		txt_advice_city = (TextView) findViewById(R.id.tv_advice_city);
		//姓名
		edt_advice_name = (EditText) findViewById(R.id.edt_advice_name);
		//电话
		tv_advice_phone = (EditText) findViewById(R.id.tv_advice_phone);
		//邮箱
		edt_advice_email = (EditText) findViewById(R.id.edt_advice_emailAddress);
		//问题
		edt_advice_bottom_line = findViewById(R.id.edt_advice_bottom_line);
		line_advice_qus = (RelativeLayout) findViewById(R.id.line_advice_qus);
		edt_advice_qus = (EditText) findViewById(R.id.edt_advice_qus);
		//去加盟外层布局
		more_join_ll = (LinearLayout) findViewById(R.id.more_join_ll);
		//加盟，名称
		more_join_store_edt = (EditText) findViewById(R.id.more_join_store_edt);
		more_join_sendaddress_edt = (EditText) findViewById(R.id.more_join_sendaddress_edt);
		more_join_remark_edt = (EditText) findViewById(R.id.more_join_remark_edt);
		//加载进度框
		mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
		//从那个界面跳转过来，默认0
		fromType = this.getIntent().getIntExtra("fromType", 0);
		// Type 1 hides the franchise fields and type 2 hides the question box and its divider; the
		// shared city, name, phone and email fields stay visible in both.
		if (fromType == 1) {
			tv_individualCenter_title.setText(R.string.advice);
			more_join_ll.setVisibility(View.GONE);
		}else if (fromType == 2) {
			tv_individualCenter_title.setText(R.string.res_join);
			edt_advice_bottom_line.setVisibility(View.GONE);
			line_advice_qus.setVisibility(View.GONE);
		}

	}

    
	private void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		//点击空白处隐藏软键盘
		ll_activit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager  manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
				}
				// Returning false leaves the touch unconsumed, so the layout's normal handling
				// still runs after the keyboard is hidden.
				return false;
			}
		});
		// Must run before any request is sent; see onCreate.
		initHandler();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_rightBtn:
			if (fromType == 1) {
				giveAdvice.canContract = cancontact;
				giveAdvice.appType = 2;
				giveAdvice.appVersion = GlobalValues.instans.APP_VERSION;
				giveAdvice.phoneType = android.os.Build.MODEL;				
				String sysVersion = android.os.Build.VERSION.RELEASE;
				giveAdvice.phoneSysVersion = sysVersion;
				giveAdvice.cityName = txt_advice_city.getText().toString();
				//手机
				giveAdvice.phone = tv_advice_phone.getText().toString();
				//邮箱
				giveAdvice.email = edt_advice_email.getText().toString();

				String name = edt_advice_name.getText().toString();
				String desc = edt_advice_qus.getText().toString();
				// The name only needs to be non-empty, but the description must contain a
				// non-whitespace character, so a name of spaces passes while a description of
				// spaces does not.
				if (name == null || name.equals("") || desc == null || desc.trim().length() <= 0) {
					ToastUtil.showST(mContext, R.string.more_all_value);
					return;
				}
				
				giveAdvice.userName = name;
				giveAdvice.desc = desc;
				// When offline, the payload is filled in but not sent; a later tap rebuilds it
				// from the fields.
				if (CommonUtil.checkNetState(mContext)) {				
					requestData(2);
				}else {
					ToastUtil.showST(mContext, R.string.netWorkError);
				}
				
			}else if (fromType == 2) {
				if (mJoin == null) {
					mJoin = new MoreJoin();
				}
				mJoin.cityName = txt_advice_city.getText().toString();
				//手机
				mJoin.phone = tv_advice_phone.getText().toString();
				//邮箱
				mJoin.email = edt_advice_email.getText().toString();
				//信息
				String name = edt_advice_name.getText().toString();
				String store = more_join_store_edt.getText().toString();
				String saddress = more_join_sendaddress_edt.getText().toString();
				String remark = more_join_remark_edt.getText().toString();
				// The name is checked after trimming, the other three only for emptiness; any
				// failure shows the same shared toast and sends nothing.
				if (name == null || name.trim().length() <= 0 ||
							store == null || store.equals("") ||
							saddress == null || saddress.equals("") ||
							remark == null || remark.equals("")) {
					ToastUtil.showST(mContext, R.string.more_all_value);
					return;
				}
				mJoin.name = name;
				mJoin.restaurantName = store;
				mJoin.restaurantAddress = saddress;
				mJoin.memo = remark;
				if (CommonUtil.checkNetState(mContext)) {				
					requestData(3);
				}else {
					ToastUtil.showST(mContext, R.string.netWorkError);
				}
				
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 请求服务器
	 * @param Action 1:获取使用信息;2:提交意见;3:用户加盟
	 */
	private void requestData(int Action){
		// Clears replies from an earlier request so the dismissal count in the Handler starts from
		// zero.
		if (msgWhat != null && msgWhat.size() > 0) {
			msgWhat.clear();
		}
		msgWhatSize = 1;
		switch (Action) {
		case 1:
			requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.GET_USER_INFO);//获取使用者信息
			break;
		case 2:
			requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.REC_USER_OPINION_WITH_JSON);//提交意见
			break;
		case 3:
			// Passes the raw byte 70, which requestWork matches in order to post mJoin and to tag
			// the reply for the Handler's franchise branch.
			requestWork(ServiceIds.USER_CENTER, (byte)70);//用户加盟
			break;
		default:
			break;
		}
	}
	/**
	 * 请求网络
	 * @param serviceId
	 * @param actionId
	 */
	private void requestWork(final byte serviceId, final byte actionId){
		if (mContext == null) {
			return;
		}
		if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !SubmitAdviceActivity.this.isFinishing()) {
			mLoadingProgressDialog.show();
		}
		Object content = "";
		// The payload is chosen by the raw byte pair; for example, (4, 70) posts mJoin. A pair
		// that matches none of the three cases posts the empty string.
		if (serviceId == (byte)4 && actionId == (byte)57) {
			content = giveAdvice;
		}else if (serviceId == (byte)4 && actionId == (byte)41) {
			content = "";
		}else if (serviceId == (byte)4 && actionId == (byte)70) {
			content = mJoin;
		}
		HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, content),new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				// The -1 defaults make the Handler match no request branch, so after a null or
				// unparsed response it only records the reply and may close the dialog.
				Message message = mHandler.obtainMessage();
				message.what = -1;
				message.arg1 = -1;
				message.arg2 = -1;
				try {
					if (serviceId == (byte)4 && actionId == (byte)57) {
						message.arg1 = 4;
						message.arg2 = 57;
						if (response != null) {
							Log.e("SettingAdviceActivity", "返回用户提交建议的JSON:" + response);
							message.what = response.optInt("status");
							message.obj = response.optString("msg");
						}else {
							ToastUtil.showST(mContext, R.string.netWorkError);
						}
					}else if (serviceId == (byte)4 && actionId == (byte)41) {
						message.arg1 = 4;
						message.arg2 = 41;
						if (response != null) {
							Gson gson = new Gson();
							Log.e("SettingAdviceActivity", "返回用户信息的JSON:" + response);
							// Gson maps the whole body onto LoginUserInfo. On status 1 its data
							// field is passed on and the Handler casts it to
							// LoginUserInfo.UserInfo; otherwise the server's msg goes in its
							// place.
							LoginUserInfo sUserInfo = gson.fromJson(response.toString(), LoginUserInfo.class);
							if (sUserInfo != null) {
								if (sUserInfo.status == 1) {
									message.what = sUserInfo.status;
									message.obj = sUserInfo.data;
								}else {
									message.what = sUserInfo.status;
									message.obj = sUserInfo.msg;
								}
							}
						}else {
							ToastUtil.showST(mContext, R.string.netWorkError);
						}
					}else if (serviceId == (byte)4 && actionId == (byte)70) {
						message.arg1 = 4;
						message.arg2 = 70;
						if (response != null) {
							Log.e("SettingAdviceActivity", "用户加盟返回的JSON:" + response);
							message.what = response.optInt("status");
							message.obj = response.optString("msg");
						}else {
							ToastUtil.showST(mContext, R.string.netWorkError);
						}
					}
				} catch (Exception e) {
					HttpUtil.httpClientExceptionMsg(mContext, message);
				}
				// Sent even after a null response or an exception, so the Handler still counts a
				// reply and the dialog can close.
				mHandler.sendMessage(message);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				HttpUtil.httpClientFailedMsg(mContext, mHandler);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				HttpUtil.httpClientFailedMsg(mContext, mHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/**
	 * 处理更新信息
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msgWhat == null) {
					msgWhat = new ArrayList<Integer>();
				}
				// The reply is recorded before the branches below, so every message, matched or
				// not, counts toward closing the dialog.
				msgWhat.add(msg.what);
				if (msg.arg1 == 4 && msg.arg2 == 57) {
					// Status 1 closes the screen after the thank-you toast; any other status keeps
					// the form open for another try.
					if (msg.what == 1) {
						ToastUtil.showST(mContext, mContext.getString(R.string.submit_think_ok));
						finish();
					}else {
						ToastUtil.showST(mContext, mContext.getString(R.string.submit_think_no));
					}
				}else if (msg.arg1 == 4 && msg.arg2 == 41) {//使用者信息返回
					if (msg.what == 1 && msg.obj != null) {
						//手机号
						mUserInfo = (LoginUserInfo.UserInfo) msg.obj;
						if (mUserInfo != null) {
							phone = mUserInfo.phone;
							email = mUserInfo.email;
							// The city comes from the global city name, not from the profile
							// reply; phone and email come from the profile and stay editable
							// before submit.
							txt_advice_city.setText(GlobalValues.instans.cityName);
							tv_advice_phone.setText(phone);
							edt_advice_email.setText(email);
						}
					}
				}else if (msg.arg1 == 4 && msg.arg2 == 70) {
					if (msg.what == 1) {
						ToastUtil.showST(mContext, R.string.more_join_ok);
						finish();
					}else {
						ToastUtil.showST(mContext, R.string.more_join_no);
					}
				}
				// With msgWhatSize at 1, the first reply after requestData brings the list size to
				// 1 and closes the dialog.
				if (msgWhat.size() >= msgWhatSize) {
					if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
						mLoadingProgressDialog.dismiss();
					}
				}

			}
		};
	}
	/**
	 * 界面销毁 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing when the activity is destroyed, so it does not
		// outlive the activity's window.
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
			mLoadingProgressDialog = null;
		}
	}
}
