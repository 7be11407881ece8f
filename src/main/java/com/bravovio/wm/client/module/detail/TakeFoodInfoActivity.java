/*
 * Collects a receiver name, phone number and address, then hands them back to the activity that
 * launched it as a RESULT_OK result. On start it binds the views and fills them from the launch
 * extras. It then fetches the user's saved address list from the server behind a loading dialog.
 * Tapping a saved entry returns that entry at once. Text watchers keep four string fields in step
 * with the edit boxes, and the save button checks those fields before returning them under the
 * same four keys initData reads. An addressType of 2 hides the address inputs and skips the
 * address checks.
 */
package com.bravovio.wm.client.module.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.DeliverAddressAdapter;
import com.bravovio.wm.client.bean.result.AddressData;
import com.bravovio.wm.client.bean.result.GetAddress;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 自取地址
 */

public class TakeFoodInfoActivity extends Activity{
	protected static final String TAG = "TakeFoodInfoActivity";

	private Bundle bundle;

	private EditText edt_user_addr;
	private EditText edt_user_name;
	private EditText edt_user_phone;
	private EditText edt_user_append_address;
	private ListView lv_addr_list;
	private String mUserName = "";
	private String mUserPhone = "";
	private String mUserAddr = "";
	private String mUserAppendAddr = "";
	/**
	 * Read from the "addressType" extra with a default of 0; only the value 2 changes behaviour,
	 * hiding the address inputs and bypassing both address checks on save.
	 */
	private int addressType;
	private Context mContext;
	private LoadingProgressDialog loadingDialoag;
	/**
	 * Backing list shared with the adapter and the item-click handler, so a tapped position
	 * indexes the same entries the list shows.
	 */
	private ArrayList<AddressData> addressBeanLists=new ArrayList<AddressData>();
	private DeliverAddressAdapter mAdapter;
	private LinearLayout address_layout;
	private TextView tv_toptitle;
	private TextView tv_name;
	private TextView tv_line;
	private TextView tv_address_hint;
	private LinearLayout ll_take_hint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takefoodinfo);
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		mContext = this;
		// Missing keys default to empty strings, and with no extras at all the four m-fields stay
		// empty until the user types into the matching field.
		bundle= getIntent().getExtras();
		if(bundle!=null){
			Log.d("TakeFoodInfo","bundle != null");
			mUserName = bundle.getString("user_name", "");
			mUserPhone = bundle.getString("user_phone", "");
			addressType = bundle.getInt("addressType", 0);
			mUserAddr = bundle.getString("user_addr", "");
			mUserAppendAddr=bundle.getString("user_append_addr","");
			// These setText calls run before initEvent attaches the text watchers, so they fire no
			// watcher. With addressType 2, mUserAddr still holds the extra's value and is returned
			// unchanged, though its box is never filled.
			if(addressType==2){
				address_layout.setVisibility(View.GONE);
				ll_take_hint.setVisibility(View.GONE);
				tv_line.setVisibility(View.GONE);
				edt_user_append_address.setVisibility(View.GONE);
				tv_address_hint.setVisibility(View.VISIBLE);
				tv_toptitle.setText(mContext.getString(R.string.takefoodinfo2));
				tv_name.setText(mContext.getString(R.string.orderuser2));
			}else{
				tv_address_hint.setVisibility(View.GONE);
				tv_line.setVisibility(View.VISIBLE);
				ll_take_hint.setVisibility(View.VISIBLE);
				edt_user_addr.setText(mUserAddr);
				edt_user_append_address.setText(mUserAppendAddr);
			}

			edt_user_name.setText(mUserName);
			edt_user_phone.setText(mUserPhone);
		}
		// Must be assigned before requestAddrListFromNet shows it and before initEvent attaches
		// its key listener; onCreate's call order guarantees both.
		loadingDialoag=LoadingProgressDialog.createDialog(mContext,true);

		requestAddrListFromNet();
	}


	/**
	 * Posts the get-address-list call with an empty parameter string. A successful response is
	 * parsed by Gson into GetAddress. A parse exception and an HTTP failure both end in
	 * parserData(null), so every path reaches the single dismiss of the loading dialog.
	 */
	private void requestAddrListFromNet() {

		loadingDialoag.show();
		HttpUtil.post(TakeFoodInfoActivity.this,JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.GET_ADDR_LIST, ""),
				new JsonHttpResponseHandler(){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Message msg = mHandler.obtainMessage();
						try {
							Log.e(TAG,"requestKGCodeFromNet:"+response.toString());
							GetAddress ubf = new Gson().fromJson(response.toString(), GetAddress.class);
							parserData(ubf);
						} catch (Exception e) {
							HttpUtil.httpClientExceptionMsg(TakeFoodInfoActivity.this, msg);
							parserData(null);
						}
						mHandler.sendMessage(msg);
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						HttpUtil.httpClientFailedMsg(TakeFoodInfoActivity.this, mHandler);
						parserData(null);
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
	
		});
	}
	/**
	 * A null argument means the request or parse failed and shows an error toast. A response whose
	 * data is null or empty shows no toast and leaves any earlier list as it was. Only a non-empty
	 * list replaces the contents and installs a fresh adapter.
	 */
	protected void parserData(GetAddress ubf) {
		if(ubf!=null){
			if(ubf.data!=null&&ubf.data.size()>0){
				addressBeanLists.clear();
				addressBeanLists.addAll(ubf.data);
			
				
				mAdapter=new DeliverAddressAdapter(mContext,addressBeanLists);
				lv_addr_list.setAdapter(mAdapter);
			}
		}
		else{
			ToastUtil.showST(mContext, R.string.get_address_error);
		}
		loadingDialoag.dismiss();
	}

	private void initView() {

		edt_user_name = (EditText)findViewById(R.id.activity_takefoodinfo_et_username);
		edt_user_phone = (EditText)findViewById(R.id.activity_takefoodinfo_et_phone);
		edt_user_addr = (EditText)findViewById(R.id.activity_takefoodinfo_et_addr);
		edt_user_append_address = (EditText)findViewById(R.id.activity_takefoodinfo_et_append_addr);
		tv_toptitle = (TextView) findViewById(R.id.tv_toptitle);
		tv_name= (TextView) findViewById(R.id.tv_name);
		tv_line=(TextView)findViewById(R.id.tv_line);
		tv_address_hint=(TextView)findViewById(R.id.tv_address_hint);
		lv_addr_list= (ListView)findViewById(R.id.activity_takefoodinfo_listview_addr);
		address_layout=(LinearLayout)findViewById(R.id.address_layout);
		ll_take_hint=(LinearLayout)findViewById(R.id.ll_take_hint);
	}

	private void initEvent() {
		loadingDialoag.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Pressing back while the fetch is in flight abandons it by closing the whole
				// screen, not just the dialog; returning false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					loadingDialoag.dismiss();
					finish();
				}
				return false;
			}
		});

		lv_addr_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tapped entry is returned as-is, without the name, address or phone-length
				// checks the save button applies.
				if(addressBeanLists.size()>0){
					mUserName= addressBeanLists.get(position).receiverName;
					mUserPhone= addressBeanLists.get(position).receiverPhone;
					mUserAddr= addressBeanLists.get(position).receiverAddress;
					mUserAppendAddr= addressBeanLists.get(position).appendReceiverAddress;
					returnTakeFoodResult();
				}
				
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order: name, address (skipped for type 2), empty phone, too long,
				// too short. Name and address are trimmed, so "  " counts as empty. The phone is
				// not trimmed, so accepted lengths are 8 through 11 characters with spaces
				// counted. For example, 12 digits hits the CheckError toast and 7 digits hits the
				// CheckLessError toast.
				if(mUserName.trim().length()==0){
					ToastUtil.showST(mContext, R.string.send_name_not_null);
					return;
				}
				if(mUserAddr.trim().length()==0&&addressType!=2){
					ToastUtil.showST(mContext, R.string.send_address_not_null);
					return;
				}

				if(mUserPhone.length()==0){
					ToastUtil.showST(mContext, getString(R.string.Login_Phone_CheckNull));
					return;

				}
				if(mUserPhone.length()>11){
					ToastUtil.showST(mContext, mContext.getString(R.string.Login_Phone_CheckError));
					return;

				}
				if(mUserPhone.length()<8){
					ToastUtil.showST(mContext, mContext.getString(R.string.Login_Phone_CheckLessError));
					return;

				}

				// 附加地址为空时先让用户确认
				if(mUserAppendAddr.trim().length()==0&&addressType!=2){
					// Only reached after every earlier check has passed; the result is returned
					// later, from the dialog's listener, instead of here.
					confirmAddress();
				}else {
					returnTakeFoodResult();
				}

			}
		});

		edt_user_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps mUserName equal to the box text after each edit; the equality test just
				// skips a redundant assignment. The three watchers below follow the same pattern
				// for phone, address and append address.
				if(s.toString().equals(mUserName)){
					return;
				}else{
					mUserName=s.toString();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edt_user_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals(mUserPhone)){
					return;
				}else{
					mUserPhone=s.toString();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edt_user_addr.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals(mUserAddr)){
					return;
				}else{
					mUserAddr=s.toString();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edt_user_append_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals(mUserAppendAddr)){
					return;
				}else{
					mUserAppendAddr=s.toString();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Receives the messages sent from the network callbacks; its handleMessage body does nothing.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}   
	};

	/**
	 * Extra keys match the ones initData reads, so the caller can relaunch this screen with a
	 * previous result to prefill it. finish() follows setResult, so the result is delivered as the
	 * activity closes.
	 */
	private void returnTakeFoodResult(){
		Intent intent=new Intent();
		intent.putExtra("user_name", mUserName);
		intent.putExtra("user_phone", mUserPhone);
		intent.putExtra("user_addr", mUserAddr);
		intent.putExtra("user_append_addr", mUserAppendAddr);
		setResult(RESULT_OK,intent);
		finish();
	}

	/**
	 * Asks the user to fill in a building number. The listener passed calls returnTakeFoodResult,
	 * so choosing that action returns the current fields with the append address still empty.
	 */
	private void confirmAddress(){
		CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog(TakeFoodInfoActivity.this, true, getString(R.string.fill_building_number), getString(R.string.fill), getString(R.string.not_fill), null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnTakeFoodResult();

			}
		});
	}

}
