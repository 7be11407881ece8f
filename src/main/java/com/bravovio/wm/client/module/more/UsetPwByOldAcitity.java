/*
 * Screen where a signed-in user changes their password by typing the old and new one. Text
 * watchers keep MD5 hashes of both fields current as the user types. The submit button checks the
 * plain new password's length and then posts both hashes. The server's reply, or a network
 * failure, is turned into a Message for mHandler, which hides the loading dialog, shows the reply
 * text, and closes the screen when the status is 1. initView must run before initEvent, because
 * initEvent attaches listeners to the views that initView looks up.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.request.UpdatePwdReqBean;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class UsetPwByOldAcitity extends Activity {

	private ImageButton btn_back, btn_clear1, btn_clear2;
	private Button btn_submit;
	private EditText edt_new_psw, edt_old_psw;
	private Context mContext;
	private LoadingProgressDialog mLoadingProgressDialog;
	/**
	 * Hash of the current old-password text; it is only ever set by the old field's watcher.
	 */
	private String old_psw = "";
	/**
	 * Hash of the current new-password text, sent to the server.
	 */
	private String new_psw = "";
	/**
	 * Plain new-password text, kept only so submit can check its length before sending.
	 */
	private String newPSW = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.psw_update);
		mContext = this;
		initView();
		initEvent();
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edt_new_psw = (EditText) findViewById(R.id.edt_new_psw);
		edt_old_psw = (EditText) findViewById(R.id.edt_old_psw);
		btn_clear1 = (ImageButton) findViewById(R.id.btn_clear1);
		btn_clear2 = (ImageButton) findViewById(R.id.btn_clear2);
	}

	private void initEvent() {
		// Created once and reused for every submit, so show and dismiss toggle the same instance.
		mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, true);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_clear1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_old_psw.setText("");
			}
		});
		btn_clear2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_new_psw.setText("");
			}
		});
		edt_old_psw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rehashed on every keystroke, so the field always matches what is on screen when
				// submit is tapped.
				old_psw = NumberFormatUtil.md5(s.toString());
				if (s.length() > 0) {
					btn_clear1.setVisibility(View.VISIBLE);
				} else {
					btn_clear1.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edt_new_psw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both the hash and the raw text are refreshed together so the length check and
				// the sent value describe the same input.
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
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bounds are inclusive: 5 characters shows the hint toast and stops, while 6 or 16
				// characters go through to the request.
				if (newPSW.length() < 6 || newPSW.length() > 16) {
					ToastUtil.showST(mContext, R.string.mimatishi);
					return;
				}
				chageOldPassword(old_psw, new_psw);
			}
		});
	}

	/**
	 * 修改密码
	 */
	private void chageOldPassword(String oldPassword, String newPassword) {
		UpdatePwdReqBean updatePwdReqBean = new UpdatePwdReqBean();
		updatePwdReqBean.oldPasswd = oldPassword;
		updatePwdReqBean.newPasswd = newPassword;
		// Skips showing when the dialog is already visible, for example after a double tap, or
		// when the activity is closing.
		if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
			mLoadingProgressDialog.show();
		}
		// The bean holding both hashes is packed by JsonUitls.Parameters together with the
		// user-center service id and 15, then posted.
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, 15, updatePwdReqBean), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Message msg = mHandler.obtainMessage();
				try {
					// The reply's status becomes msg.what and its text becomes msg.obj. If either
					// key is missing or has the wrong type, httpClientExceptionMsg fills msg
					// instead. The message is sent in both cases.
					msg.what = response.getInt("status");
					msg.obj = response.getString("msg");
				} catch (Exception e) {
					HttpUtil.httpClientExceptionMsg(mContext, msg);
				}
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				// Both failure overloads pass mHandler to the same helper, so either kind of
				// failure takes one path.
				HttpUtil.httpClientFailedMsg(mContext, mHandler);
				super.onFailure(statusCode, headers, throwable, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				HttpUtil.httpClientFailedMsg(mContext, mHandler);
			}
		});
	}

	/**
	 * Created during activity construction, so handleMessage runs on the main thread and may touch
	 * views and the dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing() && !isFinishing()) {
				mLoadingProgressDialog.dismiss();
			}
			// Status 1 shows the server's text and closes the screen. Any other status shows the
			// text and leaves the fields so the user can retry.
			if (msg.what == 1) {
				ToastUtil.showST(mContext, (String) msg.obj);
				finish();
			} else {
				ToastUtil.showST(mContext, (String) msg.obj);
			}
		}
	};
}
