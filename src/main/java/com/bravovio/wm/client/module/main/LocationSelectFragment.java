/*
 * Drives a three-level area picker: a first-level grid, a second-level staggered RecyclerView and
 * a paged third-level list, each revealed step by step inside a pull-to-refresh scroll view. The
 * first level comes from the asset One.txt and the second from a per-city asset file, while the
 * third is fetched over HTTP through requestWork. Every result, local or remote, is posted to
 * mHandler, which uses arg2 (4, 10 or 9) to pick the level and what (1 for success) to pick the
 * outcome. Choosing a first-level cell loads the second level, choosing a second-level cell
 * requests page one of the third, and pulling up requests later pages. Picking a third-level row
 * hands its name and coordinates to the host through the Handler given to setHandler, while
 * handlerCalls and requestCount decide when the loading dialog and refresh indicator close.
 */
package com.bravovio.wm.client.module.main;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.main.LocationAddressGridViewAdapter1;
import com.bravovio.wm.client.adapter.main.LocationAddressListViewAdapter;
import com.bravovio.wm.client.adapter.main.LocationAddressRecyclerViewAdapter2;
import com.bravovio.wm.client.bean.request.LocationGetOneArea;
import com.bravovio.wm.client.bean.request.LocationGetThreeArea;
import com.bravovio.wm.client.bean.request.LocationGetTwoArea;
import com.bravovio.wm.client.constant.Main_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.util.WindowManagerUtil;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.bravovio.wm.client.view.MyGridView;
import com.bravovio.wm.client.view.MyListView;
import com.bravovio.wm.client.view.recyclerViewLayoutManager.ExStaggeredGridLayoutManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by LocationActivity: initView casts the activity to read its bar height, and
 * third-level picks are reported with LocationActivity.CALLCODE.
 */
public class LocationSelectFragment extends Fragment {

    /**
     * Width in dp given to one column of recyclerView2; getRecyclerViewColumnNum divides the
     * screen width in dp by it, so a 360 dp screen gives 4 columns.
     */
    private static final int RECYCLER_VIEW_2_COLUMN_WIDTH = 90;
    private View allView;
    private Context mContext;
    private LoadingProgressDialog mLoadingProgressDialog;
    private View errorView; //错误视图
    private Handler mHandler;
    /**
     * Number of replies the current request expects; requestData sets it to 1, and the handler
     * closes the dialog and refresh only once handlerCalls reaches it. Before any network request
     * it stays 0, so locally posted asset results pass that check at once.
     */
    private byte requestCount; //http请求数量,错误视图使用
    /**
     * Messages handled since the last requestData reset; incremented at the top of every
     * handleMessage call.
     */
    private byte handlerCalls;// handler方法调用次数

    /**
     * Shared parser for the asset JSON read in initData and in the first-level click listener.
     */
    private Gson gson = new Gson();
    /**
     * Marker icons and connector lines for the three levels; all start GONE and refreshUI reveals
     * them level by level.
     */
    private ImageView end1, end2, end3, line1, line2;
    private TextView tv1, tv2, tv3;
    private MyGridView gridView1;
    private LocationAddressGridViewAdapter1 adapterOfGridView1;
    /**
     * Backing list of the first-level adapter; the handler replaces its contents in place, so the
     * adapter keeps the same list instance.
     */
    private ArrayList<LocationGetOneArea.OneArea> dataOfGridView1;

    private RecyclerView recyclerView2;
    /**
     * Second-level rows, shared with the RecyclerView adapter and replaced in place by the
     * handler.
     */
    private ArrayList<LocationGetTwoArea.TwoArea> dataOfGridView2;

    private MyListView listView;
    private LocationAddressListViewAdapter adapterOfListView;
    /**
     * Accumulates third-level rows across pages; cleared when page 1 arrives, when a new
     * second-level list arrives, or when the server reports no pages.
     */
    private ArrayList<LocationGetThreeArea.ThreeArea.ThreeAreaItem> dataOfListView;
    private RelativeLayout scrollview_LL;

    /**
     * Starts GONE and is shown by the first refreshUI call; its pull-from-end mode is enabled only
     * after a non-empty third-level page.
     */
    private PullToRefreshScrollView scrollview;
    /**
     * Host-supplied receiver for the chosen third-level area; null until setHandler is called, and
     * list clicks are ignored while it is null.
     */
    private Handler responseHandler;

    //网络请求参数
    private LocationGetTwoArea.RequestTwoAreaParams requestTwoAreaParams;
    /**
     * Paging state for the third level: pageNow is set to 1 for a new district, raised by each
     * pull and lowered again when that request fails.
     */
    private LocationGetThreeArea.RequestThreeAreaParams requstThreeAreaParams;
    private LocationAddressRecyclerViewAdapter2 locationAddressRecyclerViewAdapter2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        allView = inflater.inflate(R.layout.fragment_location_select, container, false);
        this.mContext = getActivity();
        // The result bean must be initialised with the context before initData reads One.txt
        // through it.
        LocationSelectFragmentResultBean.instans.init(mContext);
        initView();
        // initEvent must run before initData, because initEvent creates mHandler and initData
        // posts the first-level result to it.
        initEvent();
        // initData also creates the two request parameter objects the listeners write into; clicks
        // cannot arrive before onCreateView returns, so they exist by then.
        initData();
        return allView;
    }


    private void initView() {

        scrollview = (PullToRefreshScrollView) allView.findViewById(R.id.location_select_scrollview);
        // Everything below starts hidden; refreshUI reveals each level once its data arrives.
        scrollview.setVisibility(View.GONE);

        scrollview_LL = (RelativeLayout) allView.findViewById(R.id.location_scrollview_content);
        // Bottom padding, in pixels, equals the host's bar height so the last rows are not
        // covered; this cast assumes the host is LocationActivity, and the null check guards only
        // the setPadding call.
        if(getActivity()!=null)
        scrollview_LL.setPadding(12, 20, 12, ((LocationActivity) getActivity()).location_bar_alllayout_height);

        errorView = allView.findViewById(R.id.location_select_error); //错误视图默认不显示
        // INVISIBLE rather than GONE matters: the handler only shows the error view while it is
        // INVISIBLE or VISIBLE, so once a first-level success sets it GONE, later errors no longer
        // show it.
        errorView.setVisibility(View.INVISIBLE);

        end1 = (ImageView) allView.findViewById(R.id.location_select_startimg);
        end1.setVisibility(View.GONE);

        line1 = (ImageView) allView.findViewById(R.id.location_select_line);
        line1.setVisibility(View.GONE);

        tv1 = (TextView) allView.findViewById(R.id.location_select_starttv);
        tv1.setVisibility(View.GONE);

        gridView1 = (MyGridView) allView.findViewById(R.id.location_select_one_gridview);
        gridView1.setVisibility(View.GONE);
        dataOfGridView1 = new ArrayList<>();
        adapterOfGridView1 = new LocationAddressGridViewAdapter1(mContext, dataOfGridView1);
        gridView1.setAdapter(adapterOfGridView1);


        end2 = (ImageView) allView.findViewById(R.id.location_select_moddleimg);
        end2.setVisibility(View.GONE);

        line2 = (ImageView) allView.findViewById(R.id.location_select_line2);
        line2.setVisibility(View.GONE);

        tv2 = (TextView) allView.findViewById(R.id.location_select_moddletv);
        tv2.setVisibility(View.GONE);


        recyclerView2 = (RecyclerView) allView.findViewById(R.id.location_select_two_recyclerView);
        recyclerView2.setVisibility(View.GONE);
        dataOfGridView2 = new ArrayList<>();

        // Column count is fixed once at creation from the screen width, for example 450 dp / 90 =
        // 5 columns.
        recyclerView2.setLayoutManager(new ExStaggeredGridLayoutManager(getRecyclerViewColumnNum(), StaggeredGridLayoutManager.VERTICAL));

        locationAddressRecyclerViewAdapter2 = new LocationAddressRecyclerViewAdapter2(dataOfGridView2, new LocationAddressRecyclerViewAdapter2.LocationAddressRecyclerView2OnItemClickListener() {
            @Override
            public void onLocationAddressRecyclerView2ItemClickListener(View view, int i) {

                // A second-level pick always restarts paging at page 1 with 10 rows, so the
                // handler clears the old third-level rows when the reply arrives.
                requstThreeAreaParams.districtId = dataOfGridView2.get(i).districtId;
                requstThreeAreaParams.pageNow = 1;
                requstThreeAreaParams.pageSize = 10;
                requestData(3);
            }
        });
        recyclerView2.setAdapter(locationAddressRecyclerViewAdapter2);


        end3 = (ImageView) allView.findViewById(R.id.location_select_endimg);
        end3.setVisibility(View.GONE);

        tv3 = (TextView) allView.findViewById(R.id.location_select_endtv);
        tv3.setVisibility(View.GONE);

        listView = (MyListView) allView.findViewById(R.id.location_listview);
        listView.setVisibility(View.GONE);
        dataOfListView = new ArrayList<>();
        adapterOfListView = new LocationAddressListViewAdapter(mContext, dataOfListView);
        listView.setAdapter(adapterOfListView);

        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);

    }


    private void initEvent() {
        initHandler();
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Per-listener memory of the selected cell; it starts at -1 so the first click always
            // proceeds, while clicking the same cell again skips the reload.
            int currentPosition = -1;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (currentPosition == position) {
                    Log.e("LocationSelectFragment", "一级地区已经点击  " + position);
                    return;
                }
                Log.e("LocationSelectFragment", "一级地区点击  " + position);
                currentPosition = position;
                // The adapter is re-read from the parent and stored back into the field before it
                // redraws the selection.
                adapterOfGridView1 = (LocationAddressGridViewAdapter1) parent.getAdapter();
                adapterOfGridView1.refreshUI(position);

                // The request params keep the chosen city id, which also picks the asset file
                // below.
                requestTwoAreaParams.cityId = dataOfGridView1.get(position).cityId;


                String testJson = "";
                // The message mimics a successful second-level reply: arg1 1, arg2 10 and what 1
                // route it to the level-two branch of the handler.
                Message message = mHandler.obtainMessage();
                message.arg1 = 1;
                message.arg2 = 10;
                message.what = 1;


                // Only city ids 1 to 4 have an asset file; for any other id no file is read,
                // parsing fails with JSONException, and the catch below logs it without sending
                // the message, so the second level stays as it was.
                switch (requestTwoAreaParams.cityId) {
                    case 1:
                        testJson = LocationSelectFragmentResultBean.instans.getFromAssets("JiuLong.txt");
                        break;
                    case 2:
                        testJson = LocationSelectFragmentResultBean.instans.getFromAssets("LiDao.txt");
                        break;
                    case 3:
                        testJson = LocationSelectFragmentResultBean.instans.getFromAssets("XiangGanDao.txt");
                        break;
                    case 4:
                        testJson = LocationSelectFragmentResultBean.instans.getFromAssets("XinJie.txt");
                        break;
                }


                try {
                    JSONObject jsonObject = new JSONObject(testJson);
                    // The text is parsed twice: org.json first checks it is a JSON object, then
                    // Gson maps its string form; only the data list is posted.
                    LocationGetTwoArea locationGetTwoAreaMock = gson.fromJson(jsonObject.toString(), LocationGetTwoArea.class);
                    message.obj = locationGetTwoAreaMock.data;
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.e("LocationSelectFramgent", "点击三级地区 positon " + position);
                // The null check runs before the adapter is refreshed, so without a host handler
                // the selection is not redrawn either.
                if (responseHandler == null)
                    return; // 没有设置回调,直接返回

                adapterOfListView = (LocationAddressListViewAdapter) parent.getAdapter();
                adapterOfListView.refreshUI(position);

                //数据通过回调返回
                LocationGetThreeArea.ThreeArea.ThreeAreaItem areaBean = dataOfListView.get(position);
                // Coordinates are turned into strings by concatenation, so the host receives every
                // value as text under the keys address, latitude and longitude.
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("address", areaBean.name);
                resultMap.put("latitude", areaBean.latitude + "");
                resultMap.put("longitude", areaBean.longitude + "");

                Message message = new Message();
                // The host recognises the pick by LocationActivity.CALLCODE in what.
                message.what = LocationActivity.CALLCODE;
                message.obj = resultMap;
                responseHandler.sendMessage(message);
            }
        });


        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull from the end asks for the next page; if that request fails, onFailure
                // lowers pageNow again so the next pull retries the same page.
                requstThreeAreaParams.pageNow++;
                requstThreeAreaParams.pageSize = 10;
                requestData(3);
            }
        });


        ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always reloads the first level over the network, not from the asset.
                requestData(1);
            }
        });
    }


    private void initData() {

        // Parameter objects are created only once, so a repeated initData keeps the city, district
        // and page already chosen; both are inner classes, hence the outer instance in front of
        // new.
        if (requestTwoAreaParams == null)
            requestTwoAreaParams = new LocationGetTwoArea().new RequestTwoAreaParams();

        if (requstThreeAreaParams == null)
            requstThreeAreaParams = new LocationGetThreeArea().new RequestThreeAreaParams();

        String testJson = LocationSelectFragmentResultBean.instans.getFromAssets("One.txt");

        try {
            JSONObject jsonObject = new JSONObject(testJson);
            LocationGetOneArea locationGetOneAreaMock = gson.fromJson(jsonObject.toString(), LocationGetOneArea.class);
            // Posted as a successful first-level reply (arg1 1, arg2 4, what 1), the same shape
            // onSuccess builds, so the handler treats asset and network results alike.
            Message message = mHandler.obtainMessage();
            message.arg1 = 1;
            message.arg2 = 4;
            message.what = 1;
            message.obj = locationGetOneAreaMock.data;
            mHandler.sendMessage(message);

        } catch (JSONException e) {
            // On a parse failure nothing is posted and the first level stays hidden.
            e.printStackTrace();
        }


    }


    /**
     * 刷新UI
     *
     * @param pageType
     */
    private void refreshUI(int pageType) {

        // Only ever turns views from GONE to VISIBLE, so repeated calls are harmless and a level,
        // once shown, stays shown; levels two and three also reveal the line connecting them to
        // the level above.
        switch (pageType) {
            case 1:
                if (end1.getVisibility() == View.GONE)
                    end1.setVisibility(View.VISIBLE);

                if (tv1.getVisibility() == View.GONE)
                    tv1.setVisibility(View.VISIBLE);

                if (gridView1.getVisibility() == View.GONE)
                    gridView1.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (line1.getVisibility() == View.GONE)
                    line1.setVisibility(View.VISIBLE);
                if (end2.getVisibility() == View.GONE)
                    end2.setVisibility(View.VISIBLE);
                if (tv2.getVisibility() == View.GONE)
                    tv2.setVisibility(View.VISIBLE);
                if (recyclerView2.getVisibility() == View.GONE)
                    recyclerView2.setVisibility(View.VISIBLE);
                Log.e("LocationSelectFragment", "refresh height");
                break;
            case 3:
                if (line2.getVisibility() == View.GONE)
                    line2.setVisibility(View.VISIBLE);

                if (end3.getVisibility() == View.GONE)
                    end3.setVisibility(View.VISIBLE);

                if (tv3.getVisibility() == View.GONE)
                    tv3.setVisibility(View.VISIBLE);

                if (listView.getVisibility() == View.GONE)
                    listView.setVisibility(View.VISIBLE);

                break;
        }

        // Runs for every pageType, including values outside 1 to 3.
        if (scrollview.getVisibility() == View.GONE)
            scrollview.setVisibility(View.VISIBLE);

    }

    /**
     * 加载数据
     */
    private void requestData(int requestType) {

        // Resets the reply counter so the handler closes the dialog only after this request's own
        // reply; each of the three types expects exactly one reply.
        handlerCalls = 0;
        switch (requestType) {
            case 1:
                this.requestCount = 1;
                requestWork(ServiceIds.APP_COMMON_SERVICE, Main_ActionIds.GETONEAREA);

                break;
            case 2:
                this.requestCount = 1;
                requestWork(ServiceIds.APP_COMMON_SERVICE, Main_ActionIds.GETTWOEAREA);
                break;
            case 3:
                this.requestCount = 1;
                requestWork(ServiceIds.APP_COMMON_SERVICE, Main_ActionIds.GETTHREEEAREA);
                break;
            // Any other type sends nothing and leaves requestCount unchanged.
            default:
                break;
        }
    }

    /**
     * 发出网络请求实际的工作方法，节省代码
     *
     * @param serviceId
     * @param actionId
     */


    private void requestWork(final byte serviceId, final byte actionId) {
        // Without a context nothing is sent and the dialog is not shown.
        if (mContext == null)
            return;

        // The dialog is shown at most once at a time and not while the activity is finishing; the
        // handler dismisses it when the reply count is reached.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing()
                && !getActivity().isFinishing()) {
            mLoadingProgressDialog.show();
        }


        // The request body is chosen by the literal id pairs 1/4, 1/10 and 1/9, which the handler
        // also reads back as arg2; any other pair sends an empty string.
        Object object = "";

        if (serviceId == 1 && actionId == 4) {
            JsonObject jsonObject = new JsonObject();
            // The first-level request asks the server to include city ids, which the first-level
            // click listener reads from each cell.
            jsonObject.addProperty("isNeedCityId", true);
            object = jsonObject;

        } else if (serviceId == 1 && actionId == 10) {
            object = requestTwoAreaParams;

        } else if (serviceId == 1 && actionId == 9) {
            object = requstThreeAreaParams;
        }

        HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, object),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The message is obtained before parsing so the catch can still fill it
                        // in, and it is sent in every case.
                        Message message = mHandler.obtainMessage();
                        try {
                            if (serviceId == 1 && actionId == 4) {
                                if (response != null) {
                                    Gson gson = new Gson();
                                    Log.e("LocatioinSelectFragment", "返回的区域一的JSON:" + response);
                                    LocationGetOneArea receiveObjects = gson.fromJson(
                                            response.toString(), LocationGetOneArea.class);
                                    if (null != receiveObjects) {
                                        message.arg1 = 1;
                                        message.arg2 = 4;
                                        // Status 1 means success and carries the data list; any
                                        // other status is copied into what with the server text in
                                        // obj, so a server status of 404 or 405 would land in the
                                        // handler's network-error branch.
                                        if (receiveObjects.status == 1) {
                                            message.what = 1;
                                            message.obj = receiveObjects.data;
                                        } else {
                                            message.what = receiveObjects.status;
                                            message.obj = receiveObjects.msg;
                                        }
                                    } else {
                                        // 404 marks a body Gson mapped to null, 405 below marks a
                                        // null response; the handler treats both as network
                                        // errors.
                                        message.what = 404;
                                    }
                                } else {
                                    message.what = 405;
                                }


                            } else if (serviceId == 1 && actionId == 10) {
                                if (response != null) {
                                    Gson gson = new Gson();
                                    Log.e("LocatioinSelectFragment", "返回区域二的JSON:" + response);
                                    LocationGetTwoArea receiveObjects = gson.fromJson(
                                            response.toString(), LocationGetTwoArea.class);
                                    if (null != receiveObjects) {
                                        message.arg1 = 1;
                                        message.arg2 = 10;
                                        if (receiveObjects.status == 1) {
                                            message.what = 1;
                                            message.obj = receiveObjects.data;
                                        } else {
                                            message.what = receiveObjects.status;
                                            message.obj = receiveObjects.msg;
                                        }
                                    } else {
                                        message.what = 404;
                                    }
                                } else {
                                    message.what = 405;
                                }
                            } else if (serviceId == 1 && actionId == 9) {
                                if (response != null) {
                                    Gson gson = new Gson();
                                    Log.e("LocatioinSelectFragment", "返回区域三的JSON:" + response);
                                    LocationGetThreeArea receiveObjects = gson.fromJson(
                                            response.toString(), LocationGetThreeArea.class);
                                    if (null != receiveObjects) {
                                        message.arg1 = 1;
                                        message.arg2 = 9;
                                        if (receiveObjects.status == 1) {
                                            message.what = 1;
                                            message.obj = receiveObjects.data;
                                        } else {
                                            message.what = receiveObjects.status;
                                            message.obj = receiveObjects.msg;
                                        }
                                    } else {
                                        message.what = 404;
                                    }
                                } else {
                                    message.what = 405;
                                }
                            }

                        } catch (Exception e) {
                            // Any parse or cast error is turned into a message by HttpUtil, and
                            // that message is still sent below.
                            HttpUtil.httpClientExceptionMsg(mContext, message);
                        }

                        mHandler.sendMessage(message);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        // Undo the page increment made by the pull so the failed page is asked for
                        // again next time; page 1 is never lowered.
                        if (serviceId == 1 && actionId == 9 && requstThreeAreaParams.pageNow > 1)
                            requstThreeAreaParams.pageNow--;
                        // Failure reporting is left to HttpUtil, which is handed the handler.
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        // Same page rollback for failures that carry a text body instead of JSON.
                        if (serviceId == 1 && actionId == 9 && requstThreeAreaParams.pageNow > 1)
                            requstThreeAreaParams.pageNow--;
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    private void initHandler() {
        // Created in onCreateView on the main thread, so every reply, including those posted from
        // the HTTP callbacks, is handled on the UI thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Counted before any branch, so error messages also count toward requestCount.
                handlerCalls++;
                switch (msg.what) {

                    case 404:
                    case 405:
                        // The error path closes the loading state itself and returns early,
                        // skipping the shared closing check at the end.
                        if (handlerCalls >= requestCount) {
                            if (scrollview != null
                                    && scrollview.isRefreshing()) {
                                scrollview.onRefreshComplete();
                            }

                            if (mLoadingProgressDialog != null
                                    && mLoadingProgressDialog.isShowing())
                                mLoadingProgressDialog.dismiss();
                        }


                        // The error view is shown only while it is not GONE, that is until a
                        // first-level list has loaded; afterwards errors only end the loading
                        // state.
                        if (errorView.getVisibility() == View.INVISIBLE
                                || errorView.getVisibility() == View.VISIBLE) {
                            // 错误视图显示.
                            errorView.setVisibility(View.VISIBLE);
                            ErrorUtil.showError(errorView,
                                    ErrorUtil.NO_NETWORK);
                        }

                        return;
                    default:
                        // do nothing;
                        break;

                }


                // Routing uses arg1 and arg2, set by onSuccess and the asset loaders; messages
                // without them go straight to the closing check.
                if (msg.arg1 == 1 && msg.arg2 == 4) {
                    if (msg.what == 1) {
                        if (msg.obj != null) {
                            ArrayList<LocationGetOneArea.OneArea> oneAreaArrayList = (ArrayList<LocationGetOneArea.OneArea>) msg.obj;
                            // An empty first-level list leaves all views as they were.
                            if (oneAreaArrayList != null && oneAreaArrayList.size() > 0) {
                                dataOfGridView1.clear();
                                dataOfGridView1.addAll(oneAreaArrayList);
                                adapterOfGridView1.notifyDataSetChanged();

                                errorView.setVisibility(View.GONE);
                                scrollview.onRefreshComplete();
                                // Pull stays disabled until a third-level page has loaded.
                                scrollview.setMode(PullToRefreshBase.Mode.DISABLED);
                                refreshUI(1);


                            }
                        }
                    } else {
                        // A first-level failure shows the server text on the error view, or empty
                        // text when obj is null.
                        if (errorView.getVisibility() == View.INVISIBLE
                                || errorView.getVisibility() == View.VISIBLE) {
                            // 错误视图显示.
                            errorView.setVisibility(View.VISIBLE);
                            ErrorUtil.showError(errorView,
                                    msg.obj != null ? msg.obj.toString() : "");
                        }
                    }

                } else if (msg.arg1 == 1 && msg.arg2 == 10) {

                    if (msg.what == 1) {
                        if (msg.obj != null) {
                            ArrayList<LocationGetTwoArea.TwoArea> twoAreaArrayList = (ArrayList<LocationGetTwoArea.TwoArea>) msg.obj;
                            if (twoAreaArrayList != null && twoAreaArrayList.size() > 0) {
                                dataOfGridView2.clear();
                                dataOfGridView2.addAll(twoAreaArrayList);
                                locationAddressRecyclerViewAdapter2.customNotifyDataSetChanged();


                                // A new second-level list clears the third-level rows of the
                                // previous district, while the level-three views stay visible if
                                // already shown.
                                dataOfListView.clear();
                                adapterOfListView.notifyDataSetChanged();
                                scrollview.onRefreshComplete(); // 关闭加载.
                                scrollview.setMode(PullToRefreshBase.Mode.DISABLED); //设置模式
                                refreshUI(2);

                            }
                        }
                    } else if (msg.obj != null) {
                        // Second-level failures only show a toast.
                        ToastUtil.showST(mContext, msg.obj.toString());
                    }
                } else if (msg.arg1 == 1 && msg.arg2 == 9) {

                    if (msg.what == 1) {
                        if (msg.obj != null) {
                            LocationGetThreeArea.ThreeArea threeArea = (LocationGetThreeArea.ThreeArea) msg.obj;
                            if (threeArea != null) {

                                // With pages above 0 and rows, page 1 replaces the list and later
                                // pages append, then pull is enabled; with pages above 0 but no
                                // rows the list is kept and pull is disabled; with pages 0 or less
                                // the list is cleared and pull is disabled.
                                if (threeArea.pages > 0) {
                                    if (threeArea.rows != null && threeArea.rows.size() > 0) {
                                        if (requstThreeAreaParams.pageNow == 1) {
                                            dataOfListView.clear();
                                        }
                                        dataOfListView.addAll(((LocationGetThreeArea.ThreeArea) msg.obj).rows);
                                        adapterOfListView.notifyDataSetChanged();

                                        scrollview.onRefreshComplete(); // 关闭加载.
                                        // Pulling further sends the next page; if that reply has
                                        // no rows, the else branch below disables pull.
                                        scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_END); //设置模式

                                        refreshUI(3);
                                    } else {
                                        scrollview.onRefreshComplete(); // 关闭加载.
                                        scrollview.setMode(PullToRefreshBase.Mode.DISABLED); //设置模式
                                    }

                                } else {
                                    dataOfListView.clear();
                                    adapterOfListView.notifyDataSetChanged();
                                    scrollview.onRefreshComplete(); // 关闭加载.
                                    scrollview.setMode(PullToRefreshBase.Mode.DISABLED); //设置模式
                                }

                            }
                        }
                    } else if (msg.obj != null) {
                        ToastUtil.showST(mContext, msg.obj.toString());
                    }
                }

                // Shared closing step: once the expected number of replies has been handled, stop
                // the refresh indicator and hide the dialog.
                if (handlerCalls >= requestCount) {
                    if (scrollview != null && scrollview.isRefreshing()) {
                        scrollview.onRefreshComplete();
                    }
                    if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing())
                        mLoadingProgressDialog.dismiss();
                }
            }
        };
    }


    /**
     * The host must call this before third-level picks are reported; the given Handler then
     * receives a CALLCODE message holding a map of strings.
     */
    public void setHandler(Handler handler) {
        responseHandler = handler;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and released only if it is showing when the fragment is
        // destroyed.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }

    /**
     * Sizes a GridView to fit all its rows by measuring the first item of each row unconstrained,
     * summing those heights and adding 100 pixels per gap between rows; with 10 items in 4 columns
     * it measures items 0, 4 and 8 and adds 200. columns must be positive.
     */
    private void setListViewHeightBasedOnChildren(int columns, GridView gridView) {

        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // With no adapter or no items the height is left unchanged.
        if (listAdapter == null || listAdapter.getCount() <= 0) {
            return;
        }

        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i += columns) {
            // 每行取第一个子项
            View gridListItem = listAdapter.getView(i, null, null);
            // 计算子项View 的宽高
            gridListItem.measure(0, 0);
            // 累加每行的高度
            totalHeight += gridListItem.getMeasuredHeight();
        }

        // Row count rounds up: 10 / 4 gives 2, and the remainder 2 makes it 3.
        int rows = count / columns;
        if (count % columns > 0) rows++;
        totalHeight += 100 * (rows - 1);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;

        gridView.setLayoutParams(params);
    }

    private int getRecyclerViewColumnNum() {
        // Integer division drops the remainder, for example 411 dp / 90 gives 4 columns.
        return WindowManagerUtil.getScreenWidthInDP(getActivity()) / RECYCLER_VIEW_2_COLUMN_WIDTH;
    }
}
