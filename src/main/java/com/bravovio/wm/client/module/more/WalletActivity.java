/*
 * Shows the user's wallet: a header with the balance and rows for top-up, withdrawal, payment
 * password and transaction limit, above a paged list of transaction records. Data comes from two
 * posts to the wallet service: action 1 for the wallet and action 2 for a page of records. Each
 * reply is parsed in the HTTP callback and handed as a Message to mHandler, which updates the
 * views. requestData sets how many replies a batch expects, and the handler counts them to know
 * when to stop the refresh animation and the loading dialog. Full reloads run on resume (at most
 * every ten seconds), on the error view's reload and on UI-update callback 13. Pull gestures,
 * including the one started after returning from top-up, reload or extend only the list.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.adapter.more.DailyCashAdaptar;
import com.bravovio.wm.client.bean.result.MoreUserDeal;
import com.bravovio.wm.client.bean.result.MoreUserWallet;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.WalletNotify;
import com.bravovio.wm.client.util.SPUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Fields hold the header views, the paging state (page, rows, isExe, isRequesting) and the reply
 * counters shared between requestData and mHandler.
 */
public class WalletActivity extends Activity {

    private Context mContext;
    private TextView tv_gy_yue;//共有余额
    private PullToRefreshListView pullToRefreshListView;
    private ListView tranListView;//用户交易记录信息
    private View error_view;//错误提示
    private LinearLayout list_description;//列表说明
    private List<MoreUserDeal.Deal> trans;//用户交易记录集合
    /**
     * 1-based page sent with the next list request; pull-down and full reloads reset it to 1, and
     * only loadMore raises it.
     */
    private int page = 1;
    /**
     * Page size sent to the server; a reply of exactly this many records is taken to mean more may
     * follow, and pull-up is enabled.
     */
    private int rows = 15;
    /**
     * True when the latest list reply held at least one record; loadMore reads it to decide
     * whether to ask for the next page.
     */
    private boolean isExe = false;
    private DailyCashAdaptar dailyCashAdaptar;//交易记录适配器
    private ImageButton btn_back;//返回按钮
    private LinearLayout ll_chongzhi;//充值界面布局
    private LinearLayout ll_yuetixian;//余额提现界面布局
    private LinearLayout ll_zhifumima;//支付密码界面布局
    private LinearLayout ll_jiaoyixiane;//交易限额界面布局
    //网络请求
    private Handler mHandler;
    private LoadingProgressDialog mLoadingProgressDialog;
    /**
     * Set in loadMore and cleared by the handler, so a pull-up is ignored while a list page is in
     * flight.
     */
    private boolean isRequesting;//是否正在请求
    /**
     * requestCount is 2 for a full reload and 1 for a list-only one; handlerCalls is reset per
     * batch and raised once per handler message, and the batch is finished when it reaches
     * requestCount.
     */
    private byte requestCount;//需要请求的后台次数
    private byte handlerCalls;//服务器请求回调次数

    /**
     * Sent as the currency of each list request and passed to the top-up and limit screens.
     */
    private int limited_type;//交易限额类型 2 港币
    private boolean havePsw;//是否有支付密码
    private String phone;//用户手机号
    private final int GO_WALLET_FILL = 100;//充值界面activity返回代号
    /**
     * Zero until the first resume; onResume compares against it to skip reloads inside
     * refreshTime.
     */
    private long lastRequestTime; // 上次请求的时间，暂存当前时间
    private static final int refreshTime = 10 * 1000; // 请求时间间隔
    /**
     * Filled by a successful wallet reply; while it is null the withdrawal row does not open its
     * screen.
     */
    private MoreUserWallet.WalletData walletData;//钱包信息
    /**
     * Created on the first list request and reused, with page, rows and currency overwritten
     * before every send.
     */
    private MoreUserDeal.UserDealRequestParams mUserDealRequestParams;
    private LinearLayout ll_gb;
    private boolean isOpenCash;//是否开启提现功能
    private boolean isOnPay;//在线支付权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_cash_my);
        //标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.my_wallet);
        mContext = this;//上下文赋值
        // initView must run before initEvent, which attaches listeners to the views initView
        // finds.
        initView();//初始化view
        initEvent();//初始化监听事件
        initData();
    }

    /**
     * Runs last in onCreate, after the listeners are set, and shows the currency block with type 2
     * selected.
     */
    private void initData() {
        ll_gb.setVisibility(View.VISIBLE);
        limited_type = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notification state is reset on every resume, even when the data reload below is skipped.
        reFreshWalletNewState();

        // With refreshTime 10000 ms, a resume at time T loads, one at T+4000 is skipped, and one
        // at T+12000 loads again and restarts the timer.
        long currentTime = System.currentTimeMillis();
        if (lastRequestTime == 0 || currentTime - lastRequestTime >= refreshTime) {
            lastRequestTime = currentTime;
            requestData(true);
        }
    }

    /**
     * 刷新钱包页面状态
     */
    private void reFreshWalletNewState() {
        // walletResumed stays true from here until onStop sets it false.
        WalletNotify.instance.walletResumed = true;

        // Only with unread wallet notices: the counter is zeroed, the notification is cleared, and
        // messages 6 and 14 go to the shared UI handler.
        if (WalletNotify.instance.unRead > 0) {
            WalletNotify.instance.unRead = 0;
            WalletNotify.instance.clearWalletNotify(mContext);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(14);
        }
    }

    @Override
    protected void onStop() {
        WalletNotify.instance.walletResumed = false;
        super.onStop();
    }
    /**
     * 初始化view
     */
    private void initView() {
        Bundle extras = getIntent().getExtras();
        // Without an extras bundle (opened from the wallet notification) the saved login data is
        // used. The getter defaults apply only when the bundle exists but lacks the key.
        if (extras != null) {
            havePsw = extras.getBoolean("havePsw", false);
            phone = extras.getString("phone", "00000000");
        } else {
            havePsw = UserDataMannager.getInstan(this).getPayPswState();
            phone = UserDataMannager.getInstan(this).getUserPhone();
        }
        // The header layout holds the balance, the shortcut rows and the error view, and scrolls
        // with the list as its first row.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.daily_cash_toubu, null);
        //查找PullRefreshListView
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_mingxi);
        tranListView = pullToRefreshListView.getRefreshableView();
        // The header is added before setAdapter, so the records follow it in the ListView.
        tranListView.addHeaderView(itemView, null, true);
        tranListView.setHeaderDividersEnabled(false);
        error_view = itemView.findViewById(R.id.error_view);//提示错误
        ErrorUtil.showError2(error_view, "");//提示信息
        list_description = (LinearLayout) itemView.findViewById(R.id.list_description);//列表说明
        tv_gy_yue = (TextView) itemView.findViewById(R.id.tv_gy_yue);//共有余额
        //我的钱包
        ll_gb = (LinearLayout) itemView.findViewById(R.id.ll_gb);
        ll_chongzhi = (LinearLayout) itemView.findViewById(R.id.ll_chongzhiqianbao);//充值钱包
        ll_yuetixian = (LinearLayout) itemView.findViewById(R.id.ll_yuetixian);//余额提现
        ll_zhifumima = (LinearLayout) itemView.findViewById(R.id.ll_zhifumima);//支付密码
        ll_jiaoyixiane = (LinearLayout) itemView.findViewById(R.id.ll_jiaoyixiane);//交易限额
        ll_gb.setVisibility(View.GONE);

        btn_back = (ImageButton) findViewById(R.id.btn_back);//返回

        trans = new ArrayList<>();//用户交易记录集合
        // The handler changes trans in place and then calls notifyDataSetChanged on this adapter.
        dailyCashAdaptar = new DailyCashAdaptar(mContext, trans, tranListView);//交易记录适配器
        tranListView.setAdapter(dailyCashAdaptar);
        ll_gb.setVisibility(View.VISIBLE);

        // Shown by requestWork; dismissed by the handler when a batch is complete, and in
        // onDestroy.
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);//进度条
        limited_type = 2;//默认港币
        // Both flags default to true when nothing is stored; isOpenCash decides whether the
        // withdrawal row opens its screen or shows a toast.
        isOpenCash = SPUtil.getBoolean("SPKey.IS_CAN_CASH", true);
        isOnPay = SPUtil.getBoolean("pay_permission", true);
    }

    /**
     * 上拉加载下一页
     */
    private void loadMore() {
        // A pull-up during a pending request is dropped; the pending reply ends the pull
        // animation.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // The page advances only if the last list reply held at least one record. isExe is cleared
        // here so a second pull-up cannot skip a page before the reply arrives. After an empty page
        // nothing is sent: the pull ends and only pull-down stays.
        if (isExe) {
            isExe = false;
            page++;
            requestData(false);
        } else {
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            isRequesting = false;
        }
    }

    /**
     * 初始化监听事件
     */
    private void initEvent() {
        //下拉刷新回调接口
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1 and fetches only the list, so the balance is not
                // reloaded here; the page-1 reply replaces trans.
                page = 1;
                requestData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });

        //返回
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //充值钱包
        ll_chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,WalletFillActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",limited_type);
                intent.putExtras(bundle);
                // Opened for a result so onActivityResult can refresh the list on return.
                startActivityForResult(intent,GO_WALLET_FILL);
            }
        });

        //余额提现
        ll_yuetixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOpenCash) {
                    // Withdrawal needs the balance from a successful wallet reply; until then a
                    // network-error toast is shown.
                    if (mContext == null || walletData == null) {
                        ToastUtil.showST(mContext, R.string.netWorkError);
                        return;
                    }
                    Intent intent = new Intent(mContext, WalletTakeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);//港币
                    // The HKD balance is passed under the key cnyBalance, together with type 2.
                    bundle.putFloat("cnyBalance", walletData.hkdBalance);//港币余额
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    ToastUtil.showST(mContext,"系统升级，请稍候再试");
                }
            }
        });

        //支付密码
        ll_zhifumima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", "是否有支付密碼：" + havePsw);
                // havePsw, taken from the extras or the saved user data, picks the change screen
                // when a password exists and the setup screen otherwise; both screens get the
                // phone.
                if (havePsw) {
                    Intent intent = new Intent(mContext, WalletPayPwSetActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, WalletPayPwInitActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    intent.putExtras(bundle);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        //交易限额
        ll_jiaoyixiane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,WalletLimitActivity.class);
                intent.putExtra("limited_type", limited_type);
                startActivity(intent);
            }
        });

        // The error view's reload does a full reload of balance and page 1.
        ErrorUtil.registerReloadLinster(error_view, new View.OnClickListener() {//重新加载数据
            @Override
            public void onClick(View v) {
                requestData(true);
            }
        });

        // Callback 13 on the shared UI-update handler resets the notification state and does a
        // full reload.
        UiUpdateHandlerUtil.registerCallback(13, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                reFreshWalletNewState();
                requestData(true);
                return false;
            }
        });

        // Created during onCreate, so it runs on the main thread; every message, success or
        // failure, counts toward handlerCalls.
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                handlerCalls++;

                // onSuccess sets 404 when the parsed body is null and 405 when the response is
                // null; such a reply still counts, and the error view appears only when no records
                // are shown yet.
                if (msg.what == 404 || msg.what == 405) {
                    if (handlerCalls >= requestCount) {
                        isRequesting = false;
                        if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                            pullToRefreshListView.onRefreshComplete();
                        }
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                        }
                    }

                    if (trans == null || trans.size() <= 0) {
                        ErrorUtil.showError(error_view, ErrorUtil.NO_NETWORK);
                    }
                } else {
                    // arg1 16 with arg2 2 marks a list reply and arg2 1 a wallet reply, as set in
                    // onSuccess; what 1 means success with data in obj, and any other what carries
                    // the server message.
                    if (msg.arg1 == 16 && msg.arg2 == 2) {
                        if (msg.what == 1) {
                            if (msg.obj != null) {
                                ArrayList<MoreUserDeal.Deal> datas = (ArrayList<MoreUserDeal.Deal>) msg.obj;
                                if (datas != null) {
                                    isExe = datas.size() > 0;
                                    if (datas.size() > 0) {
                                        if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                                            pullToRefreshListView.onRefreshComplete();
                                        }
                                        // With rows 15, a page of 15 records enables pull-up for
                                        // another page; a page of 9 leaves only pull-down, since
                                        // no further page is expected.
                                        if (datas.size() == rows) {
                                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                        } else {
                                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        }
                                        error_view.setVisibility(View.GONE);
                                        // Page 1 replaces the list; later pages append to it.
                                        if (page == 1) {
                                            trans.clear();
                                        }
                                        trans.addAll(datas);
                                        dailyCashAdaptar.notifyDataSetChanged();
                                    } else {
                                        // An empty page hides the list description; the no-record
                                        // error shows only if nothing is listed, so an empty later
                                        // page keeps the earlier records.
                                        list_description.setVisibility(View.INVISIBLE);
                                        if (trans == null || trans.size() <= 0) {
                                            ErrorUtil.showError(error_view, ErrorUtil.MONEY_NO_JIAOJI_RECORD);
                                        }
                                    }
                                }
                            }
                        } else {
                            ErrorUtil.showError(error_view, msg.obj != null ? msg.obj.toString() : "");
                        }
                        // A list reply releases the lock taken in loadMore; other replies release it once the batch is in.
                        isRequesting = false;
                    }else if (msg.arg1 == 16 && msg.arg2 == 1){
                        if (msg.what == 1){
                            if (msg.obj !=null){
                                // Storing the data also lets the withdrawal row open.
                                walletData = (MoreUserWallet.WalletData) msg.obj;
                                tv_gy_yue.setText("" + walletData.hkdBalance);
                            }
                        }else{
                            ErrorUtil.showError(error_view,msg.obj != null ? msg.obj.toString() : "");
                        }
                    }

                    // For a full reload this runs on the second reply, whichever of the two
                    // arrives last.
                    if (handlerCalls >= requestCount) {//所有请求都已返回
                        isRequesting = false;
                        if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                            pullToRefreshListView.onRefreshComplete();//关闭加载动画
                        }
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                        }
                    }
                }
            }
        };
    }

    /**
     * @param exe 是否获取钱包
     */
    private void requestData(boolean exe) {
        // Reset before sending so the replies of this batch are counted against the new
        // requestCount.
        handlerCalls = 0;
        if (exe) {
            page = 1; // a full reload starts from the first page (page 1 replaces the list)
            requestCount = 2;
            // The list is requested before the wallet, but the replies can arrive in either order.
            requestWork(ServiceIds.WALLET_SERVICE, (byte) 2);
            requestWork(ServiceIds.WALLET_SERVICE, (byte) 1);
        } else {
            requestCount = 1;
            requestWork(ServiceIds.WALLET_SERVICE, (byte) 2);
        }
    }

    /**
     * Shows the loading dialog, builds the parameters for the action, posts them, and turns the
     * reply into one mHandler message.
     */
    private void requestWork(final byte serviceId, final byte actionId) {
        if (mContext == null) {
            return;
        }
        if (mLoadingProgressDialog != null) {
            // The dialog is not shown once the activity is finishing.
            if (!mLoadingProgressDialog.isShowing() && !isFinishing()) {
                mLoadingProgressDialog.show();
            }
        }

        // The wallet action sends an empty string as its parameters; only the list action sends
        // paging data.
        Object requestParams = "";
        if (serviceId == 16 && actionId == 2) {
            if (mUserDealRequestParams == null) {
                mUserDealRequestParams = new MoreUserDeal().new UserDealRequestParams();
            }
            // page is read at send time, so loadMore raises it before calling requestData.
            mUserDealRequestParams.page = page;
            mUserDealRequestParams.rows = rows;
            mUserDealRequestParams.currency = limited_type;
            requestParams = mUserDealRequestParams;
        }else if (serviceId == 16 && actionId == 1){
            requestParams = "";
        }

        HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, requestParams), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // obtainMessage starts with what, arg1 and arg2 at 0; the branches below overwrite
                // them.
                Message message = mHandler.obtainMessage();
                try {
                    if (serviceId == 16 && actionId == 2) {
                        if (response != null) {
                            Gson gson = new Gson();
                            Log.e("DailyCashActivity", "返回用户交易记录的JSON:" + response);
                            MoreUserDeal moreUserDeal = gson.fromJson(response.toString(), MoreUserDeal.class);
                            if (moreUserDeal != null) {
                                message.arg1 = 16;
                                message.arg2 = 2;
                                // In both branches what carries the status, so the handler treats
                                // only status 1 as success.
                                if (moreUserDeal.status == 1) {
                                    message.what = moreUserDeal.status;
                                    message.obj = moreUserDeal.data;
                                } else {
                                    message.what = moreUserDeal.status;
                                    message.obj = moreUserDeal.msg;
                                }
                            } else {
                                message.what = 404;
                            }
                        } else {
                            message.what = 405;
                        }
                    } else if (serviceId == 16 && actionId == 1) {
                        if (response != null) {
                            Gson gson = new Gson();
                            Log.e("DailyCashActivity", "返回的用户钱包的JSON:" + response);
                            MoreUserWallet moreUserWallet = gson.fromJson(response.toString(), MoreUserWallet.class);
                            if (moreUserWallet != null) {
                                message.arg1 = 16;
                                message.arg2 = 1;
                                if (moreUserWallet.status == 1) {
                                    message.what = moreUserWallet.status;
                                    message.obj = moreUserWallet.data;
                                } else {
                                    message.what = moreUserWallet.status;
                                    message.obj = moreUserWallet.msg;
                                }
                            } else {
                                message.what = 404;
                            }
                        } else {
                            message.what = 405;
                        }
                    }

                } catch (Exception e) {
                    // The message is passed to HttpUtil and still sent below, so the handler
                    // counts this reply.
                    HttpUtil.httpClientExceptionMsg(mContext, message);
                }
                mHandler.sendMessage(message);
                super.onSuccess(statusCode, headers, response);
            }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the top-up screen, cancel included, leads here.
        if (requestCode == GO_WALLET_FILL){
            // After 400 ms, if no refresh is running, the list is set to pull-down only and a
            // refresh is started, which goes through onPullDownToRefresh to reload page 1 of the
            // list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pullToRefreshListView != null && !pullToRefreshListView.isRefreshing()) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        pullToRefreshListView.setRefreshing();
                    }
                }
            }, 400);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is nulled only if it was showing; requestWork checks it for null before use.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }
}
