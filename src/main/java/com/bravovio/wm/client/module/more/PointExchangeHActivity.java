/*
 * Shows a paged history list fetched from a point service and opens a detail screen when an entry
 * is tapped. Every fetch goes through requestExchangeHistory, which posts page, rows and currency
 * and turns the JSON reply into a Message for mHandler. On the main thread, the handler then
 * replaces or appends rows, turns pull-up paging on or off, and dismisses the progress dialog. The
 * page, isExe and isRequesting fields are shared by the pull listeners, loadMore and the handler:
 * page 1 replaces the rows and higher pages append to them. initView must run before initEvent,
 * which wires listeners onto the views initView looked up.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.more.ExchangeHistoryAdapter;
import com.bravovio.wm.client.bean.result.MoreExchangeHistory;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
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

public class PointExchangeHActivity extends Activity {
    /**
     * Page size sent with each request and compared with the reply's size: a reply of exactly 20
     * rows is taken to mean more pages may follow.
     */
    private int rows = 20;
    /**
     * Set by loadMore so a second pull-up is ignored until the handler clears it after the reply.
     */
    private boolean isRequesting;
    /**
     * True when the last successful reply had entries, which lets loadMore advance to the next
     * page; it is also set back to true when a later page fails.
     */
    private boolean isExe;
    private View errorView;
    private Context mContext;
    private PullToRefreshListView pullToRefreshListView;
    private ListView mListView;

    private Handler mHandler;

    private ImageButton btn_back;
    private MoreExchangeHistory.EHRequestParams mEHRequestParams;
    /**
     * Stays 2 only when the intent has no extras; with extras present, initEvent falls back to 1
     * if the key is absent.
     */
    private int currency = 2;
    /**
     * One-based page number sent to the server; resume, reload and pull-down reset it to 1.
     */
    private int page = 1;
    private List<MoreExchangeHistory.ExchangeHistoryBean> exchangeHistoryList;
    private ExchangeHistoryAdapter exchangeHistoryAdapter;
    private LoadingProgressDialog mLoadingProgressDialog;
    /**
     * Read from the extras with a default of 0 and only passed on to the detail screen.
     */
    private int jifen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_history);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.exch_history);
        mContext = this;
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, from the first page.
        page = 1;
        requestExchangeHistory();

    }

    private void initView() {
        errorView = findViewById(R.id.error_view);//设置错误显示（网络）
        ErrorUtil.showError2(errorView, "");
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView = pullToRefreshListView.getRefreshableView();
        // The error view becomes the list's empty view, so it appears whenever the adapter has no
        // rows and shows whatever ErrorUtil last put in it.
        pullToRefreshListView.setEmptyView(errorView);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
    }


    private void initEvent() {
        // The adapter holds this same list; the handler mutates it in place and calls
        // notifyDataSetChanged, so the field must not be reassigned to a new list.
        exchangeHistoryList = new ArrayList<MoreExchangeHistory.ExchangeHistoryBean>();
        exchangeHistoryAdapter = new ExchangeHistoryAdapter(mContext, mListView, exchangeHistoryList);
        mListView.setAdapter(exchangeHistoryAdapter);//设置默认数据
        // Without extras, currency keeps its field default of 2 and jifen stays 0.
        if (getIntent().getExtras() != null) {
            currency = getIntent().getExtras().getInt("currency", 1);
            jifen = getIntent().getExtras().getInt("jifen", 0);
        }

        // Reload restarts from the first page, so a successful reply replaces any rows already
        // shown.
        ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                requestExchangeHistory();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                requestExchangeHistory();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up does not request directly; loadMore decides whether a further page is
                // worth asking for.
                loadMore();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition resolves the row through the list's adapter rather than
                // indexing exchangeHistoryList by position.
                MoreExchangeHistory.ExchangeHistoryBean exchangeHistoryBean = (MoreExchangeHistory.ExchangeHistoryBean) parent.getItemAtPosition(position);
                Intent intent1 = new Intent();
                // The tapped entry's fields are copied into extras for PointExchangeActivity,
                // while currency and jifen come from this screen rather than from the entry.
                Bundle bundle = new Bundle();
                bundle.putString("goodName", exchangeHistoryBean.name);
                bundle.putInt("surplus", exchangeHistoryBean.surplus);
                bundle.putInt("integral", exchangeHistoryBean.integral);
                bundle.putString("endTime", exchangeHistoryBean.endTime);
                bundle.putString("logo", exchangeHistoryBean.logo);
                bundle.putInt("pid", exchangeHistoryBean.pid);
                bundle.putInt("currency", currency);
                bundle.putInt("isPostage", exchangeHistoryBean.isPostage);
                bundle.putInt("number", exchangeHistoryBean.number);
                bundle.putInt("consumptionNum", exchangeHistoryBean.consumptionNum);
                bundle.putInt("jifen", jifen);
                bundle.putInt("goodsType", exchangeHistoryBean.goodsType);
                bundle.putInt("region", exchangeHistoryBean.region);
                bundle.putString("remark", exchangeHistoryBean.shippingInfo.remark);
                bundle.putString("describe", exchangeHistoryBean.describe);
                bundle.putString("inviteStartTime", exchangeHistoryBean.inviteStartTime);
                bundle.putString("inviteEndTime", exchangeHistoryBean.inviteEndTime);
                bundle.putString("inviteAddress", exchangeHistoryBean.inviteAddress);
                bundle.putBoolean("timeout", exchangeHistoryBean.timeout);
                bundle.putInt("status", exchangeHistoryBean.status);

                intent1.putExtras(bundle);
                intent1.setClass(mContext, PointExchangeActivity.class);
                startActivity(intent1);
            }
        });


        // Created on the main thread during onCreate, so handleMessage runs there and may touch
        // views that the network callbacks must not.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 carries a data list; every other value falls to default,
                // including the -1 that onSuccess starts with and any non-1 status from the
                // server.
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            ArrayList<MoreExchangeHistory.ExchangeHistoryBean> exchangeHistoryListMessage = (ArrayList<MoreExchangeHistory.ExchangeHistoryBean>) msg.obj;
                            // An empty or missing list shows the no-history message but leaves any
                            // rows already loaded in place.
                            if (exchangeHistoryListMessage != null && exchangeHistoryListMessage.size() > 0) {
                                // Clearing happens only once new rows have arrived, so the old
                                // rows stay visible during a refresh.
                                if (page == 1) {//第一页的时候，清空数据
                                    exchangeHistoryList.clear();
                                }
                                // In this branch the size is already known to be positive, so
                                // isExe becomes true.
                                isExe = exchangeHistoryListMessage.size() > 0;
                                if (pullToRefreshListView.isRefreshing()) {//如果当前在刷新, 停止
                                    pullToRefreshListView.onRefreshComplete();
                                }
                                // Example: a reply of 20 rows sets BOTH and keeps pull-up enabled;
                                // a reply of 13 sets PULL_FROM_START because the last page has
                                // been reached.
                                if (exchangeHistoryListMessage.size() == rows) {//判断是否还有更多数据
                                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                exchangeHistoryList.addAll(exchangeHistoryListMessage);
                                exchangeHistoryAdapter.notifyDataSetChanged();
                            } else {
                                ErrorUtil.showError(errorView, ErrorUtil.NO_EXCHANGE_HISTORY);
                            }
                        } else {
                            ErrorUtil.showError(errorView, ErrorUtil.NO_EXCHANGE_HISTORY);
                        }
                        break;
                    default:
                        // Shows the network message for a non-1 server status as well as for
                        // transport failures.
                        ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
                        // Rolls back a failed later page so the next pull-up asks for it again.
                        // Example: page 3 fails, page drops to 2 with isExe true, and loadMore
                        // then requests page 3 again.
                        if (page > 1) {
                            page--;
                            isExe = true;
                        }
                        break;
                }
                // This cleanup runs after every branch, so isRequesting, the refresh indicator and
                // the dialog are reset whatever the outcome.
                isRequesting = false;
                if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {//如果当前在刷新, 停止
                    pullToRefreshListView.onRefreshComplete();
                }
                if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                    mLoadingProgressDialog.dismiss();
                }
            }
        };
    }


    private void requestExchangeHistory() {
        if (mContext == null) return;
        // Skips showing the dialog on a finishing activity, whose window may already be going
        // away.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // One params object is reused across requests; only these three fields change each time.
        if (mEHRequestParams == null) {
            // EHRequestParams is an inner class, so creating it needs an enclosing
            // MoreExchangeHistory instance.
            mEHRequestParams = new MoreExchangeHistory().new EHRequestParams();
        }
        mEHRequestParams.currency = currency;
        mEHRequestParams.page = page;
        mEHRequestParams.rows = rows;


        // The post is asynchronous: the callbacks below only build a Message and leave all view
        // changes to mHandler.
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.Point_SERVICE, 5, mEHRequestParams), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message tempMessage = mHandler.obtainMessage();
                // -1 is the fallback, so a null response or a null parse result reaches the
                // handler's default branch.
                tempMessage.what = -1;
                try {
                    Log.e("ExchangeHistoryActivity", "请求兑换历史返回的JSON: " + response);
                    if (response != null) {
                        MoreExchangeHistory moreExchangeHistory = new Gson().fromJson(response.toString(), MoreExchangeHistory.class);
                        if (moreExchangeHistory != null) {
                            if (moreExchangeHistory.status == 1) {
                                // Status 1 carries the data list; any other status carries msg,
                                // which this screen's handler does not display.
                                tempMessage.what = moreExchangeHistory.status;
                                tempMessage.obj = moreExchangeHistory.data;
                            } else {
                                tempMessage.what = moreExchangeHistory.status;
                                tempMessage.obj = moreExchangeHistory.msg;
                            }
                        }
                    }
                } catch (Exception e) {
                    // On a parse or cast error, the helper is given tempMessage before it is sent
                    // below.
                    HttpUtil.httpClientExceptionMsg(mContext, tempMessage);
                }
                mHandler.sendMessage(tempMessage);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads pass mHandler to HttpUtil.httpClientFailedMsg instead of
                // building a Message here.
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

    //加载更多数据
    private void loadMore() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // With no sign of a further page, the pull-up spinner is stopped and pull-up is switched
        // off instead of sending a request.
        if (isExe) {
            isExe = false;
            page++;
            requestExchangeHistory();
        } else {
            pullToRefreshListView.onRefreshComplete();
            isRequesting = false;
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing dialog so it does not outlive the destroyed activity.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }
}
