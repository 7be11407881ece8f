/*
 * Shows a balance and a paged list of entries from a red service below a list header, and keeps
 * the RedNofity notification state in step with this screen. requestData posts page, rows and
 * limited_type; its JSON callback turns the reply into a Message for mHandler. The handler updates
 * the balance, replaces or appends rows, and resets the refresh indicator, dialog and
 * isRequesting. onResume refetches the first page only if 30 seconds have passed since its last
 * fetch, while pull-down, reload and UI-update callback 11 refetch at once. onCreate must run
 * initView before initEvent, and initData must set page and rows before the first onResume
 * request.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.more.RedAdapter;
import com.bravovio.wm.client.bean.result.MoreRed;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.RedNofity;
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

public class RedActivity extends Activity {
    private PullToRefreshListView pullToRefreshListView;//下拉刷新相关
    private ListView mListView;
    private boolean isExe;//为了下拉刷新，变量
    private boolean isRequesting;//为了下拉刷新，变量
    /**
     * One-based page number; initData sets it to 1 and rows to 15 before the first request.
     */
    private int page;
    private int rows;
    private Handler mHandler;
    private Context mContext;
    private TextView tv_rmb_yue, money_icon;
    private MoreRed.RequestRedParams mRequestRedParams;
    private Button spend_red;
    private List<MoreRed.ReaData.RedList> redLists;
    private RedAdapter redAdapter;
    private LinearLayout red_shuoming;
    private ImageButton btn_back;
    private TextView tv_redpack, tv_redhint;
    private LoadingProgressDialog mLoadingProgressDialog;
    private View errorView;
    /**
     * Sent as the request's currency field; initData fixes it at 2.
     */
    private int limited_type;
    /**
     * Zero until the first fetch from onResume; only onResume updates it, so pull-down and reload
     * do not restart the 30-second window.
     */
    private long lastRequestTime;
    /**
     * Thirty seconds expressed in milliseconds, compared against System.currentTimeMillis
     * differences.
     */
    private static final int refreshTime = 30 * 1000;
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_money);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.daily_cash_red);
        mContext = this;
        // Read before initView, which uses it to choose the title layout.
        language = getResources().getConfiguration().locale.getLanguage();
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the unread state on every resume, even when no fetch follows.
        reFreshRedNewState();
        long temp = System.currentTimeMillis();
        // Example: resuming 10 s after the last timed fetch sends nothing; after 45 s page resets
        // to 1 and a request goes out. The first resume always fetches because lastRequestTime is
        // still 0.
        if (lastRequestTime == 0 || (temp - lastRequestTime) >= refreshTime) {
            lastRequestTime = temp;
            page = 1;
            requestData();
        }
    }

    private void initData() {
        page = 1;
        rows = 15;
        limited_type = 2;
    }

    private void initView() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // Inflated without a parent and added as a list header, so the error view, balance and
        // buttons scroll together with the rows.
        View headView = mLayoutInflater.inflate(R.layout.red_head, null);
        errorView = headView.findViewById(R.id.error_view);//设置错误显示（网络）
        // The error view lives in the header rather than being the list's empty view, so the
        // handler shows and hides it directly.
        ErrorUtil.showError(errorView, "");
        spend_red = (Button) headView.findViewById(R.id.spend_red);
        money_icon = (TextView) headView.findViewById(R.id.money_icon);
        red_shuoming = (LinearLayout) headView.findViewById(R.id.red_shuoming);
        tv_rmb_yue = (TextView) headView.findViewById(R.id.tv_rmb_yue);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_red);
        mListView = pullToRefreshListView.getRefreshableView();
        // The header is added before setAdapter; on older platform versions, adding a header after
        // the adapter is set throws.
        mListView.addHeaderView(headView, null, true);
        mListView.setHeaderDividersEnabled(false);
        redLists = new ArrayList<MoreRed.ReaData.RedList>();
        redAdapter = new RedAdapter(this, redLists, mListView);
        mListView.setAdapter(redAdapter);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_redpack = (TextView) findViewById(R.id.tv_redpack);
        tv_redhint = (TextView) findViewById(R.id.tv_redhint);
        // English locales hide tv_redpack and shrink the hint to 12sp; every other language shows
        // tv_redpack.
        if (language.startsWith("en")) {
            tv_redpack.setVisibility(View.GONE);
            tv_redhint.setTextSize(12f);
        } else {
            tv_redpack.setVisibility(View.VISIBLE);
        }
        money_icon.setText("$");
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, true);
    }

    private void initEvent() {
        ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                requestData();
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });

        red_shuoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_shuoming = new Intent(RedActivity.this, RedDescActivity.class);
                startActivity(intent_shuoming);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        spend_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RedActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        // When UiUpdateHandlerUtil fires callback 11, the unread state is cleared and the first
        // page is fetched again without waiting for the 30-second window.
        UiUpdateHandlerUtil.registerCallback(11, new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                reFreshRedNewState();
                page = 1;
                requestData();
                return false;
            }
        });
        initHandler();
    }

    /**
     * Marks the screen as resumed in RedNofity; only when unRead is positive does it zero the
     * count, clear the notification and send messages 6 and 12, so repeated resumes with nothing
     * unread send nothing.
     */
    private void reFreshRedNewState() {
        RedNofity.instance.redResumed = true;
        if (RedNofity.instance.unRead > 0) {
            RedNofity.instance.unRead = 0;
            RedNofity.instance.clearRedNotify(mContext);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(12);

        }
    }

    @Override
    protected void onStop() {
        // Cleared on stop so RedNofity no longer treats this screen as showing once it leaves the
        // foreground.
        RedNofity.instance.redResumed = false;
        super.onStop();
    }

    //请求红包列表
    private void requestData() {
        if (mContext == null) return;
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // The params object is created once and reused; each request overwrites only its three
        // fields.
        if (mRequestRedParams == null) {
            // RequestRedParams is an inner class, so it needs an enclosing MoreRed instance.
            mRequestRedParams = new MoreRed().new RequestRedParams();
        }
        // limited_type is sent in the field named currency.
        mRequestRedParams.currency = limited_type;
        mRequestRedParams.page = page;
        mRequestRedParams.rows = rows;

        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.Red_SERVICE, 1, mRequestRedParams), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // If the parse below throws before what is set, the exception helper is given this
                // Message to fill before it is sent.
                Message tempMessage = mHandler.obtainMessage();
                try {

                    Log.e("MyRedActivity", "请求胃食钱返回的JSON:" + response);
                    if (response != null) {
                        MoreRed mRed = new Gson().fromJson(response.toString(), MoreRed.class);
                        if (mRed != null) {
                            // Status 1 passes the data object on; any other status passes msg,
                            // which the handler shows as a toast.
                            if (mRed.status == 1) {
                                tempMessage.what = 1;
                                tempMessage.obj = mRed.data;
                            } else {
                                tempMessage.what = mRed.status;
                                tempMessage.obj = mRed.msg;
                            }
                        } else {
                            // 404 and 405 are set here for a null parse result and a null
                            // response; the handler treats both like a network failure.
                            tempMessage.what = 404;
                        }

                    } else {
                        tempMessage.what = 405;
                    }


                } catch (Exception e) {
                    HttpUtil.httpClientExceptionMsg(mContext, tempMessage);
                }
                mHandler.sendMessage(tempMessage);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads pass mHandler to HttpUtil.httpClientFailedMsg rather than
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

    //初始化HANDLER
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The network message appears only while the list is empty, so rows already loaded
                // stay visible after a failed refresh.
                if (msg.what == 404 || msg.what == 405) {
                    if (redLists == null || redLists.size() <= 0) {
                        ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
                    }
                    if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {//如果当前在刷新, 停止
                        pullToRefreshListView.onRefreshComplete();
                    }
                    if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                        mLoadingProgressDialog.dismiss();
                    }
                    isRequesting = false;
                } else if (msg.what == 1) {
                    if (msg.obj != null) {
                        MoreRed.ReaData readMessage = (MoreRed.ReaData) msg.obj;
                        if (readMessage != null) {
                            // The balance is updated whenever data arrives, even if the page has
                            // no entries.
                            tv_rmb_yue.setText("" + readMessage.balance);
                            if (readMessage.list != null) {
                                isExe = readMessage.list.size() > 0;
                                //更新一次完成
                                if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {//如果当前在刷新, 停止
                                    pullToRefreshListView.onRefreshComplete();
                                }
                                //设置之前先判断
                                if (readMessage.list.size() >= rows) {
                                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }

                                // An empty page keeps the current rows and shows the no-history
                                // message only when nothing has been loaded at all.
                                if (readMessage.list.size() > 0) {
                                    //更新数据
                                    if (page == 1) {//第一页的时候，清空数据
                                        redLists.clear();
                                    }
                                    redLists.addAll(readMessage.list);
                                    redAdapter.notifyDataSetChanged();
                                    // Hides any earlier error once real rows are present.
                                    errorView.setVisibility(View.GONE);
                                } else {
                                    if (redLists == null || redLists.size() <= 0) {
                                        ErrorUtil.showError(errorView, ErrorUtil.NO_RED_HISTORY);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Any other status is shown as a toast when it carries a msg.
                    if (msg.obj != null) {
                        ToastUtil.showST(mContext, msg.obj.toString());
                    }
                }
                // This cleanup runs for every message; its isRefreshing and isShowing guards make
                // the repeat after the 404/405 branch a no-op.
                if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                    pullToRefreshListView.onRefreshComplete();
                }
                if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                    mLoadingProgressDialog.dismiss();
                }
                isRequesting = false;
            }
        };
    }

    //加载更多数据
    private void loadMore() {
        // Unlike a plain guard-and-advance, this always sends a request: it moves to the next page
        // only if the last reply had entries, otherwise it asks for the current page again.
        // Example: page 2 returns entries, so pull-up requests page 3; if page 3 comes back empty,
        // isExe stays false and pull-up is switched off.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        if (isExe) {
            page = page + 1;
        }
        // Cleared until the next reply with a list sets it again from that page's size.
        isExe = false;
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing dialog so it does not outlive the destroyed activity.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }
}
