/*
 * Shows the user's coupons in a pull-to-refresh list and redeems coupon codes that are typed in,
 * scanned, or returned by another screen. The boolean "from" extra picks one of two modes: opened
 * from settlement, it sends order context (store, menu, prices, time, order type) and hands the
 * tapped coupon back to the caller; otherwise it pages through all coupons, and a tap opens an
 * info dialog. requestData picks an action id, requestWork builds and posts the body, and the HTTP
 * callback turns the reply into a Message that mHandler applies on the main thread. The Message
 * carries the ids in arg1/arg2 and a result code in what. page, isExe and isRequesting are shared
 * by loadMore and the handler to drive paging and retry.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.more.CouponListAdapter;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.request.MoreCouponExchange;
import com.bravovio.wm.client.bean.request.MoreCouponList;
import com.bravovio.wm.client.bean.request.MoreUserCanUseCoupons;
import com.bravovio.wm.client.bean.result.CouponBean;
import com.bravovio.wm.client.constant.More_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.detail.SettlementActivity;
import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.CouponNofity;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class CouponsActivity extends Activity {
	/**
	 * Request code for the coupon history screen. Its reply goes through the same onActivityResult
	 * as the scan screen's.
	 */
	private static byte REQUESTCODE=100;
	private EditText		et_coupons;
	private Button			btn_coupons;
	private ImageButton		btn_sm, btn_back;
	private TextView		find_history;
	private CustomDialog	alert;
	private boolean			show_flag		= true;
	private Context			mContext;
	private List<CouponBean> listCoupons;
	private CouponListAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    /**
     * Rows asked for per page. A reply with at least this many rows leaves pull-up enabled.
     */
    private int pageSize = 20;
    /**
     * 1-based page index. It is reset to 1 on every pull-down reload and moved up or down by
     * loadMore and the error path.
     */
    private int page = 1;
    /**
     * True when the last page came back non-empty, so loadMore may ask for the next page. It is
     * also set back to true when a later page fails.
     */
    private boolean isExe = false;
    private CouponsInfoDialog dialog;
    /**
     * True when opened from the settlement screen. It decides which action ids are sent and what a
     * tap on a row does.
     */
    private boolean from;
    /**
     * Index of the coupon already chosen on the settlement screen; -1 when none. It is passed to
     * the adapter.
     */
    private int position_select = -1;

    private String tempCode;
    /**
     * Set while a load-more request is pending, so repeated pull-ups do not send overlapping page
     * requests.
     */
    private boolean isRequesting;
    
    private Handler mHandler;
    private LoadingProgressDialog mLoadingProgressDialog;
    private View errorView;
    
	/**
	 * Counts handler messages since the last requestData. Spinners are dismissed once it reaches
	 * requestCount.
	 */
	private byte						handlerCalls;

	/**
	 * Number of replies expected per requestData call. It is always set to 1.
	 */
	private byte						requestCount;

	/**
	 * Request bodies are created once and reused. Each branch of requestWork therefore overwrites
	 * every field it relies on.
	 */
	private MoreCouponExchange mMoreCouponExchange;

	private MoreCouponList mMoreCouponList;

    private boolean haveSelectCoupon;
    private List<FoodInfoBean> productDisList;
    private boolean haveMustSelectCoupon;

    private MoreUserCanUseCoupons mMoreUserCanUseCoupons;
    private int storeId;
    private int menuId;
    private float price;
    private String appointDate="";
    private int orderTpey;

    // 选中优惠卷的原始价格
    private float originalPrice;

    /**
     * Reads the settlement-mode extras only when "from" is true. In the other mode, storeId, price
     * and the rest keep their defaults.
     */
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_coupons);
		mContext=this;
		from=getIntent().getBooleanExtra("from", false);
		Log.e("CouponsActivity", "是否从结算页进来"+from);
		if(from)
		{
			storeId = getIntent().getIntExtra("storeId",0);
            menuId = getIntent().getIntExtra("menuId",0);
			price = (float)getIntent().getDoubleExtra("price",0.0);
			originalPrice = (float) getIntent().getDoubleExtra("originalPrice", 0.0);
			appointDate = getIntent().getStringExtra("appointDate");
			// A missing extra gives null, which is normalised to "" so the request body never
			// carries null here.
			if(appointDate==null){
				appointDate = "";
			}
			
			orderTpey = getIntent().getIntExtra("orderType", 1);
			
			// The preselected index comes from the "positon" extra.
			position_select=getIntent().getIntExtra("positon", -1);//获取选中的优惠券
            haveSelectCoupon = getIntent().getBooleanExtra("haveCoupon",false);
            haveMustSelectCoupon = getIntent().getBooleanExtra("haveForceSelectCoupon",false);
            productDisList = (List<FoodInfoBean>) getIntent().getSerializableExtra("productDisList");
        	Log.e("CouponsActivity", "从订单页传进来的预约或自取时间"+appointDate+" storeid "+ storeId+" price "+ price + " orderTpey: " +orderTpey+"\n是否选择了优惠活动  "+ haveSelectCoupon+" 是否有必选优惠活动  "+ haveMustSelectCoupon+"\n优惠券选择了哪个 "+ position_select);
		}
		initView();
		initListener();
		tempCode = getIntent().getStringExtra("result");
		// A non-blank "result" extra is redeemed straight away. The coupon list is requested in
		// every case.
		if(tempCode!=null && tempCode.trim().length()>0){
			requestData(1);
		}
		requestData(2);
	}

    /**
     * Marks the coupon screen as visible. When unread notifications exist, it zeroes them, clears
     * the notification, and posts messages 10 and 6 to the shared update handler.
     */
    private void reFreshCopponsNewState() {
		CouponNofity.instance.couponResumed = true;
		if(CouponNofity.instance.unread > 0){
			CouponNofity.instance.unread = 0;
			CouponNofity.instance.clearCouponNotify(mContext);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(10);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
		}
	}

	@Override
    protected void onResume() {
        super.onResume();    
        reFreshCopponsNewState();
        Log.e("CouponsActivity", "onResume  "+"是否从结算页进来"+from);
    }
    
	@Override
	protected void onStop(){
		// Clears the flag set in onResume, so couponResumed is true only while this screen is in
		// the foreground.
		CouponNofity.instance.couponResumed = false;
		super.onStop();
	}

	/**
	 * Dismisses any open dialogs so they do not outlive the window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialog!=null)
		{
			dialog.dismiss();
			dialog=null;
		}
		if(mLoadingProgressDialog!=null && mLoadingProgressDialog.isShowing()){
			mLoadingProgressDialog.dismiss();
			mLoadingProgressDialog = null;
		}
	}

	/**
	 * listCoupons is shared with the adapter. The handler edits this list in place and calls
	 * notifyDataSetChanged, so the list object must never be swapped out.
	 */
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView = mPullRefreshListView.getRefreshableView();
        errorView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_error, null);
		ErrorUtil.showError(errorView, "");
		// The error view starts with an empty message and shows whenever the list has no rows.
		mListView.setEmptyView(errorView);
		et_coupons = (EditText) findViewById(R.id.et_coupons);
		btn_coupons = (Button) findViewById(R.id.btn_coupons);
		btn_sm = (ImageButton) findViewById(R.id.btn_sm);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		find_history = (TextView) findViewById(R.id.find_history);
		listCoupons=new ArrayList<CouponBean>();
		if(from)
		{
			// The only difference between the two adapter setups is the mode flag passed as the
			// third argument.
			adapter = new CouponListAdapter(mContext, listCoupons, true, position_select, haveSelectCoupon, haveMustSelectCoupon);
			adapter.setJumpWorkListener(new MyJumpListener());
		}
		else 
		{
			adapter = new CouponListAdapter(mContext, listCoupons, false, position_select, haveSelectCoupon, haveMustSelectCoupon);
			adapter.setJumpWorkListener(new MyJumpListener());
		}
		mListView.setAdapter(adapter);
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
	}
	
	private class MyJumpListener implements CouponListAdapter.JumpWorkListener{

		/**
		 * position indexes listCoupons, so the list must not change between rendering and the tap.
		 */
		@Override
		public void jump(int position, boolean haveSelectCoupon) {
			CouponBean mInfoTemp = listCoupons.get(position);
			// In settlement mode, the caller gets the index, the coupon and showUse through
			// setResult, and this screen closes.
			if(from)
			{
				Intent intent=new Intent(CouponsActivity.this, SettlementActivity.class);
				intent.putExtra("position", position);
				Bundle b=new Bundle();
				b.putSerializable("CouponBean", mInfoTemp);
                b.putBoolean("showUse",haveSelectCoupon);
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
			}
			else 
			{
				dialog=new CouponsInfoDialog(mContext,mInfoTemp);
				dialog.show();
			}
		}
	}

	private void initListener() {
		btn_coupons.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only codes made of ASCII letters and digits are sent. "AB12" passes; "AB-12"
				// clears the field and shows a toast; a blank entry shows a hint instead.
				String couponsNumber=et_coupons.getText().toString().trim();
				if(!couponsNumber.equals("")){
					Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
					Matcher m=p.matcher(couponsNumber);
					if(m.matches()){
						// The button stays disabled until the handler re-enables it when a reply
						// or error arrives.
						btn_coupons.setEnabled(false);
						btn_coupons.setAlpha(0.5f);
						tempCode = couponsNumber;
						requestData(1);
					}
					else{
						et_coupons.setText("");
						Toast.makeText(CouponsActivity.this, mContext.getString(R.string.coupon_input_type), 1000).show();
					}
				}
				else{
					ToastUtil.showST(mContext,mContext.getString(R.string.et_hint_no));
				}
			}
		});
		btn_sm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the scanner with request code 0. Its "result" extra is redeemed in
				// onActivityResult.
				Intent intent = new Intent(CouponsActivity.this,ScanQRActivity.class);
				intent.putExtra("type", 0);
				startActivityForResult(intent, 0);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        // 下拉刷新,上拉加载更多
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        callRequestTask();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        loadMore();
                    }
                });
        
        // A tap on the error view scrolls to the top and puts the header into refreshing state.
        ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	refreshList();
            }
        });
        
        // Message 9 on the shared update handler clears the unread state and reloads page 1.
        // Returning false lets other handling of the message continue.
        UiUpdateHandlerUtil.registerCallback(9, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				reFreshCopponsNewState();
				callRequestTask();
				return false;
			}

		});
        
		find_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CouponsActivity.this,CouponsHActicity.class);
				startActivityForResult(intent, REQUESTCODE);
			}
		});
		initHandler();
	}
	/**
	 * Jumps to the first row before showing the refresh header, so the header is visible.
	 */
	private void refreshList()
	{
		mListView.setSelection(0);
		mPullRefreshListView.setHeaderRefreshing();
	}
	/**
	 * Restarts paging from page 1, so the handler replaces the list instead of appending.
	 */
	private void callRequestTask() {
		page = 1;
		requestData(2);
	}
	/**
	 * Skips the call while a page request is pending. It only asks for the next page when the last
	 * reply was non-empty (isExe).
	 */
	private void loadMore() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		if(isExe)
		{
			isExe = false;
			page++;
			requestData(2);
		} else {
			// With nothing more to load, it closes the refresh, clears the guard and turns off
			// pull-up.
			mPullRefreshListView.onRefreshComplete();
			isRequesting = false;
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	/**
	 * Any request code is accepted. A RESULT_OK reply with data from the scan screen or the
	 * history screen is redeemed as a coupon code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && resultCode == RESULT_OK) {
			tempCode = data.getExtras().getString("result");
			Log.e("CouponsActivity", "扫二维码结果: " + tempCode);
			requestData(1);
		}
	}
	private void dialog_create(String msg)
	{
		CustomDialog.Builder custombuilder=new CustomDialog.Builder(mContext).setMessage(msg);
		custombuilder.setPositiveButton(R.string.Determine, new dialog_onclick());
		// The dialog is sized to 90% of the screen width. For example, a 1080-pixel display gives
		// a 972-pixel dialog.
		double witth = getWindowManager().getDefaultDisplay().getWidth();
		alert=custombuilder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.getWindow().setLayout((int) (witth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		alert.show();
	}
	
	/**
	 * The only button just closes the dialog stored in alert.
	 */
	private class dialog_onclick implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			alert.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Type 1 redeems tempCode and type 2 loads the list; "from" picks the settlement or general
	 * action for each. Any other type sends nothing. Both counters are reset first, so spinners
	 * close after a single reply.
	 */
	private void requestData(int typeRequest) {
		handlerCalls = 0;
		requestCount = 1;
		switch (typeRequest) {
		case 1:
			if(from)
			{
				requestWork(ServiceIds.COUPONS_SERVICE, More_ActionIds.EXCHANGE_COUPON_ORDER);
			}
			else 
			{
				requestWork(ServiceIds.COUPONS_SERVICE, (byte) 2);
			}
			break;
		case 2:
			if(from)
			{
				requestWork(ServiceIds.COUPONS_SERVICE, (byte) 3);
			}
			else 
			{
				requestWork(ServiceIds.COUPONS_SERVICE, (byte) 4);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * A body is built only when serviceId is 13 and actionId is 2, 12, 4 or 3. Any other pair
	 * posts an empty string.
	 */
	private void requestWork(final byte serviceId, final byte actionId) {
		if(mContext==null){
			return;
		}
		Object obj = "";
		// The general exchange zeroes the store, price and time. The reused object may still hold
		// values from an earlier settlement exchange.
		if (serviceId == 13&&actionId == 2) {
			btn_coupons.setEnabled(false);
			btn_coupons.setAlpha(0.5f);
			if(mMoreCouponExchange==null)
				mMoreCouponExchange = new MoreCouponExchange();
			mMoreCouponExchange.storeId=0;
			mMoreCouponExchange.price=0;
			mMoreCouponExchange.appointDate="";
			mMoreCouponExchange.code = tempCode;
			obj = mMoreCouponExchange;
		} else if (serviceId == 13&&actionId == 12) {
			btn_coupons.setEnabled(false);
			btn_coupons.setAlpha(0.5f);
			if(mMoreCouponExchange==null)
				mMoreCouponExchange = new MoreCouponExchange();
			// The settlement exchange sends the order context read in onCreate together with the
			// code.
			mMoreCouponExchange.storeId=storeId;
			mMoreCouponExchange.price=price;
			mMoreCouponExchange.appointDate=appointDate;
			mMoreCouponExchange.code = tempCode;
			mMoreCouponExchange.orderType = orderTpey;
			obj = mMoreCouponExchange;
		} else if (serviceId == 13&&actionId == 4) {
			// The spinner is shown only if it is not already visible and the activity is not
			// finishing.
			if(mLoadingProgressDialog!=null&&!mLoadingProgressDialog.isShowing()&&!isFinishing()){
				mLoadingProgressDialog.show();
			}
			if(mMoreCouponList==null)
				mMoreCouponList = new MoreCouponList();
			mMoreCouponList.pageNow = page;
			mMoreCouponList.pageSize = pageSize;

			obj = mMoreCouponList;
		} else if (serviceId == 13&&actionId == 3) {
            if(mLoadingProgressDialog!=null&&!mLoadingProgressDialog.isShowing()&&!isFinishing()){
                mLoadingProgressDialog.show();
            }
			if(mMoreUserCanUseCoupons==null)
				mMoreUserCanUseCoupons = new MoreUserCanUseCoupons();

            // amount carries price, and the price field carries originalPrice.
            mMoreUserCanUseCoupons.storeId = storeId;
            mMoreUserCanUseCoupons.menuId = menuId;
            mMoreUserCanUseCoupons.amount = price;
            mMoreUserCanUseCoupons.price = originalPrice;
            mMoreUserCanUseCoupons.products = productDisList;
            mMoreUserCanUseCoupons.selfGetTime = appointDate;
            mMoreUserCanUseCoupons.orderType = orderTpey;
			obj = mMoreUserCanUseCoupons;
		}
		// Each reply is turned into one Message. arg1/arg2 repeat the service and action ids for
		// routing. what is 1 for success, 404 when data parsed to null, 405 for a null response,
		// or else the server status, with the server message in obj.
		HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, obj), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Message msg = mHandler.obtainMessage();
				try {
					if (serviceId==13&&actionId == 2) {
						if (response != null) {
							Log.e("ATE", "更多页面进来,兑换优惠券返回的JSON:" + response);
							msg.arg1 = 13;
							msg.arg2 = 2;
							
							// optInt returns 0 when "status" is missing, so the reply then takes
							// the error-status branch.
							int status = response.optInt("status");

							if (status == 1) {
								CouponBean obj = new Gson().fromJson(response.optString("data"), CouponBean.class);
								if (obj != null) {
									msg.what = 1;
									msg.obj = obj;
								} else {
									msg.what = 404;// 服务端数据错误或异常
								}
							} else {
								msg.what = status;
								msg.obj=response.optString("msg");
							}
						} else {
							msg.what = 405;
                        }
					} else if (serviceId==13&&actionId == 12) {
						if (response != null) {
							Log.e("CouponsActivity", "订单页面进来,兑换优惠券返回的JSON:" + response);
							msg.arg1 = 13;
							msg.arg2 = 12;
							
							int status = response.optInt("status");

							if (status == 1) {
								CouponBean obj = new Gson().fromJson(response.optString("data"), CouponBean.class);
								if (obj != null) {
									msg.what = 1;
									msg.obj = obj;
								} else {
									msg.what = 404;// 服务端数据错误或异常
								}
							} else {
								msg.what = status;
								msg.obj=response.optString("msg");
							}
						} else {
							msg.what = 405;
                        }
					}
					else if (serviceId==13&&actionId == 4) {
						if (response != null) {
							Log.e("CouponsActivity", "更多页面进来,请求优惠列表返回的JSON:" + response);
							msg.arg1 = 13;
							msg.arg2 = 4;

							int status = response.optInt("status");
							if (status == 1) {
								List<CouponBean> obj = new Gson().fromJson(response.optString("data"),new TypeToken<List<CouponBean>>() {}.getType());
								if (obj != null) {
									msg.what = 1;
									msg.obj = obj;
								} else {
									msg.what = 404;
								}
							} else {
								msg.what = status;
								msg.obj=response.optString("msg");
							}
						} else {
							msg.what = 405;
                        }
					}
					else if (serviceId==13&&actionId == 3) {
						if (response != null) {
							Log.e("CouponsActivity", "订单页进来,请求用户可选的优惠列表返回的JSON:" + response);
							msg.arg1 = 13;
							msg.arg2 = 3;

							int status = response.optInt("status");
							if (status == 1) {
								List<CouponBean> obj = new Gson().fromJson(response.optString("data"),new TypeToken<List<CouponBean>>() {}.getType());
								if (obj != null) {
									msg.what = 1;
									msg.obj = obj;
								} else {
									msg.what = 404;
								}
							} else {
								msg.what = status;
								msg.obj=response.optString("msg");
							}
						} else {
							msg.what = 405;
                        }
					}
				} catch (Exception e) {
					// A parse exception hands the half-built message to HttpUtil before it is
					// sent.
					HttpUtil.httpClientExceptionMsg(mContext, msg);
				}
				// The message is sent even after an exception, so the handler always gets one
				// reply per request.
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}

			// Both failure overloads hand reporting to HttpUtil with this screen's handler.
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
	/**
	 * The handler is created on the main thread in onCreate, so every result is applied on the UI
	 * thread.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The count must grow before the threshold checks below, because one reply is
				// expected per requestData.
				handlerCalls++;
				if (msg.what == 404
						|| msg.what == 405) {
					// On 404 or 405, spinners close once all expected replies are in. The network
					// error is shown, and the redeem button is enabled again.
					if (handlerCalls>=requestCount) {
						if(mPullRefreshListView != null && mPullRefreshListView.isRefreshing()){
							mPullRefreshListView.onRefreshComplete();
						}
	                    if(mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
	                    	mLoadingProgressDialog.dismiss();
	                    }
					}
					ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
					btn_coupons.setEnabled(true);
					btn_coupons.setAlpha(1.0f);
					// If a later page failed during load-more, the page goes back and isExe is
					// restored. Example: page 2 fails, page becomes 1, and the next pull-up asks
					// for 2 again.
					if (isRequesting && page > 1) {
						page--;
						isExe = true;
					}
					isRequesting = false;
				} else {
					// For a successful exchange, the dialog shows the new coupon and page 1 is
					// reloaded. For other statuses, the server message is shown in a dialog.
					if (msg.arg1 == 13&&msg.arg2 == 2) {
						if (msg.what == 1) {
							CouponBean obj = (CouponBean) msg.obj;
							dialog=new CouponsInfoDialog(mContext,obj);
							dialog.show();
							callRequestTask();
						} else {
							dialog_create(msg.obj.toString());
						}
						btn_coupons.setEnabled(true);
						btn_coupons.setAlpha(1.0f);
					}
					else if (msg.arg1 == 13&&msg.arg2 == 12) {
						if (msg.what == 1) {
							CouponBean obj = (CouponBean) msg.obj;
							dialog=new CouponsInfoDialog(mContext,obj);
							dialog.show();
							callRequestTask();
						} else {
							dialog_create(msg.obj.toString());
						}
						btn_coupons.setEnabled(true);
						btn_coupons.setAlpha(1.0f);
					}
					else if (msg.arg1 == 13&&msg.arg2 == 4) {
						if (msg.what == 1) {
							List<CouponBean> obj = (List<CouponBean>) msg.obj;
							if(obj != null){
								if (mPullRefreshListView != null
										&& mPullRefreshListView.isRefreshing()) {
									mPullRefreshListView.onRefreshComplete();
                            	}
								// With pageSize 20, a reply of 20 rows keeps pull-up enabled; a
								// reply of 7 rows allows pull-down only.
								if(obj.size() >= pageSize){
									mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}else{
									mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								// Any non-empty page allows another load-more. Pull-up stays off
								// after a short page because of the mode set above.
								isExe = obj.size() > 0?true:false;
								
								if (obj.size() > 0) {
									// Page 1 replaces the list, and later pages append to it. An
									// empty later page keeps the current rows.
									if (page == 1) {
										listCoupons.clear();
                                	}
									listCoupons.addAll(obj);
									adapter.notifyDataSetChanged();
	                            }else{
	                            	if (page == 1) {
	                            		listCoupons.clear();
	                            		adapter.notifyDataSetChanged();
	                            	}
	                            	ErrorUtil.showError(mContext, errorView, ErrorUtil.NO_COUPONS);
	                            }
							}
						}
						isRequesting = false;
					} else if(msg.arg1 == 13&&msg.arg2 == 3){
						// The settlement list is never paged. It always replaces the rows and
						// allows pull-down only.
						if (msg.what == 1) {
							List<CouponBean> obj = (List<CouponBean>) msg.obj;
							if(obj != null){
								int sizeTemp = obj.size();
								Log.e("CouponsActivity", "用户可选择优惠列表长度："+sizeTemp);
								if (mPullRefreshListView != null
										&& mPullRefreshListView.isRefreshing()) {
									mPullRefreshListView.onRefreshComplete();
                            	}
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								if (sizeTemp > 0) {
									listCoupons.clear();
									// The rows are filtered against the selected promotion before
									// display.
									listCoupons.addAll(filterNoShare(obj));
									adapter.notifyDataSetChanged();
	                            }else{
	                            	listCoupons.clear();
	                            	adapter.notifyDataSetChanged();
	                            	ErrorUtil.showError(mContext, errorView, ErrorUtil.NO_COUPONS);
	                            }
							}
						}
						// Replies with a status other than 1 fall through here with no message
						// shown; only the guard is cleared.
						isRequesting = false;
					}
					// The same spinner cleanup as the error path, run after any routed reply.
					if (handlerCalls>=requestCount) {
						if(mPullRefreshListView != null && mPullRefreshListView.isRefreshing()){
							mPullRefreshListView.onRefreshComplete();
						}
	                    if(mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
	                    	mLoadingProgressDialog.dismiss();
	                    }
					}
				}
			}
		};
	}

    /**
     * Reused output list for filterNoShare. It is cleared on each call.
     */
    private ArrayList<CouponBean> userCouponsOfFilter;
    /**
     * 过滤掉不能与已选优惠活动同时使用的优惠券
     */
    private List<CouponBean> filterNoShare(List<CouponBean> coupons) {
        // Filtering applies only when a promotion is selected and a mandatory one exists.
        // Otherwise the input is returned unchanged.
        if (haveSelectCoupon && haveMustSelectCoupon) {//有优惠且必要,需要再过滤一次
            if (userCouponsOfFilter == null) {
                userCouponsOfFilter = new ArrayList<CouponBean>();
            }
            userCouponsOfFilter.clear();
            int sizeTemp = coupons.size();
            for (int i = 0; i < sizeTemp; i++) {
                CouponBean couponTemp = coupons.get(i);
                // Keeps coupons whose canUseWithPre is true. For example, flags true, false, true
                // leave 2 of 3.
                if (couponTemp.coupon.canUseWithPre) {
                    userCouponsOfFilter.add(couponTemp);
                }
            }
            // The caller's list is emptied, and the reused field is returned in its place.
            coupons.clear();
            return userCouponsOfFilter;
        }
        return coupons;

    }
}
