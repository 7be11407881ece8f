/*
 * Shows one restaurant's detail page. onCreate reads the store id and coordinates from the
 * launching Intent and posts a store request. The network callback packs the result into a Message
 * for mHandler, which either keeps the StoreData and fills every section through refreshUI or
 * shows the error view. mStoreData is shared state: it is null until the first successful load,
 * and the click listeners read it. The favorite toggle posts an add or remove operation and, on
 * success, updates both mStoreData and StoreMenuService's product data, then redraws the favorite
 * label and icon.
 */
package com.bravovio.wm.client.module.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.ShopCommentAdapter;
import com.bravovio.wm.client.adapter.menudetail.ShopCouponsAdapter;
import com.bravovio.wm.client.adapter.menudetail.ShopPhoneAdapter;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.bean.result.ShopData;
import com.bravovio.wm.client.bean.result.ShopData.StoreData.Icons;
import com.bravovio.wm.client.bean.result.ShopData.StoreData.ShopComments;
import com.bravovio.wm.client.constant.ImageOptions;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.Store_ActionId;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.google.map.LatlngUitls;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐厅页面
 *
 */
public class ShopActivity extends Activity {
	private TextView shopName, shop_collect;
	private ImageView back, iv_fav;
	private ScrollView mSrollView;
	private ImageView shop_logo;
	private TextView send_fee, out_send_fee;
	private LinearLayout message_ll;
	private TextView message_content;
	private RatingBar food_rate;
	private TextView sale, success;
	private RatingBar speed_rate;
	private TextView work_times;
	private RelativeLayout phone_all_ll;
	private LinearLayout phones_ll;
	private TextView address;
	private LinearLayout shop_addressll;
	private LinearLayout look_more_shop;
	private TextView shopcount;
	
	private LinearLayout coupon_all_ll;
	private LinearLayout coupons_ll;
	
	private LinearLayout coment_ll;
	private RelativeLayout more_comment;
	private TextView commentCount;
	private LinearLayout history_comment;
	
	/**
	 * Created in initHandler during onCreate; both request callbacks post their results here
	 * instead of touching views directly.
	 */
	private Handler mHandler;
	/**
	 * Created lazily on the first request and reused by every reload from the error view, with its
	 * fields overwritten each time.
	 */
	private ShopData.ShopDataRequestParams mShopDataRequestParams;
	private double latitude, longitude;
	private int storeId;
	
	/**
	 * Null until the handler receives a status-1 response. The favorite click returns early while
	 * it is null, and refreshUI and refershFav do nothing.
	 */
	private ShopData.StoreData mStoreData;
	/**
	 * Overwritten for each phone row in showData. Each row's own tag keeps its position, so a
	 * click never depends on this field's last value.
	 */
	private int index;
	
	/********************************adapter*********************************/
	private ArrayList<String> phoneList;
	private ShopPhoneAdapter shopPhoneAdapter;
	
	private ArrayList<Icons> couponList;
	private ShopCouponsAdapter shopCouponsAdapter;
	
	private ArrayList<ShopComments> commentsList;
	private ShopCommentAdapter shopCommentAdapter;
	
	private View errorView;
	private Context mContext;
	private LoadingProgressDialog mLoadingProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop);
		
		mContext = this;
		// initView must run first because initEvent attaches listeners to the views it finds.
		// initEvent must run before initData because it creates mHandler, which the response
		// callbacks post to.
		initView();
		initEvent();
		initData();
	}
	
	private void initEvent() {
		initHandler();
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//收藏
		shop_collect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored until store data has loaded, because the operation code depends
				// on the current isFavor.
				if(mStoreData == null)
					return;
				if(!CommonUtil.checkNetState(mContext)){
					ToastUtil.showST(mContext, R.string.netWorkError);
					return;
				}
				// Operation 2 removes an existing favorite and 1 adds one; updateParent later
				// treats only 1 as favorited.
				int act = mStoreData.isFavor ? 2 : 1;
				requestCollet(act);
			}
		});
		//地址
		shop_addressll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(mContext, ShopAddressMapActivity.class);
				// Converts the store coordinates with AMapToGps; the map's "lat" and "lon" values
				// go to the map screen as Serializable extras.
				HashMap map = LatlngUitls.instans.AMapToGps(mStoreData.latitude, mStoreData.longitude);
				in.putExtra("latitude", (Serializable) map.get("lat"));
				in.putExtra("longitude", (Serializable) map.get("lon"));
				Log.e("ShopActivity", "转前： "+mStoreData.latitude + "  " + mStoreData.longitude +" 转后： "+ map.get("lat") + "  " + map.get("lon"));
				in.putExtra("shopName", mStoreData.name);
				in.putExtra("shopAddress", mStoreData.address);
				in.putExtra("shopDistance", mStoreData.distance);
				startActivity(in);
			}
		});
		//更多分店
		look_more_shop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(mContext, ShopListActivity.class);
				// Passes the store id that came from the Intent, not one from the loaded data.
				in.putExtra("storeId", storeId);
				in.putExtra("storeSize", mStoreData.storeSize);
				startActivity(in);
			}
		});
		
		//更多评论
		more_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mContext == null)
					return;
				Intent in = new Intent(mContext, ShopCommentListActivity.class);
				in.putExtra("storeId", storeId);
				startActivity(in);
			}
		});
		//错误页点击，重新加载
		ErrorUtil.registerReloadLinster(errorView, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestShopData();
			}
		});
	}

	private void initData() {
		// A missing extra defaults to 0 or 0.0, and the request is still sent with those values.
		storeId = getIntent().getIntExtra("storeId", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0.0d);
		latitude = getIntent().getDoubleExtra("latitude", 0.0d);
		requestShopData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.shop_back);
		shopName = (TextView) findViewById(R.id.shop_name);
		shop_collect = (TextView) findViewById(R.id.shop_collect_tv);
		iv_fav = (ImageView) findViewById(R.id.iv_fav);
		
		mSrollView = (ScrollView) findViewById(R.id.shop_scrollview);
		// Kept hidden until refreshUI has filled it, so the user never sees empty sections.
		mSrollView.setVisibility(View.GONE);
		
		shop_logo = (ImageView) findViewById(R.id.shop_logo);
		send_fee = (TextView) findViewById(R.id.shop_send_money);
		out_send_fee = (TextView) findViewById(R.id.shop_out_send_fee);
		message_ll = (LinearLayout) findViewById(R.id.shop_message_ll);
		message_content = (TextView) findViewById(R.id.shop_message_content);
		food_rate = (RatingBar) findViewById(R.id.shop_ratingbar_food);
		sale = (TextView) findViewById(R.id.shop_sales);
		success = (TextView) findViewById(R.id.shop_success_rate);
		speed_rate = (RatingBar) findViewById(R.id.shop_ratingbar_speed);
		work_times = (TextView) findViewById(R.id.shop_work_times);
		work_times.setSelected(true);
		
		phone_all_ll = (RelativeLayout) findViewById(R.id.shop_phone_ll);
		phones_ll = (LinearLayout) findViewById(R.id.shop_phones_ll);
		phoneList = new ArrayList<String>();
		shopPhoneAdapter = new ShopPhoneAdapter(mContext, phoneList);
		address = (TextView) findViewById(R.id.shop_address);
		address.setSelected(true);
		shop_addressll = (LinearLayout) findViewById(R.id.shop_addressll);
		look_more_shop = (LinearLayout) findViewById(R.id.shop_look_moreshop);
		shopcount = (TextView) findViewById(R.id.shop_shopcount);
		
		coupon_all_ll = (LinearLayout) findViewById(R.id.shop_coupon_all_ll);
		coupons_ll = (LinearLayout) findViewById(R.id.shop_conupons);
		couponList = new ArrayList<Icons>();
		shopCouponsAdapter = new ShopCouponsAdapter(mContext);
		
		coment_ll = (LinearLayout) findViewById(R.id.shop_comment_ll);
		more_comment = (RelativeLayout) findViewById(R.id.shop_look_more_coment_ll);
		commentCount = (TextView) findViewById(R.id.shop_goto_comment);
		history_comment = (LinearLayout) findViewById(R.id.shop_history_comment);
		commentsList = new ArrayList<ShopComments>();
		shopCommentAdapter = new ShopCommentAdapter(mContext, commentsList);
		errorView = findViewById(R.id.error_view);
		
		// Created once. requestShopData shows it, and the handler or onDestroy dismisses it.
		mLoadingProgressDialog=LoadingProgressDialog.createDialog(mContext,true);
	}
	
	/**
	 * Builds every adapter row at once with getView(i, null, null) and adds it to the container,
	 * so all rows sit inside the outer scroll view. Removing the old children first means a reload
	 * replaces the rows instead of appending to them. A null adapter leaves the container empty.
	 */
	private void showData(ViewGroup b,Adapter a){
		// Checked before the null test; instanceof on null yields false, so this line cannot
		// throw.
		boolean isPhoneAdapter = a instanceof ShopPhoneAdapter;
		b.removeAllViews();
		if(a == null)
			return;
		for (int i = 0; i < a.getCount(); i++) {
			final View itemView = a.getView(i, null, null);
			if(isPhoneAdapter){
				// The tag stores the row position. The listener reads it back to pick the number,
				// so the third row (tag 2) dials phoneList.get(2) with a "tel:" prefix.
				index = i;
				itemView.setTag(index);
				itemView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Intent in = new Intent(Intent.ACTION_DIAL); 
						in.setData(Uri.parse("tel:"+phoneList.get((Integer) itemView.getTag())));		        
						startActivity(in);
					}
				});
			}
			b.addView(itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Maps the operation code to a boolean (1 becomes true, any other value false). It writes that
	 * value to both the shared menu product data and mStoreData, so both screens agree after a
	 * toggle.
	 */
	private void updateParent(int act){
		FoodListDataBean.FoodListDatas mDatas = StoreMenuService.instance.productData;
		if (mDatas != null) {
			StoreMenuService.instance.productData.isCollect = act == 1;
		}
		if(mStoreData != null ){
			mStoreData.isFavor = act == 1;
		}
	}
	
	/**
	 * Posts storeId and the operate code to USER_CENTER action 69. The UI changes only inside the
	 * success callback.
	 */
	private void requestCollet(final int type){
		JSONObject json = new JSONObject();
		try {
			json.put("storeId", storeId);
			json.put("operate", type);
		} catch (JSONException e) {
            // If building the JSON fails, the request is still sent with whatever keys were
            // already put.
            e.printStackTrace();
        }
		HttpUtil.post(mContext,JsonUitls.Parameters(ServiceIds.USER_CENTER, 69, json), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					Log.e("ShopActivity", "收藏餐厅返回的JSON:" + response);
					// Status 1 means the server accepted the change; any other status shows the
					// server's msg text.
					int status = response.optInt("status");
					if (status == 1) {
						updateParent(type);
						refershFav();
						// Checked after updateParent has run, so operation 1 shows the "added"
						// toast and 2 shows the "removed" toast.
						if(mStoreData.isFavor){
							ToastUtil.showST(mContext, R.string.add_fav_suc);
						}else{
							ToastUtil.showST(mContext, R.string.del_fav_suc);
						}
					} else {
						ToastUtil.showST(mContext, response.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtil.showST(mContext, R.string.netWorkError);
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtil.showST(mContext, R.string.netWorkError);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	//拿餐厅数据
	private void requestShopData() {
		// Skips show() if the dialog is already up, as on a reload, or if the activity is
		// finishing.
		if(mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing())
			mLoadingProgressDialog.show();
		if(mShopDataRequestParams == null){
			// ShopDataRequestParams is an inner (non-static) class, so an enclosing ShopData
			// instance is needed to create it.
			mShopDataRequestParams = new ShopData().new ShopDataRequestParams();
		}
		mShopDataRequestParams.storeId = storeId;
		mShopDataRequestParams.longitude = longitude;
		mShopDataRequestParams.latitude = latitude;
		HttpUtil.post(mContext,JsonUitls.Parameters(ServiceIds.STORE_SERVICE, Store_ActionId.GET_STORE, mShopDataRequestParams),
			new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// Message codes: 1 carries StoreData in obj, another server status carries the
					// msg text, 404 means Gson returned null, 405 means the response was null. On
					// an exception, httpClientExceptionMsg fills the message.
					final Message msg = mHandler.obtainMessage();
					try {
						Log.e("ShopActivity", "获取餐厅页返回的JSON:" + response);
						if (response != null) {
							ShopData data = new Gson().fromJson(response.toString(), ShopData.class);
							if (data != null) {
								if (data.status == 1) {
									msg.what = 1;
									msg.obj = data.data;
								} else {
									msg.what = data.status;
									msg.obj = data.msg;
								}
							}else{
								msg.what = 404;
							}
						} else {
							msg.what = 405;
						}
					} catch (Exception e) {
						HttpUtil.httpClientExceptionMsg(mContext, msg);
					}
					// Sent even after an exception, so the handler always runs and dismisses the
					// loading dialog.
					mHandler.sendMessage(msg);
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Both failure overloads, one for a JSON body and one for a raw string body,
					// hand off to the same helper with mHandler.
					HttpUtil.httpClientFailedMsg(mContext, mHandler);
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					HttpUtil.httpClientFailedMsg(mContext, mHandler);
					super.onFailure(statusCode, headers, responseString, throwable);
				}

			});
	}
	
	/**
	 * 初始化 handler
	 */
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Only 404 and 405 make the error view visible here. Other failures call showError
				// without changing its visibility.
				if(msg.what == 404 || msg.what == 405){
					errorView.setVisibility(View.VISIBLE);
					ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
				}else{
					if(msg.what == 1){
						if(msg.obj != null){
							// Replaces any earlier data, so a reload fully redraws from the new
							// response.
							mStoreData = (ShopData.StoreData) msg.obj;
							refreshUI();
						}else{
							ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
						}
					}
					else{
						ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
					}
				}
				// Runs for every message, success or failure, so the dialog shown in
				// requestShopData always closes.
				if(mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing())
					mLoadingProgressDialog.dismiss();
			}
		};
	}
	
	private void refershFav(){
		if(mStoreData == null)
			return;
		// A favorited store shows the cancel text with the notsave icon; otherwise it shows the
		// save text and icon.
		if(mStoreData.isFavor){
			shop_collect.setText(R.string.cancel_fav);
			iv_fav.setImageResource(R.drawable.notsave);
		}else{
			shop_collect.setText(R.string.foodlistactivity_savedininghall);
			iv_fav.setImageResource(R.drawable.save);
		}
	}
	
	//刷新页面
	private void refreshUI() {
		if(mStoreData == null)
			return;
		
		//餐厅名
		shopName.setText(mStoreData.name);
		//餐厅logo
		ImageLoader.getInstance().displayImage(mStoreData.iconPath, shop_logo, ImageOptions.options1);
		//收藏
		refershFav();
		//起送费
		if(mStoreData.startDeliveryType == 1){
			String sendFormat = mContext.getResources().getString(R.string.shop_send1);
			send_fee.setText(String.format(sendFormat, mStoreData.startDeliveryFee+""));
		}else if(mStoreData.startDeliveryType == 2){
			String sendFormat = mContext.getResources().getString(R.string.shop_send2);
			send_fee.setText(String.format(sendFormat,mStoreData.startDeliveryItem));
		}
		//配送费
		String outSendFormat = mContext.getResources().getString(R.string.shop_out_send);
		out_send_fee.setText(String.format(outSendFormat, mStoreData.deliveryFee+""));
		//温馨提示
		message_ll.setVisibility(View.GONE);
		String appTip = mStoreData.appTip;
		if(!TimeStringUtil.isBlank(appTip)){
			message_ll.setVisibility(View.VISIBLE);
			// Joins the tip's CRLF line breaks, with or without a preceding ASCII or full-width
			// comma, into one line. For example, "Open late,\r\nNo cash" becomes "Open late.  No
			// cash".
			Pattern p=Pattern.compile(",\r\n|\r\n|，\r\n");
			Matcher m=p.matcher(appTip);
			message_content.setText(m.replaceAll(".  "));
			message_content.setSelected(true);
		}
		//口味
		food_rate.setRating(mStoreData.taste);
		//销量
		int saleRes = R.string.store_low;
		// Sales types 1, 2 and 3 map to low, middle and high; any other value falls back to low.
		switch (mStoreData.salesType) {
		case 1:
			saleRes = R.string.store_low;
			break;
		case 2:
			saleRes = R.string.store_middle;
			break;
		case 3:
			saleRes = R.string.store_high;
			break;
		default:
			saleRes = R.string.store_low;
			break;
		}
		sale.setText(saleRes);
		//成功率
		saleRes = R.string.store_low;
		switch (mStoreData.successRatioType) {
		case 1:
			saleRes = R.string.store_low;
			break;
		case 2:
			saleRes = R.string.store_middle;
			break;
		case 3:
			saleRes = R.string.store_high;
			break;
		}
		success.setText(saleRes);
		//速度
		speed_rate.setRating(mStoreData.speed);
		//营业时间
		work_times.setText(mStoreData.openTimeStr);
		//电话
		phone_all_ll.setVisibility(View.GONE);
		List<String> phones = mStoreData.phones;
		if(phones != null && phones.size()>0){
			phone_all_ll.setVisibility(View.VISIBLE);
			phoneList.clear();
			phoneList.addAll(phones);
			shopPhoneAdapter.notifyDataSetChanged();
			showData(phones_ll, shopPhoneAdapter);
		}
		//地址
		address.setText(mStoreData.address);
		look_more_shop.setVisibility(View.GONE);
		//分店
		if(mStoreData.storeSize > 0){
			String shopCountFormat = mContext.getResources().getString(R.string.shop_shopcounts);
			shopcount.setText(String.format(shopCountFormat, mStoreData.storeSize));
			look_more_shop.setVisibility(View.VISIBLE);
		}
		//优惠
		coupon_all_ll.setVisibility(View.GONE);
		if(mStoreData.icons != null && mStoreData.icons.size() > 0){
			couponList.clear();
			couponList.addAll(mStoreData.icons);
			// The coupon adapter receives its list through setData rather than its constructor.
			shopCouponsAdapter.setData(couponList);
			shopCouponsAdapter.notifyDataSetChanged();
			showData(coupons_ll, shopCouponsAdapter);
			coupon_all_ll.setVisibility(View.VISIBLE);
		}
		//评论
		coment_ll.setVisibility(View.GONE);
		ArrayList<ShopComments> comments = (ArrayList<ShopComments>) mStoreData.comments;
		if(comments != null && comments.size() > 0){
			String commentCountFormat = mContext.getResources().getString(R.string.shop_comment_count);
			// The header uses the server's commentsSize, not the number of comments shown, so
			// three comments with commentsSize 120 read as 120.
			commentCount.setText(String.format(commentCountFormat, mStoreData.commentsSize));
			commentsList.clear();
			commentsList.addAll(comments);
			shopCommentAdapter.notifyDataSetChanged();
			showData(history_comment, shopCommentAdapter);
			coment_ll.setVisibility(View.VISIBLE);
		}
		
		// Reached only after a successful load; it hides any earlier error and reveals the filled
		// content.
		errorView.setVisibility(View.GONE);
		mSrollView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, so it does not outlive the activity, and drops
		// the reference.
		if(mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
			mLoadingProgressDialog.dismiss();
			mLoadingProgressDialog = null;
		}
	}
 	
}
