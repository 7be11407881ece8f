/*
 * Shows the preferential broadcast tab of the message box as a paged, pull-to-refresh list loaded
 * from the server five items at a time. onCreateView wires views, listeners and the result Handler
 * before the first request, because the request's callbacks post into that Handler. Each response
 * is parsed with Gson on the HTTP callback, posted to mHandler as a Message, and mHandler updates
 * the list, the pull mode, the error view and the paging fields pageNow, isRequesting and isExe.
 * Pull-down restarts from page 1; pull-up goes through loadMore, which moves to the next page only
 * when the previous page returned items.
 */
package com.bravovio.wm.client.module.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.adapter.more.SelfMessageAdapter;
import com.bravovio.wm.client.bean.result.MoreMessageBorad;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.MessageNotify;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息盒子 优惠广播界面
 */
public class MsgPreferentialFragment extends Fragment {
    private View view;
    private Context mContext;
    /** PullToRefresh下拉刷新 */
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private View errorView;
    /** 消息盒子 广播界面 适配器 **/
    private SelfMessageAdapter selfMessageAdaptar;
    /** 集合 **/
    private ArrayList<MoreMessageBorad.ListMessage> messageList;

    /** 加载数据的提示弹窗 **/
    private LoadingProgressDialog mLoadingProgressDialog;
    /** 解析JSON获取对象的Handler **/
    private Handler mHandler;
    /** 获取网络数据的参数 **/
    private MoreMessageBorad.RequestBoradParams mRequestBoradParams;
    /** 当前页面默认是1 **/
    private int pageNow;
    /** 每页显示条数 默认是5 **/
    private int pageSize;

    /**
     * isRequesting blocks overlapping pull-up loads; isExe records that the last page returned
     * items, so loadMore may ask for the next one.
     */
    private boolean isRequesting, isExe = false;

    /**
     * Set in initData and used by the item click handler for the click report.
     */
    private Context applicationContext;

    private int messageId = 0;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The order matters: initView creates the views that initEvent attaches listeners to, and
        // initEvent creates mHandler, which requestBroad's callbacks post into.
        view = inflater.inflate(R.layout.message_brd, container, false);
        mContext = MsgPreferentialFragment.this.getActivity();
        initView();
        initEvent();
        reFreshMsgBoxNewState();
        initData();
        return view;
    }
    
    public void initData(){
        // Resets paging to page 1 of size 5, so calling this again reloads from the top.
        applicationContext = mContext.getApplicationContext();
        pageNow = 1;
        pageSize = 5;
        requestBroad();
    }
    
    @Override
    public void onStart(){
        super.onStart();
        // The flag stays true only while the fragment is started; reFreshMsgBoxNewState also sets
        // it.
        MessageNotify.instance.msgResumed = true;
    }

    @Override
    public void onStop(){
        super.onStop();
        MessageNotify.instance.msgResumed = false;
    }

    public void initView() {
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.listview);
        mListView = mPullRefreshListView.getRefreshableView();
        errorView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_error, null);
        ErrorUtil.showError2(errorView, "");
        // Empty view goes on the inner ListView, so the error view appears whenever the adapter
        // has no rows.
        mListView.setEmptyView(errorView);
        // 集合
        messageList = new ArrayList<MoreMessageBorad.ListMessage>();
        // 适配器
        selfMessageAdaptar = new SelfMessageAdapter(mContext, messageList,
                mListView);
        // 设置适配器
        mListView.setAdapter(selfMessageAdaptar);
        // Shown by requestBroad and dismissed by mHandler or onDestroy.
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(
                getActivity(), false);
        
    }

    private void reFreshMsgBoxNewState() {
        MessageNotify.instance.msgResumed = true;
        // Only when unread count is positive: it is zeroed, the notification is cleared, and
        // messages 8 and 6 are posted to the shared update handler; with nothing unread, only
        // msgResumed changes.
        if (MessageNotify.instance.unRead > 0) {
            MessageNotify.instance.unRead = 0;
            MessageNotify.instance.clearMsgNotify(getActivity());
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(8);
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(6);
        }
    }

    public void initEvent() {
        // When callback 7 fires, the unread state is cleared again and the list reloads from page
        // 1.
        UiUpdateHandlerUtil.registerCallback(7, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                reFreshMsgBoxNewState();
                initData();
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                MoreMessageBorad.ListMessage listMessage = (MoreMessageBorad.ListMessage) parent
                        .getItemAtPosition(position);
                // Kept in the field, then reported with banner type 0 before the web page opens.
                messageId = listMessage.broadId;
                sendBannerClickNum(applicationContext, 0, messageId);
                Intent i = new Intent(mContext, WebViewActivity.class);
                // Appending "" yields a String even if the field is null, in which case the extra
                // is the text "null".
                i.putExtra("title", listMessage.title + "");
                i.putExtra("url", listMessage.url + "");
                startActivity(i);
            }
            
        });
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down always restarts at page 1; isRequesting is not set on this
                        // path.
                        callRequestTask();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        loadMore();
                    }
                });

        ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry scrolls to the top and puts the header into its refreshing state.
                refreshList();

            }
        });
        mHandler = new Handler() {

            public void handleMessage(android.os.Message msg) {

                // 请求网络未响应信息
                if (msg.what == 404
                        || msg.what == 405) {
                    if (null != mPullRefreshListView
                            && mPullRefreshListView.isRefreshing()) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                    if (mLoadingProgressDialog != null
                            && mLoadingProgressDialog.isShowing()) {
                        mLoadingProgressDialog.dismiss();
                    }
                    ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
                    if (isRequesting && pageNow > 1) {
                        pageNow--;
                        isExe = true;
                    }
                    isRequesting = false;
                } else {

                    /** 返回是1成功，其他数字都为失败 **/
                    if (msg.what == 1) {
                        if (msg.obj != null) {
                            ArrayList<MoreMessageBorad.ListMessage> list = (ArrayList<MoreMessageBorad.ListMessage>) msg.obj;
                            if (list != null && list.size() > 0) {
                                if (null != mPullRefreshListView
                                        && mPullRefreshListView
                                                .isRefreshing()) {
                                    mPullRefreshListView.onRefreshComplete();
                                }
                                // With pageSize 5, a page of 5 items enables pull-up (BOTH), while
                                // a page of 3 leaves only pull-down, since no further page is
                                // expected.
                                if (list.size() == pageSize) {
                                    mPullRefreshListView
                                            .setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    mPullRefreshListView
                                            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                // Inside this branch the list is non-empty, so isExe always
                                // becomes true here.
                                isExe = list.size() > 0 ? true : false;

                                // 首次加载list排除所有数据
                                if (pageNow == 1) {
                                    messageList.clear();
                                }
                                messageList.addAll(list);
                                selfMessageAdaptar.notifyDataSetChanged();

                                // 记录ListView中的第一条优惠广播id
                                int broadId = messageList.get(0).broadId;
                                UserDataMannager.getInstan(mContext)
                                        .saveBroadCastListFirst(broadId);
                                Log.e("PreferentialBroadcastFreagment",
                                        "保存列表第一条优惠广播id " + broadId);
                            } else {
                                // list为空时刷新界面
                                ErrorUtil.showError(errorView, ErrorUtil.NO_Broadcast);
                            }
                        } else {
                            // 处理无数据
                            ErrorUtil.showError(errorView, ErrorUtil.NO_Broadcast);
                        }
                    } else {
                        /** 返回报错信息 **/
                        ErrorUtil.showError(errorView, msg.obj != null ? msg.obj.toString() : "");
                    }

                    // Cleanup shared by every outcome except 404/405, including an empty or
                    // missing list.
                    isRequesting = false;
                    if (mPullRefreshListView != null
                            && mPullRefreshListView.isRefreshing()) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                    if (mLoadingProgressDialog != null
                            && mLoadingProgressDialog.isShowing()) {
                        mLoadingProgressDialog.dismiss();
                    }
                }

            };
        };
    }

    private void sendBannerClickNum(Context context,int bannerType,int bannerId){
        // With a null context the click is not reported; the reply Handler only logs the returned
        // status.
        if (context != null) {
            AdBannerService.getInstance(context).sendBannerClickNum(bannerType,bannerId, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Log.e("MsgbrtFragment",
                            "点击发送广播的操作status： " + msg.what);
                }
            });
        }
    }
    
    /**
     * 获取数据
     */
    private void requestBroad() {
        // mContext is null until onCreateView runs, so an earlier call does nothing.
        if (mContext == null) {
            return;
        }

        // The dialog is not shown while the activity is finishing.
        if (mLoadingProgressDialog != null
                && !mLoadingProgressDialog.isShowing()
                && !getActivity().isFinishing()) {
            mLoadingProgressDialog.show();
        }

        // The params object is created once; its page fields are overwritten before every request.
        if (null == mRequestBoradParams) {
            MoreMessageBorad moreMessageBorad = new MoreMessageBorad();
            mRequestBoradParams = moreMessageBorad.new RequestBoradParams();
        }

        mRequestBoradParams.pageNow = pageNow;
        mRequestBoradParams.pageSize = pageSize;
        // 请求获取优惠广播数据
        HttpUtil.post(getActivity(), JsonUitls.Parameters(ServiceIds.MSSAGE_SERVICE,1, mRequestBoradParams),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        // 解析
                        Message message = mHandler.obtainMessage();
                        try {
                            Log.e("MsgbrtFragment", "返回的消息盒子的JSON:"
                                    + response);
                            MoreMessageBorad moreMessageBorad = new Gson()
                                    .fromJson(response.toString(),
                                            MoreMessageBorad.class);
                            if (moreMessageBorad != null) {
                                if (moreMessageBorad.status == 1) {
                                    message.what = moreMessageBorad.status;
                                    message.obj = moreMessageBorad.data;

                                } else {
                                    message.what = moreMessageBorad.status;
                                    message.obj = moreMessageBorad.msg;
                                }
                            } else {
                                // A null parse result is reported as 404, which mHandler treats
                                // like a network failure, including the page rollback.
                                message.what = 404;
                            }
                        } catch (Exception e) {
                            // Parse errors are handed to HttpUtil, which fills in the same message
                            // before it is sent.
                            HttpUtil.httpClientExceptionMsg(getActivity(),message);
                        }
                        mHandler.sendMessage(message);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        // Both failure overloads hand mHandler to HttpUtil to report the failure.
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }
                });

    }

    private void refreshList() {
        mListView.setSelection(0);
        // The list jumps to the first row so the header refresh starts from the top.
        mPullRefreshListView.setHeaderRefreshing();
    }

    /**
     * 顶部下拉刷新
     */
    private void callRequestTask() {
        pageNow = 1;
        pageSize = 5;
        requestBroad();
    }

    /**
     * 允许加载(底部上拉加载更多时触发)
     */
    private void loadMore() {

        // Guards against a second pull-up while a page load is still running; mHandler clears the
        // flag when that load finishes.
        if (isRequesting) {
            return;
        }

        isRequesting = true;
        // Example: page 1 returned 5 items, so isExe is true and this requests page 2. If page 2
        // comes back empty, isExe stays false, the error view shows "no broadcast", and the next
        // pull-up takes the else branch, which turns off pull-up.
        if (isExe) {
            isExe = false;
            pageNow++;
            pageSize = 5;
            requestBroad();
        } else {
            // 上一页已空: 没有更多, 结束上拉
            mPullRefreshListView.onRefreshComplete();
            isRequesting = false;
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog belongs to the activity, so one still showing is closed here.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
        }
    }
}
