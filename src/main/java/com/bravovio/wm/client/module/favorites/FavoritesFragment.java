/*
 * Shows the logged-in user's favorite stores in a pull-to-refresh list whose rows can be swiped to
 * delete, grouped into up to two titled sections. A refresh runs initData, which fetches the
 * user's info to get the collected store ids, then fetches those stores with the current location
 * and turns the reply into sections in dataSource. Every network reply is turned into a Message
 * for mHandler, which acts on codes 400 (ids), 500 (stores) and 600 (deleted id) and treats any
 * other code as an error. dataSource is the same list the adapter reads, so changes only show
 * after notifyDataSetChanged. When the list is empty, emptyView shows a status chosen through
 * ErrorUtil, and its reload button either fetches again or opens the login screen.
 */
package com.bravovio.wm.client.module.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.favorites.FavoriteListAdapter;
import com.bravovio.wm.client.bean.request.IdStoreReqBean;
import com.bravovio.wm.client.bean.result.FavoritesAdapterBean;
import com.bravovio.wm.client.bean.result.FavoritesBean;
import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.bean.result.LoginUserInfo;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.Store_ActionId;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.bravovio.wm.client.module.more.UserLoginActivity;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesFragment extends Fragment {

    private String TAG = "FavoritesFragment";
    /**
     * Request code for the login screen started from the reload button; onActivityResult only
     * calls super, so nothing here reacts to that result.
     */
    private final int GOTOLOGIN = 100;
    private View allView;
    private Context mContext;
    private LoadingProgressDialog mLoadingProgressDialog;
    private PullToRefreshSwipeListView mPullToRefreshSwipeListView;
    private SwipeMenuListView swipeAreaListView;
    private FavoriteListAdapter mDAdapter;
    /**
     * This exact list instance is handed to the adapter, so it must be changed in place
     * (clear/addAll/remove) and never reassigned, or the adapter would keep showing the old list.
     */
    private List<FavoritesAdapterBean> dataSource = new ArrayList<>();
    /**
     * Reused buffer for the sections built from a store-list reply, so dataSource is only replaced
     * when at least one section has stores.
     */
    private List<FavoritesAdapterBean> tempList;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        allView = inflater.inflate(R.layout.fragment_favorites, container, false);
        // mContext must be set before initView, which uses it to inflate the empty view, build the
        // adapter and create the dialog.
        mContext = getActivity();
        initView();
        initEvent();
        return allView;
    }

    private void initView() {
        mPullToRefreshSwipeListView = (PullToRefreshSwipeListView) allView.findViewById(R.id.lv_arealist);
        // Only pulling down from the top refreshes; the pull-up callback in initEvent is empty.
        mPullToRefreshSwipeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        swipeAreaListView = mPullToRefreshSwipeListView.getRefreshableView();

        // Inflated without a parent and attached as the list's empty view, so it shows whenever
        // the adapter has no rows.
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_error, null);
        ErrorUtil.showError2(emptyView, "");
        swipeAreaListView.setEmptyView(emptyView);

        mDAdapter = new FavoriteListAdapter(mContext, dataSource, new FavoriteListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mContext == null) {
                    return;
                }
                // The click position is shifted down by one before the adapter lookup, and only
                // TYPE_ITEM rows open a store, so section header rows do nothing.
                if (mDAdapter.getItemViewType(position - 1) == FavoriteListAdapter.TYPE_ITEM) {
                    FavoritesBean.Favorite item = (FavoritesBean.Favorite) mDAdapter.getItem(position - 1);
                    // A store with status 2 shows the store_down message instead of opening its
                    // menu.
                    if (item.storeStatus == 2) {
                        ToastUtil.showLT(mContext, R.string.store_down);
                        return;
                    }

                    Intent intent = new Intent(mContext, FoodListActivity.class);
                    intent.putExtra("storePhotoPath", item.iconPath);
                    intent.putExtra("storeId", item.storeId);
                    // The cast means deliveryTypes must actually hold an ArrayList for the extra
                    // to be set.
                    intent.putIntegerArrayListExtra("deliveryTypes", (ArrayList<Integer>) item.deliveryTypes);

                    // The current coordinates from the shared LocationInfo instance go along so
                    // the store screen has the user's position.
                    intent.putExtra("longitude", LocationInfo.instan.getLongitude());
                    intent.putExtra("latitude", LocationInfo.instan.getLatitude());
                    startActivity(intent);
                }
            }
        });
        swipeAreaListView.setAdapter(mDAdapter);

        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, true);
    }

    private void initEvent() {
        // 处理重新加载
        ErrorUtil.registerReloadLinster(emptyView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-in users fetch the list again right away; anyone else is sent to the
                // login screen and the list is reloaded by the next resume rather than by the
                // activity result.
                if (GlobalValues.instans.isLogin) {
                    requestShortsFromUserInfo();
                } else {
                    // 转到登陆界面
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    startActivityForResult(intent, GOTOLOGIN);
                }
            }
        });

        mPullToRefreshSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Every pull-down goes through initData, which checks the login state before
                // making any request.
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            }
        });
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only view type 1 gets a swipe menu, with one delete button; rows of any other
                // type get an empty menu.
                switch (menu.getViewType()) {
                    case 1:
                        createMenu1(menu);
                        break;
                }
            }

            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem item2 = new SwipeMenuItem(mContext);
                item2.setBackground(new ColorDrawable(Color.parseColor("#FF7B37")));
                item2.setWidth(250);
                item2.setTitle(mContext.getString(R.string.delete));
                item2.setTitleSize(18);
                item2.setTitleColor(Color.WHITE);
                menu.addMenuItem(item2);
            }
        };
        swipeAreaListView.setMenuCreator(menuCreator);
        swipeAreaListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The delete button only acts on view type 1 and sends the row's storeId to the
                // server; the row is removed locally only after the server confirms, in
                // refreshShortList.
                switch (menu.getViewType()) {
                    case 1:
                        FavoritesBean.Favorite favorite = (FavoritesBean.Favorite) mDAdapter.getItem(position);
                        deleteCollect(favorite.storeId);
                        break;
                }
                // Returns false for every click, whatever the view type.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler is created on the main thread in onResume, and 400 ms later it puts the
        // header into its refreshing state, so the list is refreshed each time the fragment
        // resumes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshSwipeListView.setHeaderRefreshing();
            }
        }, 400);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show/hide do not get onResume, so becoming visible again starts
        // the same delayed refresh.
        if (!hidden) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshSwipeListView.setHeaderRefreshing();
                }
            }, 400);
        }
    }

    private void initData() {
        // Without a login no request is made: the refresh spinner stops and changeEmptyView clears
        // the list and shows status 23.
        if (GlobalValues.instans.isLogin) {
            requestShortsFromUserInfo();
        } else {
            mPullToRefreshSwipeListView.onRefreshComplete();
            changeEmptyView(23);
        }
    }

    /**
     * 请求用户信息
     *
     */
    private void requestShortsFromUserInfo() {
        // Returns quietly if the fragment has no context, since every step below needs it.
        if (mContext == null) {
            return;
        }
        // The dialog is only shown when it isn't already up and the host activity isn't finishing,
        // so a chained or repeated request doesn't show it twice.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !((Activity) mContext).isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // Asks the user-center service for the user info with no parameters; the favorite store
        // ids are read from its reply.
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.GET_USER_INFO, null), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message message = mHandler.obtainMessage();
                try {
                    Log.e(TAG, "请求用户信息返回json:" + response.toString());
                    Gson gson = new Gson();
                    // Status 1 means success: the data string is parsed into UserInfo and only its
                    // collectionStoreIdList is passed on with code 400. Any other status is sent
                    // on as the message code, with the server's msg text as obj, so mHandler shows
                    // it as an error.
                    if (response.getInt("status") == 1) {
                        LoginUserInfo.UserInfo responseInfo = gson.fromJson(response.getString("data"), LoginUserInfo.UserInfo.class);
                        message.what = 400;
                        message.obj = responseInfo.collectionStoreIdList;
                    } else {
                        message.what = response.getInt("status");
                        message.obj = response.getString("msg");
                    }
                } catch (Exception e) {
                    // Any parse failure lets HttpUtil fill the same message, which is still sent
                    // on the next line.
                    HttpUtil.httpClientExceptionMsg(mContext, message);
                }
                mHandler.sendMessage(message);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // HTTP failures are reported through HttpUtil using mHandler, so the spinner and
                // dialog are also cleared there.
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void requestStoreListFromId(List<Integer> storeIds) {
        if (mContext == null) {
            return;
        }
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !((Activity) mContext).isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // The request carries the ids and the current location from LocationInfo.
        IdStoreReqBean reqBean = new IdStoreReqBean();
        reqBean.storeIds = storeIds;
        reqBean.latitude = LocationInfo.instan.getLatitude();
        reqBean.longitude = LocationInfo.instan.getLongitude();
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.STORE_SERVICE, Store_ActionId.ID_GETSTORE_LIST, reqBean), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message message = mHandler.obtainMessage();
                try {
                    Log.e(TAG, "请求收藏餐厅列表返回json:" + response.toString());
                    Gson gson = new Gson();
                    // On status 1 the data string becomes a FavoritesBean with its available and
                    // not-available lists, sent with code 500.
                    if (response.getInt("status") == 1) {
                        FavoritesBean responseInfo = gson.fromJson(response.getString("data"), FavoritesBean.class);
                        message.what = 500;
                        message.obj = responseInfo;
                    } else {
                        message.what = response.getInt("status");
                        message.obj = response.getString("msg");
                    }
                } catch (Exception e) {
                    HttpUtil.httpClientExceptionMsg(mContext, message);
                }
                mHandler.sendMessage(message);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    // 取消收藏
    private void deleteCollect(final int storeId) {
        if (mContext == null) {
            return;
        }
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !((Activity) mContext).isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // A JSONException from put is only printed, and the request is still sent with whatever
        // params holds.
        JSONObject params = new JSONObject();
        try {
            params.put("storeId", storeId);
            params.put("operate", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, 69, params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e(TAG, "取消收藏返回的json: " + response.toString());
                Message message = mHandler.obtainMessage();
                try {
                    if (response.getInt("status") == 1) {
                        message.what = 600;
                        // storeId is final so this callback can send it back as obj; code 600 then
                        // removes that store from the local list without reloading everything.
                        message.obj = storeId;
                    } else {
                        message.what = response.getInt("status");
                        message.obj = response.getString("msg");
                    }
                } catch (JSONException e) {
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
        });
    }

    private void refreshShortList(int storeId) {
        // Removes the first matching favorite from each section; the break right after remove
        // stops iterating a list that has just changed, which would otherwise throw
        // ConcurrentModificationException.
        for (FavoritesAdapterBean adapterBean : dataSource) {
            for (FavoritesBean.Favorite favorite : adapterBean.list) {
                if (favorite.storeId == storeId) {
                    adapterBean.list.remove(favorite);
                    break;
                }
            }
        }

        // Show the empty view only when every category has run out of stores
        boolean isChange = false;
        // isChange ends true only if every section is empty: with section sizes [0, 2] the first
        // pass sets true, the second sets false and breaks. If dataSource has no sections at all,
        // it stays false.
        for (FavoritesAdapterBean adapterBean : dataSource) {
            if (adapterBean.list.size() > 0) {
                isChange = false;
                break;
            } else {
                isChange = true;
            }
        }

        if (isChange) {
            changeEmptyView(22);
        } else {
            // If any section still has stores, the adapter is only redrawn, and emptied sections
            // stay in dataSource.
            mDAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the thread that created the fragment, so all list and dialog changes from the
     * network callbacks happen here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 400) {
                final List<Integer> validIdsList = (List<Integer>) msg.obj;
                // A null or empty id list skips the store request and shows status 22 as the empty
                // state.
                if (validIdsList != null && validIdsList.size() > 0) {
                    requestStoreListFromId(validIdsList);
                } else {
                    changeEmptyView(22);
                }
            } else if (msg.what == 500) {
                FavoritesBean responseInfo = (FavoritesBean) msg.obj;
                boolean isAdd = false;
                if (tempList == null) {
                    tempList = new ArrayList<>();
                }
                tempList.clear();
                // Available stores become the first section and unavailable ones the second, each
                // only when it has entries; for example, 3 available and 0 unavailable gives a
                // single section.
                if (responseInfo.availableList != null && responseInfo.availableList.size() > 0) {
                    FavoritesAdapterBean adapterBean = new FavoritesAdapterBean();
                    adapterBean.mCategoryName = mContext.getString(R.string.order_collect_area1);
                    adapterBean.list = responseInfo.availableList;
                    tempList.add(adapterBean);
                    isAdd = true;
                }
                if (responseInfo.notAvailableList != null && responseInfo.notAvailableList.size() > 0) {
                    FavoritesAdapterBean adapterBean = new FavoritesAdapterBean();
                    adapterBean.mCategoryName = mContext.getString(R.string.order_collect_area2);
                    adapterBean.list = responseInfo.notAvailableList;
                    tempList.add(adapterBean);
                    isAdd = true;
                }
                // dataSource is only replaced when at least one section was built; otherwise the
                // list is cleared and status 22 is shown.
                if (isAdd) {
                    dataSource.clear();
                    dataSource.addAll(tempList);
                    // clearOpenHistory runs before the redraw because the rows are about to
                    // change.
                    mDAdapter.clearOpenHistory();
                    mDAdapter.notifyDataSetChanged();
                } else {
                    changeEmptyView(22);
                }
            } else if (msg.what == 600) {
                refreshShortList((Integer) msg.obj);
            }
            // Whatever the code, a running pull refresh is ended and the loading dialog is closed,
            // so every reply clears the UI state started by the request.
            if (mPullToRefreshSwipeListView != null && mPullToRefreshSwipeListView.isRefreshing()) {
                mPullToRefreshSwipeListView.onRefreshComplete();
            }
            if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                mLoadingProgressDialog.dismiss();
            }

            // Any other code counts as an error: obj's text is shown in a toast and the empty view
            // is set to NO_NETWORK, so obj must be non-null here.
            if (msg.what != 400 && msg.what != 500 &&
                    msg.what != 600) {
                ToastUtil.showST(mContext, msg.obj.toString());
                ErrorUtil.showError(emptyView, ErrorUtil.NO_NETWORK);
            }
        }
    };

    /**
     * Clears the shared list so the adapter reports no rows and the empty view appears with the
     * given status.
     */
    private void changeEmptyView(int status) {
        if (dataSource != null) {
            dataSource.clear();
        }
        ErrorUtil.showError(emptyView, status);
        mDAdapter.notifyDataSetChanged();
    }

    /**
     * Only passes the result to the superclass; a return from the login screen with GOTOLOGIN gets
     * no special handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
