/*
 * Shows the logged-in user's saved addresses fetched from the server, and a tap on one sends its
 * address, latitude and longitude to the host's handler as a CALLCODE message. The fetch runs only
 * when logged in; otherwise a login prompt is shown, and returning from the login screen fetches
 * again. Network callbacks turn the response into a Message for mHandler, which either fills the
 * list or shows the error view, and closes the loading dialog in every case. onCreateView must run
 * initEvent before initData, because the fetch callbacks use mHandler.
 */
package com.bravovio.wm.client.module.main;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.main.MyAddressAdapter;
import com.bravovio.wm.client.bean.result.MoreMyAddress;
import com.bravovio.wm.client.bean.result.MoreMyAddress.Address;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.module.more.UserLoginActivity;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.bravovio.wm.client.view.MyListView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class LocationAddressFragment extends Fragment {

    private View allView;
    private Context mContext;
    private MyListView myAddressList;
    private ArrayList<Address> myAddressData;
    private MyAddressAdapter mAddressAdapter;
    private LoadingProgressDialog mLoadingProgressDialog;
    private View errorView;
    private LinearLayout ll_scrollView;
    /**
     * responseHandler comes from the host through setHandler and receives the picked address.
     * mHandler is local to this fragment and receives the fetch results.
     */
    private Handler responseHandler, mHandler;// 当handle不为空的时候,跳转到主界面中去显示
    private LinearLayout no_address_layout;
    private LinearLayout loginLayout;
    /**
     * This request code identifies the return from the login screen.
     */
    private static final int REQUEST_LOGIN = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        allView = inflater.inflate(R.layout.fragment_location_address, container, false);
        mContext = getActivity();
        initView();
        initEvent();
        initData();
        return allView;
    }

    private void initData() {
        mContext = getActivity();
        requestMyAddress();
    }

    private void initEvent() {
        myAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing until setHandler has been called.
                if (responseHandler == null) {
                    return;
                }
                // 返回地址的信息
                Address info = myAddressData.get(position);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("address", info.receiverAddress);// 返回地址的名字
                // The numbers are sent as strings, so for example 22.5 becomes "22.5". Unlike the
                // auto-location path, no arg1 is set.
                map.put("latitude", info.latitude + "");// 返回地址的纬度
                map.put("longitude", info.longitude + "");// 返回地址的经度

                Message msg = new Message();
                msg.what = LocationActivity.CALLCODE;
                msg.obj = map;
                responseHandler.sendMessage(msg);
            }
        });

        ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                requestMyAddress();
            }
        });

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });


        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // 失败的情况下
                if ((msg.what == 404 || msg.what == 405)) {
                    errorView.setVisibility(View.VISIBLE);
                    ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
                } else if (msg.what == 1) {
                    ArrayList<Address> myAddress = (ArrayList<Address>) msg.obj;
                    // A null or empty list shows the no-address page and leaves the previous rows
                    // in place.
                    if (myAddress != null && myAddress.size() > 0) {
                        myAddressData.clear();
                        myAddressData.addAll(myAddress);
                        mAddressAdapter.notifyDataSetChanged();
                        errorView.setVisibility(View.GONE);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        ErrorUtil.showError(errorView, ErrorUtil.NO_ADDRESS_MY);
                    }
                } else {
                    // Any other code shows the server's message text, or an empty string when none
                    // was given.
                    errorView.setVisibility(View.VISIBLE);
                    ErrorUtil.showError(errorView, msg.obj != null ? msg.obj.toString() : "");
                }
                if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                    mLoadingProgressDialog.dismiss();
                }
            }
        };
    }

    @SuppressLint("NewApi")
    private void initView() {
        ll_scrollView = (LinearLayout) allView.findViewById(R.id.ll_scrollview);
        if (getActivity() != null) {
            // The list bottom is padded by the bar height that LocationActivity recorded. That
            // height is 0 if no popup choice has been made yet.
            ll_scrollView.setPadding(0, 0, 0, ((LocationActivity) mContext).location_bar_alllayout_height);
        }

        myAddressList = (MyListView) allView.findViewById(R.id.location_addressbar_address);
        errorView = allView.findViewById(R.id.empty_address);
        errorView.setVisibility(View.GONE);

        // 地址库
        myAddressData = new ArrayList<Address>();
        mAddressAdapter = new MyAddressAdapter(getActivity(), myAddressData);
        myAddressList.setAdapter(mAddressAdapter);

        no_address_layout = (LinearLayout) allView.findViewById(R.id.no_address_layout);
        loginLayout = (LinearLayout) allView.findViewById(R.id.ll_login);

        mLoadingProgressDialog = LoadingProgressDialog.createDialog(getActivity(), true);
    }

    private void requestMyAddress() {
        // Logged-out users see the login prompt, and no request is made.
        if (!GlobalValues.instans.isLogin) {
            no_address_layout.setVisibility(View.VISIBLE);
            return;
        } else {
            no_address_layout.setVisibility(View.GONE);
        }

        if (mContext == null) {
            return;
        }
        mLoadingProgressDialog.show();
        HttpUtil.post(getActivity(), JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.GET_ADDR_LIST, ""), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message message = mHandler.obtainMessage();
                try {
                    Log.e("LocatioinAddressFragment", "返回的用户地址库的JSON:" + response);
                    Gson gson = new Gson();
                    MoreMyAddress obj = gson.fromJson(response.toString(), MoreMyAddress.class);
                    // Status 1 means success and becomes what 1 carrying the address list. Any
                    // other status is passed through as what, together with the server's message.
                    if (obj.status == 1) {
                        message.what = 1;
                        message.obj = obj.data;
                    } else {
                        message.what = obj.status;
                        message.obj = obj.msg;
                    }
                } catch (Exception e) {
                    // A parse failure is turned into a message by HttpUtil, and that message is
                    // still sent below, so the loading dialog closes.
                    HttpUtil.httpClientExceptionMsg(getActivity(), message);
                }

                mHandler.sendMessage(message);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads delegate to HttpUtil, passing mHandler.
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

    // 登录
    private void goToLogin() {
        Intent intent = new Intent(getActivity(), UserLoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
        getActivity().overridePendingTransition(R.anim.push_top_in, R.anim.hide);
    }

    /**
     * LocationActivity calls this right after creating the fragment and before adding it.
     */
    public void setHandler(Handler handler) {
        this.responseHandler = handler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This refetches whenever the login screen returns, whatever its result code, as long as
        // the activity is still alive.
        if (requestCode == REQUEST_LOGIN) {
            // 登录完成请求数据。
            if (getActivity() != null && !getActivity().isFinishing()) {
                requestMyAddress();
            }

        }
    }
}
