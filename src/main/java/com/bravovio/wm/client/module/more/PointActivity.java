/*
 * Shows the user's point balance and a paged history of point records, with pull-down refresh,
 * pull-up paging and a reload button on the error view. requestData sends one or two HTTP posts
 * through requestWork, and each response callback turns the parsed reply into a Message tagged
 * with the service and action ids. The main-thread handler built in initHandler reads those tags
 * to fill the balance text or the list. It counts replies against the number of requests sent, and
 * hides the loading dialog and refresh spinner once all have arrived. The shared
 * point-notification singleton is marked read while the screen is shown and unread after onStop.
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

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.more.PointAdapter;
import com.bravovio.wm.client.bean.result.LoginUserInfo;
import com.bravovio.wm.client.bean.result.MorePonit;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.PointNotity;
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
 * 我的积分类
 */
public class PointActivity extends Activity {

    private Button spend_point;
    private ImageButton btn_back;
    private LinearLayout point_shuoming;
    private PullToRefreshListView pullToRefreshListView;
    private ListView mListView;
    private View errorView;
    private Context mContext;
    private Handler mHandler;
    private LoadingProgressDialog mLoadingProgressDialog;
    private TextView tv_point_value;
    private List<MorePonit.PointList> pointList;
    private PointAdapter pointAdapter;
    /**
     * Set only in loadMore and cleared by every handled reply, so a second pull-up while a page
     * request is pending is ignored.
     */
    private boolean isRequesting;
    private boolean isExe;//当请求后判断是否请求到有数据，有则加1，无则不加
    /**
     * Page size sent to the server; a reply with exactly this many records means another page may
     * exist.
     */
    private int rows;
    /**
     * Sent as the currency parameter of every point-list request, and copied into currency once a
     * non-empty page arrives.
     */
    private int limited_type = 2;
    //当前币种
    private int currency;
    private int page;//请求页码 默认从1开始
    /**
     * Balance taken from the user-info reply (walletCoupon.scoreHk, or 0) and shown in
     * tv_point_value.
     */
    private int jifen;
    private byte handlerCalls;// 已处理的响应次数
    private byte requestCount;// 请求次数

    // 上次发起请求时间
    private long lastRequestTime;
    /**
     * Minimum gap in milliseconds (30 s) between automatic reloads triggered by onResume.
     */
    private static final int refreshTime = 30 * 1000;

    /**
     * 请求参数Bean
     */
    private MorePonit.RequestPonitParams mRequestPonitParams;

    /**
     * onCreate only builds views and listeners; the first data request happens in onResume, which
     * runs after it, so mHandler already exists when replies arrive.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_point);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.myPoint);
        mContext = PointActivity.this;

        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks notifications read on every resume, even when the data reload below is skipped.
        reFreshPointNewState();
        long currentTime = System.currentTimeMillis();
        // Reloads on the first resume (lastRequestTime still 0) or when at least 30 s have passed,
        // e.g. a resume 45 000 ms after the last load triggers a reload but one after 10 000 ms
        // does not.
        if (lastRequestTime == 0 || (currentTime - lastRequestTime) >= refreshTime) {
            lastRequestTime = currentTime;
            page = 1;
            requestData(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }

    private void initView() {
        page = 1;
        // Paging starts at page 1 with 20 rows per page.
        rows = 20;
        View headView = LayoutInflater.from(PointActivity.this).inflate(R.layout.point_head, null);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_point);
        mListView = pullToRefreshListView.getRefreshableView();
        // The header holds the error view, so error messages appear inside the list rather than
        // replacing it.
        mListView.addHeaderView(headView);
        mListView.setHeaderDividersEnabled(false);
        pointList = new ArrayList<MorePonit.PointList>();
        // The adapter keeps a reference to pointList, which the handler later clears and appends
        // to before calling notifyDataSetChanged.
        pointAdapter = new PointAdapter(PointActivity.this, pointList, mListView);
        mListView.setAdapter(pointAdapter);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        point_shuoming = (LinearLayout) findViewById(R.id.point_shuoming);
        errorView = headView.findViewById(R.id.error_view);
        ErrorUtil.showError2(errorView, "");
        tv_point_value = (TextView) findViewById(R.id.tv_point_value);
        spend_point = (Button) findViewById(R.id.spend_point);

        // Built once here and reused by every request; requestWork shows it and the handler
        // dismisses it.
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
    }

    /**
     * Wires the user actions to the request paths; initHandler is called last so the handler
     * exists before any reply can be delivered.
     */
    private void initEvent() {
        ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reload restarts from page 1 and also refreshes the balance.
                page = 1;
                requestData(2);
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down refreshes only the list, not the balance, and restarts at page 1 so
                // the handler clears the old records.
                page = 1;
                requestData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up is only reachable while the list mode is BOTH, which the handler sets
                // only after a full page.
                loadMore();
            }

        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointActivity.this.finish();
            }
        });

        point_shuoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(PointActivity.this, PointDescActivity.class);
                startActivity(mIntent);
            }
        });

        spend_point.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // currency is 0 until a non-empty point page has been received; after that it
                // holds limited_type.
                System.out.println("币种值为：" + currency);
                    // 消费积分
                    Intent intent = new Intent(PointActivity.this, PointStroeActivity.class);
                    // 将参数传过去它们自己拿去
                    Bundle data = new Bundle();
                    // The target screen receives the balance and currency as extras named jifen
                    // and currency.
                    data.putInt("jifen", jifen);
                    data.putInt("currency", currency);
                    intent.putExtras(data);
                    startActivity(intent);

            }
        });

        // When the shared UI updater dispatches code 15, the screen clears unread points and
        // reloads both the balance and page-current list.
        UiUpdateHandlerUtil.registerCallback(15, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                reFreshPointNewState();
                requestData(2);
                return false;
            }
        });

        // The handler is created here, after the listeners, and is the only place replies are
        // applied to the UI.
        initHandler();
    }

    /**
     * 处理更新积分未读消息的状态
     */
    private void reFreshPointNewState() {
        // pointResumed stays true until onStop resets it.
        PointNotity.instance.pointResumed = true;// 用户进入积分界面表示已经阅读
        // Clearing only when unread is positive avoids re-sending update codes 6 and 16 on every
        // resume.
        if (PointNotity.instance.unRead > 0) {
            PointNotity.instance.unRead = 0;
            PointNotity.instance.clearPointNotify(mContext);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(16);
        }
    }

    @Override
    protected void onStop() {
        // Reset before super.onStop so the flag is false as soon as the screen is no longer
        // visible.
        PointNotity.instance.pointResumed = false;// 用户离开积分界面标识为未阅读
        super.onStop();
    }

    /**
     * 请求数据,action
     *
     * @param action 1 只请求积分列表，2 同时请求用户信息和积分列表
     */
    private void requestData(int action) {
        // Resetting the reply counter and setting requestCount to the number of posts sent lets
        // the handler know when the last reply arrived; an unknown action sends nothing and leaves
        // requestCount unchanged.
        handlerCalls = 0;
        switch (action) {
            case 1:
                requestCount = 1;
                // 请求我的积分
                requestWork(ServiceIds.Point_SERVICE, (byte) 1);
                break;
            case 2:
                // Two posts are sent, so the dialog stays up until both replies are handled, in
                // whichever order they return.
                requestCount = 2;
                // 刷新积分值（先返回主接口的积分值，在刷新币种值）
                requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.GET_USER_INFO);
                // 请求我的积分
                requestWork(ServiceIds.Point_SERVICE, (byte) 1);
                break;
            default:
                break;
        }
    }

    /**
     * 向服务器请求数据
     *
     * @param serviceKey
     * @param serviceAction
     */
    private void requestWork(byte serviceKey, byte serviceAction) {
        // No context means no dialog or HTTP call can be made, so the request is dropped silently.
        if (mContext == null) {
            return;
        }

        // Showing the dialog on a finishing activity is skipped; repeated calls do not reshow an
        // already visible dialog.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !this.isFinishing()) {
            mLoadingProgressDialog.show();
        }

        // 发送请求
        Object obj = "";

        // Branches match the literal key/action pairs 18/1 and 4/41; the point-list request reuses
        // one params object and overwrites its page, rows and currency on each call.
        if (serviceKey == 18 && serviceAction == 1) {
            //初始化请求参数实体类
            if (mRequestPonitParams == null) {
                MorePonit.RequestPonitParams parponit = (new MorePonit()).new RequestPonitParams();
                mRequestPonitParams = parponit;
            }
            //请求页码
            mRequestPonitParams.page = page;
            //每页多少条参数
            mRequestPonitParams.rows = rows;
            mRequestPonitParams.currency = limited_type;
            obj = mRequestPonitParams;
        } else if (serviceKey == 4 && serviceAction == 41) {
            obj = "";
        }
        // Final copies so the anonymous response handler can tell which request its reply belongs
        // to.
        final byte serviceKey02 = serviceKey;
        final byte serviceAction02 = serviceAction;
        HttpUtil.post(mContext, JsonUitls.Parameters(serviceKey, serviceAction, obj), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The message carries the source in arg1/arg2 and the outcome in what: the server
                // status, or 404 when Gson yields null, or 405 when the response itself is null.
                Message msg = mHandler.obtainMessage();
                try {
                    if (serviceKey02 == 18 && serviceAction02 == 1) {
                        if (response != null) {
                            Log.e("LocatioinAddressFragment", "我的积分返回的JSON:" + response);
                            Gson gson_keslist = new Gson();
                            // The raw JSON is reparsed with Gson into the result bean; status 1
                            // passes data on, any other status passes the server msg instead.
                            MorePonit user_info_result = gson_keslist.fromJson(response.toString(), MorePonit.class);
                            if (user_info_result != null) {
                                msg.arg1 = 18;
                                msg.arg2 = 1;
                                if (user_info_result.status == 1) {
                                    msg.what = user_info_result.status;
                                    msg.obj = user_info_result.data;
                                } else {
                                    msg.what = user_info_result.status;
                                    msg.obj = user_info_result.msg;
                                }
                            } else {
                                msg.what = 404;
                            }
                        } else {
                            msg.what = 405;
                        }

                    } else if (serviceKey02 == 4 && serviceAction02 == 41) {
                        if (response != null) {
                            Gson gson_keslist = new Gson();
                            Log.e("LocatioinAddressFragment", "返回的用户信息的JSON:" + response);
                            LoginUserInfo user_info_result = gson_keslist.fromJson(response.toString(), LoginUserInfo.class);
                            if (user_info_result != null) {
                                msg.arg1 = 4;
                                msg.arg2 = 41;
                                if (user_info_result.status == 1) {
                                    msg.what = user_info_result.status;
                                    msg.obj = user_info_result.data;
                                } else {
                                    msg.what = user_info_result.status;
                                    msg.obj = user_info_result.msg;
                                }
                            } else {
                                msg.what = 404;
                            }
                        } else {
                            msg.what = 405;
                        }
                    }
                } catch (Exception e) {
                    // Any parse or cast failure is turned into a message by HttpUtil, and that
                    // message is still sent below.
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                // Sent after the try block, so exactly one message per successful HTTP reply
                // reaches the handler.
                mHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                // Both failure overloads delegate to HttpUtil with the handler, so the failure
                // result is reported through that shared helper.
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, throwable, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * 初始化上下文的handler
     */
    private void initHandler() {
        // Runs on the thread that created it (the main thread here), so list and text updates are
        // made on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Counted for every message, error or not, so an error reply also counts toward
                // finishing a two-request round.
                handlerCalls++;
                // 404 and 405 are the local codes for an empty parse or empty response; everything
                // else is treated as a tagged server reply.
                if (msg.what != 405 && msg.what != 404) {
                    if (msg.arg1 == 18 && msg.arg2 == 1) {//请求我的积分返回的
                        if (msg.what == 1) {
                            if (msg.obj != null) {
                                ArrayList<MorePonit.PointList> listError = (ArrayList<MorePonit.PointList>) msg.obj;
                                //返回来的数据需要加判断
                                if (listError != null && listError.size() > 0) {
                                    isExe = true;
                                    // Page 1 replaces the list; later pages append, e.g. page 2
                                    // adds records 21–40 after the first 20.
                                    if (page == 1) {
                                        pointList.clear();
                                    }
                                    currency = limited_type;
                                    if (pullToRefreshListView.isRefreshing()) {
                                        pullToRefreshListView.onRefreshComplete();
                                    }
                                    // A full page (20 of 20) keeps pull-up enabled; a short page,
                                    // say 7, switches to pull-down only so no further page is
                                    // requested.
                                    if (listError.size() == rows) {
                                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                    } else {
                                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                    pointList.addAll(listError);
                                    errorView.setVisibility(View.GONE);
                                    pointAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty page leaves isExe false, so the next loadMore
                                    // repeats the same page number; the no-history message appears
                                    // only when nothing is already shown.
                                    isExe = false;
                                    if (pointList == null || pointList.size() <= 0) {
                                        errorView.setVisibility(View.VISIBLE);
                                        ErrorUtil.showError(errorView, ErrorUtil.NO_POINT_HISTORY);
                                    }
                                }
                            } else {
                                isExe = false;
                                if (pointList == null || pointList.size() <= 0) {
                                    errorView.setVisibility(View.VISIBLE);
                                    ErrorUtil.showError(errorView, ErrorUtil.NO_POINT_HISTORY);
                                }
                            }

                        }
                    } else if (msg.arg1 == 4 && msg.arg2 == 41) {
                        if (msg.what == 1 && msg.obj != null) {
                            LoginUserInfo.UserInfo mUserInfo;
                            mUserInfo = (LoginUserInfo.UserInfo) msg.obj;
                            if (mUserInfo != null) {
                                // Falls back to 0 when the wallet data is missing.
                                jifen = (mUserInfo != null && mUserInfo.walletCoupon != null) ? mUserInfo.walletCoupon.scoreHk : 0;
                                tv_point_value.setText("" + jifen);
                            }
                        }
                    }

                    // With requestCount 2, the first reply brings handlerCalls to 1 and leaves the
                    // spinner up; the second brings it to 2 and dismisses it.
                    if (handlerCalls >= requestCount) {
                        if (pullToRefreshListView != null) {
                            if (pullToRefreshListView.isRefreshing()) {
                                pullToRefreshListView.onRefreshComplete();
                            }
                        }
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                        }
                    }
                    isRequesting = false;
                } else {
                    // Error replies use the same completion check, so a failed request still ends
                    // the round.
                    if (handlerCalls >= requestCount) {
                        if (pullToRefreshListView != null) {
                            if (pullToRefreshListView.isRefreshing()) {
                                pullToRefreshListView.onRefreshComplete();
                            }
                        }
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                        }
                    }
                    // The network error is shown only when the list is empty; existing records
                    // stay visible after a failed refresh.
                    if (pointList == null || pointList.size() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                        ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
                    }
                    isExe = false;
                    isRequesting = false;
                }
            }
        };
    }

    /**
     * 加载更多数据
     */
    private void loadMore() {
        // Guard against overlapping page requests; the flag is cleared when the handler receives a
        // reply.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // Advances only if the previous point request returned records; after a failure or empty
        // page the same page is retried.
        if (isExe) {
            page = page + 1;
        }
        isExe = false;
        requestData(1);
    }

}
