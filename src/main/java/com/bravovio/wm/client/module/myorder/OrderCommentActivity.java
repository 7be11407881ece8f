/*
 * Lets the user rate an order's delivery speed and quality, write a comment and post it to the
 * server. initView turns the children of two LinearLayouts into selectable items and sets
 * defaults: speed 4, all rating items selected and grade 10. initEvent attaches listeners to those
 * items, so it must run after initView. initData reads store, order, delivery type and shop name
 * from the intent. Submit accepts only non-blank text. requestData then fills an OrderComment with
 * a nested StoreComment and posts it through HttpUtil, and the response status returns as a
 * Message to mHandler. That handler shows a toast, finishes with RESULT_OK on status 1 and closes
 * the loading dialog.
 */
package com.bravovio.wm.client.module.myorder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.bean.request.OrderComment;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 订单评论界面
 * 
 */
public class OrderCommentActivity extends Activity {
	private Context mContext;
	private ImageView back;
	private TextView shop_name, comment_leng;
	private int storeId;//店铺ID
	private Long orderId;//订单ID
	/**
	 * Read from the intent, defaulting to 1; the value 2 hides the speed section.
	 */
	private byte sendType;//配送类型
	/**
	 * One-based position of the selected speed item (index + 1), 4 by default, or 0 when sendType
	 * is 2.
	 */
	private byte speedType;//配送速度
	/**
	 * Always even, twice the number of selected rating items, and never below 2 once an item is
	 * tapped.
	 */
	private int grade;//评分
	private String shopName;
	
	private EditText comment_content;
	
	private LinearLayout comment_send_all_ll, comment_send_ll, comment_food_ll;
	
	private LoadingProgressDialog mLoadingProgressDialog;//加载窗
	private OrderComment mOrderComment;
	private OrderComment.StoreComment mComment;
	
	private Handler mHandler;
	
	private Button comment_submit;
	
	/**
	 * Filled in layout child order, so a view's list index gives the speed and rating values.
	 */
	private ArrayList<View> sendItems = new ArrayList<View>();
	private ArrayList<View> foodComentItems = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		mContext = this;
		
		initView();
		initEvent();
		initData();
	}
	private void initData() {
		storeId = getIntent().getIntExtra("storeId", 0);
		orderId = getIntent().getLongExtra("orderId", 0L);
		sendType = getIntent().getByteExtra("sendType", (byte)1);
		shopName = getIntent().getStringExtra("shopName");
		shop_name.setText(shopName);
		
		// With delivery type 2, the speed choice is hidden and speedType 0 is sent.
		if(sendType == 2)
		{
			comment_send_all_ll.setVisibility(View.GONE);
			speedType = 0;
		}
		
	}
	private void initEvent() {
		
		initHandler();
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderCommentActivity.this.finish();
			}
		});
		//显示剩余可输入的字数
		comment_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					// Shows how many of 100 characters remain, with a "+" prefix. For example, 30
					// typed characters show "+70".
					int num = 100 - s.length();
					comment_leng.setText("+"+num);
			}
		});
		//配送速度监听
		for(View item : sendItems)
		{
			// These loops find items only because initView has already filled both lists.
			item.setOnClickListener(new SendItemsOnclick());
		}
		//评论等级监听
		for(View item : foodComentItems)
		{
			item.setOnClickListener(new FoodCommentOnclick());
		}
		
		//提交
		comment_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Editable str = comment_content.getText();
				// Text made only of spaces trims to length 0 and is rejected with a toast, so no
				// request is sent.
				if(str == null || str.toString() == null || str.toString().trim().length() <= 0)
				{
					ToastUtil.showST(mContext, R.string.more_all_value);
					return;
				}
				requestData();
			}
		});
	}
	private class SendItemsOnclick implements View.OnClickListener{
		/**
		 * The size is read when the listener is created, after initView has filled the list.
		 */
		int sendItemsSize = sendItems.size();
		@Override
		public void onClick(View v) {
			// Deselects every speed item and then selects the tapped one, so exactly one stays
			// selected. For example, tapping the third child gives index 2 and speedType 3.
			refresh(sendItems,0,sendItemsSize - 1,false);
			v.setSelected(true);
			int index = sendItems.indexOf(v);
			speedType = (byte) (index + 1);
			Log.e("CommentActivity",  "速度: " + speedType);
		}
	}
	
	
	private class FoodCommentOnclick implements View.OnClickListener{
		int foodComentItemsSize = foodComentItems.size();
		@Override
		public void onClick(View v) {
			// Selects a run of items from the start, with grade equal to twice its length. The
			// first item selects only itself, giving 2. An unselected item i selects 0..i, giving
			// 2i+2. An already selected item i selects 0..i-1, giving 2i. For example, with all
			// five selected, tapping index 4 leaves four selected and grade 8.
			int index = foodComentItems.indexOf(v);
			if(index == 0)
			{
				v.setSelected(true);
				refresh(foodComentItems,index + 1,foodComentItemsSize - 1,false);
				grade = 2;
			}else{
				if(v.isSelected())
				{
					refresh(foodComentItems,0,index - 1,true);
					grade = (index-1 - 0 ) * 2;
				}else{
					refresh(foodComentItems,0,index,true);
					grade = (index - 0 ) * 2;
				}
				grade = grade + 2;
			}

			// Keeps the grade at least 2 whichever branch ran.
			if (grade <= 0){
				grade = 2;
			}
			Log.e("CommentActivity",  "评分: " + grade);
		}
	}
	
	/**
	 * Sets items from start to end, inclusive, to isOK and every other item to the opposite. For
	 * example, with 5 items, start 0, end 2 and true, the first three are selected and the last
	 * two are cleared. If end is less than start, every item gets !isOK.
	 */
	private void refresh(ArrayList<View> list, int start , int end , boolean isOK )
	{
		int size = list.size();
		for(int i = 0 ; i < size && i < size ; i++)
		{
			if(i >= start && i <= end)
			{
				list.get(i).setSelected(isOK);
			}else{
				list.get(i).setSelected(!isOK);
			}
		}
	}
	private void initView() {
		back = (ImageView) findViewById(R.id.comment_back);
		shop_name = (TextView) findViewById(R.id.comment_shop_name);
		comment_submit = (Button) findViewById(R.id.comment_submit);
		comment_send_all_ll = (LinearLayout) findViewById(R.id.comment_send_all_layout);
		comment_send_ll = (LinearLayout) findViewById(R.id.comment_send_ll);
		//--配送速度
		int comment_send_ll_count = comment_send_ll.getChildCount();
		for(int i = 0;i < comment_send_ll_count ; i++)
		{
			View item = comment_send_ll.getChildAt(i);
			// The speed item with this id starts highlighted, while speedType is set to 4
			// separately below.
			if(item.getId() == R.id.comment_send_60m)
			{
				item.setSelected(true);
			}
			sendItems.add(item);
		}
		speedType = 4;
		
		comment_food_ll = (LinearLayout) findViewById(R.id.comment_food_ll);
		//--评分
		int comment_food_ll_count = comment_food_ll.getChildCount();
		for(int i = 0;i < comment_food_ll_count ; i++)
		{
			View item = comment_food_ll.getChildAt(i);
			foodComentItems.add(item);
			item.setSelected(true);
		}
		grade = 10;
		//--评分语
		comment_content = (EditText) findViewById(R.id.comment_content_edit);
		comment_leng = (TextView) findViewById(R.id.comment_leng);
		
		mLoadingProgressDialog = LoadingProgressDialog.createDialog(this, true);
	}
	private void requestData() {
		if (mContext == null)
			return;
		// Shows the dialog only if it is not already open and the activity is not closing.
		if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !this.isFinishing()) {
			mLoadingProgressDialog.show();
		}
		// The request objects are created once and reused; each submit overwrites all their
		// fields.
		if(mOrderComment == null){
			mOrderComment = new OrderComment();
		}
		mOrderComment.storeId = storeId;
		mOrderComment.orderId = orderId;
		if(mComment == null){
			// StoreComment is an inner class, so it needs an OrderComment instance in order to be
			// created.
			mComment = new OrderComment().new StoreComment();
		}
		// The commenter is identified by the last phone number stored in UserDataMannager.
		mComment.userName = UserDataMannager.getInstan(mContext).getLastPhone();
		mComment.speedType = speedType;
		mComment.grade = grade;
		mComment.content = comment_content.getText().toString();
		mOrderComment.comment = mComment;
		// The request body is built by JsonUitls.Parameters from the store service id, the number
		// 4 and the filled OrderComment.
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.STORE_SERVICE, 4, mOrderComment), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Message msg = mHandler.obtainMessage();
				try {
					Log.e("CommentActivity" , "订单评论返回的JSON:" + response);
					if(response != null )
					{
						// A response without "status" gives 0 through optInt and so reaches the
						// handler's failure toast. A null response uses 405, which shows the
						// network-error toast.
						msg.what = response.optInt("status");
					}else{
						msg.what = 405;
					}
				} catch (Exception e) {
					// If reading the response throws, HttpUtil fills the message, and it is still
					// sent below.
					HttpUtil.httpClientExceptionMsg(mContext,msg);
				}
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads pass the handler to HttpUtil, which reports the failure
				// through it.
				HttpUtil.httpClientFailedMsg(mContext,mHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				HttpUtil.httpClientFailedMsg(mContext,mHandler);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	private void initHandler(){
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Status 404 or 405 shows a network error, and 1 means success: the activity
				// returns RESULT_OK with its own intent and closes. Any other status shows the
				// comment-failed toast.
				switch (msg.what) {
				case 404:
				case 405:
					ToastUtil.showST(mContext, R.string.netWorkError);
					break;
				case 1:
					ToastUtil.showST(mContext, R.string.commentsSuccess);
					setResult(RESULT_OK, getIntent());
					finish();
					break;
				default:
					ToastUtil.showST(mContext, R.string.commentsFaile);
					break;
				}
				// The loading dialog is closed after every response, whichever branch ran.
				if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
					mLoadingProgressDialog.dismiss();
				}
			}

		};
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// An open dialog is dismissed when the activity is destroyed.
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
			mLoadingProgressDialog = null;
		}
	}

}
