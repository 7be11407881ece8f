/*
 * Lets the user top up a wallet. It first asks the server for the payment handling fee for the
 * chosen currency. On confirm, it posts a recharge order and hands the returned order data to the
 * selected payment SDK. Each HTTP reply is packed into a Message: arg1/arg2 name the request, and
 * what carries the server status, or 404/405 for an unparsable or missing body; mHandler then
 * updates the UI or starts payment. moneyNum, currencyType, payType and handingFee are shared
 * state: the request builder reads them, and the click listeners, moneyHandler and refreshUI write
 * them.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.ServerConfig;
import com.bravovio.wm.client.bean.request.MoreWalletPay;
import com.bravovio.wm.client.bean.result.AlipayResult;
import com.bravovio.wm.client.bean.result.GetPayFee;
import com.bravovio.wm.client.constant.More_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.pay.octopus.OctopusSDKMain;
import com.bravovio.wm.client.third.plat.pay.palpay.PayPalSDKMain;
import com.bravovio.wm.client.third.plat.pay.palpay.PaypalActivity;
import com.bravovio.wm.client.third.plat.pay.tng.TNGSDKMain;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.util.alipay.OrderInfoUtil2_0;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 钱包充值页面
 */
public class WalletFillActivity extends Activity {
	private ImageButton btn_back;
	private TextView tv_currency, tv_fullMoney, tv_payPalHint, tv_palPayFee;
	private LinearLayout ll_fullMoney, ll_palPayHint, ll_payPalAll, ll_paypal, ll_tng, ll_baDat;
	private ImageView img_currency, img_palPaySelect, img_bada_select, img_tng_select;
	private Button btn_ok;
	private LoadingProgressDialog mLoadingProgressDialog;
	private Context mContext;
	/**
	 * Passed unchanged to MoneyLimitWindom along with the current amount and currency.
	 */
	private int tag = 2;
	/**
	 * Amount to recharge. refreshUI resets it (50 or 100) when the fee reply arrives, and
	 * moneyHandler sets it when the user picks an amount.
	 */
	private Float moneyNum = 50f;
	private int currencyType = 2;
	/**
	 * Number of replies the loading dialog waits for; every caller sets it to 1, so the first
	 * reply dismisses it.
	 */
	private byte requestCount = 0;
	/**
	 * Payment code sent with the recharge: the rows set 9 (PayPal), 15 (badat row), 16 (TNG) or 19
	 * (Alipay HK), and refreshUI resets it to 1 or 9.
	 */
	private int payType =1;
	/**
	 * Handling fee as a percentage; stays 7 until a fee reply with data overwrites it.
	 */
	private int handingFee = 7;
	/**
	 * Replies handled since the last requestData; compared with requestCount to decide when to
	 * dismiss the loading dialog.
	 */
	private byte handlerCalls = 0;
	private Handler mHandler;
	/**
	 * Both request bodies are created on first use and refilled on every request.
	 */
	private MoreWalletPay mMoreWalletPay;
	private GetPayFee.PayFeeRequestParams mPayFeeRequestParams;
	private MoneyLimitWindom moneyLimitedWindom;
	private View errorView;
	private LinearLayout linearLayoutAlipay;
	private ImageView imageViewAlipay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_recharge);
		mContext = this;
		initView();
		initEvent();
		// Must run after initEvent, because initHandler is called there and the request callbacks
		// post to mHandler.
		initIntent();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// Any new intent delivered to this running activity is treated as the TNG return: its data
		// is only logged, and after 800 ms the fixed TNG status dialog appears, whose confirm
		// closes the page.
		Log.e("WalletFillActivity", "====onNewIntent====");
		super.onNewIntent(intent);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e("WalletFillActivity", "TNG支付回调： " + (intent == null ? "intent： null" : intent.getDataString()));
				onPayCallBackDialog(mContext.getString(R.string.tngpaystatus2));
			}
		}, 800L);
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.wallet_recharge);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_currency = (TextView) findViewById(R.id.tv_cz_bz);
		ll_fullMoney = (LinearLayout) findViewById(R.id.ll_cz_jine_select);
		tv_fullMoney = (TextView) findViewById(R.id.tv_cz_num_y);
		img_currency = (ImageView) findViewById(R.id.iv_type);
		ll_payPalAll = (LinearLayout) findViewById(R.id.layout_paypal_all);
		ll_palPayHint = (LinearLayout) findViewById(R.id.layout_pal_hint);
		tv_payPalHint = (TextView) findViewById(R.id.tv_paypal_hint);
		tv_palPayFee = (TextView) findViewById(R.id.counter_fee_price);
		ll_paypal = (LinearLayout) findViewById(R.id.layout_paypal);
		img_palPaySelect = (ImageView) findViewById(R.id.pal_select);
		ll_baDat = (LinearLayout) findViewById(R.id.layout_badat);
		img_bada_select = (ImageView) findViewById(R.id.img_badat_select);
		ll_tng = (LinearLayout) findViewById(R.id.layout_tng);
		img_tng_select = (ImageView) findViewById(R.id.img_tng_select);
		btn_ok = (Button) findViewById(R.id.btn_ensure_chongzhi);
		errorView = findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);
		linearLayoutAlipay = (LinearLayout) findViewById(R.id.layout_alipay_hk_all);
		imageViewAlipay = (ImageView) findViewById(R.id.alipay_pay_hk_select);
		
		mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
	}

	private void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each payment row sets payType and passes exactly one true flag to payState, so only that
		// row's box shows as selected.
		ll_paypal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = 9;
				payState(true, false, false,false);
			}
		});
		
		ll_baDat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = 15;
				payState(false, true, false,false);
			}
		});
		
		ll_tng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = 16;
				payState(false, false, true,false);
			}
		});
		linearLayoutAlipay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payType = 19;
				payState(false, false, false,true);
			}
		});
		
		ll_fullMoney.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A fresh popup is built on each tap, seeded with the current amount; it reports
				// back through moneyHandler.
				moneyLimitedWindom = new MoneyLimitWindom(mContext, moneyHandler, moneyNum + "", currencyType, tag);
				moneyLimitedWindom.PopShow(btn_back);
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirm sends the recharge order (true), while the error view's reload below
				// repeats the fee query (false).
				requestData(true);
			}
		});
		ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData(false);
			}
		});
		
		initHandler();
	}

	private void initIntent() {
		// A missing key gives 2, which refreshUI treats as the non-RMB case. The fee query then
		// fills in handingFee and the default amount.
		currencyType = getIntent().getExtras().getInt("type", 2);
		requestData(false);
	}

	/**
	 * true posts the recharge (action 4) and false queries the fee; both reset the reply counter
	 * and expect a single reply.
	 */
	private void requestData(boolean isRefresh) {
		handlerCalls = 0;
		if (isRefresh) {
			requestCount = 1;
			requestWork(ServiceIds.WALLET_SERVICE, (byte) 4);
		} else {
			requestCount = 1;
			requestWork(ServiceIds.WALLET_SERVICE, More_ActionIds.PAY_FEE);
		}
	}

	private void requestWork(final byte serviceId, final byte actionId) {
		if (mContext == null) {
			return;
		}
		// The dialog is shown only if it is not already up and the activity is not finishing;
		// mHandler dismisses it once the reply is handled.
		if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
			mLoadingProgressDialog.show();
		}
		// Ids matching neither pair below are posted with this empty-string payload.
		Object object = "";
		if (serviceId == 16 && actionId == 13) {
			if (mPayFeeRequestParams == null) {
				mPayFeeRequestParams = new GetPayFee().new PayFeeRequestParams();
			}
			// Rewritten on every call, so the reused object always carries the current currency.
			mPayFeeRequestParams.currency = currencyType;
			object = mPayFeeRequestParams;
		} else if (serviceId == 16 && actionId == 4) {
			if (mMoreWalletPay == null) {
				mMoreWalletPay = new MoreWalletPay();
			}
			// 充值金额数
			if (ServerConfig.SOCKET_TYPE.equals("release")) {
				mMoreWalletPay.money = moneyNum;
			} else {
				mMoreWalletPay.money = 1.0F;
			}
			mMoreWalletPay.currency = currencyType;
			mMoreWalletPay.payType = payType;
			object = mMoreWalletPay;
		}

		HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, object),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Obtained from mHandler, so sendMessage delivers it to handleMessage on
						// the thread that created the handler.
						Message message = mHandler.obtainMessage();
						try {
							if (serviceId == 16 && actionId == 13) {
								if (response != null) {
									Gson gson = new Gson();
									Log.e("MoneyRechargeActivity", " 获取支付手续费返回的JSON:" + response);
									// On status 1, obj holds the fee data (cast to
									// GetPayFee.PayFee in the handler); otherwise it holds the
									// server's msg text. A null Gson result gives 404 and a null
									// response gives 405.
									GetPayFee payFee = gson.fromJson(response.toString(), GetPayFee.class);
									if (payFee != null) {
										message.arg1 = 16;
										message.arg2 = 13;
										if (payFee.status == 1) {
											message.what = payFee.status;
											message.obj = payFee.data;
										} else {
											message.what = payFee.status;
											message.obj = payFee.msg;
										}
									} else {
										message.what = 404;
									}
								} else {
									message.what = 405;
								}
							} else if (serviceId == 16 && actionId == 4) {
								if (response != null) {
									Log.e("MoneyRechargeActivity", "钱包充值返回的JSON:" + response);
									message.arg1 = 16;
									message.arg2 = 4;
									// optInt reads a missing status as 0, so such a reply takes
									// the failure branch with whatever msg text is present.
									if (response.optInt("status") == 1) {
										message.what = response.optInt("status");
										message.obj = response.optJSONObject("data");
									} else {
										message.what = response.optInt("status");
										message.obj = response.optString("msg");
									}
								} else {
									message.what = 405;
								}
							}
						} catch (Exception e) {
							// A parse exception hands the half-filled message to
							// httpClientExceptionMsg, and the message is still sent below.
							HttpUtil.httpClientExceptionMsg(mContext, message);
						}
						mHandler.sendMessage(message);
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						// Both failure overloads toast a network error and pass mHandler to
						// httpClientFailedMsg.
						ToastUtil.showST(mContext, R.string.netWorkError);
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
						ToastUtil.showST(mContext, R.string.netWorkError);
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
						super.onFailure(statusCode, headers, responseBody, error);
					}
				});

	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Counted before branching, so 404/405 replies also reach the dismiss check.
				handlerCalls++;
				if (msg.what != 404 && msg.what != 405) {
					if (msg.arg1 == 16 && msg.arg2 == 13) {
						// Status 1 with data stores the percentage, while missing data shows error
						// view code 16. Any other status toasts the server text and closes the
						// page. Either way refreshUI runs next.
						if (msg.what == 1) {
							if (msg.obj != null) {
								GetPayFee.PayFee payFee = (GetPayFee.PayFee) msg.obj;
								if (payFee != null) {
									handingFee = payFee.fee;
								} else {
									ErrorUtil.showError(errorView, 16);
								}
							} else {
								ErrorUtil.showError(errorView, 16);
							}
						} else {
							if (msg.obj != null) {
								ToastUtil.showST(mContext, msg.obj.toString());
							}
							finish();
						}
						refreshUI();
					} else if (msg.arg1 == 16 && msg.arg2 == 4) {
						if (msg.what == 1) {
							// payType picks the SDK, and msg.obj is the recharge reply's data
							// object in each branch.
							if (payType == 9) {
								PayPalSDKMain paypalSDK = PayPalSDKMain.getPaySDKMain(mContext);
								paypalSDK.setPayResultLisenter(new PayPalSDKMain.PayResultLisenter() {
									@Override
									public void resultLisenter(long resultCode) {
										// A code matching none of the cases leaves resultName
										// empty, so onPayCallBackDialog shows nothing.
										// RESULT_CODE_ELSE only toasts and leaves the page open;
										// every other listed code shows the closing dialog.
										String resultName = "";
										if (resultCode == PayPalSDKMain.RESULT_CODE_SUCESS) {
											PaypalActivity.onStopPaypalService(mContext, true);
											resultName = mContext.getString(R.string.pay_success);
										} else if (resultCode == PayPalSDKMain.RESULT_CODE_ELSE) {
											resultName = mContext.getString(R.string.pay_ensureing);
										} else if (resultCode == PayPalSDKMain.RESULT_CODE_FAIL) {
											resultName = mContext.getString(R.string.pay_fail);
										} else if (resultCode == PayPalSDKMain.RESULT_CODE_CANCEL) {
											resultName = mContext.getString(R.string.pay_closed);
										} else if (resultCode == PayPalSDKMain.RESULT_CODE_ERROR) {
											resultName = mContext.getString(R.string.pay_error);
										} else if (PayPalSDKMain.RESULT_No_installation == resultCode) {
											resultName = mContext.getString(R.string.auth_error2);
										}
										if (resultCode == PayPalSDKMain.RESULT_CODE_ELSE) {
											ToastUtil.showST(mContext, resultName);
										} else {
											onPayCallBackDialog(resultName);
										}
									}
								});
								paypalSDK.paypalApp((JSONObject) msg.obj);
							} else if (payType == 15) {
								OctopusSDKMain octopusSDK = OctopusSDKMain.getPaySDKMain(mContext);
								octopusSDK.setPayResultLisenter(new OctopusSDKMain.OctopusPayResultLisenter() {
									@Override
									public void resultLisenter(int resultCode, String resultName) {
										onPayCallBackDialog(resultName);
									}
								});
								octopusSDK.OctopusApp((JSONObject) msg.obj);
							} else if (payType == 16) {
								TNGSDKMain tngSDK = TNGSDKMain.getPaySDKMain(mContext);
								// No result listener is set here; the activity's simple name is
								// passed to TNGApp, and onNewIntent is where this class shows a
								// TNG status.
								tngSDK.TNGApp((JSONObject) msg.obj, mContext.getClass().getSimpleName());
							} else if (payType == 19){
								try {
									Gson gson = new Gson();
									// The reply data is converted to AlipayResult through Gson and
									// turned into a signed order string by OrderInfoUtil2_0.
									final String orderInfo = OrderInfoUtil2_0.getSignOrder(gson.fromJson(((JSONObject) msg.obj).toString(), AlipayResult.class));
									Log.i("支付宝hk", orderInfo);
									
									Runnable payRunnable = new Runnable() {

										@Override
										public void run() {
											// PayTask.pay blocks until Alipay returns, so it runs
											// on a new thread and the dialog is posted back with
											// runOnUiThread.
											PayTask alipay = new PayTask(WalletFillActivity.this);
											final String result=  alipay.pay(orderInfo, true);
											
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													// A result containing "9000" maps to success, one
													// containing "6001" to closed, and anything else to
													// failure.
													if (result.contains("9000")) {
														onPayCallBackDialog(getString(R.string.pay_success));
													} else if (result.contains("6001")) {
														onPayCallBackDialog(getString(R.string.pay_closed));
													} else {
														onPayCallBackDialog(getString(R.string.pay_fail));
													}
												}
											});
										}
									};
									 new Thread(payRunnable).start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// Any non-1 recharge status shows the generic pay-error toast; the
							// server's msg text is not used.
							ToastUtil.showST(mContext, R.string.pay_error);
						}
					}
					if (handlerCalls >= requestCount && mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
						mLoadingProgressDialog.dismiss();
					}
				} else {
					// 404/405 replies dismiss the loader and show the no-network error view, whose
					// reload repeats the fee query.
					if (handlerCalls >= requestCount && mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
						mLoadingProgressDialog.dismiss();
					}
					ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
				}
			}

		};
	}

	private Handler moneyHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// msg.obj must be a numeric string. The fee is amount × percent / 100, e.g. 200 ×
				// 7 × 0.01 = 14.0, prefixed by the unit from chargeUnitChoose((byte) 2).
				moneyNum = Float.parseFloat((String) msg.obj);
				Log.i("WalletFillActivity", "选择的充值金额：" + moneyNum);
				tv_fullMoney.setText(moneyNum + " "); 
				tv_palPayFee.setText(TimeStringUtil.chargeUnitChoose((byte) 2)
						+ NumberFormatUtil.formatPriceForString(moneyNum * handingFee * 0.01f));
			} else if (msg.what == 2) {
				moneyLimitedWindom.PopClose();
			}
		};
	};

	/**
	 * 显示支付结果对话框，确认后关闭页面
	 */
	private void onPayCallBackDialog(String payResult) {
		// A null or empty result, such as an unmatched PayPal code, shows nothing and leaves the
		// page open.
		if (payResult == null || payResult.equals("")) {
			return;
		}
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		customBuilder.setMessage(payResult);
		customBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		customBuilder.create().show();
	}
	/**
	 * Runs after every fee reply and overwrites payType and the amount. The hint is formatted with
	 * the percentage, e.g. "7%". Currency 1 sets payType 1 and 50 and hides the PayPal block. Any
	 * other currency selects PayPal (9), 100 and the fee for 100, e.g. 7 × 100 × 0.01 = 7.0.
	 */
	private void refreshUI(){
		String hint = getResources().getString(R.string.name_paypal_hint);
		tv_payPalHint.setText(String.format(hint,handingFee + "%"));
		if (currencyType == 1) {
			// 人民币
			tv_currency.setText(R.string.dailycash_rmb);
			payType = 1;
			moneyNum = 50f;
			img_currency.setBackgroundResource(R.drawable.rmb_out);
			tv_fullMoney.setText(moneyNum + " "); 
			ll_payPalAll.setVisibility(View.GONE);
		} else {
			// 港币
			payType = 9;
			tv_currency.setText(R.string.dailycash_hkd);
			moneyNum = 100f;
			tv_fullMoney.setText(moneyNum + " "); 
			img_currency.setBackgroundResource(R.drawable.hkd_out);
			tv_palPayFee.setText(TimeStringUtil.chargeUnitChoose((byte) 2)
					+ NumberFormatUtil.formatPriceForString(handingFee*100* 0.01f));
			ll_payPalAll.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The flags are applied in order, so if several were true the last one would win; all false
	 * changes nothing.
	 */
	private void payState(boolean paypal, boolean badat, boolean tng , boolean ALIPAY){
		if (paypal) {
			ll_palPayHint.setVisibility(View.VISIBLE);
			img_palPaySelect.setImageResource(R.drawable.p_box);
			img_bada_select.setImageResource(R.drawable.p_box_dark);
			img_tng_select.setImageResource(R.drawable.p_box_dark);
			imageViewAlipay.setImageResource(R.drawable.p_box_dark);
		}
		if (badat) {
			ll_palPayHint.setVisibility(View.GONE);
			img_palPaySelect.setImageResource(R.drawable.p_box_dark);
			img_bada_select.setImageResource(R.drawable.p_box);
			img_tng_select.setImageResource(R.drawable.p_box_dark);
			imageViewAlipay.setImageResource(R.drawable.p_box_dark);
		}
		if (tng) {
			ll_palPayHint.setVisibility(View.GONE);
			img_palPaySelect.setImageResource(R.drawable.p_box_dark);
			img_bada_select.setImageResource(R.drawable.p_box_dark);
			img_tng_select.setImageResource(R.drawable.p_box);
			imageViewAlipay.setImageResource(R.drawable.p_box_dark);
		}
		if (ALIPAY) {
			ll_palPayHint.setVisibility(View.GONE);
			img_palPaySelect.setImageResource(R.drawable.p_box_dark);
			img_bada_select.setImageResource(R.drawable.p_box_dark);
			img_tng_select.setImageResource(R.drawable.p_box_dark);
			imageViewAlipay.setImageResource(R.drawable.p_box);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed so the dialog's window is not left on a destroyed activity; nulling it makes
		// the handler's later dismiss checks skip it.
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
			mLoadingProgressDialog = null;
		}
	}
}
