/*
 * Loads a store's comments from the server page by page and appends them to a ListView.
 * requestData posts storeId, pageNow and pageSize, and the HTTP callback turns the reply into a
 * Message for the handler. In that Message, what is 1 with the comment list on success, the
 * server's status with its msg otherwise, and 404 or 405 when the reply cannot be used. The
 * handler applies the Message on the main thread. isRequesting and isRequestOK are shared between
 * requestData, the handler and onScroll, so reaching the list's end starts at most one pending
 * request and moves to the next page only after the last one added items.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.ShopCommentListAdapter;
import com.bravovio.wm.client.bean.result.ShopHistoryComment;
import com.bravovio.wm.client.bean.result.ShopHistoryComment.CommentItem;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.Store_ActionId;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.ErrorUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShopCommentListActivity extends Activity implements OnScrollListener{
	
	private Context mContext;
	private RelativeLayout back_ll;
	private LinearLayout loading_ll;
	private LinearLayout nocontent;
	private ListView listView;
	private View errorView;
	
	private int storeId;
	private int pageNow; //第几页
	private int pageSize; //每页条数
	private Handler mHandler;
	private boolean isRequesting;
	private boolean isRequestOK;
	private ShopHistoryComment.HistoryCommentRequestParams mRequestParams;
	/**
	 * The adapter holds this same list, so handleMessage appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<CommentItem> data=new ArrayList<CommentItem>();
	private ShopCommentListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcommentlist);
		mContext=this;
		initView();
		initEvent();
		initData();
	}
	
	private void initData()
	{
		// A missing storeId extra gives 0. Paging starts at page 1 with 20 comments per page.
		storeId=getIntent().getIntExtra("storeId",0);
		pageNow=1;
		pageSize=20;
		requestData();
		
	}
	
	private void initEvent() {
		initHandler();
		back_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnScrollListener(this);
		
		errorView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						requestData();
					}
				});
		
	}
	
	
	private void initView()
	{
		back_ll=(RelativeLayout) findViewById(R.id.FrameLayout1);
		nocontent=(LinearLayout) findViewById(R.id.comment_shop_nocontent);
		nocontent.setVisibility(View.GONE);
		// The error view serves as the list's empty view and starts in the no-network state;
		// clicking it re-sends the current page.
		errorView = LayoutInflater.from(mContext).inflate(R.layout.layout_error, null);
		ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
		listView=(ListView) findViewById(R.id.commentlist_shop_list);
		listView.setEmptyView(errorView);
		adapter=new ShopCommentListAdapter(mContext, data);
		listView.setAdapter(adapter);
		loading_ll=(LinearLayout) findViewById(R.id.loading_ll);
		
	}
	private void requestData()
	{
		if(mContext == null)
		{
			return;
		}
		loading_ll.setVisibility(View.VISIBLE);
		// Clearing isRequestOK here means repeated onScroll calls made while this request is
		// pending cannot bump pageNow again and skip a page.
		isRequestOK = false;
		isRequesting = true;
		// One params object is reused for every request, with only its three paging fields
		// overwritten each time.
		if(mRequestParams == null)
		{
			mRequestParams = new ShopHistoryComment().new HistoryCommentRequestParams();
		}
		mRequestParams.storeId = storeId;
		mRequestParams.pageNow = pageNow;
		mRequestParams.pageSize = pageSize;
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.STORE_SERVICE, Store_ActionId.GET_STORE_COMMENTS, mRequestParams), new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					    Message msg = mHandler.obtainMessage();
						try{
							Log.e("ShopCommentListActivity", "获取门店评论返回的JSON:"+response);
							if(response != null)
							{
								ShopHistoryComment shopHistoryComment = 
										new Gson().fromJson(response.toString(), ShopHistoryComment.class);
								if(shopHistoryComment != null)
								{
									// Status 1 means success. Any other status is passed through
									// as msg.what, so the handler's default branch can show the
									// server's msg.
									if(shopHistoryComment.status == 1)
									{
										msg.what = 1;
										msg.obj = shopHistoryComment.data;
									}else {
										msg.what = shopHistoryComment.status;
										msg.obj = shopHistoryComment.msg;
									}
								}else {
									// 404 marks a reply Gson could not turn into an object and 405
									// a null reply; the handler treats both as a network error.
									msg.what = 404;
								}
							}else {
								msg.what = 405;
							}
						}catch(Exception e)
						{
							// If parsing throws, HttpUtil fills in msg and it is still sent below,
							// so the handler always clears the loading state.
							HttpUtil.httpClientExceptionMsg(mContext, msg);
						}
						mHandler.sendMessage(msg);
						super.onSuccess(statusCode, headers, response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// Failures are handed to HttpUtil along with mHandler, rather than being
						// built into a message here.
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

	private void initHandler()
	{
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 404:
				case 405:
					ToastUtil.showST(mContext, R.string.netWorkError);
					break;
				case 1:
					if(msg.obj != null)
					{
						ArrayList<CommentItem> tmpData=(ArrayList<CommentItem>) msg.obj;
						// A non-empty page is appended. An empty or missing page shows the
						// no-content view only when nothing has been loaded yet, so an empty later
						// page leaves the loaded comments in place.
						if(tmpData != null && tmpData.size()>0)
						{
							isRequestOK = true;
							data.addAll(tmpData);
							adapter.notifyDataSetChanged();
						}else {
							if(data == null || data.size() <= 0) {
								nocontent.setVisibility(View.VISIBLE);
							}
						}
					}else {
						if(data == null || data.size() <= 0) {
							nocontent.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					// A server status other than 1 shows its msg; a reply without one shows nothing.
					if (msg.obj != null) {
						ToastUtil.showST(mContext, msg.obj.toString());
					}
					break;
				}
				// Every message, whether success or error, hides the loading view and frees
				// isRequesting so that onScroll may request again.
				loading_ll.setVisibility(View.GONE);
				isRequesting = false;
			}
		};
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState)
		{
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			listView.getLastVisiblePosition();
			break;
			}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The condition holds when the last item is visible; for example, with 20 comments loaded,
		// the last visible position 19 equals the count minus 1.
		if (view.getLastVisiblePosition() == (view.getCount() - 1)
				&& totalItemCount > 0) {
			// pageNow advances only if the previous request added items. If page 2 comes back
			// empty, isRequestOK stays false and the next scroll to the end asks for page 2 again.
			if(isRequestOK)
			{
				pageNow++;
			}
			if(!isRequesting)
			{
				requestData();
			}
		}
	}
}
