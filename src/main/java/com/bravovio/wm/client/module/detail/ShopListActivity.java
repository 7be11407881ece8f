/*
 * Fetches the stores for one storeId in a single request and shows them in a ListView with a count
 * header. requestData posts the paging parameters and the callback turns the reply into a Message,
 * just as in the comment list. The handler then replaces the list contents or puts an error state
 * on errorView, which is the list's empty view. A loading dialog is shown before each request and
 * dismissed after each handled message. pageNow stays 1 because nothing in this class changes it,
 * and onScroll does nothing.
 */
package com.bravovio.wm.client.module.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.ShopListAdapter;
import com.bravovio.wm.client.bean.result.ShopList;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.Store_ActionId;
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

public class ShopListActivity extends Activity implements OnScrollListener {
	private Context mContext;
	private LoadingProgressDialog mLoadingProgressDialog;
	private ListView mListView;
	private int pageNow = 1; // 第几页
	private ShopList.ShopListRequestParams mShopListRequestParams;
	private ShopListAdapter storeListAdapter;
	private List<ShopList.ShopSet> storeCityList;
	private Handler mHandler;
	private int pageSize;

	private View errorView;
	private TextView cityCount;
	private LinearLayout cityCountLayout;

	private int storeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shoplist);
		mContext = this;

		initView();
		initEvent();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.city_store_list);

		cityCountLayout = (LinearLayout) findViewById(R.id.shop_list_count_ll);
		cityCountLayout.setVisibility(View.GONE);
		cityCount = (TextView) findViewById(R.id.shop_list_countcity);
		mListView = (ListView) findViewById(R.id.lst_addresslist);

		// errorView is inflated against the list's parent without being attached, so it takes that
		// parent's layout params. It is then added as a sibling of the list, so setEmptyView can
		// show it while the adapter is empty.
		ViewGroup listParent = (ViewGroup) mListView.getParent();
		errorView = LayoutInflater.from(mContext).inflate(R.layout.layout_error, listParent, false);
		listParent.addView(errorView);
		mListView.setEmptyView(errorView);

		storeCityList = new ArrayList<ShopList.ShopSet>();
		storeListAdapter = new ShopListAdapter(mContext, storeCityList);
		mListView.setAdapter(storeListAdapter);

		mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, true);
	}

	private void initEvent() {
		initHandler();
		mListView.setOnScrollListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopListActivity.this.finish();
			}
		});

		// Reloading from the error view re-sends the same storeId, page and size.
		ErrorUtil.registerReloadLinster(errorView, new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}

	private void initData() {
		storeId = getIntent().getIntExtra("storeId", 0);
		// The page size comes from the "storeSize" extra and defaults to 30.
		pageSize = getIntent().getIntExtra("storeSize", 30);
		pageNow = 1;
		requestData();
	}

	private void requestData() {
		if (mContext == null) {
			return;
		}
		// The dialog is shown only when it is not already showing and the activity is not
		// finishing.
		if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
			mLoadingProgressDialog.show();
		}
		if (mShopListRequestParams == null) {
			mShopListRequestParams = new ShopList().new ShopListRequestParams();
		}
		mShopListRequestParams.storeId = storeId;
		mShopListRequestParams.pageNow = pageNow;
		mShopListRequestParams.pageSize = pageSize;
		HttpUtil.post(mContext,
				JsonUitls.Parameters(ServiceIds.STORE_SERVICE, Store_ActionId.GET_STORE_List, mShopListRequestParams),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Message msg = mHandler.obtainMessage();
						try {
							Log.e("ShopListActivity", "获取本市城市列表返回的JSON:" + response);
							if (response != null) {
								ShopList mShopList = new Gson().fromJson(response.toString(), ShopList.class);
								if (mShopList != null) {
									if (mShopList.status == 1) {
										msg.what = 1;
										msg.obj = mShopList.data;
									} else {
										msg.what = mShopList.status;
										msg.obj = mShopList.msg;
									}
								} else {
									msg.what = 404;
								}
							} else {
								msg.what = 405;
							}
						} catch (Exception e) {
							HttpUtil.httpClientExceptionMsg(mContext, msg);
						}
						mHandler.sendMessage(msg);
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
						super.onFailure(statusCode, headers, responseString, throwable);
					}
				});
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 404:
				case 405:
					ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
					break;
				case 1:
					if (msg.obj != null) {
						List<ShopList.ShopSet> tmpCityList = (ArrayList<ShopList.ShopSet>) msg.obj;
						if (tmpCityList != null && tmpCityList.size() > 0) {
							// Each successful reply replaces the current list rather than
							// appending to it.
							if (storeCityList == null) {
								storeCityList = new ArrayList<ShopList.ShopSet>();
							} else {
								storeCityList.clear();
							}
							storeCityList.addAll(tmpCityList);
							storeListAdapter.notifyDataSetChanged();

							String str = mContext.getResources().getString(R.string.city_list_count);
							// The count comes from this reply's entries; for example, 12 stores
							// fill the city_list_count format with 12.
							cityCount.setText(String.format(str, storeCityList.size()));
							cityCountLayout.setVisibility(View.VISIBLE);
						} else {
							// An empty list and a missing data field both show the no-shop state.
							ErrorUtil.showError(errorView, ErrorUtil.NO_SHOP_CITY);
						}
					} else {
						ErrorUtil.showError(errorView, ErrorUtil.NO_SHOP_CITY);
					}
					break;
				default:
					// obj carries the server's msg, if the reply has one.
					ErrorUtil.showError(errorView, msg.obj != null ? msg.obj.toString() : "");
					break;
				}
				// Runs after every message, so the dialog opened in requestData closes whatever
				// the outcome.
				if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
					mLoadingProgressDialog.dismiss();
				}
			}
		};
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			mListView.getLastVisiblePosition();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here too, in case the activity is destroyed before a reply
		// arrives.
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
			mLoadingProgressDialog = null;
		}
	}
}
