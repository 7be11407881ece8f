/*
 * Shows the user's saved addresses and lets them add, edit, delete or, when opened for selection,
 * pick one. Each request goes through requestData, which resets the reply counter and calls
 * requestWork. requestWork posts to the user-center service and turns the JSON reply into a
 * Message whose arg1/arg2 name the action and whose what carries the status. The Handler built in
 * initEvent then updates the list, the error view and toasts, and hides the loading dialog once
 * requestCount replies have arrived. Returning from the add/edit screen, or a successful delete,
 * triggers a fresh list query.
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
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.more.AddressAdapter;
import com.bravovio.wm.client.bean.result.MoreMyAddress;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 地址管理页面 Activity
 */
public class AddressBookActivity extends Activity implements View.OnClickListener {

    private Context mContext;

    private ListView listView;

    private View errorView;

    private TextView btn_edit;
    private AddressAdapter mAdapter;

    /**
     * 是否在编辑状态
     */
    public static boolean isEditing = false;

    /**
     * requestCount is the number of replies the current request expects and handlerCalls counts
     * the replies seen so far; the loading dialog is dismissed only when handlerCalls reaches
     * requestCount.
     */
    private byte requestCount;
    private byte handlerCalls;

    private LoadingProgressDialog mLoadingProgressDialog;

    private Button btn_address_add;

    private Bundle bundle;//跳转的参数
    private String titleTop, titleMottom;//顶部的title和底部添加地址按钮的显示
    public String flag_jump;// 跳转来源标识

    /**
     * Result code handed back to the caller of this screen when an address is picked in "use"
     * mode.
     */
    private static int REPOSTCODE = 4;

    private String phone;
    private String username;

    private int mAddressId;

    //删除地址
    private MoreMyAddress.DeleteAddressRequestParams mDeleteAddressRequest;
    /**
     * Row index of the address being deleted, recorded before the request so the Handler can
     * remove that row when the delete succeeds.
     */
    private int mposition;
    private ArrayList<MoreMyAddress.Address> addressBeanLists;

    private Handler mHandler;

    public static int baiduMapResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_address);
        mContext = this;
        // These extras may be absent: user_name and user_phone are only forwarded to the add
        // screen, and flag_jump is passed to the adapter.
        username = getIntent().getStringExtra("user_name");
        phone = getIntent().getStringExtra("user_phone");
        flag_jump = getIntent().getStringExtra("flag_jump");
        titleTop = getIntent().getStringExtra("select_addr_title");
        titleMottom = getIntent().getStringExtra("add_address_title");
        Log.e("MyAddressActivity", "跳转出自于: " + flag_jump + "\n" + "传来参数： username: " + username + " phone: " + phone + " titleTop: " + titleTop + " titleMottom: " + titleMottom);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        isEditing = false;
        // Resetting before the redraw makes the button label and the rows agree after returning
        // from another screen.
        refreshEditingState();
        super.onResume();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.my_address);
        ((TextView) findViewById(R.id.tv_rightBtn)).setText(R.string.edit);//编辑
        findViewById(R.id.tv_rightBtn).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.list_address);
        errorView = findViewById(R.id.error_view);
        errorView.setVisibility(View.INVISIBLE);
        // This list is only changed in place (clear, addAll, remove) and never reassigned, and
        // each change is followed by notifyDataSetChanged on the adapter built from it.
        addressBeanLists = new ArrayList<MoreMyAddress.Address>();

        mAdapter = new AddressAdapter(mContext, addressBeanLists, flag_jump);
        listView.setAdapter(mAdapter);

        btn_address_add = (Button) findViewById(R.id.btn_address_add);
        btn_edit = (TextView) findViewById(R.id.tv_rightBtn);
        // The edit button stays hidden until a non-empty list arrives, and netWorkErrorUI hides it
        // again.
        btn_edit.setVisibility(View.GONE);//隐藏编辑按钮
        //根据传来的参数，设置顶部和底部的title ，如果有的话
        if (titleTop != null && !titleTop.equals("")) {
            ((TextView) findViewById(R.id.tv_title)).setText(titleTop);
        }
        if (titleMottom != null && !titleMottom.equals("")) {
            ((Button) findViewById(R.id.btn_address_add)).setText(titleMottom);
        }

        // Created once here and reused by every request; requestWork shows it and the Handler
        // dismisses it.
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
    }

    private void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        btn_address_add.setOnClickListener(this);

        mAdapter.setOnItemClick(new AddressAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position, String flag) {//flag 用来区分是使用还是编辑或者删除

                // "Default" is accepted but does nothing, and every flag is matched ignoring case.
                if ("Default".equalsIgnoreCase(flag)) {

                } else if ("Delete".equalsIgnoreCase(flag)) {
                    deleteDialog(position);
                } else if ("Editor".equalsIgnoreCase(flag)) {
                    Intent intent = new Intent(mContext, AddressEditOrAdd.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("From", "AddressEditor");
                    // The whole Address object is passed to the editor; request code 0 is never
                    // checked, because onActivityResult re-queries for any result.
                    bundle.putSerializable("addressBean", addressBeanLists.get(position));
                    intent.putExtras(bundle);
                    AddressBookActivity.this.startActivityForResult(intent, 0);
                } else if ("use".equalsIgnoreCase(flag)) {
                    Log.e("MyAddressActivity", "积分兑换进来,点了第几个  " + position);
                    MoreMyAddress.Address addressBean = addressBeanLists.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("addressBean", addressBean);
                    Intent intent = new Intent(AddressBookActivity.this, PointExchangeActivity.class);
                    intent.putExtras(bundle);
                    // Picking an address returns it with result code REPOSTCODE (4) and closes
                    // this screen; the Intent is only a result carrier, so its target class is not
                    // launched.
                    AddressBookActivity.this.setResult(REPOSTCODE, intent);
                    finish();
                }
            }
        });

        ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshList();
            }
        });

        btn_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isEditing = !isEditing;
                refreshEditingState();
            }
        });

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Every message counts as one reply toward requestCount, failure messages
                // included.
                handlerCalls++;

                // requestWork sets 404 when Gson returns null and 405 when the response is null.
                // Both show error type 1 once all replies are in, and the early return skips the
                // action branches.
                if (msg.what == 404 || msg.what == 405) {
                    if (handlerCalls >= requestCount) {
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing())
                            mLoadingProgressDialog.dismiss();
                        netWorkErrorUI(1);
                    }
                    return;
                }

                // arg1 4 with arg2 3 marks a list-query reply and arg2 7 marks a delete reply,
                // matching the tags requestWork writes.
                if (msg.arg1 == 4 && msg.arg2 == 3) {

                    if (msg.what == 1) {
                        if (msg.obj != null) {
                            // For status 1, requestWork stores MoreMyAddress.data in msg.obj, so
                            // it is cast back to the list type here.
                            ArrayList<MoreMyAddress.Address> list = (ArrayList<MoreMyAddress.Address>) msg.obj;
                            if (list != null && list.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                errorView.setVisibility(View.GONE);
                                btn_edit.setVisibility(View.VISIBLE);
                                addressBeanLists.clear();
                                addressBeanLists.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty or missing list shows error type 7 instead of an empty
                                // list.
                                netWorkErrorUI(7);
                            }
                        } else {
                            netWorkErrorUI(7);
                        }

                    } else {
                        // Any status other than 1 for the list query shows error type 1.
                        netWorkErrorUI(1);
                    }

                } else if (msg.arg1 == 4 && msg.arg2 == 7) {

                    if (msg.what == 1) {
                        if (msg.obj != null) {
                            ToastUtil.showST(mContext, msg.obj.toString());
                            // The row is removed locally, then requestData(1) fetches the list
                            // again. That call resets handlerCalls to 0 with requestCount 1, so
                            // the check at the end sees 0 >= 1 as false and keeps the dialog up
                            // for the pending query.
                            addressBeanLists.remove(mposition);
                            mAdapter.notifyDataSetChanged();
                            requestData(1);
                        }
                    } else if (msg.obj != null) {
                        ToastUtil.showST(mContext, msg.obj.toString());
                    }
                }

                // For a list query requestCount is 1, so the first reply raises handlerCalls to 1
                // and the dialog is dismissed.
                if (handlerCalls >= requestCount) {
                    if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing())
                        mLoadingProgressDialog.dismiss();
                }
            }

        };
    }

    /**
     * The error code goes to ErrorUtil.showError; the list and edit button are hidden, so only the
     * error view with its reload listener stays visible.
     */
    private void netWorkErrorUI(int error) {
        listView.setVisibility(View.GONE);
        btn_edit.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        ErrorUtil.showError(errorView, error);
    }

    /**
     * The list is redrawn even though its data has not changed, so the rows are rebuilt after the
     * editing state flips.
     */
    private void refreshEditingState() {
        if (isEditing) {
            btn_edit.setText(mContext.getString(R.string.complete));
        } else {
            btn_edit.setText(mContext.getString(R.string.edit));
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called from the error view's reload listener.
     */
    private void refreshList() {
        requestData(1);
    }

    private void initData() {
        requestData(1);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_address_add:
                intent = new Intent(this, AddressEditOrAdd.class);
                Bundle bundle = new Bundle();
                bundle.putString("From", "AddressAdd");
                bundle.putString("username", username);
                bundle.putString("phone", phone);
                intent.putExtras(bundle);
                this.startActivityForResult(intent, 1);
                break;

        }
    }


    ///////////// 删除地址对话框 /////////////////////
    private void deleteDialog(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext)
                .setMessage(R.string.if_delete);

        builder.setPositiveButton(R.string.Determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The aid and position are saved before requestData(2), because requestWork reads
                // mAddressId to build the delete request and the Handler removes mposition on
                // success.
                mAddressId = addressBeanLists.get(position).aid;
                mposition = position;
                requestData(2);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.search_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        CustomDialog dialog = builder.create();
        // Touches outside the dialog do not close it; only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-queries the list for any request and result code, which covers add (request 1) and
        // edit (request 0), including when the user cancelled.
        requestData(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog that is still showing is dismissed and its reference dropped; later Handler
        // messages then see null and skip dismissal.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }

    /**
     * 请求数据：1 查询地址列表，2 删除地址
     */
    private void requestData(int flag) {
        // Each call starts a new count of replies; both flags expect exactly one reply, and any
        // other flag sends nothing.
        handlerCalls = 0;

        switch (flag) {
            case 1:
                requestCount = 1;
                requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.GET_ADDR_LIST);
                break;

            case 2:
                requestCount = 1;
                requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.DELETE_ADDR);
                break;

            default:
                break;
        }

    }

    private void requestWork(final byte serviceId, final byte actionId) {
        if (mContext == null) return;
        // The dialog is shown only if it exists, is not already showing and the activity is not
        // finishing.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing())
            mLoadingProgressDialog.show();
        // Request parameter object for JsonUitls.Parameters; the list query keeps this initial
        // value, and the delete case replaces it.
        Object rp = "";
        // Branches on the literal ids 4/3 and 4/7, so only ids passed in by requestData that equal
        // these literals get parameters here and arg1/arg2 tags in the reply.
        if (serviceId == 4 && actionId == 3) {// 查询地址列表

        } else if (serviceId == 4 && actionId == 7) {// 删除地址

            // The delete parameter object is created once and reused, with addressId overwritten
            // on each call.
            if (mDeleteAddressRequest == null) {
                mDeleteAddressRequest = new MoreMyAddress().new DeleteAddressRequestParams();
            }

            mDeleteAddressRequest.addressId = mAddressId;
            rp = mDeleteAddressRequest;
        }

        HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, rp), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message msg = mHandler.obtainMessage();

                try {
                    if (serviceId == 4 && actionId == 3) {
                        msg.arg1 = 4;
                        msg.arg2 = 3;

                        if (response != null) {
                            Gson gson = new Gson();
                            Log.e("MyAddressActivity", "返回的用户地址库的JSON:" + response);
                            MoreMyAddress obj = gson.fromJson(response.toString(), MoreMyAddress.class);
                            if (obj != null) {
                                // Status 1 puts the address list in msg.obj; any other status puts
                                // the server message there, and the Handler treats that as error
                                // type 1.
                                if (obj.status == 1) {
                                    msg.what = obj.status;
                                    msg.obj = obj.data;
                                } else {
                                    msg.what = obj.status;
                                    msg.obj = obj.msg;
                                }
                            } else {
                                // 404 and 405 are local markers for a body that could not be
                                // parsed or was missing, read by the Handler's early error branch.
                                msg.what = 404;
                            }
                        } else {
                            msg.what = 405;
                        }
                    } else if (serviceId == 4 && actionId == 7) {//删除用户送餐地址
                        msg.arg1 = 4;
                        msg.arg2 = 7;

                        if (response != null) {
                            Gson gson = new Gson();
                            Log.e("MyAddressActivity", "删除用户送餐地址的JSON:" + response);
                            MoreMyAddress.DeleteAddressResult obj = gson.fromJson(response.toString(), MoreMyAddress.DeleteAddressResult.class);

                            if (obj != null) {
                                msg.what = obj.status;
                                msg.obj = obj.msg;
                            } else {
                                msg.what = 404;
                            }
                        } else {
                            msg.what = 405;
                        }
                    }
                } catch (Exception e) {
                    // On a parse error, msg keeps any tags already set and is passed to
                    // HttpUtil.httpClientExceptionMsg before it is sent.
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }

                mHandler.sendMessage(msg);

                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Transport failures are reported to mHandler through
                // HttpUtil.httpClientFailedMsg, and the Handler counts that message like any other
                // reply.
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

}
