/*
 * Runs the store search screen, where each edit of the search box asks the server for suggested
 * stores and the search button asks again in search mode. Both paths go through
 * requestThinkDataFromNet, which tags each request with a number taken from mRequestSeq so that
 * only the newest answer reaches parserData. parserData refills the list shared with the adapter
 * and switches between the list and the no-store text. After each successful reply, mHandler turns
 * the search button back on, and tapping a row opens FoodListActivity with that store's fields.
 */
package com.bravovio.wm.client.module.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.main.SearchStoreAdapter;
import com.bravovio.wm.client.bean.detail.RspData;
import com.bravovio.wm.client.bean.detail.SearchListStore;
import com.bravovio.wm.client.bean.request.HomeRequestContentBean;
import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.ToastUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 内容:搜索
 */
public class SearchStoreActivity extends Activity {

	/**
	 * Log tag for the raw response logged in onSuccess.
	 */
	protected static final String TAG = "SearchStoreActivity";
	private ImageButton back;
	private Button deleteButton;//删除键
	private EditText searchEdit;//编辑框
	private TextView searchTv;//搜索
	private PullToRefreshListView lenovoPullRefreshListView;//联想下拉框架
	private ListView mListView;//联想列表
	private TextView noSearchTv;//没有查找到数据时的界面
	/**
	 * The same list object is handed to the adapter in initData, so clearing or filling it here
	 * changes what the adapter shows once it is notified.
	 */
	private List<SearchListStore> listStore = new ArrayList<SearchListStore>();
	private SearchStoreAdapter mSearcStoreAdapter;
	private HomeRequestContentBean mRqBean;
	private String searchContent;
	private Context mContext;
	/** 最新一次请求的序号, 旧请求的返回结果不再显示 */
	private int mRequestSeq;
	/** 隐藏输入法的标志 ***/
	private static final int CLOSE_TIME = 0;
	/** 联想模式 */
	private static final int STORE_THINK = 0;
	/** 搜索模式 */
	private static final int STORE_SEARCH = 1;
	/**
	 * Any message turns the search button back on, undoing the dimming in the search click
	 * handler. A message left unchanged from obtainMessage has what 0, so it only re-enables the
	 * button; only what 404 or 405 also shows msg.obj as a toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			searchTv.setAlpha(1);
			searchTv.setEnabled(true);
			if (msg.what == 404
					|| msg.what == 405) {
				ToastUtil.showST(mContext, (String) msg.obj);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_serachdininghall);
		mContext = SearchStoreActivity.this;
		// Views are looked up first so that initEvent can attach listeners to them; the adapter is
		// built afterwards, before any text edit can reach the watcher.
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.bt_search_dininghall_activity_back);
		deleteButton = (Button) findViewById(R.id.bt_earch_dininghall_activity_delete);
		searchEdit = (EditText) findViewById(R.id.et_earch_dininghall_activity_content);
		searchTv = (TextView) findViewById(R.id.tv_search_dininghall_activity_handle);
		lenovoPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_arch_dininghall_activity_think);
		noSearchTv = (TextView) findViewById(R.id.tv_no_store);
		// Listeners and the adapter are set on this inner ListView, not on the pull-to-refresh
		// wrapper.
		mListView = lenovoPullRefreshListView.getRefreshableView();
		lenovoPullRefreshListView.setMode(Mode.DISABLED);// no paging: every search asks for page 1
	}

	private void initEvent() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			@SuppressLint({"NewApi", "ResourceAsColor"})
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Suggestion mode is set on every edit, even when the text has not changed, so a
				// later keystroke after a search returns the adapter to suggestion mode.
				mSearcStoreAdapter.setCode(STORE_THINK);
				deleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				String search = s.toString();
				// searchContent starts as null, so even an empty first edit passes this check.
				if(search.equals(searchContent)){
					return;
				}
				searchContent = search;
				if(TextUtils.isEmpty(searchContent)){
					noSearchTv.setVisibility(View.GONE);
					searchTv.setTextColor(Color.GRAY);
				}else{
					searchTv.setTextColor(getResources().getColor(R.color.serarch_orange));
				}
				if (searchContent.length() > 0) { 
					requestThinkDataFromNet(STORE_THINK);
				} else{ 
					// Raising the sequence number with no new request makes any reply still in
					// flight fail the requestSeq check, so clearing the box cannot be undone by a
					// late answer.
					mRequestSeq++;
					listStore.clear();
					mSearcStoreAdapter.notifyDataSetChanged();
				} 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		}); 
		// 点击空白处, 将键盘收起
		mListView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager maager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = getCurrentFocus();
				if (view != null) {
					maager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		// 清除搜索条件
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});

		// 搜索
		searchTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing while the box is null or empty.
				if(TextUtils.isEmpty(searchContent)){
					return;
				}
				searchTv.setAlpha(0.4f);
				// The button stays disabled until mHandler receives the message sent after a
				// successful reply.
				searchTv.setEnabled(false);
				mSearcStoreAdapter.setCode(STORE_SEARCH);
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				 // CLOSE_TIME is 0, which hideSoftInputFromWindow takes as no flags.
				 manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), CLOSE_TIME);
				requestThinkDataFromNet(STORE_SEARCH);
			}
		});

		// 退出搜索
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//联想门店item监听
		mListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(listStore==null || listStore.size()==0){
					return;
				}
				// Row position 0 is not treated as a store, so the store index is position minus
				// 1; for example, tapping position 1 opens listStore.get(0).
				SearchListStore store =  listStore.get(position-1);
				Intent intent = new Intent(SearchStoreActivity.this,
						FoodListActivity.class);
				intent.putExtra("serviceTime", store.serviceTimeStr);
				intent.putExtra("deliveryFee", store.deliveryFee);
				intent.putIntegerArrayListExtra("deliveryTypes", store.deliveryTypes);
				intent.putExtra("appTip", store.appTip);
				intent.putExtra("storePhotoPath", store.iconPath);
				intent.putExtra("storeId", store.storeId);
				// The delivery fee is sent under two keys, deliveryFee and deliverFee.
				intent.putExtra("deliverFee", store.deliveryFee);
				intent.putExtra("stroreName", store.storeName);
				//门店起送类型，1按金额，其他按件数
				if(store.startDeliveryType == 1){
					intent.putExtra("startDeliveryType", store.startDeliveryType);
					intent.putExtra("startDeliveryFee", store.startDeliveryFee);
				}else{
					intent.putExtra("startDeliveryType", store.startDeliveryType);
					intent.putExtra("startDeliveryItem", store.startDeliveryItem);
				}
				
				// Coordinates are read from LocationInfo.instan at tap time, not taken from the
				// store.
				intent.putExtra("longitude", LocationInfo.instan.getLongitude());
				intent.putExtra("latitude", LocationInfo.instan.getLatitude());
				intent.putExtra("isDispatch", store.isDispatch);
				startActivity(intent);
			}
		});
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		mSearcStoreAdapter = new SearchStoreAdapter(this,listStore, mListView); 
		mListView.setAdapter(mSearcStoreAdapter);
		mSearcStoreAdapter.setCode(STORE_THINK);
	}
	/**
	 * 请求联想门店数据
	 * @param code
	 */
	protected void requestThinkDataFromNet(final int code) {
		mRqBean = new HomeRequestContentBean();
		// The number is captured for the callbacks. For example, typing "a" then "ab" quickly
		// gives seq 1 and then seq 2, so a late reply for seq 1 fails the comparison in onSuccess
		// and is dropped.
		final int requestSeq = ++mRequestSeq;
		mRqBean.deliveryType = 0;
		mRqBean.foodType = 0;
		mRqBean.latitude = LocationInfo.instan.getLatitude();
		mRqBean.longitude = LocationInfo.instan.getLongitude();
		// The query uses searchContent as it is when the request is built, always for page 1 with
		// 20 items.
		mRqBean.name = searchContent;
		mRqBean.needContainsTestStore = true;
		mRqBean.pageNow = 1;
		mRqBean.pageSize = 20;
		mRqBean.priorityType = 0;
		
		HttpUtil.post(SearchStoreActivity.this, JsonUitls.Parameters(ServiceIds.STORE_SERVICE, 2, mRqBean), new JsonHttpResponseHandler() {
			private RspData mRqDataBean;
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Message msg = mHandler.obtainMessage();
				try {
					Log.e(TAG, "联想门店返回的json:"+response.toString());
					mRqDataBean = new Gson().fromJson(response.toString(),
							RspData.class);
					// A stale reply is parsed from JSON but never shown.
					if (requestSeq == mRequestSeq) {
						parserData(mRqDataBean,code);
					}
				} catch (Exception e) {
					// A parse or display exception fills msg through HttpUtil; the message is
					// still sent below.
					HttpUtil.httpClientExceptionMsg(SearchStoreActivity.this, msg);
				}
				// This send happens for stale replies too, so the search button is re-enabled
				// whichever request finishes.
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}
			
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Both failure overloads pass mHandler to HttpUtil instead of building a message
				// here.
				HttpUtil.httpClientFailedMsg(SearchStoreActivity.this, mHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				HttpUtil.httpClientFailedMsg(SearchStoreActivity.this, mHandler);
			}
			
		});

	}

	@SuppressWarnings("unchecked")
	protected void parserData(RspData mRqDataBean, int code) {
		// The reply's mode is set again here, so the adapter matches the request that produced the
		// data.
		mSearcStoreAdapter.setCode(code);
		if(mRqDataBean != null){
			//请求数据成功
			if(mRqDataBean.status == 1){  
				// A null list leaves the screen unchanged.
				List<SearchListStore> mList = (List<SearchListStore>) mRqDataBean.toList(SearchListStore[].class);
				if(mList!=null){
					lenovoPullRefreshListView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					noSearchTv.setVisibility(View.GONE);
					// Pulling stays off: no refresh listener is set, every search asks for page 1.
					if(mList.size() == mRqBean.pageSize){
						lenovoPullRefreshListView.setMode(Mode.DISABLED);
					}else{
						lenovoPullRefreshListView.setMode(Mode.DISABLED);
					}
					// mRqBean is the newest request's bean and pageNow is always 1, so old rows
					// are always cleared before new ones are added.
					if(mRqBean.pageNow==1){
						listStore.clear();
					}
					if(mList.size()>0){
						listStore.addAll(mList);
						mSearcStoreAdapter.setData(listStore);
						//清除搜索记录数据
						mSearcStoreAdapter.clearOpenHistory();
						mSearcStoreAdapter.notifyDataSetChanged();
					}else{
						// An empty result hides both the wrapper and the inner list and shows the
						// no-store text instead.
						mListView.setVisibility(View.GONE);
						lenovoPullRefreshListView.setVisibility(View.GONE);
						noSearchTv.setVisibility(View.VISIBLE);
					}
				}
			}else{//请求数据失败
				// A server message containing this text shows exception2; any other failed status
				// shows the general exception string.
				if(mRqDataBean.msg.contains("Failed to invoke the method")){
					ToastUtil.showST(mContext, R.string.exception2);	
				}else{
					ToastUtil.showST(mContext, R.string.exception);	
				}
			}
		}else{
			ToastUtil.showST(mContext, R.string.exception);	
		}
	}
}
