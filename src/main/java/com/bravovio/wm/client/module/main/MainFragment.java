/*
 * Runs the home screen of a store-listing app: a header carousel, a search row, three filter tabs
 * with drop-down menus, and a pull-to-refresh list of stores, all fed by server requests that need
 * the user's location. onCreateView builds the views, attaches the listeners, sets up the request
 * beans and asks for location permission; a location result can then lead to refreshHomeData,
 * whose pull-down refresh sends the carousel and list requests together. Network callbacks post
 * Messages to mHandler, which fills the carousel and the list and, once requestCount replies have
 * arrived, ends the loading state. The filter tabs exist twice, in the list header and in a
 * floating bar, and are kept in step through two parallel view arrays. A 15-second timer, checked
 * on resume or when the fragment is shown again, resets the filters and reloads, and results from
 * the address, search, store and GPS screens adjust that timer.
 */
package com.bravovio.wm.client.module.main;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.WMApplication;
import com.bravovio.wm.client.adapter.main.Adapter_MenuItems_Main;
import com.bravovio.wm.client.adapter.main.MainListViewAdapter;
import com.bravovio.wm.client.bean.request.HomeLunBoRequestBean;
import com.bravovio.wm.client.bean.request.HomeRequestContentBean;
import com.bravovio.wm.client.bean.result.HomeStore;
import com.bravovio.wm.client.bean.result.HomelunBoBean;
import com.bravovio.wm.client.bean.result.LocationBean;
import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.bean.result.MenuItemsDataMain;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.bravovio.wm.client.module.more.ScanQRActivity;
import com.bravovio.wm.client.module.more.WebViewActivity;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.Location.LocationUtil;
import com.bravovio.wm.client.third.plat.google.map.GoogleUtils;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.util.ViewFactory;
import com.bravovio.wm.client.util.WindowManagerUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.GPSDialogUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 描述：首页UI和分发逻辑<br/>
 */

public class MainFragment extends Fragment {

    //******************************************************列表标题栏
    /**
     * 首页列表头容器
     */
    private LinearLayout list_head_menuBar;
    /**
     * List-header copy of the filter bar: a search row plus three tabs whose layout, icon and
     * label mirror the floating-bar fields further down; menuChange and refreshMenuUI write icons
     * and labels into both copies.
     */
    private RelativeLayout list_head_searchMenu;
    private RelativeLayout list_head_allTasteMenu;
    private RelativeLayout list_head_allBusinessMenu;
    private RelativeLayout list_head_allGradeMenu;
    private ImageView list_head_allTasteImg;
    private ImageView list_head_allBusinessImg;
    private ImageView list_head_allGradeImg;
    private TextView list_head_allTasteTv;
    private TextView list_head_allBusinessTv;
    private TextView list_head_allGradeTv;
    /**
     * 存储头部的menuBar的 RelativeLayout和TextView
     */
    private ArrayList<View> headMenuBarArray = new ArrayList<>();
    //******************************************************列表标题栏

    private boolean isHidden;//是不是隐藏状态
    private long lastRequestTime;//上次请求的时间
    /**
     * onUiStatueChange reloads when lastRequestTime is 0, or when at least this many milliseconds
     * (15 000) have passed since it was set.
     */
    private static final int refreshTime = 15 * 1000;//刷新的时间的时间
    /**
     * Root view inflated in onCreateView; every findViewById in initView searches under it.
     */
    private View allViews;
    private Context mContext;
    private TextView location_address;
    /**
     * Created in handlerCallBackListener; the network callbacks in requestWork post their results
     * here, so it must exist before the first requestData call.
     */
    private Handler mHandler;

    /**
     * Set in initLocation to the shared LocationInfo.instan; a non-blank address on it is the test
     * used throughout for "location known".
     */
    private LocationInfo locationInfo;//地址信息(主要)
    private CustomDialog GPSDialog;//gps设置提示
    private CustomDialog addressDialog;//跳转到地址编辑页面提示
    private CustomDialog.Builder addressAlertBuilder;

    /**
     * True from toAddressSet until onActivityResult gets an OK result, or a cancel for
     * LOCATION_REQUESTCODE; while true, a failed location does not open the address page again.
     */
    private boolean isToAddressSet;

    //主listview
    private ListView mainListview;
    /**
     * Dimmed backdrop behind the drop-down menu; tapping it clears historyMenuIndex and closes the
     * menu.
     */
    private View backBg;
    private AlphaAnimation mAaIn, mAaOut;
    private Adapter_MenuItems_Main menuItemsAdpater;
    private ListView menuItemsListView;
    private ScaleAnimation mSaOut, mSaIn;
    /**
     * List height caught by the global layout listener; mainListViewAnim uses it as the start or
     * end height when the list collapses and grows back with no rows loaded.
     */
    private int mainListViewHeight;
    private LinearLayout errorViewLayout;//无数据时显示的错误提示界面

    /**
     * Counts Messages handled since requestData reset it to 0; the finishing work in the handler
     * runs once it reaches requestCount, which is 1 or 2.
     */
    private byte handlerCalls;
    private byte requestCount;
    private View errorView;

    /**
     * Set when a list page loads; the next requestHomeDta then advances pageNow before sending.
     * isRequesting blocks overlapping pullRefresh calls until the handler has seen every expected
     * reply.
     */
    private boolean isRequestHomeDataOk;
    private boolean isRequesting;

    //***********************************************
    // 下面是关于搜索栏相关的内容
    private RelativeLayout search_layout;
    private TextView search_edt;
    //***********************************************

    //下面是关于菜单栏的内容
    private LinearLayout menuBarLayout;

    private RelativeLayout allTaste_layout;
    private RelativeLayout allBusiness_layout;
    private RelativeLayout allGrade_layout;
    private ImageView allTaste_img;
    private ImageView allBusiness_img;
    private ImageView allGrade_img;
    private TextView allTaste_tv;
    private TextView allBusiness__tv;
    private TextView allGrade_tv;
    /**
     * Row picked in the drop-down, kept until the close animation's menuChange copies its "img"
     * and "txt" into both bars and sets it back to null.
     */
    private HashMap<String, Integer> selectMenuItems;
    /**
     * 存储外层menuBar的 RelativeLayout和TextView
     */
    private ArrayList<View> menuBarArray = new ArrayList<>();
    //******************************menu bar end*****************

    //********************************menu items**********************
    private LinearLayout menuItemsLayout;
    /**
     * Rows shown in the drop-down; the menu list's click position indexes straight into it, as
     * that list has no headers. It is replaced only when a different tab is clicked.
     */
    private ArrayList<HashMap<String, Integer>> tempMenuItemData = new ArrayList<>();
    /**
     * Start index (0, 3 or 6) in menuBarArray of the tab whose menu was last opened; -1 means
     * none.
     */
    private int historyMenuIndex = -1;
    /**
     * Holds both the floating filter bar and the drop-down menu area.
     */
    private LinearLayout menu_content;
    //******************************menu items end*****************

    //********************************定位栏**********************
    private LinearLayout locationLayout;
    private ImageView im_scan;
    //******************************定位栏 end*****************

    /**
     * 下拉刷新listview
     */
    private PullToRefreshListView mPullToRefreshListView;//下拉刷新listview
    private MainListViewAdapter mainListViewAdapter;//适配器
    /**
     * The same list instance is handed to the adapter, so the handler edits it in place and then
     * calls notifyDataSetChanged.
     */
    private List<HomeStore.DiningHallData> mainListViewData;//首页listview数据
    /**
     * 请求参数
     */
    private HomeRequestContentBean mRqBean;
    //*************************************key area***********************************************
    /**
     * 地址编辑页面的请求码
     */
    private static final int LOCATION_REQUESTCODE = 1001;
    /**
     * 地理围栏触发提示+++切换地址后的距离提示
     */
    public static final int LBS_TIPS_DISTANCE = 500;
    /**
     * 加载dialog
     */
    private LoadingProgressDialog mLoadingProgressDialog;
    /**
     * Looked up lazily in refreshLunBo from the host activity, which must be a FragmentActivity
     * for that cast.
     */
    private FragmentManager mFragmentManager;
    /**
     * Finds or builds every view and adds the list headers; it must run before initEvent, which
     * attaches listeners to these fields.
     */
    private void initView() {


        //定位view
        locationLayout = (LinearLayout) allViews.findViewById(R.id.location_goto);
        location_address = (TextView) locationLayout.findViewById(R.id.location_address_tv);
        im_scan = (ImageView) locationLayout.findViewById(R.id.im_scan);


        mPullToRefreshListView = (PullToRefreshListView) allViews.findViewById(R.id.list);
        // Starts in pull-down-only mode; the handler switches to BOTH after a non-empty page so
        // pull-up can fetch the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mainListview = mPullToRefreshListView.getRefreshableView();
        mainListViewData = new ArrayList<>();
        mainListViewAdapter = new MainListViewAdapter(mContext, mainListViewData);
        // The adapter gets a reference to this fragment; callBackItem is the public entry that
        // takes a plain data index.
        mainListViewAdapter.setMainFragment(this);

        mainListview.setAdapter(mainListViewAdapter);

        //轮播图
        if (WMApplication.lunboLayout == null || WMApplication.lunboLayout.getContext() != getActivity()) {
            Log.e("MainFragment", "initView---WMApplication.lunboLayout==null");
            // Kept on WMApplication and inflated when absent or made for another activity.
            WMApplication.lunboLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_lunbo, null);
        } else if (WMApplication.lunboLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) WMApplication.lunboLayout.getParent()).removeViewInLayout(WMApplication.lunboLayout);
        }

        //=================轮播图
        //*****************list头容器初始化****************************
        list_head_menuBar = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_headmenubar_listview, null);
        list_head_searchMenu = (RelativeLayout) list_head_menuBar.findViewById(R.id.tooltip_searchview_temp);

        list_head_allTasteMenu = (RelativeLayout) list_head_menuBar.findViewById(R.id.tooltip_alltype_temp);
        list_head_allTasteImg = (ImageView) list_head_menuBar.findViewById(R.id.iv_1);
        list_head_allTasteTv = (TextView) list_head_menuBar.findViewById(R.id.tooltip_alltype_tv);
        // Each bar array holds triplets in the order layout, icon, label: indices 0-2 taste, 3-5
        // business, 6-8 grade. menuChange and refreshMenuUI address views by these positions.
        headMenuBarArray.add(list_head_allTasteMenu);
        headMenuBarArray.add(list_head_allTasteImg);
        headMenuBarArray.add(list_head_allTasteTv);

        list_head_allBusinessMenu = (RelativeLayout) list_head_menuBar.findViewById(R.id.tooltip_allyewu_temp);
        list_head_allBusinessImg = (ImageView) list_head_menuBar.findViewById(R.id.iv_2);
        list_head_allBusinessTv = (TextView) list_head_menuBar.findViewById(R.id.tooltip_allyewu_tv);
        headMenuBarArray.add(list_head_allBusinessMenu);
        headMenuBarArray.add(list_head_allBusinessImg);
        headMenuBarArray.add(list_head_allBusinessTv);

        list_head_allGradeMenu = (RelativeLayout) list_head_menuBar.findViewById(R.id.tooltip_tell_temp);
        list_head_allGradeImg = (ImageView) list_head_menuBar.findViewById(R.id.iv_3);
        list_head_allGradeTv = (TextView) list_head_menuBar.findViewById(R.id.tooltip_tell_tv);
        headMenuBarArray.add(list_head_allGradeMenu);
        headMenuBarArray.add(list_head_allGradeImg);
        headMenuBarArray.add(list_head_allGradeTv);


        // Headers go in this order: carousel, then the inline filter bar, then the error layout
        // below.
        mainListview.addHeaderView( WMApplication.lunboLayout );
        mainListview.addHeaderView(list_head_menuBar );

        //*****************list头容器初始化***********
        //*****************错误视图初始化*******
        errorViewLayout = new LinearLayout(mContext);
        // AbsListView.LayoutParams is the type a list header expects for its layout parameters.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorViewLayout.setLayoutParams(params);
        errorViewLayout.setOrientation(LinearLayout.VERTICAL);
        errorViewLayout.setGravity(Gravity.CENTER);
        errorView = LayoutInflater.from(mContext).inflate(R.layout.layout_error, null);
        // The error view gets 150 px of top space and starts out showing the no-network message.
        errorView.setPadding(0, 150, 0, 0);
        ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
        errorViewLayout.addView(errorView);
        // Added as a non-selectable header so it scrolls with the list; reFreshErrorViewLayout
        // shows or hides it after each request cycle.
        mainListview.addHeaderView(errorViewLayout, null, false);
        errorViewLayout.setVisibility(View.GONE);
        //=====================
        //*****************错误视图初始化*******


        //******************************菜单项初始化*************************

        backBg = allViews.findViewById(R.id.back_bg);
        backBg.setVisibility(View.GONE);
        menu_content = (LinearLayout) allViews.findViewById(R.id.menu_content);
        menuBarLayout = (LinearLayout) menu_content.findViewById(R.id.float_menu_tool);
        // The floating bar starts hidden; onScroll and the tab handlers decide when it appears.
        menuBarLayout.setVisibility(View.GONE);
        search_layout = (RelativeLayout) menuBarLayout.findViewById(R.id.tooltip_searchview);
        search_edt = (TextView) menuBarLayout.findViewById(R.id.tooltip_searchview_edt); //搜索
        //-----------------------------------菜单栏初始化--------------------------------------
        allTaste_layout = (RelativeLayout) menuBarLayout.findViewById(R.id.tooltip_alltype);
        allTaste_img = (ImageView) menuBarLayout.findViewById(R.id.iv_1);
        allTaste_tv = (TextView) menuBarLayout.findViewById(R.id.tooltip_alltype_tv);
        menuBarArray.add(allTaste_layout);
        menuBarArray.add(allTaste_img);
        menuBarArray.add(allTaste_tv);

        allBusiness_layout = (RelativeLayout) menuBarLayout.findViewById(R.id.tooltip_allyewu);
        allBusiness_img = (ImageView) menuBarLayout.findViewById(R.id.iv_2);
        allBusiness__tv = (TextView) menuBarLayout.findViewById(R.id.tooltip_allyewu_tv);
        menuBarArray.add(allBusiness_layout);
        menuBarArray.add(allBusiness_img);
        menuBarArray.add(allBusiness__tv);

        allGrade_layout = (RelativeLayout) menuBarLayout.findViewById(R.id.tooltip_tell);
        allGrade_img = (ImageView) menuBarLayout.findViewById(R.id.iv_3);
        allGrade_tv = (TextView) menuBarLayout.findViewById(R.id.tooltip_tell_tv);
        menuBarArray.add(allGrade_layout);
        menuBarArray.add(allGrade_img);
        menuBarArray.add(allGrade_tv);

        menuItemsLayout = (LinearLayout) menu_content.findViewById(R.id.float_menu_items);
        menuItemsLayout.setVisibility(View.GONE);
        menuItemsListView = new ListView(mContext);
        menuItemsListView.setDivider(null);
        menuItemsAdpater = new Adapter_MenuItems_Main(mContext);
        menuItemsListView.setAdapter(menuItemsAdpater);
        // Cleared first so menuItemsLayout holds just the ListView built here.
        menuItemsLayout.removeAllViews();
        menuItemsLayout.addView(menuItemsListView);
        //-----------------------------------菜单栏初始化 end--------------------------------------

        //*******************************************************************************
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);

        //******************************菜单项初始化 end
        initAnimation();
    }

    /**
     * Attaches every listener; it ends with handlerCallBackListener and initLocation, which set
     * mHandler and locationInfo that initData and later requests read.
     */
    private void initEvent() {
        //******************************菜单栏事件绑定*************************

        im_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入二维码活动
                Intent i=new Intent(mContext,ScanQRActivity.class);
                startActivity(i);
            }
        });


        // Header tabs and floating tabs share MenuBarOnClick; the header ids end in _temp and
        // first scroll or resize the list before falling through to the matching floating-bar
        // case.
        list_head_allTasteMenu.setOnClickListener(new MenuBarOnClick());
        list_head_allBusinessMenu.setOnClickListener(new MenuBarOnClick());
        list_head_allGradeMenu.setOnClickListener(new MenuBarOnClick());

        allTaste_layout.setOnClickListener(new MenuBarOnClick());
        allBusiness_layout.setOnClickListener(new MenuBarOnClick());
        allGrade_layout.setOnClickListener(new MenuBarOnClick());

        //--------------------------------------------------------
        menuItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMenuItems = tempMenuItemData.get(position);
                if (selectMenuItems == null)
                    return;
                // "menuType" 100, 200 or 300 picks which filter of mRqBean takes the row's
                // "menuItemType": food, delivery or priority. Any other value changes no filter,
                // yet the menu still closes and the list still refreshes.
                int curId = selectMenuItems.get("menuType");
                switch (curId) {
                    case 100:
                        mRqBean.foodType = selectMenuItems.get("menuItemType");

                        break;
                    case 200:
                        mRqBean.deliveryType = selectMenuItems.get("menuItemType");
                        break;
                    case 300:
                        mRqBean.priorityType = selectMenuItems.get("menuItemType");
                        break;
                }

                closeMenu();
                // The 400 ms delay is longer than the 300 ms close animations, so the refresh
                // starts after they have ended.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshHomeData();
                    }
                }, 400);

            }
        });

        //******************************菜单栏事件绑定 end*************************

        mainListview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The floating bar is toggled only once the list holds more than five items,
                // headers included. From item 2 onward it is shown; above that it is hidden unless
                // a header tab set isMustOpenMenu.
                if (totalItemCount > 5) {
                    if (firstVisibleItem >= 2) {
                        menuBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (isMustOpenMenu) {
                            menuBarLayout.setVisibility(View.VISIBLE);
                        } else {
                            menuBarLayout.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });

        // Below API level 26 row clicks are handled here; on 26 and above no row listener is set
        // on the list in this fragment.
        if (Build.VERSION.SDK_INT < 26) {
            mainListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mContext != null && mainListViewData != null) {
                        int size = mainListViewData.size();
                        if (size > 0) {
                            // 减去列表的头部视图
                            position = position - 4;
                            if (position >= 0 && position < size) {
                                HomeStore.DiningHallData mDiningHallData = mainListViewData.get(position);
                                Intent intent = new Intent(mContext, FoodListActivity.class);
                                intent.putExtra("storeId", mDiningHallData.storeId);
                                // The cast requires deliveryTypes to hold an ArrayList instance.
                                intent.putIntegerArrayListExtra("deliveryTypes", (ArrayList<Integer>) mDiningHallData.deliveryTypes);
                                intent.putExtra("storePhotoPath", mDiningHallData.iconPath);
                                //传递位置信息
                                intent.putExtra("longitude", locationInfo.getLongitude());
                                intent.putExtra("latitude", locationInfo.getLatitude());
                                // The result comes back to onActivityResult as FOOD_REQUESTCODE,
                                // which only pushes back the timed refresh.
                                startActivityForResult(intent, FOOD_REQUESTCODE);
                            }
                        }

                    }
                }
            });
        }


        mainListview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both heights are recorded at the first layout pass in which the list's height is
                // above 0; later passes leave them unchanged.
                if (mainListViewHeight <= 0) {
                    mainListViewHeight = mainListview.getHeight();
                    errorViewLayoutHeight = errorViewLayout.getHeight();
                }
            }
        });

        backBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyMenuIndex = -1;//取消了相应操作,历史记录清除
                closeMenu();
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //---------------------------------
                if (locationInfo.getAddress() != null && locationInfo.getAddress().trim().length() > 0) {
                    toAddressSet(false);
                } else {
                    toAddressSet(true);
                }
            }
        });
        //错误界面的刷新事件
        ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload starts a pull-down refresh programmatically, the same path as the user
                // pulling the list.
                mPullToRefreshListView.setRefreshing();
            }
        });

        search_layout.setOnClickListener(new searchOnClick());
        list_head_searchMenu.setOnClickListener(new searchOnClick());
        //请求回调
        handlerCallBackListener();
        initLocation();
    }
    /**
     * 列表item点击回调事件
     * @param pos
     */
    public void callBackItem(int pos){
        // pos is an index straight into mainListViewData, with no header offset to subtract,
        // unlike the pre-26 row listener.
        if (mContext != null && mainListViewData != null) {
            HomeStore.DiningHallData mDiningHallData = mainListViewData.get(pos);
            Intent intent = new Intent(mContext, FoodListActivity.class);
            intent.putExtra("storeId", mDiningHallData.storeId);
            intent.putIntegerArrayListExtra("deliveryTypes", (ArrayList<Integer>) mDiningHallData.deliveryTypes);
            intent.putExtra("storePhotoPath", mDiningHallData.iconPath);
            //传递位置信息
            intent.putExtra("longitude", locationInfo.getLongitude());
            intent.putExtra("latitude", locationInfo.getLatitude());
            startActivityForResult(intent, FOOD_REQUESTCODE);
        }
    }


    /**
     * Order matters: request beans first, then menu lists, then the placeholder carousel, and last
     * the permission check, which may start locating.
     */
    private void initData() {
        initRequestCodeOfMenu();
        loadMenuItems();
        initLunBo();
        requestPermission();
    }

    /**
     * Resets both request beans. Coordinates fall back to fixed values when locationInfo is null
     * or the value is not positive; for example, latitude 0 becomes 22.299303. Filters return to
     * defaults (food 0, delivery 0, priority 5), paging to page 1 of 20 rows, and the name filter
     * is emptied.
     */
    private void initRequestCodeOfMenu() {
        if (lrBean == null)
            lrBean = new HomeLunBoRequestBean();
        lrBean.latitude = locationInfo != null && locationInfo.getLatitude() > 0 ? locationInfo.getLatitude() : 22.299303;
        lrBean.longitude = locationInfo != null && locationInfo.getLongitude() > 0 ? locationInfo.getLongitude() : 114.178811;
        //------------------------------------------------------------------------------------------
        if (mRqBean == null)
            mRqBean = new HomeRequestContentBean();
        mRqBean.deliveryType = 0;
        mRqBean.foodType = 0;
        mRqBean.priorityType = 5;
        mRqBean.latitude = locationInfo != null && locationInfo.getLatitude() > 0 ? locationInfo.getLatitude() : 22.299303;
        mRqBean.longitude = locationInfo != null && locationInfo.getLongitude() > 0 ? locationInfo.getLongitude() : 114.178811;
        mRqBean.name = "";
        mRqBean.needContainsTestStore = false;
        mRqBean.pageNow = 1;
        mRqBean.pageSize = 20;
    }

    /**
     * The returned lists are discarded here; MenuBarOnClick calls the same getters again when a
     * tab opens.
     */
    private void loadMenuItems() {
        MenuItemsDataMain.getTasteData();
        MenuItemsDataMain.getBusinessData();
        MenuItemsDataMain.getGradeData();
    }

    /**
     * 请求数据并刷新菜单的ui表面
     */
    private void refreshMenuUI() {
        ((ImageView) menuBarArray.get(1)).setImageResource(MenuItemsDataMain.defaultMenuImg[0]);
        ((ImageView) headMenuBarArray.get(1)).setImageResource(MenuItemsDataMain.defaultMenuImg[0]);
        ((TextView) menuBarArray.get(2)).setText(MenuItemsDataMain.defaultMenuTxt[0]);
        ((TextView) headMenuBarArray.get(2)).setText(MenuItemsDataMain.defaultMenuTxt[0]);

        ((ImageView) menuBarArray.get(4)).setImageResource(MenuItemsDataMain.defaultMenuImg[1]);
        ((ImageView) headMenuBarArray.get(4)).setImageResource(MenuItemsDataMain.defaultMenuImg[1]);
        ((TextView) menuBarArray.get(5)).setText(MenuItemsDataMain.defaultMenuTxt[1]);
        ((TextView) headMenuBarArray.get(5)).setText(MenuItemsDataMain.defaultMenuTxt[1]);

        ((ImageView) menuBarArray.get(7)).setImageResource(MenuItemsDataMain.defaultMenuImg[2]);
        ((ImageView) headMenuBarArray.get(7)).setImageResource(MenuItemsDataMain.defaultMenuImg[2]);
        ((TextView) menuBarArray.get(8)).setText(MenuItemsDataMain.defaultMenuTxt[2]);
        ((TextView) headMenuBarArray.get(8)).setText(MenuItemsDataMain.defaultMenuTxt[2]);

        //-------------------刷新请求key--------------------------------------------------------------
        initRequestCodeOfMenu();
        //----------------------------------------------------------------------------
        historyMenuIndex = -1;//菜单恢复为默认值
        closeMenu();
    }

    /**
     * The menu grows and shrinks vertically from its top edge (pivot y 0) in 300 ms; the backdrop
     * fades up to 0.7 alpha and fillAfter keeps it dimmed. Both closing animations get their own
     * AllAnimFinsh, so its end handler runs twice for each close.
     */
    private void initAnimation() {
        mSaIn = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        mSaIn.setDuration(300);
        mSaOut = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        mSaOut.setDuration(300);
        mAaIn = new AlphaAnimation(0, 0.7f);
        mAaIn.setDuration(300);
        mAaIn.setFillAfter(true);
        mAaOut = new AlphaAnimation(0.7f, 0);
        mAaOut.setDuration(300);
        mSaOut.setAnimationListener(new AllAnimFinsh());
        mAaOut.setAnimationListener(new AllAnimFinsh());
    }

    /**
     * 刷新错误界面的显示与隐藏（整个界面）
     */
    private int errorViewLayoutHeight;//隐藏时的高度
    /**
     * With rows loaded, the error header is hidden and pulled up by negative top padding equal to
     * its recorded height; with an empty list it is shown with no padding.
     */
    private void reFreshErrorViewLayout() {
        if (!mainListViewData.isEmpty()) {
            errorViewLayout.setVisibility(View.GONE);
            errorViewLayout.setPadding( 0,-errorViewLayoutHeight,0,0 );

        } else {
            errorViewLayout.setVisibility(View.VISIBLE);
            errorViewLayout.setPadding( 0,0,0,0 );
        }
    }

    /**
     * Opens the drop-down only when it is gone; if it is still visible (a close animation running)
     * it posts itself again after 200 ms, and repeats until AllAnimFinsh hides it. removeMessages
     * drops any retries still queued once it opens.
     */
    private void showMenu() {
        if (menuItemsLayout.getVisibility() == View.GONE) {
            menuChange(selectMenuIndex, menuItemsListView, menuItemsAdpater, tempMenuItemData,
                    menuItemsLayout, selectMenuItems);
            menuItemsLayout.setVisibility(View.VISIBLE);
            menuItemsLayout.startAnimation(mSaIn);
            backBg.setVisibility(View.VISIBLE);
            backBg.startAnimation(mAaIn);
            showMenuHandler.removeMessages(1);
        } else {
            showMenuHandler.sendEmptyMessageDelayed(1, 200);
        }
    }

    /**
     * Only starts the close animations; the views are hidden in AllAnimFinsh.onAnimationEnd.
     * Nothing happens if the menu is already gone.
     */
    private void closeMenu() {
        if (menuItemsLayout.getVisibility() == View.VISIBLE) {
            menuItemsLayout.startAnimation(mSaOut);
            backBg.startAnimation(mAaOut);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView, initEvent and initData must run in this order, because each uses fields set by
        // the one before.
        allViews = inflater.inflate(R.layout.fragment_main_ui, null);
        mContext = getActivity();
        initView();
        initEvent();
        initData();
        return allViews;
    }

    private class MenuBarOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tab clicks are ignored until an address is known. selectMenuIndex becomes the tab's
            // first index in the triplet arrays: 0, 3 or 6.
            String curAddres = locationInfo.getAddress();
            if (curAddres == null || curAddres.isEmpty())
                return;//没有地址不处理
            switch (view.getId()) {
                case R.id.tooltip_alltype_temp:
                    // 列表头部的菜单先滚动到菜单栏位置
                    listViewHeadMenuOnclick();
                case R.id.tooltip_alltype:// 所有口味
                    selectMenuIndex = 0;
                    if (selectMenuIndex != historyMenuIndex)
                        tempMenuItemData = MenuItemsDataMain.getTasteData();
                    break;
                case R.id.tooltip_allyewu_temp:
                    listViewHeadMenuOnclick();
                case R.id.tooltip_allyewu:// 全部业务
                    selectMenuIndex = 3;
                    if (selectMenuIndex != historyMenuIndex)
                        tempMenuItemData = MenuItemsDataMain.getBusinessData();
                    break;
                case R.id.tooltip_tell_temp:
                    listViewHeadMenuOnclick();
                case R.id.tooltip_tell:// 智能评级
                    selectMenuIndex = 6;
                    if (selectMenuIndex != historyMenuIndex)
                        tempMenuItemData = MenuItemsDataMain.getGradeData();
                    break;
            }

            // Clicking the tab whose menu is recorded in historyMenuIndex does nothing; the record
            // is cleared by a backdrop tap or by the close animation when a row was picked.
            if (selectMenuIndex == historyMenuIndex) {
                return;
            }

            historyMenuIndex = selectMenuIndex;
            closeMenu();
            // Any open menu is closed first; showMenuHandler then opens the new one, retrying
            // until the old one has finished closing.
            showMenuHandler.sendEmptyMessageDelayed(1, 200);


        }

        /**
         * With rows loaded, the list jumps to item 2 and isMustOpenMenu keeps the floating bar
         * visible; with no rows, the list height shrinks to 0 over 500 ms and the floating bar
         * appears after 200 ms.
         */
        private void listViewHeadMenuOnclick() {
            if (mainListViewData != null && mainListViewData.size() > 0) {
                isMustOpenMenu = true;
                mainListview.setSelection(2);
            } else {
                mainListViewAnim(mainListViewHeight, 0, mainListview);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuBarLayout.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }
    }

    private class AllAnimFinsh implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // menuChange(-1) clears the tab highlights and, if a row was picked, copies its icon
            // and text into the active tab of both bars and resets the selection and history. When
            // the history is then -1, the floating bar hides and an empty list grows back to its
            // full height.
            menuItemsLayout.setVisibility(View.GONE);
            backBg.setVisibility(View.GONE);
            menuChange(-1, null, null, null, null, selectMenuItems);
            //-----------------------------------------------------------------------------------------
            if (historyMenuIndex < 0) {
                isMustOpenMenu = false;
                menuBarLayout.setVisibility(View.GONE);
                if (mainListViewData == null || mainListViewData.size() <= 0)
                    mainListViewAnim(0, mainListViewHeight, mainListview);
            }
        }
    }

    /**
     * 刷新菜单的样子，ui表面
     *
     * @param mMenuItemCurIndex
     * @param menuItems
     * @param menuAdpater
     * @param menuItemData
     * @param menulLayout
     * @param menSelectItems
     */
    private void menuChange(int mMenuItemCurIndex, ListView menuItems,
                            BaseAdapter menuAdpater,
                            ArrayList<HashMap<String, Integer>> menuItemData,
                            LinearLayout menulLayout,
                            HashMap<String, Integer> menSelectItems) {
        // A non-negative mMenuItemCurIndex opens that tab's menu after the reset; -1 only resets.
        if (menuBarArray == null || menuBarArray.size() <= 0)
            return;
        int size = menuBarArray.size();
        //-----------------------------------------------------------------------------------------
        // 菜单项高亮，切换
        for (int i = 0; i < size; i++) {
            // Indices 1, 4 and 7 are icons; only layouts and labels get a selected state.
            if (i == 1 || i == 4 || i == 7) {
                continue;//去除ImageView
            }
            menuBarArray.get(i).setSelected(false);
        }
        // 还原开始状态
        if (menSelectItems != null && menSelectItems.size() > 0) {
            // A picked row with an invalid history index (such as -1) ends the method here, before
            // any menu is opened and without clearing the picked row.
            if (historyMenuIndex >= 0 && historyMenuIndex + 1 < size && historyMenuIndex + 2 < size) {
                ((ImageView) menuBarArray.get(historyMenuIndex + 1)).setImageResource(menSelectItems
                        .get("img"));
                ((TextView) menuBarArray.get(historyMenuIndex + 2)).setText(menSelectItems
                        .get("txt"));
                ((ImageView) headMenuBarArray.get(historyMenuIndex + 1)).setImageResource(menSelectItems
                        .get("img"));
                ((TextView) headMenuBarArray.get(historyMenuIndex + 2)).setText(menSelectItems
                        .get("txt"));
            } else {
                return;
            }
            //----------------------------------------------
            selectMenuItems = null;
            historyMenuIndex = -1;
        }
        // 打开二级菜单
        if (mMenuItemCurIndex >= 0) {
            if ((mMenuItemCurIndex + 1) >= size || (mMenuItemCurIndex + 2) >= size)
                return;
            // Highlights the tab's layout and label; for example, index 3 selects positions 3 and
            // 5.
            menuBarArray.get(mMenuItemCurIndex).setSelected(true);
            menuBarArray.get(mMenuItemCurIndex + 2).setSelected(true);
            //数据绑定
            menuItemsAdpater.setData(menuItemData);
            menuAdpater.notifyDataSetChanged();
            //-------------
            setMenuItemsLayoutHeight(menuItems, menulLayout);
        } else {
            return;
        }

    }

    /**
     * listview控制高度
     */
    private void setMenuItemsLayoutHeight(ListView listView, LinearLayout layout) {
        // Sizes the menu container to fit every row, so the drop-down shows all rows without
        // scrolling inside.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) gives UNSPECIFIED specs in both directions, so each row reports its
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // For example, 3 rows of 48 px with a 2 px divider give 144 + 2 × 2 = 148 px; with no rows
        // the loop adds nothing and the divider term is multiplied by -1.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        layout.setLayoutParams(params);

    }

    /**
     * Adds one placeholder image so the carousel has something to show before any data arrives;
     * refreshLunBo replaces it once image URLs are known.
     */
    private void initLunBo() {
        ImageView mImageView = new ImageView(mContext);
        mImageView.setImageResource(R.drawable.default_ad);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        lunboImgArray.add(mImageView);
        refreshLunBo();
    }

    //==========================================================轮播图部分开始==============================================
    /**
     * 轮播图的图片列表，区别于广告
     */
    private List<ImageView> lunboImgArray = new ArrayList<ImageView>();
    /**
     * 轮播图的原数据
     */
    private List<Object> lunboDataArray = new ArrayList<Object>();
    /**
     * Parallel to lunboDataArray: same order (advertisements, then favorable stores), one image
     * URL per item.
     */
    private ArrayList<String> lunboImgUrls = new ArrayList<String>();
    /**
     * 轮播图ui控件
     */
    private CycleViewPager cycleViewPager;

    /**
     * 刷新轮播图
     */
    private void refreshLunBo() {

        // With no URLs the current images, at first the placeholder, are kept as they are.
        if( lunboImgUrls != null && lunboImgUrls.size() > 0 ) {
            Log.e("MainFragment", "轮播图的张数  " + lunboImgUrls.size() );
            lunboImgArray.clear();
            for( int i = 0 ; i < lunboImgUrls.size() ; i++ ) {
                ImageView imageView = ViewFactory.getInstans().getImageView( mContext ,  lunboImgUrls.get( i ) );
                lunboImgArray.add(imageView);
            }
        }

        if( mFragmentManager == null ) {
            Log.e("MainFragment", "refreshLunBo--mFragmentManager==null");
            mFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        }
        // Done on the first call only: the embedded carousel fragment is fetched and sized to a
        // 16:5 ratio. For a 1080 px wide screen, 1080 × 5 / 16 = 337 px after integer division.
        if (cycleViewPager == null) {

            //宽高比
            int h = 5 ;
            int w = 16 ;
            //根据宽度和 宽高比 换算高度，总之以宽度为凖
            int  finalHeight = WindowManagerUtil.getScreenWidth( mContext ) * h / w;
            cycleViewPager = (CycleViewPager) mFragmentManager.findFragmentById(R.id.lunbo_fragment);
            cycleViewPager.setHeight( finalHeight );
            Log.e("MainFragment", "refreshLunBo--cycleViewPager==null, 高度: "+finalHeight );
        }

        //设置图片圆点指示器和
        cycleViewPager.setIndicatorImage( R.drawable.icon_point_pre,R.drawable.icon_point );
        //设置圆点指示图标组居中显示，默认靠右
        cycleViewPager.setIndicatorCenter();
        //设置数据
        cycleViewPager.setViewPagerData(lunboDataArray, lunboImgArray, mAdCycleViewListener);
        cycleViewPager.setWheel(true);
        // 设置轮播
        cycleViewPager.setTime(3000);

        cycleViewPager.refreshViewPagerData();
    }

    /**
     * 轮播图的点击回调
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(Object mobj, int position, View imageView) {
            if( mContext == null ) {
                return;
            }
            // Dispatches on the data type: an advertisement opens the web page with name as title
            // and extData as URL, and a favorable store opens its store page with the current
            // coordinates. Both start through mContext, so no result returns to this fragment.
            if( mobj instanceof HomelunBoBean.LunBoData.Advertising) {
                //网页
                HomelunBoBean.LunBoData.Advertising mLunboData = (HomelunBoBean.LunBoData.Advertising) mobj;

                Intent intent = new Intent( mContext,WebViewActivity.class);
                intent.putExtra( "title", mLunboData.name );
                intent.putExtra( "url", mLunboData.extData );
                mContext.startActivity(intent);
            } else if( mobj instanceof HomelunBoBean.LunBoData.FavorableStores ){
                //item
                HomelunBoBean.LunBoData.FavorableStores mLunboData = (HomelunBoBean.LunBoData.FavorableStores) mobj;
                Intent intent = new Intent( mContext,FoodListActivity.class);
                intent.putExtra( "storeId", mLunboData.storeId );
                intent.putIntegerArrayListExtra("deliveryTypes", (ArrayList<Integer>) mLunboData.deliveryTypes);
                intent.putExtra( "storePhotoPath", mLunboData.logoPath );
                //传递位置信息
                intent.putExtra( "longitude", locationInfo.getLongitude());
                intent.putExtra( "latitude", locationInfo.getLatitude());
                mContext.startActivity(intent);
            }
        }

    };
    //==========================================================轮播图部分结束==============================================


    //listview内容部分
    private int selectMenuIndex;

    /**
     * 显示菜单,菜单仍在显示时延迟重试
     */

    private Handler showMenuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 retries showMenu; showMenu itself posts the next retry while the old menu
            // is still closing.
            showMenu();
        }
    };

    //=================================================以下搜索部分=============================
    private class searchOnClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if( mContext == null ) {
                return;
            }
            // The search screen reports back as SEARCH_REQUESTCODE, which only pushes back the
            // timed refresh.
            Intent intent = new Intent( mContext, SearchStoreActivity.class);
            startActivityForResult(intent, SEARCH_REQUESTCODE );
        }
    }
    //=======================================以下定位部分==============================================
    private void initLocation() {
        locationInfo = LocationInfo.instan;
        //提示弹出窗口
        addressAlertBuilder = new CustomDialog.Builder(mContext).setTitle(R.string.warn_tips).
                setMessage(R.string.not_dely_addr);
        // "Continue" keeps the current address and refreshes after 400 ms; the other button opens
        // the address editor in edit mode.
        addressAlertBuilder.setPositiveButton(R.string.contuine_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshHomeData();
                    }
                }, 400);
            }
        });
        addressAlertBuilder.setNegativeButton(R.string.edit_send_addr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if( mContext == null ) {
                    return;
                }
                //---------------------------------
                toAddressSet(false);
            }
        });
        addressDialog = addressAlertBuilder.create();
        // Not cancelable, so the user must pick one of the two buttons.
        addressDialog.setCancelable(false);
        //----------------------------------------------------------------
        GPSDialog = GPSDialogUtil.getInstans().getDialog(mContext,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Returns as GOTOGPS, which sets lastRequestTime to 0 so the next resume
                        // reloads.
                        startActivityForResult(
                                new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPSDialogUtil.GOTOGPS);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //---------------------------------
                        Intent intent = new Intent(mContext, LocationActivity.class);
                        intent.putExtra("isFailure", true);
                        startActivityForResult(intent, GPSDialogUtil.GOTOLOCATION);
                    }
                }
        );
        // Pull-down clears the busy and page-loaded flags and sets page 1, so it always starts a
        // fresh first page. Pull-up keeps the paging state, and requestHomeDta moves on a page if
        // the last one loaded.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
                isRequesting = false;
                isRequestHomeDataOk = false;
                mRqBean.pageNow = 1;
                pullRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
                pullRefresh();

            }
        });
    }
    private final int SEARCH_REQUESTCODE = 100;
    private final int FOOD_REQUESTCODE = 200;
    /**
     * Requested through the fragment, so the answer arrives in this fragment's
     * onRequestPermissionsResult with code 102.
     */
    private void requestPermission(){
        if( ContextCompat.checkSelfPermission( mContext , Manifest.permission.ACCESS_FINE_LOCATION )
                != PackageManager.PERMISSION_GRANTED ) {
            // 授权
            this.requestPermissions( new String[]{ Manifest.permission.ACCESS_FINE_LOCATION}, 102 );

        } else {
            locationWork();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // A denial, an empty result or another request code does nothing, so no location request
        // is made.
        if( requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
            locationWork();
        }
    }

    private void locationWork() {
        //***********************************定位工作*******************************************

        lastRequestTime = System.currentTimeMillis();
        // If the location service is still busy, a new request is made; otherwise, after 500 ms,
        // its last result is used when it carries a non-blank address, and a fresh request is made
        // if not.
        if (LocationService.instance.isLoacting) {
            //正在定位中...
            Log.e("MainFragment", "欢迎页定位没结束还在定位中...");
            requestLocate();// 系统获取定位地址信息
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocationBean rl = LocationService.instance.locationBean;
                    if ( rl != null && rl.address != null && rl.address.trim().length() > 0) {
                        Log.e("MainFragment", "首页无需定位,使用欢迎页定位的数据");
                        onLocateComplete(LocationService.instance.locationBean);
                    } else {
                        requestLocate();
                    }
                }
            }, 500);
        }
    }



    /**
     * 下拉刷新
     */
    private void pullRefresh() {
        Log.e("MainFragment","是否请求或定位中 "+isRequesting );
        // Only one request cycle at a time; while one is running, another pull just stops the
        // spinner.
        if( !isRequesting ) {
            isRequesting = true;
            String addressStr = locationInfo.getAddress();
            if (addressStr != null && addressStr.trim().length() > 0) {
                requestHomeDta(locationInfo);
            } else {
                // No address yet: the spinner stops, "locating" is shown, and a location request
                // starts; the list loads later if onLocateComplete refreshes it.
                mPullToRefreshListView.onRefreshComplete();//定位中
                location_address.setText(R.string.locationing);
                requestLocate();
            }
        } else{
           if( mPullToRefreshListView.isRefreshing() ) {
               mPullToRefreshListView.onRefreshComplete();
           }
        }

    }

    /**
     * 请求首页数据
     */
    private void requestHomeDta(LocationInfo nearLocation) {
        Log.e("MainFragment","开始请求首页数据");
        // Both beans take the current coordinates, so the carousel and the list ask about the same
        // place.
        mRqBean.latitude = nearLocation.getLatitude();
        mRqBean.longitude = nearLocation.getLongitude();
        lrBean.latitude = nearLocation.getLatitude();
        lrBean.longitude = nearLocation.getLongitude();
        // Paging: after page 1 loads the flag is true, so the next call (for example a pull-up)
        // sends page 2 and clears the flag until that page loads.
        if (isRequestHomeDataOk) {
            mRqBean.pageNow++;
            isRequestHomeDataOk = false;
        }

        // Always sends both the carousel and the list request, so the handler waits for two
        // replies.
        requestData(2);
    }

    private void refreshHomeData() {
        // Mode goes back to pull-down only before the refresh starts, so pull-up is off until a
        // non-empty page arrives.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setRefreshing();
    }
    /**
     * 是否必须打开菜单栏
     */
    private boolean isMustOpenMenu;

    private void requestLocate() {
        if( mContext == null )
            return;
        // No network: only a toast. GPS off: the address line shows the no-GPS text and the GPS
        // dialog opens. Otherwise the result arrives in onLocateComplete.
        if (!CommonUtil.checkNetState(mContext)) {
            ToastUtil.showST(mContext, R.string.netWorkError);
        } else {
            if (GoogleUtils.isOPenGPS( mContext)) {
                Log.e("MainFragment","首页请求定位(需要地址)");
                LocationService.instance.requestLocate(new LocationService.Callback() {
                    @Override
                    public void handle(LocationBean locationBean) {
                        onLocateComplete(locationBean);
                    }
                });
            } else {
                //弹出GPS提示,定位
                location_address.setText(R.string.no_gps_service);
                showAlertDialog(GPSDialog);
            }
        }
    }

    private void onLocateComplete(LocationBean rl) {
        //判断是否有相同地址
        if (locationInfo != null && locationInfo.getAddress() != null &&
                locationInfo.getAddress().trim().length() > 0) {
            // Any non-blank address already held makes the whole new result be ignored.
            return;
        }

        boolean isSuccess = (rl != null && rl.address != null && rl.address.trim().length() > 0) ? true : false;

        if (isSuccess ) {
            location_address.setText(rl.address);
            if( mContext != null ) {
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(mContext, ""+rl.address,1).show();
            }
            //--------新的定位是否在原有定位的范围内---------------------------------------------
            boolean isNewOrHistoryLocation = false;
            // Only a positive latitude counts as a real fix. Otherwise, and when the fix is within
            // LBS_TIPS_DISTANCE of the stored point, locationInfo takes the fix without a prompt
            // and the list is simply refreshed.
            if ( rl.latitude > 0) {
                // The distance is cut to an int and compared with LBS_TIPS_DISTANCE: 620 marks a
                // new area, 480 does not.
                int distance = (int) LocationUtil.getDistance( new LatLng(rl.latitude, rl.longitude),
                        new LatLng( locationInfo.getLatitude(), locationInfo.getLongitude()) );
                if (distance > LBS_TIPS_DISTANCE)
                    isNewOrHistoryLocation = true;
            }
            //-------------结果判断---------------------------------------------
            if (isNewOrHistoryLocation) {
                Log.e("MainActivity", "比较上次,是新的定位地区");
                locationInfo.setAll(rl);
                // The location is saved through UserDataMannager only when getLocationChaceState()
                // returns false.
                if( !UserDataMannager.getInstan(  mContext ).getLocationChaceState() ) {
                    UserDataMannager.getInstan(  mContext ).saveLocationInfo( locationInfo );
                }
                if (!isHidden()) {
                    // While visible, the user is asked whether to keep the new address or edit it.
                    showAlertDialog(addressDialog);
                }
            } else {
                locationInfo.setAll(rl);
                refreshHomeData();
            }
        } else {
            if( locationInfo.getAddress() == null || locationInfo.getAddress().trim().length() <= 0 )
                location_address.setText(R.string.location_error);
            //在前台,可以触发跳转
            if (isResumed() && !isHidden() && !isToAddressSet) {
                if( locationInfo.getAddress() == null || locationInfo.getAddress().trim().length() <= 0 )
                    toAddressSet(true);
            }
        }

    }

    /**
     * dialog是否显示
     *
     * @param mDialog
     */
    private void showAlertDialog(CustomDialog mDialog) {
        // 判断dialog是否显示
        if (mDialog != null && mDialog.isShowing()) {
            // The dialog is skipped when it is already showing, when there is no context, when the
            // activity is finishing, or when the fragment is not added.
            return;
        }
        if( mContext == null ) {
            return;
        }
        if( ((Activity) mContext).isFinishing() ) {
            return;
        }
        if( !this.isAdded() ) {
            return;
        }
        mDialog.show();
    }

    /**
     * 跳转到在地址编辑
     * @param isFailure
     */
    private void toAddressSet(boolean isFailure) {
        // mContext is cast to Activity here, so the host must be an Activity.
        if ( mContext == null || ( (Activity) mContext).isFinishing() ) {
            return;
        }
        if( !this.isAdded() ) {
            return;
        }
        isToAddressSet = true;
        Intent intent = new Intent( mContext , LocationActivity.class);
        // Failure mode sends only the flag; edit mode also sends the current address and
        // coordinates under the keys "loactionAddress", "lat" and "lng".
        if (isFailure) {
            intent.putExtra("isFailure", true);
        } else {
            intent.putExtra("isFailure", false);
            intent.putExtra( "loactionAddress", locationInfo.getAddress());
            intent.putExtra( "lat", locationInfo.getLatitude());
            intent.putExtra( "lng", locationInfo.getLongitude());
        }
        startActivityForResult(intent, LOCATION_REQUESTCODE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown again counts as a status change and may start the timed refresh.
        isHidden = hidden;
        if( !isHidden ) {
            onUiStatueChange();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while the fragment is hidden, so the hidden state is read again
        // before checking the timer.
        isHidden = isHidden();
        if( !isHidden ) {
            onUiStatueChange();
        }
    }

    /**
     * 首页所有状态变化调用
     */
    private void onUiStatueChange( ) {
        long nowTime = System.currentTimeMillis();
        // For example, a last request at t = 10 000 ms and now = 24 000 ms gives 14 000 < 15 000,
        // so no refresh; at now = 25 000 ms it refreshes and restarts the timer.
        if (lastRequestTime == 0 || (nowTime - lastRequestTime) >= refreshTime) {
            lastRequestTime = nowTime;
            Log.e("MainFragment", "页面超时,刷新数据");
            refreshMenuUI();//菜单恢复默认
            refreshHomeData();//刷新首页数据
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from either address route must carry "address" plus "latitude" and "longitude" as
        // numeric strings; Double.parseDouble throws on null or non-numeric text. Setting
        // lastRequestTime to 0 makes the onResume that follows reload the list.
        if( (requestCode == LOCATION_REQUESTCODE || requestCode == GPSDialogUtil.GOTOLOCATION ) && resultCode == Activity.RESULT_OK ) {
            Log.e("MainFragment", "地址导航回调结果");
            String newAddress = data.getStringExtra("address");
            locationInfo.setAddress( newAddress );
            locationInfo.setLatitude(Double.parseDouble(data.getStringExtra("latitude")));
            locationInfo.setLongitude(Double.parseDouble(data.getStringExtra("longitude")));
            location_address.setText( "" + newAddress );
            //缓存地址信息
            if( !UserDataMannager.getInstan( mContext ).getLocationChaceState() ) {
                UserDataMannager.getInstan( mContext ).saveLocationInfo( locationInfo );
            }
            lastRequestTime = 0;//下次返回首页时刷新数据

            isToAddressSet = false;
            if( addressDialog != null && addressDialog.isShowing() ) {
                addressDialog.dismiss();
            }

        }else
        if (requestCode == LOCATION_REQUESTCODE && resultCode == Activity.RESULT_CANCELED) {
            // Setting the current time pushes the timed refresh back by 15 s after returning from
            // these screens.
            lastRequestTime = System.currentTimeMillis();
            isToAddressSet = false;

        } else if (requestCode == SEARCH_REQUESTCODE) {
            lastRequestTime = System.currentTimeMillis();
        } else if( requestCode == GPSDialogUtil.GOTOGPS ) {
            //从系统返回定位
            location_address.setText(R.string.locationing);
            lastRequestTime = 0;
        } else if( requestCode == FOOD_REQUESTCODE ) {
            lastRequestTime = System.currentTimeMillis();
        }

    }

    //=================轮播图=============================================
    private HomeLunBoRequestBean lrBean;

    //=================轮播图 end=============================================

    //回调记录请求
    private void requestData(int whichRequest) {
        // Starts a new cycle: the reply counter goes back to 0 and requestCount says how many
        // replies end it.
        handlerCalls = 0;
        switch (whichRequest) {
            case 1:
                // 只有首页列表
                requestCount = 1;
                requestWork(ServiceIds.STORE_SERVICE, (byte) 2);
                break;
            case 2:
                // 两个数据的请求
                requestCount = 2;
                requestWork(ServiceIds.APP_COMMON_SERVICE, (byte) 3);
                requestWork(ServiceIds.STORE_SERVICE, (byte) 2);
                break;
        }

    }

    private void requestWork(final byte serviceId, final byte actionId) {
        if (mContext == null) {
            return;
        }

        // The loading dialog opens only if it is not already showing and the activity is not
        // finishing.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !((Activity)mContext ).isFinishing() )
            mLoadingProgressDialog.show();//加载条件
        Object obj = "";
        // The body is chosen by the literal pair: (1, 3) sends lrBean for the carousel, (3, 2)
        // sends mRqBean for the list, and any other pair sends an empty string.
        if (serviceId == 1 && actionId == 3) {
            obj = lrBean;
        } else if (serviceId == 3 && actionId == 2) {
            obj = mRqBean;
        }

        HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, obj), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // The Message is obtained before parsing, so the catch path can still fill and
                // send it. arg1/arg2 echo the request pair for routing; what is 1 with data,
                // otherwise the server status with its msg; 404 means the parse gave null and 405
                // a null response.
                Message msg = mHandler.obtainMessage();
                try {
                    if (serviceId == 1 && actionId == 3) {
                        //轮播图
                        if (response != null) {
                            Gson mGson = new Gson();
                            Log.e("MainFragment", "请求轮播图返回的JSON:" + response);
                            HomelunBoBean mHomeLunboBean = mGson.fromJson(response.toString(), HomelunBoBean.class);
                            if (mHomeLunboBean != null) {
                                msg.arg1 = 1;
                                msg.arg2 = 3;
                                if (mHomeLunboBean.status == 1) {
                                    msg.what = 1;
                                    msg.obj = mHomeLunboBean.data;
                                } else {
                                    msg.what = mHomeLunboBean.status;
                                    msg.obj = mHomeLunboBean.msg;
                                }
                            } else {
                                msg.what = 404;
                            }
                        } else {
                            msg.what = 405;
                        }

                    } else if (serviceId == 3 && actionId == 2) {
                        //列表
                        if (response != null) {
                            Gson mGson = new Gson();
                            Log.e("MainFragment", "请求首页数据返回的JSON:" + response);
                            HomeStore mHomeStore = mGson.fromJson(response.toString(), HomeStore.class);
                            if (mHomeStore != null) {
                                msg.arg1 = 3;
                                msg.arg2 = 2;
                                if (mHomeStore.status == 1) {
                                    msg.what = 1;
                                    msg.obj = mHomeStore.data;
                                } else {
                                    msg.what = mHomeStore.status;
                                    msg.obj = mHomeStore.msg;
                                }
                            } else {
                                msg.what = 404;
                            }
                        } else {
                            msg.what = 405;
                        }
                    }

                } catch (Exception e) {
                    // On a parse error the message goes to HttpUtil.httpClientExceptionMsg and is
                    // still sent below, so it still counts toward requestCount.
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                mHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Failures hand mHandler to HttpUtil.httpClientFailedMsg instead of building a
                // Message here.
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String throwable, Throwable t) {
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, throwable, t);
            }
        });
    }

    private void handlerCallBackListener() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every Message counts, errors included. With requestData(2), the first reply
                // brings the count to 1 and changes only its own part; the second brings it to 2
                // and runs the finishing block.
                handlerCalls++;

                // On 404 or 405 the finishing work and a network toast happen only when this is
                // the last expected reply.
                if (msg.what == 404 || msg.what == 405) {
                    if (handlerCalls >= requestCount) {
                        if (mPullToRefreshListView != null && mPullToRefreshListView.isRefreshing()) {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing())
                            mLoadingProgressDialog.dismiss();
                        reFreshErrorViewLayout();
                        ToastUtil.showST( mContext, R.string.netWorkError );
                        isRequesting = false;
                    }

                } else {
                    if (msg.arg1 == 1 && msg.arg2 == 3) {
                        //轮播图
                        if (msg.what == 1 && msg.obj != null) {
                            HomelunBoBean.LunBoData mLunBoData = (HomelunBoBean.LunBoData) msg.obj;
                            if (mLunBoData != null) {
                                // Both carousel lists are cleared and rebuilt in the same order,
                                // so each URL stays next to its data object.
                                lunboDataArray.clear();
                                lunboImgUrls.clear();
                                if ( mLunBoData.advertisings != null && mLunBoData.advertisings.size() > 0 ) {
                                    lunboDataArray.addAll(  mLunBoData.advertisings );
                                    //-----------
                                    for ( HomelunBoBean.LunBoData.Advertising item : mLunBoData.advertisings )
                                        lunboImgUrls.add(item.picPath);
                                }
                                if ( mLunBoData.favorableStores != null && mLunBoData.favorableStores.size() > 0 ) {
                                    lunboDataArray.addAll(  mLunBoData.favorableStores );
                                    //---------
                                    for ( HomelunBoBean.LunBoData.FavorableStores item : mLunBoData.favorableStores )
                                        lunboImgUrls.add(item.picPath);
                                }

                                refreshLunBo();
                            }
                        }
                    } else if (msg.arg1 == 3 && msg.arg2 == 2) {
                        //首页列表
                        if ( msg.what == 1 && msg.obj != null) {
                            List<HomeStore.DiningHallData> mStoreDataLists = (List<HomeStore.DiningHallData>) msg.obj;
                            // Page 1 replaces the rows; later pages append to them.
                            if (mRqBean.pageNow == 1) {
                                mainListViewData.clear();
                            }
                            if ( mStoreDataLists != null && mStoreDataLists.size() > 0 ) {
                                mainListViewData.addAll( mStoreDataLists );
                                mainListViewAdapter.clearOpenHistory();
                                mainListViewAdapter.notifyDataSetChanged();
                                mPullToRefreshListView.onRefreshComplete();
                                // A non-empty page enables pull-up for the next page; an empty
                                // page turns pull-up off again.
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                mainListViewAdapter.notifyDataSetChanged();
                                mPullToRefreshListView.onRefreshComplete();
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // Set only on a successful list reply, so a failed page is asked for
                            // again on the next pull.
                            isRequestHomeDataOk = true;
                        }
                    }
                    //-----------------------------------------------------------------------------
                    if (handlerCalls >= requestCount) {
                        if (mPullToRefreshListView != null && mPullToRefreshListView.isRefreshing()) {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing())
                            mLoadingProgressDialog.dismiss();
                        reFreshErrorViewLayout();
                        isRequesting = false;
                    }
                }

            }
        };
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog if it is still showing when the fragment is destroyed.
        if( mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing() ) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }

    /**
     * listview的实现动画
     * @param mStarrt
     * @param mTarget
     * @param vs
     */
    private void mainListViewAnim(int mStarrt, int mTarget, final View vs ) {
        // Animates the view's height from mStarrt to mTarget over 500 ms, e.g. 0 up to the
        // recorded list height. The cast to FrameLayout.LayoutParams requires the view's parent to
        // be a FrameLayout.
        ValueAnimator animator = ValueAnimator.ofInt(mStarrt, mTarget);
        animator.setDuration(500).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (int) animation.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vs.getLayoutParams();
                layoutParams.height = h;
                vs.setLayoutParams(layoutParams);
            }
        });
    }

}
