/*
 * Builds the notice tab of the message box: it inflates the shared pull-to-refresh list layout,
 * attaches a preset "no message" error view as the empty view, and binds a SelfMessageAdapter to a
 * list that starts empty. No code in this class adds items to messageList or sets a refresh
 * listener, so what the tab shows beyond the empty view depends on the adapter.
 */
package com.bravovio.wm.client.module.more;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.more.SelfMessageAdapter;
import com.bravovio.wm.client.bean.result.MoreMessageBorad;
import com.bravovio.wm.client.view.ErrorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息盒子 通知界面
 */
public class MsgNotifyFragment extends Fragment {
    private View view;
    private Context mContext;
    /** PullToRefresh下拉刷新 */
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private View errorView;// 网络加载的时候的异常统一展示界面
    /** 消息盒子 通知界面 适配器 **/
    private SelfMessageAdapter selfMessageAdaptar;
    /** 集合 **/
    private List<MoreMessageBorad.ListMessage> messageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.message_brd, container, false);
        // Must be set before initView, which uses it to inflate the error view and build the
        // adapter.
        mContext = MsgNotifyFragment.this.getActivity();
        initView();
        return view;
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.listview);
        // The adapter and item views belong to the inner ListView; the wrapper only supplies the
        // pull gestures.
        mListView = mPullRefreshListView.getRefreshableView();
        errorView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_error, null);
        // The error view is fixed to the no-message state up front, as nothing here later changes
        // it.
        ErrorUtil.showError(errorView, ErrorUtil.NO_message);
        // Unlike the broadcast tab, the empty view is set on the pull-to-refresh wrapper, not on
        // the inner ListView.
        mPullRefreshListView.setEmptyView(errorView);

        // 集合
        messageList = new ArrayList<MoreMessageBorad.ListMessage>();
        // 适配器
        selfMessageAdaptar = new SelfMessageAdapter(mContext, messageList,
                mListView);
        // 设置适配器
        mListView.setAdapter(selfMessageAdaptar);
    }

}
