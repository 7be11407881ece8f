/*
 * Shows a store of goods bought with points: a paged grid with pull-to-refresh, the user's point
 * balance, and panels for sorting and filtering. requestData decides whether to fetch user info as
 * well as goods, and requestWork posts each call and turns the JSON reply into a Message for
 * mHandler. The handler fills the grid or the balance, shows errors, and counts replies so the
 * loading dialog and refresh spinner close only after the whole batch is in. Paging depends on
 * three shared fields: page, isExe and isRequesting. Sort, filter and paging values all travel in
 * mPointStroeRequestParams.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.more.PointStoreAdapter;
import com.bravovio.wm.client.bean.result.LoginUserInfo;
import com.bravovio.wm.client.bean.result.MoreGetPointStroeGood;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PointStroeActivity extends Activity {
    /**
     * Request code for the goods detail screen; onActivityResult reads a new currency only for
     * this code.
     */
    private static int REQEUSTCODE = 101;
    /**
     * Request code for the login screen; any return with this code reloads user info and goods.
     */
    private static int GOTOLOGIN = 1;
    /**
     * Minimum gap in milliseconds between automatic reloads in onResume, which is 10 seconds.
     */
    private static final int refreshTime = 10000;
    /**
     * Time of the last automatic reload in onResume; 0 means none has run yet, so the first resume
     * always loads.
     */
    private long lastRequestTime;

    private ImageButton btn_back;
    private TextView tv_rightBtn;
    private PullToRefreshGridView pullToRefreshGridView;
    private GridView mGridView;
    private PointStoreAdapter pointStoreAdapter;
    private TextView tv_pointValues;//用户积分余额
    private View errorView;
    private TextView tv_noLogin;

    private Context mContext;
    private List<MoreGetPointStroeGood.PointStroeGood> goodList;

    private LoadingProgressDialog mLoadingProgressDialog;

    /**
     * Built through an outer MoreGetPointStroeGood instance because the params type is an inner
     * class. It holds the applied sort and filter, and requestWork writes page, rows and currency
     * into it before each goods request.
     */
    private MoreGetPointStroeGood.PointStroeRequestParams mPointStroeRequestParams = new MoreGetPointStroeGood().new PointStroeRequestParams();
    /**
     * page is the 1-based page that the next goods request asks for; rows is the page size, and it
     * is also compared with a reply's size to decide whether pulling up is allowed.
     */
    private int page = 1;
    private int rows = 20;

    private LoginUserInfo.UserInfo mUserInfo;
    /**
     * Currency sent with goods requests. It is set once in initEvent and, unlike currency, is not
     * changed by onActivityResult.
     */
    private int limited_type;

    /**
     * requestData sets requestCount to the number of replies it expects (1 or 2) and resets
     * handlerCalls; the handler increments handlerCalls on every message and closes the loading UI
     * once it reaches requestCount.
     */
    private byte requestCount;
    private byte handlerCalls;


    private TextView textViewSort;
    private TextView textViewFilter;
    private LinearLayout linearLayoutSortType;
    private RelativeLayout relativeLayoutSortDefault;
    private TextView textViewSortDefault;
    private ImageView imageViewSortDefault;
    private RelativeLayout relativeLayoutSortFormLowToHeight;
    private TextView textViewSortFormLowToHeight;
    private ImageView imageViewSortFormLowToHeight;
    private RelativeLayout relativeLayoutSortFormHeightToLow;
    private TextView textViewSortFormHeightToLow;
    private ImageView imageViewSortFormHeightToLow;

    private RelativeLayout relativeLayoutFilter;
    private TextView textViewFilterRealGood;
    private TextView textViewFilterVirtual;
    private TextView textViewFilterCoupon;
    private TextView textViewFilterCanGet;
    private TextView textViewPointStoreFilterYes;
    private TextView textViewPointStoreFilterReset;

    /**
     * Draft of the good-type codes picked in the open filter panel; only the confirm button copies
     * it into the request params.
     */
    private List<Integer> goodTypes = new ArrayList<>();
    private boolean isOnlyCanGet = false;

    /**
     * Point balance from the last user-info reply; it starts at 0 and is passed to the exchange
     * and history screens.
     */
    private int jifen = 0;

    /**
     * 积分币种，默认值为2
     */
    private int currency = 2;

    /**
     * True when another page may be fetched: set after a non-empty goods page, or after a failed
     * load-more so the same page is retried; loadMore clears it before advancing.
     */
    private boolean isExe;
    /**
     * Set only by loadMore and cleared when a goods reply or a network error arrives, so only one
     * load-more runs at a time.
     */
    private boolean isRequesting;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_store);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.integral_mall);
        findViewById(R.id.tv_rightBtn).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_rightBtn)).setText(R.string.exch_history_right);
        mContext = this;
        initView();
        initEvent();
        initSortParam(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        long currentRequestTime = System.currentTimeMillis();
        // Example: if the last reload was 5 s ago nothing happens; at 12 s page goes back to 1 and
        // both user info and goods are fetched again.
        if ((lastRequestTime == 0) || ((currentRequestTime - lastRequestTime) >= refreshTime)) {
            lastRequestTime = currentRequestTime;
            page = 1;
            requestData(true);
        }
    }

    private void initView() {
        page = 1;
        rows = 20;
        // The error layout becomes the grid's empty view, so it shows whenever goodList is empty,
        // either before data arrives or after a page-1 reply with no goods.
        errorView = getLayoutInflater().inflate(R.layout.layout_error, null);
        ErrorUtil.showError2(errorView, "");
        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridview_pointstore);
        mGridView = pullToRefreshGridView.getRefreshableView();
        mGridView.setEmptyView(errorView);
        tv_pointValues = (TextView) findViewById(R.id.tv_point);
        tv_pointValues.setVisibility(View.GONE);
        tv_noLogin = (TextView) findViewById(R.id.tv_no_login);
        tv_noLogin.setVisibility(View.GONE);
        goodList = new ArrayList<>();
        // The adapter is built on the same goodList the handler clears and fills, so each change
        // needs notifyDataSetChanged to reach the grid.
        pointStoreAdapter = new PointStoreAdapter(this, goodList);
        mGridView.setAdapter(pointStoreAdapter);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_rightBtn = (TextView) findViewById(R.id.tv_rightBtn);
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);

        textViewSort = (TextView) findViewById(R.id.textViewSort);
        textViewFilter = (TextView) findViewById(R.id.textViewFilter);
        linearLayoutSortType = (LinearLayout) findViewById(R.id.linearLayoutSortType);
        relativeLayoutSortDefault = (RelativeLayout) findViewById(R.id.relativeLayoutSortDefault);
        textViewSortDefault = (TextView) findViewById(R.id.textViewSortDefault);
        imageViewSortDefault = (ImageView) findViewById(R.id.imageViewSortDefault);
        relativeLayoutSortFormLowToHeight = (RelativeLayout) findViewById(R.id.relativeLayoutSortFormLowToHeight);
        textViewSortFormLowToHeight = (TextView) findViewById(R.id.textViewSortFormLowToHeight);
        imageViewSortFormLowToHeight = (ImageView) findViewById(R.id.imageViewSortFormLowToHeight);
        relativeLayoutSortFormHeightToLow = (RelativeLayout) findViewById(R.id.relativeLayoutSortFormHeightToLow);
        textViewSortFormHeightToLow = (TextView) findViewById(R.id.textViewSortFormHeightToLow);
        imageViewSortFormHeightToLow = (ImageView) findViewById(R.id.imageViewSortFormHeightToLow);
        relativeLayoutFilter = (RelativeLayout) findViewById(R.id.relativeLayoutFilter);
        textViewFilterRealGood = (TextView) findViewById(R.id.textViewFilterRealGood);
        textViewFilterVirtual = (TextView) findViewById(R.id.textViewFilterVirtual);
        textViewFilterCoupon = (TextView) findViewById(R.id.textViewFilterCoupon);
        textViewFilterCanGet = (TextView) findViewById(R.id.textViewFilterCanGet);
        textViewPointStoreFilterYes = (TextView) findViewById(R.id.textViewPointStoreFilterYes);
        textViewPointStoreFilterReset = (TextView) findViewById(R.id.textViewPointStoreFilterReset);

    }

    private void initEvent() {
        currency = 2;
        // Goods requests use limited_type, so it must be set here before onResume triggers the
        // first request.
        limited_type = currency;
        // Login is checked only once, at creation; after a login the user-info reply hides
        // tv_noLogin and shows the balance.
        if (!GlobalValues.instans.isLogin) {
            tv_pointValues.setVisibility(View.GONE);
            tv_noLogin.setVisibility(View.VISIBLE);
            tv_noLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goLogin();
                }
            });
        }

        ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without user info the reload fetches both requests and leaves page as it is;
                // otherwise only goods are fetched again, starting from page 1.
                if (mUserInfo == null) {
                    requestData(true);
                } else {
                    page = 1;
                    requestData(false);
                }
            }
        });

        // Pull-down always restarts at page 1 without refetching user info; pull-up goes through
        // loadMore's guard.
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                requestData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadMore();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each element is read from the adapter, and its fields, plus the current
                // currency, balance and limit text, are copied one by one into the extras for the
                // exchange screen.
                MoreGetPointStroeGood.PointStroeGood good = (MoreGetPointStroeGood.PointStroeGood) parent.getItemAtPosition(position);
                Intent intent = new Intent(PointStroeActivity.this, PointExchangeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goodName", good.name);
                bundle.putInt("surplus", good.surplus);
                bundle.putInt("integral", good.integral);
                bundle.putString("endTime", good.endTime);
                bundle.putString("logo", good.logo);
                bundle.putInt("pid", good.pid);
                bundle.putInt("currency", currency);
                bundle.putInt("isPostage", good.isPostage);
                bundle.putInt("number", good.number);
                bundle.putInt("consumptionNum", good.consumptionNum);
                bundle.putInt("jifen", jifen);
                bundle.putInt("goodsType", good.goodsType);
                bundle.putInt("region", good.region);
                bundle.putString("remark", good.remark);
                bundle.putString("describe", good.describe);
                bundle.putString("inviteStartTime", good.inviteStartTime);
                bundle.putString("inviteEndTime", good.inviteEndTime);
                bundle.putString("inviteAddress", good.inviteAddress);
                bundle.putBoolean("timeout", good.timeout);
                bundle.putInt("status", good.status);
                String limitString = createLimitString(good);
                bundle.putString("limit", limitString);// 根据服务端提供的限兑条件生成限兑说明
                intent.putExtras(bundle);
                // Started for a result under REQEUSTCODE so that the screen can send back a new
                // currency with result code 102.
                startActivityForResult(intent, REQEUSTCODE);
            }
        });

        // 点击跳转到积分兑换记录页面
        tv_rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exchange history is only opened when logged in; otherwise the login screen
                // opens, and returning from it reloads the data.
                if (GlobalValues.instans.isLogin) {
                    Intent intent = new Intent(PointStroeActivity.this, PointExchangeHActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("currency", currency);
                    bundle.putInt("jifen", jifen);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    goLogin();
                }
            }
        });

        /************************************************************** 排序 ***************************************************************************************/

        textViewSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the sort option panel; choosing an option or tapping the panel itself
                // hides it again.
                if (linearLayoutSortType.getVisibility() == View.VISIBLE) {
                    linearLayoutSortType.setVisibility(View.GONE);
                } else {
                    linearLayoutSortType.setVisibility(View.VISIBLE);
                }
            }
        });

        /************************************************************** 过滤 ***************************************************************************************/
        textViewFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter panel preloaded with the filter now applied, and closes the
                // sort panel so the two never show together.
                setFilterVisible(false);
                linearLayoutSortType.setVisibility(View.GONE);
            }
        });

        // Tapping the panel's backdrop drops the draft selection, so changes made without
        // confirming are lost.
        relativeLayoutFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilterGone();
            }
        });

        // The three type buttons add or remove the codes 0, 1 and 2 in the draft list, then
        // repaint just that button from the list's new state.
        textViewFilterRealGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrRemoveGoodType(0);
                setGoodTypeFilterStatus(0, textViewFilterRealGood);
            }
        });


        textViewFilterVirtual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrRemoveGoodType(1);
                setGoodTypeFilterStatus(1, textViewFilterVirtual);
            }
        });

        textViewFilterCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrRemoveGoodType(2);
                setGoodTypeFilterStatus(2, textViewFilterCoupon);
            }
        });

        textViewFilterCanGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "can get" choice is a draft flag like goodTypes and takes effect only when
                // confirmed.
                isOnlyCanGet = !isOnlyCanGet;
                setOnlyCanGetTextViewStatus();
            }
        });

        textViewPointStoreFilterYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the applied type list with the draft and copies the flag. The panel is
                // then closed, which also clears the draft, and the list reloads from page 1.
                mPointStroeRequestParams.goodsType.clear();
                mPointStroeRequestParams.goodsType.addAll(goodTypes);
                mPointStroeRequestParams.onlyShowCanGet = isOnlyCanGet;
                setFilterGone();
                page = 1;
                requestData(false);
            }
        });
        textViewPointStoreFilterReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears only the draft and repaints the panel; passing true skips reloading
                // the applied values, and the request params stay unchanged until confirm.
                cleanFilterLayoutDate();
                setFilterVisible(true);
            }
        });

        linearLayoutSortType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutSortType.setVisibility(View.GONE);
            }
        });

        relativeLayoutSortDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initSortParam stores the sort code, resets page to 1 and hides the panel; only
                // the goods list is refetched, and the filter is kept.
                initSortParam(0);
                requestData(false);
            }
        });

        relativeLayoutSortFormHeightToLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSortParam(2);
                requestData(false);
            }
        });

        relativeLayoutSortFormLowToHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSortParam(1);
                requestData(false);
            }
        });


        // The no-argument Handler binds to the looper of the thread running onCreate, so
        // handleMessage runs on the UI thread and can touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handlerCalls++;
                // What codes 404 and 405 mark as a network error for either request, and they are
                // checked before the arg1/arg2 routing. The early return skips the shared
                // completion check at the end, so it is repeated here.
                if (msg.what == 404 || msg.what == 405){
                    if (handlerCalls >= requestCount) {
                        if ((pullToRefreshGridView != null) && pullToRefreshGridView.isRefreshing()) {
                            pullToRefreshGridView.onRefreshComplete();
                        }

                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                        }

                    }
                    ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
                    // Because only loadMore sets isRequesting, this rollback applies only to a
                    // failed load-more. Example: if page 3 fails, page returns to 2 and isExe
                    // becomes true, so the next pull-up asks for page 3 again.
                    if (isRequesting && page > 1) {
                        page--;
                        isExe = true;
                    }
                    isRequesting = false;
                    return;
                }

                // A goods reply is recognised by the pair 18/2 that requestWork writes into
                // arg1/arg2; user info uses 4/41.
                if ((msg.arg1 == 18)
                        && (msg.arg2 == 2)) {

                    if (msg.what == 1) {
                        if (msg.obj != null) {
                            ArrayList<MoreGetPointStroeGood.PointStroeGood> resultList = (ArrayList<MoreGetPointStroeGood.PointStroeGood>) msg.obj;
                            // On page 1 the list is cleared even when the reply is empty, so a new
                            // sort or filter with no matches shows the empty view instead of old
                            // goods.
                            if (page == 1) {
                                goodList.clear();
                            }
                            if ((resultList != null) && (resultList.size() > 0)) {

                                if (page == 1) {
                                    goodList.clear();
                                }
                                isExe = resultList.size() > 0;
                                // A full page means more may follow. Example with rows 20: 20
                                // goods enable pull-up (BOTH), while 7 goods allow only pull-down.
                                if (resultList.size() == rows) {
                                    pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                goodList.addAll(resultList);
                                pointStoreAdapter.notifyDataSetChanged();
                            }
                        }
                        // Also covers the case where page 1 was cleared but nothing was added, so
                        // the grid still redraws.
                        pointStoreAdapter.notifyDataSetChanged();
                    } else {
                        // With a non-success status, msg.obj holds the server's message, which is
                        // shown in the error view; without one, the no-network text is used.
                        if (msg.obj != null) {
                            ErrorUtil.showError(errorView, msg.obj.toString());
                        } else {
                            ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
                        }
                    }
                    isRequesting = false;

                } else if ((msg.arg1 == 4)
                        && (msg.arg2 == 41)) {
                    if (msg.what == 1 && msg.obj != null) {
                        mUserInfo = (LoginUserInfo.UserInfo) msg.obj;
                        // The balance is shown only when logged in and the reply has wallet data;
                        // otherwise the previous jifen and views stay as they were.
                        if (mUserInfo != null && mUserInfo.walletCoupon != null && GlobalValues.instans.isLogin) {
                            jifen = mUserInfo.walletCoupon.scoreHk;
                            tv_noLogin.setVisibility(View.GONE);
                            tv_pointValues.setVisibility(View.VISIBLE);
                            tv_pointValues.setText(jifen + "");
                        }

                    }
                }

                // Runs once all replies of the current batch have arrived. Example: after
                // requestData(true) the first reply raises handlerCalls to 1 out of 2 and the
                // dialog stays open; the second closes it.
                if (handlerCalls >= requestCount) {
                    if ((pullToRefreshGridView != null) && pullToRefreshGridView.isRefreshing()) {
                        pullToRefreshGridView.onRefreshComplete();
                    }

                    if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                        mLoadingProgressDialog.dismiss();
                    }

                }
            }
        };
    }

    /**
     * When there is no next page, the spinner is stopped, the guard is released, and pull-up is
     * switched off until a full page enables it again.
     */
    private void loadMore() {
        // Blocks a second pull-up while a goods request is pending. The flag is cleared in the
        // goods branch of the handler, or at once when there is no next page to ask for.
        if (isRequesting) return;
        isRequesting = true;

        if (isExe) {
            isExe = false;
            page = page + 1;
            requestData(false);
        } else {
            pullToRefreshGridView.onRefreshComplete();
            isRequesting = false;
            pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Resets the reply counter before sending, so the handler's completion check counts only from
     * this call. With user info, two replies are expected; otherwise one.
     */
    private void requestData(boolean isRequestUserInfo) {
        handlerCalls = 0;
        if (isRequestUserInfo) {
            requestCount = 2;
            requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.GET_USER_INFO);
            requestWork(ServiceIds.Point_SERVICE, (byte) 2);
        } else {
            requestCount = 1;
            requestWork(ServiceIds.Point_SERVICE, (byte) 2);
        }
    }

    /**
     * Shows the loading dialog unless it is already showing or the activity is finishing, builds
     * the body for the requested call, and posts it. Every reply becomes one Message for mHandler.
     */
    private void requestWork(final byte serviceType, final byte actionCode) {
        if (mContext == null) return;
        if ((mLoadingProgressDialog != null) && (!mLoadingProgressDialog.isShowing()) && (!isFinishing())) {
            mLoadingProgressDialog.show();
        }
        Object param = "";
        // Only the literal pair 18/2 gets the paged goods params; any other call sends an empty
        // string.
        if ((serviceType == 18)
                && (actionCode == 2)) {
            // Recreates the params if they are missing, which would lose the applied sort and
            // filter; the paging and currency fields are set fresh every time.
            if (mPointStroeRequestParams == null) {
                mPointStroeRequestParams = new MoreGetPointStroeGood().new PointStroeRequestParams();
            }
            mPointStroeRequestParams.page = page;
            mPointStroeRequestParams.rows = rows;
            mPointStroeRequestParams.currency = limited_type;
            param = mPointStroeRequestParams;
        } else if ((serviceType == 4)
                && (actionCode == 41)) {
            param = "";
        }
        HttpUtil.post(mContext, JsonUitls.Parameters(serviceType, actionCode, param), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The Message is taken from mHandler, and arg1/arg2 record which call it answers
                // so the handler can route it.
                Message msg = mHandler.obtainMessage();
                try {
                    if ((serviceType == 18)
                            && (actionCode == 2)) {
                        msg.arg1 = 18;
                        msg.arg2 = 2;
                        if (response != null) {
                            Gson gson = new Gson();
                            Log.e("PointSttoeActivity", "返回的积分商城的JSON:" + response);
                            MoreGetPointStroeGood mMoreGetPointStroeGood = gson.fromJson(response.toString(),
                                    MoreGetPointStroeGood.class);
                            if (mMoreGetPointStroeGood != null) {
                                if (mMoreGetPointStroeGood.status == 1) {
                                    // On status 1, what becomes 1 and obj holds the goods list;
                                    // any other status is passed through as what, with the
                                    // server's msg as obj.
                                    msg.what = mMoreGetPointStroeGood.status;
                                    msg.obj = mMoreGetPointStroeGood.data;
                                } else {
                                    msg.what = mMoreGetPointStroeGood.status;
                                    msg.obj = mMoreGetPointStroeGood.msg;
                                }
                            } else {
                                // Both 404 and 405 go to the same error branch in the handler, so
                                // which of them is set here does not change what the user sees.
                                msg.what = 405;
                            }
                        } else {
                            msg.what = 404;
                        }

                    } else if ((serviceType == 4)
                            && (actionCode == 41)) {
                        msg.arg1 = 4;
                        msg.arg2 = 41;
                        if (response != null) {
                            Gson gson = new Gson();
                            // 用户信息可能含会话等敏感数据，不写入日志
                            Log.e("PointSttoeActivity", "返回的用户信息的JSON");
                            LoginUserInfo mLoginUserInfoResult = gson.fromJson(response.toString(),
                                    LoginUserInfo.class);
                            if ((mLoginUserInfoResult != null)) {
                                if (mLoginUserInfoResult.status == 1) {
                                    msg.what = mLoginUserInfoResult.status;
                                    msg.obj = mLoginUserInfoResult.data;
                                } else {
                                    msg.what = mLoginUserInfoResult.status;
                                    msg.obj = mLoginUserInfoResult.msg;
                                }
                            } else {
                                msg.what = 404;
                            }
                        } else {
                            msg.what = 405;
                        }
                    }

                } catch (Exception e) {
                    // Whatever the catch leaves in msg is still sent below, so the handler's reply
                    // count keeps moving even when parsing throws.
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                mHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures hand mHandler to HttpUtil, and this class builds no Message for them
                // itself.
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
        // Only result 102 from the detail screen changes currency, defaulting to 2 if the extra is
        // absent; it does not change limited_type, which the goods request sends.
        if ((requestCode == REQEUSTCODE) && (resultCode == 102)) {
            currency = data.getIntExtra("currency", 2);
        } else if ((requestCode != REQEUSTCODE || resultCode != 404) && requestCode == GOTOLOGIN) {
            requestData(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the dialog was showing, the reference is cleared, so the null checks in requestWork
        // and the handler skip it for replies that arrive afterwards.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }

    private void goLogin() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivityForResult(intent, GOTOLOGIN);
        // Applies this pair of transition animations to the login screen that was just started.
        overridePendingTransition(R.anim.push_top_in, R.anim.hide);
    }

    /**
     * Colours the chosen sort row, clears the marks on the other two, and updates the sort button
     * text. Codes 0, 1 and 2 select the default, low-to-high and high-to-low rows; any other code
     * only changes the stored sort. Callers must request data themselves afterwards.
     */
    private void initSortParam(int sortType) {
        if (sortType == 0) {
            textViewSortDefault.setTextColor(getResources().getColor(R.color.orange_ff5700));
            imageViewSortDefault.setImageResource(R.drawable.drawable_point_store_sort_select);
            textViewSortFormHeightToLow.setTextColor(getResources().getColor(R.color.black_33));
            textViewSortFormLowToHeight.setTextColor(getResources().getColor(R.color.black_33));
            imageViewSortFormHeightToLow.setImageResource(0);
            imageViewSortFormLowToHeight.setImageResource(0);
            textViewSort.setText(R.string.point_store_sort_default);
        } else if (sortType == 2) {
            textViewSortFormHeightToLow.setTextColor(getResources().getColor(R.color.orange_ff5700));
            imageViewSortFormHeightToLow.setImageResource(R.drawable.drawable_point_store_sort_select);
            textViewSortFormLowToHeight.setTextColor(getResources().getColor(R.color.black_33));
            imageViewSortFormLowToHeight.setImageResource(0);
            textViewSortDefault.setTextColor(getResources().getColor(R.color.black_33));
            imageViewSortDefault.setImageResource(0);
            textViewSort.setText(R.string.point_store_sort_from_height_to_low);
        } else if (sortType == 1) {
            textViewSortFormLowToHeight.setTextColor(getResources().getColor(R.color.orange_ff5700));
            imageViewSortFormLowToHeight.setImageResource(R.drawable.drawable_point_store_sort_select);
            textViewSortFormHeightToLow.setTextColor(getResources().getColor(R.color.black_33));
            imageViewSortFormHeightToLow.setImageResource(0);
            textViewSortDefault.setTextColor(getResources().getColor(R.color.black_33));
            imageViewSortDefault.setImageResource(0);
            textViewSort.setText(R.string.point_store_sort_from_low_to_height);
        }
        mPointStroeRequestParams.sortType = sortType;
        page = 1;
        linearLayoutSortType.setVisibility(View.GONE);
    }

    /**
     * isInit false loads the applied filter into the draft before showing it; true keeps the draft
     * as it is, which Reset has just cleared. Every button is then repainted from the draft.
     */
    private void setFilterVisible(boolean isInit) {
        if (!isInit) {
            initFilterLayoutDate();
        }
        relativeLayoutFilter.setVisibility(View.VISIBLE);
        setGoodTypeFilterStatus(0, textViewFilterRealGood);
        setGoodTypeFilterStatus(1, textViewFilterVirtual);
        setGoodTypeFilterStatus(2, textViewFilterCoupon);
        setOnlyCanGetTextViewStatus();
    }

    /**
     * The parameter is an Integer so that remove(Object) deletes by value. With int it would
     * remove by index: for [2], removing type 2 would go past the end of the list.
     */
    private void addOrRemoveGoodType(Integer goodType) {
        if (goodTypes.contains(goodType)) {
            goodTypes.remove(goodType);
        } else {
            goodTypes.add(goodType);
        }
    }

    private void setGoodTypeFilterStatus(int type, TextView textView) {
        // The int is boxed for contains, so it is compared by value with the stored codes.
        if (goodTypes.contains(type)) {
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setBackgroundResource(R.drawable.shape_point_store_filter_selected);
        } else {
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setBackgroundResource(R.drawable.shape_point_store_filter_unselected);
        }
    }

    private void setOnlyCanGetTextViewStatus() {
        if (isOnlyCanGet) {
            textViewFilterCanGet.setTextColor(getResources().getColor(R.color.white));
            textViewFilterCanGet.setBackgroundResource(R.drawable.shape_point_store_filter_selected);
        } else {
            textViewFilterCanGet.setTextColor(getResources().getColor(R.color.black));
            textViewFilterCanGet.setBackgroundResource(R.drawable.shape_point_store_filter_unselected);
        }
    }

    private void setFilterGone() {
        cleanFilterLayoutDate();
        relativeLayoutFilter.setVisibility(View.GONE);
    }

    /**
     * Clearing first keeps codes from appearing twice when the panel is reopened after a draft was
     * left behind.
     */
    private void initFilterLayoutDate() {
        cleanFilterLayoutDate();
        goodTypes.addAll(mPointStroeRequestParams.goodsType);
        isOnlyCanGet = mPointStroeRequestParams.onlyShowCanGet;
    }

    private void cleanFilterLayoutDate() {
        goodTypes.clear();
        isOnlyCanGet = false;
    }

    /**
     * Builds the exchange-limit text. exchangeType 1 means unlimited, 2 means once, and 3 means a
     * count per period, where exchangePerTime 1/2/3 picks the year/moon/day word. Example: type 3,
     * period 2, exchangeNum 5 formats limit_pre_time with the moon word and 5. Any other
     * combination returns an empty string.
     */
    private String createLimitString(MoreGetPointStroeGood.PointStroeGood good) {
        String limitString = "";
        if (good.exchangeType == 1) {
            limitString = getString(R.string.no_limit);
        } else if (good.exchangeType == 2) {
            limitString = getString(R.string.limit_only_once);
        } else if (good.exchangeType == 3) {
            if (good.exchangePerTime == 1) {
                limitString = getString(R.string.limit_pre_time, getString(R.string.limit_year), good.exchangeNum);
            } else if (good.exchangePerTime == 2) {
                limitString = getString(R.string.limit_pre_time, getString(R.string.limit_moon), good.exchangeNum);
            } else if (good.exchangePerTime == 3) {
                limitString = getString(R.string.limit_pre_time, getString(R.string.limit_day), good.exchangeNum);
            }
        }
        return limitString;
    }
}
