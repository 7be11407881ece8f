/*
 * Withdraws wallet balance. The launching intent supplies the currency type and the current
 * balance, and the user types an amount and a six-character payment password. The submit listener
 * checks both against the balance before requestData posts them to the wallet service. requestData
 * reads inputMoney and payPSW, which the text watchers keep in step with each keystroke. The reply
 * status goes through mHandler, which shows a success or no-network page in errorView, or restores
 * the form with a toast, and then closes any open loading dialog; onCreate runs initView before
 * initData, which writes into the views.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.request.MoreTiXian;
import com.bravovio.wm.client.constant.More_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.bravovio.wm.client.view.PasswordInputView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class WalletTakeActivity extends Activity {
	private ImageButton btn_back,btn_clear2;
	private Context mContext;
	private TextView tv_yue_num,tv_dw;
	private EditText edt_tixianjine;
	/**
	 * Raw password text, refreshed on every change to inputPSW and used only for the presence and
	 * length checks.
	 */
	private String psw;
	private Button btn_tijiao_shenqin;
	private View errorView;
	private LoadingProgressDialog mLoadingProgressDialog;
	private MoreTiXian mMoreTiXian;
	private Handler mHandler;
	private LinearLayout ll_tixian;
	private PasswordInputView inputPSW;
	/**
	 * MD5 digest of the current password text, sent as pwd.
	 */
	private String payPSW;
	private Float num;
	/**
	 * Latest amount text; it stays null until the user first types.
	 */
	private String inputMoney;
	private float cnyBalance; // 当前余额
	/**
	 * Currency code sent with the request; it is 2 unless the intent's "type" says otherwise, and
	 * 1 selects the other unit label.
	 */
	private int type = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_of_withdrawal);
		mContext = this;
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.daily_cash_red_yuetixian);
		ll_tixian = (LinearLayout) findViewById(R.id.ll_tixian);
		tv_yue_num = (TextView) findViewById(R.id.tv_yue_num);
		edt_tixianjine = (EditText) findViewById(R.id.edt_tixianjine);
		tv_dw = (TextView) findViewById(R.id.tv_dw);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		inputPSW = (PasswordInputView) findViewById(R.id.inputPSW);
		initEditViewBg(inputPSW);
		btn_clear2 = (ImageButton) findViewById(R.id.btn_clear2);
		btn_tijiao_shenqin = (Button) findViewById(R.id.btn_tijiao_shenqin);
		errorView = findViewById(R.id.error_view);
		// Created once and reused: requestData shows it and the handler dismisses it.
		mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, true);
	}
	
	
	/** 
	 * 获取数据  
	 */
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// When there are no extras, type stays 2 and the balance stays 0, so every positive
			// amount is rejected as exceeding the balance.
			type = bundle.getInt("type",2);
			cnyBalance = bundle.getFloat("cnyBalance", 0);
		}
		if( type == 1 ) {
			tv_dw.setText( mContext.getString(R.string.toorderdetail_wuqisongfei) );
		} else {
			tv_dw.setText( mContext.getString(R.string.toorderdetail_wuqisongfei2) );
		}
		// Shows the float as Java prints it, for example 100.5 or 100.0.
		tv_yue_num.setText( cnyBalance + "" );
	}
	
	private void initEvent() {
		btn_clear2.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				edt_tixianjine.setText("");
				
			}  
		});
		inputPSW.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both values are refreshed on every keystroke, so after deletions payPSW still
				// matches the visible text.
				psw = s.toString();
				payPSW = NumberFormatUtil.md5(s.toString());
				if (s.toString().length() == 6) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Uses the focused view's window token, so some view must have focus when the
					// sixth character is typed.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		edt_tixianjine.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				inputMoney=s.toString();
				Log.e("TAG", "提现金额是："+inputMoney);
				// The clear button is visible only while there is amount text.
				if(inputMoney.length()>0){
					btn_clear2.setVisibility(View.VISIBLE);
				}else{
					btn_clear2.setVisibility(View.GONE);
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_tijiao_shenqin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: amount present, numeric, non-zero, password present,
				// then compared with the balance. With a balance of 100.0, "150" shows the
				// insufficient-balance toast, "abc" the no-input toast and "0.00" the zero toast,
				// while "50" with a six-character password sends the request.
				if(inputMoney != null && inputMoney.trim().length() > 0) {
					try {
						Float.parseFloat(inputMoney);
					} catch (NumberFormatException e) {
						ToastUtil.showST(mContext, R.string.yuenoinput);
						return;
					}
					if( Float.parseFloat(inputMoney) == 0f ) {
						ToastUtil.showST(mContext, R.string.yuenonull);
					} else {
						// A password of one to five characters matches neither branch below, so
						// the click shows nothing.
						if(psw != null && psw.trim().length() > 0) {
							if (Float.parseFloat(inputMoney) > cnyBalance && psw.length() == 6) {
								 ToastUtil.showST(mContext,R.string.yuebuzhu);
							}else if (Float.parseFloat(inputMoney) <= cnyBalance && psw.length() == 6) {
								if (!CommonUtil.checkNetState(mContext)) {
									ToastUtil.showST(mContext, R.string.netWorkError);
								} else {
									requestData();
								}
							}
							
						} else {
							ToastUtil.showST(mContext, R.string.input_psw);
						}
					}
				} else {
					ToastUtil.showST(mContext, R.string.yuenoinput);
				}
			}
		});

		ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retrying from the error page resends the last amount and password digest without
				// checking them again.
				requestData();
			}
		});
		
	   initHandler();

	}
	private void initEditViewBg(final PasswordInputView editText) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editText.setBorderColor(mContext.getResources().getColor(R.color.orange));
				} else {
					editText.setBorderColor(mContext.getResources().getColor(R.color.default_ev_border_color));
				}

			}
		});
	}
	/**
	 * inputMoney must parse as a float, because it is parsed again here; both the submit checks
	 * and the retry path rely on this.
	 */
	private void requestData() {
		if (mContext == null) {
			return;
		}

		// Skips showing the dialog when it is already showing or the activity is finishing.
		if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
			mLoadingProgressDialog.show();
		}

		if (mMoreTiXian == null) {
			mMoreTiXian = new MoreTiXian();
		}
		// The amount is passed through NumberFormatUtil.formatDoubleNumberByAccuracy with accuracy
		// 2 before it is sent.
		mMoreTiXian.money = NumberFormatUtil.formatDoubleNumberByAccuracy(2,
				Float.parseFloat(inputMoney));
		mMoreTiXian.pwd = payPSW;
		mMoreTiXian.currency = type;

		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.WALLET_SERVICE, More_ActionIds.TIXIAN, mMoreTiXian),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Message message = mHandler.obtainMessage();
						try {
							Log.e("YueTiXianActivity", "提现请求返回的JSON:" + response);

							if (response != null) {
								message.what = response.optInt("status");
								message.obj = response.optString("msg");
							} else {
								// A null body is mapped to 405, so the handler shows the
								// no-network page.
								message.what = 405;
							}

						} catch (Exception e) {
							HttpUtil.httpClientExceptionMsg(mContext, message);
						}
						mHandler.sendMessage(message);
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});

	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Statuses 404 and 405 replace the form with the no-network error view.
				if (msg.what == 404 || msg.what == 405) {
					ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
					ll_tixian.setVisibility(View.GONE);
				} else {
					// The form is hidden first and shown again only when the server reports a
					// failure; then the password is cleared and the server's msg is shown as a
					// toast.
					ll_tixian.setVisibility(View.GONE);
					if (msg.what == 1) {
						// Status 1 leaves the form hidden and shows the success page.
						ErrorUtil.showError(errorView, ErrorUtil.TIXIAN_SUCCESS);
					} else {
						ll_tixian.setVisibility(View.VISIBLE);
						inputPSW.setText("");
						ToastUtil.showST(mContext, msg.obj.toString());
					}

				}

				// Runs for every status, so a loading dialog opened by requestData is dismissed
				// once the reply arrives.
				if (mLoadingProgressDialog != null
						&& mLoadingProgressDialog.isShowing())
					mLoadingProgressDialog.dismiss();
			}
		};
	}
	
	
}
