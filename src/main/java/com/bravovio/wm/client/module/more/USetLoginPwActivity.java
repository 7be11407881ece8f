/*
 * Sets a new login password. The text watcher keeps the typed text and its MD5 hash in step.
 * Submit checks the plain length, and when it is 6 to 16 characters it posts only the hash, as
 * newPasswd, to the user-center service. The reply becomes a Message for mHandler, which hides the
 * loading dialog and then, on status 1, confirms and closes the screen; on any other status it
 * shows the server message.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class USetLoginPwActivity extends Activity{

	private ImageButton btn_back, btn_clear2;
	private EditText edt_new_psw;
	/**
	 * MD5 hash of the current input; this is the value that is sent.
	 */
	private String new_psw = "";
	/**
	 * Plain input, used only for the length check and the clear button.
	 */
	private String  newPSW = "";
	private Button btn_submit;
	private Context mContext;
	private LoadingProgressDialog mLoadingProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setlogin_pwd);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.setPSW1);
		mContext = this;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edt_new_psw = (EditText) findViewById(R.id.edt_new_psw);
		btn_clear2 = (ImageButton) findViewById(R.id.btn_clear2);
	}

	private void initEvent() {
		// Created before any listener can fire, since setPassword shows it and mHandler dismisses
		// it.
		mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, true);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		btn_clear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_new_psw.setText("");

			}
		});
		edt_new_psw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hashing on every change keeps new_psw matching the field, including after the
				// field is cleared.
				new_psw = NumberFormatUtil.md5(s.toString());
				newPSW = s.toString();
				if (newPSW.length() > 0) {
					btn_clear2.setVisibility(View.VISIBLE);
				} else {
					btn_clear2.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: 5 or 17 characters show mimatishi; 6 through 16 characters submit the
				// hash.
				if (newPSW.length() < 6 || newPSW.length() > 16) {
					ToastUtil.showST(mContext, R.string.mimatishi);
				} else {
					setPassword(new_psw);
				}
			}
		});

	}
	
	/**
	 * As a field initializer, the handler exists before onCreate runs and is bound to the main
	 * looper. It is the only place the dialog is hidden after a request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first for every reply, whether it succeeded or not.
			if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing() && !USetLoginPwActivity.this.isFinishing())
				mLoadingProgressDialog.dismiss();
			if (msg.what == 1) {
				ToastUtil.showST(mContext, R.string.hint_text10);
				finish();
			} else {
				// Replies other than 1 expect msg.obj to hold a String message.
				ToastUtil.showST(mContext, (String) msg.obj);
			}
		}
	};

	/**
	 * Sends the value it is given unchanged; callers pass the MD5 hash, not the typed text.
	 */
	private void setPassword(String newPasswd) {
		
		JsonObject parameters = new JsonObject();
		parameters.addProperty("newPasswd", newPasswd);
		if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !this.isFinishing()) {
			mLoadingProgressDialog.show();
		}
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.SET_PSW_NEW, parameters), new JsonHttpResponseHandler() { 
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Message msg = mHandler.obtainMessage();
				try {
					// getInt and getString throw when a field is missing, which sends control to
					// the exception path; a null response fails the same way.
					msg.what = response.getInt("status");
					msg.obj = response.getString("msg");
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
	private void initData() {
	}
}
