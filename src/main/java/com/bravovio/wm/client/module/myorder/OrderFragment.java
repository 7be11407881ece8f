/*
 * Shows the user's orders as a paged pull-to-refresh swipe list, loads each page from the order
 * service and deletes an order from a row's swipe menu. Every reload source (pull-down, pull-up,
 * the error view's reload, UiUpdateHandlerUtil callback 5, and the header refresh started on
 * resume or on being shown) reaches startrequest. startrequest marks the list as showing in
 * OrderNotify and posts the page request. Network callbacks only build a Message. orderListHandler
 * or deletOrderHandler then updates datasList, the adapter, the error view, the loading dialog and
 * the list's pull mode. curPage is shared by the request path and orderListHandler, which steps it
 * back when a later page fails.
 */
package com.bravovio.wm.client.module.myorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.myorder.OrderListAdapter;
import com.bravovio.wm.client.bean.detail.RspData;
import com.bravovio.wm.client.bean.request.DeleteOrderRqBean;
import com.bravovio.wm.client.bean.request.MyOrderListRequestBean;
import com.bravovio.wm.client.bean.result.OrderListBean;
import com.bravovio.wm.client.constant.Order_ActionId;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.OrderNotify;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderFragment extends Fragment {

	protected static final String TAG = "OrderFragment";
	private View allView;
	private Context mContext;
	private PullToRefreshSwipeListView pullToRereshSwipeListView;
	private SwipeMenuListView swipeListView;
	private View errorView;
	/**
	 * Backing list handed to OrderListAdapter. It is only cleared, appended to or removed from in
	 * place, so the adapter keeps the same reference, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<OrderListBean> datasList = new ArrayList<OrderListBean>();
	private OrderListAdapter mOrderListAdapter;
	/**
	 * Number of the page last requested, starting at 1. It is set in startrequest and read by
	 * orderListHandler to choose between replacing and appending.
	 */
	private int curPage;

	/**
	 * Built on the first request with pageSize 20 and then reused. page is overwritten per
	 * request, and orderListHandler compares each result's size with pageSize.
	 */
	private MyOrderListRequestBean mOrderRqBean;
	private LoadingProgressDialog mProgressDialog; //加载的等待框
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		allView = inflater.inflate(R.layout.fragment_myorder, null);
		// The hosting Activity; later code casts it to Activity to check isFinishing.
		mContext = getActivity();
		initView();
		initEvent();
		return allView;
	}
	
	private void initView(){
		pullToRereshSwipeListView = (PullToRefreshSwipeListView) allView.findViewById(R.id.lv_orderfragment_content);
		swipeListView = pullToRereshSwipeListView.getRefreshableView();
		errorView = LayoutInflater.from(mContext).inflate(R.layout.layout_error, null);
		ErrorUtil.showError2(errorView, "");
		mOrderListAdapter = new OrderListAdapter(datasList, mContext);
		swipeListView.setAdapter(mOrderListAdapter);

		// The list shows errorView only while the adapter is empty. The handlers switch its
		// content between the no-network, no-order and server-message states.
		swipeListView.setEmptyView(errorView);
		mProgressDialog = LoadingProgressDialog.createDialog(mContext, true);//创建dialog
	}
	
	private void initEvent(){
		
		pullToRereshSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Pull-down restarts at page 1, so orderListHandler clears datasList before
				// adding.
				curPage = 1;
				startrequest(curPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Pull-up is only offered after a full page (Mode.BOTH), and asks for the next
				// one.
				curPage++;
				startrequest(curPage);
			}
		});
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, OderDetailsActivity.class);
				// One is subtracted from the click position to index datasList, so position 1 maps
				// to element 0. requestDeleteOrder instead indexes with the menu position as
				// given.
				intent.putExtra("orderId", (long)datasList.get(position-1).orderId);
				startActivity(intent);
			}
		});
		SwipeMenuCreator monuListener = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The row's view type chooses the menu: type 0 gets an orange delete item, type 1
				// a grey cannot-delete item, and any other type gets no item.
				switch(menu.getViewType()){
				case 0:
					createMenu1(menu);
					break;
				case 1:
					createMenu2(menu);
					break;
				default:
					break;
				}
			}
			
			private void createMenu1(SwipeMenu menu){
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FF7B37")));
				// set item width
				deleteItem.setWidth(250);
				// set item title
				deleteItem.setTitle(mContext.getString(R.string.delete));
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
			
			private void createMenu2(SwipeMenu menu){
				SwipeMenuItem unDeleteItem = new SwipeMenuItem(mContext);
				unDeleteItem.setBackground(new ColorDrawable(Color.parseColor("#DADADA")));
				// set item width
				unDeleteItem.setWidth(250);
				// set item title
				unDeleteItem.setTitle(mContext.getString(R.string.cannotdelete));
				// set item title fontsize
				unDeleteItem.setTitleSize(18);
				// set item title font color
				unDeleteItem.setTitleColor(Color.parseColor("#FAFAFA"));
				// add to menu
				menu.addMenuItem(unDeleteItem);
			}
		};
		// set creator
		swipeListView.setMenuCreator(monuListener);
		swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Only a type 0 menu (the delete item) starts a deletion; tapping the
				// cannot-delete item does nothing.
				switch (menu.getViewType()) {
				case 0: {

					requestDeleteOrder(position);
					break;
				}

				default:
					break;
				}
				return false;
			}
		});
		ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startrequest(1);
			}
		});
		// Whenever UiUpdateHandlerUtil dispatches to callback 5, page 1 is reloaded.
		UiUpdateHandlerUtil.registerCallback(5, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				startrequest(1);
				return false;
			}
		});
		
	}

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is refreshed when it is shown (onHiddenChanged), not here.
        if (isHidden()) return;
        // Starts the header refresh 400 ms after resuming rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRereshSwipeListView.setHeaderRefreshing();
            }
        }, 400);
    }

    @Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden){//hidden 不显示
			// Clears the showing flag while hidden, as onStop also does, so OrderNotify sees the
			// list as not on screen.
			OrderNotify.instance.orderListShowing = false;
		}else{//显示出来
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRereshSwipeListView.setHeaderRefreshing();
				}
			}, 400);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		OrderNotify.instance.orderListShowing = false;
	}

	private void startrequest(int page){
		if(mOrderRqBean == null){
			mOrderRqBean = new MyOrderListRequestBean();
			mOrderRqBean.pageSize = 20;
		}
		// Set before the request so the handler knows whether to replace (page 1) or append the
		// result.
		curPage = page;
		
		//显示当前Fragment时，清理IM通知消息
		reFreshOrderNewState();
		
		//请求我的订单
		requestMyOrder(curPage);
	}
	
	/**
	 * Marks the list as showing. Only when isHasNew was set does it clear the flag and send
	 * message 3 to UiUpdateHandlerUtil.updateHandler, so one notice yields one message however
	 * often the list refreshes.
	 */
	private void reFreshOrderNewState(){
		//标记订单列表正在显示
		OrderNotify.instance.orderListShowing = true;
				
		//清空IM提示
		if (OrderNotify.instance.isHasNew) {
			OrderNotify.instance.isHasNew = false;
			UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(3);
		}
	}

	//Handler for orderList
	private Handler orderListHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A failed later page is asked for again on the next pull-up.
			if (msg.what != 1 && curPage > 1) {
				// Example: page 3 fails, so curPage goes back to 2 and the next pull-up's
				// curPage++ asks for 3 again; page 1 is never stepped down.
				curPage--;
			}
			// Codes 404 and 405 count as network errors: a toast plus the no-network error view.
			if (msg.what == 404
				|| msg.what == 405) {
				ToastUtil.showST(mContext, R.string.netWorkError);
				ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
			} else if (msg.what == 1) { // 数据正常 status =1
				List<OrderListBean> orders = (List<OrderListBean>) msg.obj;
				// A null list changes nothing here, but the dialog and the refresh header are
				// still finished below.
				if (null != orders) {
					if(pullToRereshSwipeListView != null){
						if(pullToRereshSwipeListView.isRefreshing()){
							pullToRereshSwipeListView.onRefreshComplete();
						}
					}
					
					// With pageSize 20, a page of 20 enables pull-up (BOTH); a page of 7 marks the
					// end and leaves only pull-down.
					if(orders.size() == mOrderRqBean.pageSize){
						pullToRereshSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
					}else{
						pullToRereshSwipeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					if(curPage == 1) {//新的请求
						datasList.clear();
					}
					if (orders.size() > 0) {
						datasList.addAll(orders);
					} else {
						// Only visible while datasList is empty, for example after an empty page
						// 1; an empty later page leaves the loaded rows on screen.
						ErrorUtil.showError(errorView, ErrorUtil.NO_ORDER);
					}
					mOrderListAdapter.notifyDataSetChanged();
				}
			} else { // 数据错误
				// Any other code, whether a server status or one set by the HttpUtil helpers,
				// shows msg.obj as text, or an empty string when obj is null.
				ErrorUtil.showError(errorView, msg.obj != null ? msg.obj.toString() : "");
			}
			// The dialog is dismissed only while the Activity is not finishing and the fragment is
			// attached.
			if(mContext != null 
					&&!((Activity)mContext).isFinishing()
					&& isAdded()){
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
			// Runs for every outcome so the refresh header never stays spinning.
			if(pullToRereshSwipeListView != null){
				if(pullToRereshSwipeListView.isRefreshing()){
					pullToRereshSwipeListView.onRefreshComplete();
				}
			}
		}
	};
	
	/**
	 * 发送请求我的订单请求
	 */
	private void requestMyOrder(int page) {
		// Without a context, for example before onCreateView, nothing is requested.
		if(mContext == null){
			return;
		}
		if(mProgressDialog != null
				&&!mProgressDialog.isShowing()
				&&!((Activity)mContext).isFinishing()){
			mProgressDialog.show();
		}
		// Written into the shared bean just before posting, so the body carries this page.
		mOrderRqBean.page = page;
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.ORDER_SERVICE, Order_ActionId.GET_ORDERS, mOrderRqBean), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Obtained before parsing. If Gson yields null, what stays 0 and obj null, so the
				// handler shows the data-error state with an empty string.
				Message msg = orderListHandler.obtainMessage();
				try {
					Log.e(TAG, "请求我的订单返回JSON: "+response.toString());
					RspData data = new Gson().fromJson(response.toString(), RspData.class);
					if (data != null) {
						if (data.status == 1) { // status=1
							msg.what = 1;
							// Status 1 carries the parsed OrderListBean list; any other status
							// carries the server's msg text with that status as the code.
							msg.obj = data.toList(OrderListBean[].class);
						}else {
							msg.what = data.status;
							msg.obj = data.msg; // other
						}
					}
				} catch (Exception e) { // JSON解析错误
					// On a parse error the same Message is passed to
					// HttpUtil.httpClientExceptionMsg and is still sent below.
					HttpUtil.httpClientExceptionMsg(mContext, msg);
				}
				orderListHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Failures are routed by passing orderListHandler to HttpUtil.httpClientFailedMsg,
				// not by sending a Message here.
				HttpUtil.httpClientFailedMsg(mContext, orderListHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				HttpUtil.httpClientFailedMsg(mContext, orderListHandler);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * 发送删除订单请求
	 * @param position 订单在列表中的位置
	 */
	protected void requestDeleteOrder(final int position) {
		if(mContext == null){
			return;
		}
		if(mProgressDialog != null
				&&!mProgressDialog.isShowing()
				&&!((Activity)mContext).isFinishing()){
			mProgressDialog.show();
		}
		DeleteOrderRqBean rqbean = new DeleteOrderRqBean();
		// The order id is read now, and the same position rides in the success message to remove
		// the row. The index must still point at that order when the reply arrives.
		rqbean.orderId = datasList.get(position).orderId;
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.ORDER_SERVICE, Order_ActionId.DELETE_ORDER, rqbean), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Message msg = deletOrderHandler.obtainMessage();
				try {
					Log.e(TAG, "删除我的订单返回的JSON: "+response.toString());
					// getInt and getString throw JSONException when a key is missing; that case
					// goes to the catch below.
					int status = response.getInt("status");
					if(status == 1){
						msg.what = 1;
						msg.obj = position;
					}else{
						msg.what = response.getInt("status");
						msg.obj = response.getString("msg");
					}
				} catch (Exception e) {
					HttpUtil.httpClientExceptionMsg(mContext, msg);
				}
				deletOrderHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				HttpUtil.httpClientFailedMsg(mContext, deletOrderHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				HttpUtil.httpClientFailedMsg(mContext, deletOrderHandler);
				super.onFailure(statusCode, headers, responseString, throwable);
			}


		});
	}
	/**
	 * handler for delete order
	 */
	private Handler deletOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A network error here only shows a toast; the list and error view stay as they are.
			if (msg.what == 404
					|| msg.what == 405) {
				ToastUtil.showST(mContext, R.string.netWorkError);
			} else if (msg.what == 1) { // 数据正常 status =1
				int position
				= (Integer) msg.obj;
				// msg.obj is unboxed to int, so this removes by index rather than by object.
				datasList.remove(position);
				mOrderListAdapter.notifyDataSetChanged();
				ToastUtil.showST(mContext, R.string.del_success);
				// Deleting the last order switches the empty list to the no-order state.
				if(datasList.size() <= 0 ){
					ErrorUtil.showError(errorView, ErrorUtil.NO_ORDER);
				}
			} else { // 数据错误
				ToastUtil.showST(mContext, msg.obj.toString());
			}
			// Whatever the outcome, the dialog is closed while the Activity is not finishing.
			if(mContext != null
					&&mProgressDialog != null 
					&&mProgressDialog.isShowing() 
					&&!((Activity)mContext).isFinishing()){
				mProgressDialog.dismiss();
			}

		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed on destroy; the field is set to null only when it was showing.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
