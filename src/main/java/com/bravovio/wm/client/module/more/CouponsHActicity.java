/*
 * Shows the user's past coupons in one list with two tabs: index 0 for used coupons and index 1
 * for expired ones. onCreate wires the views, then the listeners (which also create mHandler),
 * then selects tab 0 and posts the request. The response callback turns the JSON into a Message,
 * and mHandler applies it on the main thread. It fills both lists and pushes only the one matching
 * selectIndex into the shared adapter. Tab taps swap that adapter's list once hasData is set, and
 * tapping a row opens a CouponsInfoDialog for that coupon.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.more.HistoryCouponsAdapter;
import com.bravovio.wm.client.bean.result.CouponBean;
import com.bravovio.wm.client.bean.result.MoreHistoryCoupons;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CouponsHActicity extends Activity {

	private ImageButton btn_back;
	private ListView mListView;

	private Context mContext;
	/**
	 * Despite its name, this holds the expired coupons (outOfTimeCoupons) shown under tab index 1;
	 * onDestroy sets it to null.
	 */
	private List<CouponBean> history_listCoupons;

	/**
	 * Coupons from usedCoupons, shown under tab index 0; onDestroy also sets it to null.
	 */
	private List<CouponBean> used_listCoupons;

	/**
	 * 0 means the used tab and 1 the expired tab; only onSelectChangeState writes it, and the
	 * handler reads it to decide which list goes to the adapter.
	 */
	private int selectIndex;
	private LinearLayout ll_used, ll_outTime;
	private HistoryCouponsAdapter adapter;
	private LoadingProgressDialog mLoadingProgressDialog;
	/**
	 * Becomes true after the first status-1 response; until then a tab tap only restyles the tabs
	 * and leaves the adapter alone.
	 */
	private boolean hasData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_history_coupons);
		mContext = CouponsHActicity.this;
		initView();
		initListener();
		initData();
	}

	private void initData() {
		onSelectChangeState(ll_used, ll_outTime, 0);
		requestData();
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.my_coupons);
		ll_used = (LinearLayout) findViewById(R.id.ll_used);
		ll_outTime = (LinearLayout) findViewById(R.id.ll_outTime);
		mListView = (ListView) findViewById(R.id.listview_historycoupon);
		error_view = findViewById(R.id.error_view);
		ErrorUtil.showError2(error_view, "");
		// Because error_view is the list's empty view, it shows whenever the adapter has no rows,
		// including before any data arrives.
		mListView.setEmptyView(error_view);
		btn_back = (ImageButton) findViewById(R.id.btn_back);

		history_listCoupons = new ArrayList<CouponBean>();
		used_listCoupons = new ArrayList<CouponBean>();
		// One adapter serves both tabs; the tab listeners and the handler swap which backing list
		// it shows.
		adapter = new HistoryCouponsAdapter(mContext, false);
		mListView.setAdapter(adapter);
		mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext,
				true);
	}

	private void initListener() {
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hands result code 200 back to the caller before closing.
				CouponsHActicity.this.setResult(200);
				CouponsHActicity.this.finish();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CouponBean couponBean = (CouponBean) parent
						.getItemAtPosition(position);

				dialog = new CouponsInfoDialog(mContext, couponBean);
				dialog.show();
			}
		});
		// The reload control inside error_view sends the same request again.
		ErrorUtil.registerReloadLinster(error_view, new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
		ll_used.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the tab that is already selected does nothing.
				if (selectIndex == 0) {
					return;
				}
				onSelectChangeState(ll_used, ll_outTime, 0);
				if (hasData) {
					adapter.setArrayList(used_listCoupons, error_view);
					adapter.notifyDataSetInvalidated();
				}
			}
		});

		ll_outTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (selectIndex == 1) {
					return;
				}
				onSelectChangeState(ll_outTime, ll_used, 1);
				if (hasData) {
					adapter.setArrayList(history_listCoupons, error_view);
					adapter.notifyDataSetInvalidated();
				}
			}
		});
		// mHandler is created here, before initData calls requestData, because the network
		// callbacks post to mHandler and would find it null otherwise.
		initHandler();
	}

	/**
	 * Marks every child of select as selected and every child of notSelect as not selected, so
	 * their state-based styling flips, and records changeIndex as the current tab.
	 */
	private void onSelectChangeState(LinearLayout select,
			LinearLayout notSelect, int changeIndex) {
		selectIndex = changeIndex;
		int selectChildCount = select.getChildCount();
		if (selectChildCount > 0) {
			for (int i = 0; i < selectChildCount; i++) {
				View childAt2 = select.getChildAt(i);
				childAt2.setSelected(true);
			}
		}

		int noSelectChildCount = notSelect.getChildCount();
		if (noSelectChildCount > 0) {
			for (int i = 0; i < noSelectChildCount; i++) {
				View childAt2 = notSelect.getChildAt(i);
				childAt2.setSelected(false);
			}
		}
	}

	// 加载信息
	private void requestData() {
		if (mContext == null) {
			return;
		}
		// The spinner is shown only if it is not already up and the activity is not finishing; the
		// handler dismisses it when the reply is handled.
		if (mLoadingProgressDialog != null
				&& !mLoadingProgressDialog.isShowing()
				&& !CouponsHActicity.this.isFinishing()) {
			mLoadingProgressDialog.show();
		}
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.COUPONS_SERVICE, 5, ""),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						// The reply is mapped to msg.what as follows. Status 1 gives what=1 with
						// obj set to the data. Any other status is copied into what, with obj set
						// to the server msg; for example, status 0 gives what=0, which the handler
						// only uses to dismiss the spinner. A null Gson result gives 404, and a
						// null JSON object gives 405.
						Message msg = mHandler.obtainMessage();
						try {
							Log.e("HistoryCouponsActivity", "获取历史优惠券返回的JSON:"
									+ obj);
							if (obj != null) {
								MoreHistoryCoupons couponsBean = new Gson()
										.fromJson(obj.toString(),
												MoreHistoryCoupons.class);
								if (couponsBean != null) {
									if (couponsBean.status == 1) {
										msg.what = 1;
										msg.obj = couponsBean.data;
									} else {
										msg.what = couponsBean.status;
										msg.obj = couponsBean.msg;
									}
								} else {
									msg.what = 404;
								}
							} else {
								msg.what = 405;
							}
						} catch (Exception e) {
							// A parse failure lets HttpUtil fill in msg, and the same msg is still
							// sent below.
							HttpUtil.httpClientExceptionMsg(mContext, msg);
						}
						mHandler.sendMessage(msg);

						super.onSuccess(statusCode, headers, obj);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject obj) {
						// Both failure overloads hand reporting to HttpUtil along with mHandler,
						// so errors flow through the same handler path.
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
						super.onFailure(statusCode, headers, throwable, obj);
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
			public void handleMessage(Message msg) {
				// After onDestroy has nulled the lists, a late reply returns here before anything
				// else, including the spinner dismissal below.
				if (used_listCoupons == null || history_listCoupons == null) {
					return;
				}
				if (msg.what == 405 || msg.what == 404) {
					ErrorUtil.showError(error_view, ErrorUtil.NO_NETWORK);
				} else if (msg.what == 1) {
					// hasData is set for any status-1 reply, even one whose data turns out to be
					// null.
					hasData = true;
					if (msg.obj != null) {
						MoreHistoryCoupons.HistoryCoupons historyCoupons = (MoreHistoryCoupons.HistoryCoupons) msg.obj;
						if (historyCoupons != null) {
							// Each list is replaced only when its field is present. Only the list
							// for the selected tab is pushed to the adapter; the other waits for a
							// tab tap.
							if (historyCoupons.usedCoupons != null) {
								used_listCoupons.clear();
								used_listCoupons
										.addAll(historyCoupons.usedCoupons);
								if (selectIndex == 0) {
									adapter.setArrayList(used_listCoupons,
											error_view);
									adapter.notifyDataSetChanged();
								}
							}
							if (historyCoupons.outOfTimeCoupons != null) {
								history_listCoupons.clear();
								history_listCoupons
										.addAll(historyCoupons.outOfTimeCoupons);
								if (selectIndex == 1) {
									adapter.setArrayList(history_listCoupons,
											error_view);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							ErrorUtil.showError(mContext, error_view, ErrorUtil.NO_COUPONS);
						}
					} else {
						ErrorUtil.showError(mContext, error_view, ErrorUtil.NO_COUPONS);
					}
				}
				// The spinner is dismissed for every message code that gets past the null-list
				// guard.
				if (mLoadingProgressDialog != null
						&& mLoadingProgressDialog.isShowing()) {
					mLoadingProgressDialog.dismiss();
				}
			}
		};
	}

	private Handler mHandler;
	private View error_view;

	private CouponsInfoDialog dialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (mLoadingProgressDialog != null
				&& mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
			mLoadingProgressDialog = null;
		}
		// The lists are cleared and set to null so that the handler's guard drops replies that
		// arrive after destruction.
		history_listCoupons.clear();

		history_listCoupons = null;
		used_listCoupons.clear();
		used_listCoupons = null;
		adapter.setArrayList(null, error_view);
	}
}
