/*
 * Lets the user create a new delivery address or edit an existing one, with a name, a phone, a
 * searchable main address and a separate detail field. Typing in the address field drives a
 * delayed keyword search through searchHandler. Its hits fill a SimpleAdapter list and set a
 * candidate coordinate pair; the locate button and the location picker can also fill the address
 * and coordinates. Saving validates the form, requires a non-zero coordinate pair, and opens a map
 * screen for confirmation; only when that screen returns OK is the form copied into tempAddress
 * and posted as an update or an add, chosen by the "From" extra. Server replies become Messages
 * for mHandler, which toasts, finishes on status 1 and closes the loading dialog, while UIManager
 * switches the screen between the full form and the suggestion panel.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.fence.GeoFenceClient;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.request.MoreUpdateAddress;
import com.bravovio.wm.client.bean.result.LocationBean;
import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.bean.result.MoreMyAddress;
import com.bravovio.wm.client.bean.result.MoreSearchAddress;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.module.main.LocationActivity;
import com.bravovio.wm.client.module.main.LocationService;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.Location.LocationUtil;
import com.bravovio.wm.client.third.plat.google.map.LocationMapActivity;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.GPSDialogUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Started with a "From" extra; without extras no title or field is prefilled and a confirmed save
 * follows the add path.
 */
public class AddressEditOrAdd extends Activity {

    private static final String POI_STRING = "商务住宅|学校|住宿服务|普通商场|专科医院|综合医院|港口码头|火车站|飞机场|轮渡站|索道站|高等院校|中学|小学|博物馆|展览馆|会展中心";
    private Handler mHandler;
    private RelativeLayout phoneLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout userLayout;
    private Context mContext;
    private ImageButton backImg;
    private ImageView addressEditLocationImg;
    private ImageButton addressEditClearImg;
    private ImageButton addresAddEditClearImg;
    private TextView saveTextView;
    private EditText userEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private EditText addresAddEdit;
    private TextView titleTextView;
    private Bundle bundle;
    /**
     * Address passed in for editing; set only on the "AddressEditor" path, where its aid
     * identifies the record in the update request.
     */
    private MoreMyAddress.Address addressBean;
    /**
     * Coordinate pair attached to the address; 0 means no position yet. The search callback, the
     * locate button, a list pick and both activity results overwrite it, and saving checks it
     * before opening the map.
     */
    private double longitude;
    private double latitude;
    private static final int REQUEST_CONFIRM_MAP = 1;
    /**
     * Counts messages handled by mHandler since the last requestData call; the loading dialog
     * closes once it reaches requestCount.
     */
    private byte handlerCalls;
    /**
     * Number of server replies expected per save; requestData sets it to 1 on both paths, so the
     * first reply or error message closes the dialog.
     */
    private byte requestCount;
    /**
     * Value of the "From" extra; stays empty when the activity starts without extras, which sends
     * a confirmed save down the add path.
     */
    private String from = "";
    private TextView redHintTextView;
    private LoadingProgressDialog mLoadingProgressDialog;
    private CustomDialog GPSDialog;
    /**
     * Address text as loaded for editing, written back into the field when the server rejects an
     * update.
     */
    private String oldAddress;
    /**
     * Snapshot built from the form in onActivityResult; requestWork copies it into the request
     * params, so it must be set before requestData runs.
     */
    private MoreMyAddress.Address tempAddress;
    /**
     * Created on the first request and reused; every field is overwritten from tempAddress on each
     * call.
     */
    private MoreUpdateAddress.UDAddressRequestParams mUDAddressRequestParams;

    private SimpleAdapter searchAdapter;
    /**
     * Row maps for the adapter, kept index-aligned with searchAddressInfoList so a clicked list
     * position picks the matching result.
     */
    private List<HashMap<String, String>> searchAdapterDataList;
    private List<MoreSearchAddress> searchAddressInfoList;
    private FrameLayout searchHeadLayout;
    private FrameLayout searchLayoutParent;
    private LinearLayout searchLayout;
    private ListView searchListview;
    private UIManager mUIManager;
    private LinearLayout searchHeadLoadLayout;
    private ImageView searchHeadStateImg;
    private TextView searchHeadStateTextView;
    /**
     * true means the next header tap shows the suggestion list; reset to true when the address
     * field is emptied.
     */
    private boolean isShowListView = true;
    private GeoFenceClient mGeoFenceClient;

    private String lng;
    /**
     * initView must run before initEvent and initData because both use the view fields, and
     * initEvent also creates mHandler through initHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit_add);
        mContext = this;
        initLanguage();
        initView();
        initEvent();
        initData();
    }
    /**
     * Runs an asynchronous keyword search for at most five points of interest on page one, scoped
     * to the fixed city name given as the third Query argument. The service language follows
     * langType: 2 gives English and any other value simplified Chinese, set on the shared
     * ServiceSettings instance. A blank keyword only hides the spinner and the panel and starts no
     * search.
     */
    private void initGeoFenceClicent(String keyword) {
        if(keyword.isEmpty()){
            mUIManager.hideSearchLoading();
            mUIManager.hideSearchLayout();
            return;
        }
        if (mGeoFenceClient != null){
            mGeoFenceClient.pauseGeoFence();
        }
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", "香港特别行政区");
        if(GlobalValues.instans.langType == 2){
            ServiceSettings.getInstance().setLanguage("en");
        }else{
            ServiceSettings.getInstance().setLanguage("zh-CN");
        }
        query.setPageSize(5);
        query.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int index) {
                // Old rows are cleared before the result is checked, so an empty search leaves an
                // empty list instead of stale rows.
                searchAdapterDataList.clear();
                searchAddressInfoList.clear();
                searchAdapter.notifyDataSetChanged();
                // No hits zero both coordinates, so a later save shows the fill-coordinates dialog
                // rather than opening the map.
                if (poiResult == null || poiResult.getPois() == null || poiResult.getPois().isEmpty()) {
                    longitude = 0;
                    latitude = 0;
                    mUIManager.hideSearchLoading();
                    ToastUtil.showST(mContext, R.string.lenovo_no);
                    return;
                }

                for (PoiItem item : poiResult.getPois()) {
                    MoreSearchAddress moreSearchAddress = new MoreSearchAddress();
                    moreSearchAddress.name = item.getTitle();
                    // The shown address is the area name and the snippet joined with no separator.
                    moreSearchAddress.address = item.getAdName() + item.getSnippet();
                    moreSearchAddress.longitude = item.getLatLonPoint().getLongitude();
                    moreSearchAddress.latitude = item.getLatLonPoint().getLatitude();
                    searchAddressInfoList.add(moreSearchAddress);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", moreSearchAddress.name);
                    map.put("address", moreSearchAddress.address);
                    searchAdapterDataList.add(map);
                    // Only the first hit sets the coordinates. For example, with three hits rows 1
                    // to 3 fill the list and the pair comes from row 1 until the user picks
                    // another row.
                    if(searchAddressInfoList.size()==1){
                        longitude = moreSearchAddress.longitude;
                        latitude = moreSearchAddress.latitude;
                    }
                }
                // Notified once after the loop; the spinner then hides and the list is shown,
                // since it now has rows.
                searchAdapter.notifyDataSetChanged();
                mUIManager.hideSearchLoading();
                mUIManager.showSearchListView();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }
    /**
     * After a 400 ms delay, moves the cursor to the end of the name field and forces the soft
     * keyboard up; this runs on every resume, including the return from the map or settings
     * screens.
     */
    @Override
    protected void onResume() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                userEdit.setSelection(userEdit.length());
                userEdit.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(userEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 400);
        super.onResume();
    }

    /**
     * Fills the form according to the "From" extra. The edit path reads receiverAddress.length(),
     * so the passed addressBean needs a non-null receiverAddress. Each setText on the address
     * field fires the text watcher attached in initEvent, which schedules a search whose first hit
     * later replaces the loaded coordinates, or zeroes them if nothing is found.
     */
    private void initData() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // The empty default keeps from non-null for the equals checks below and in
            // onActivityResult.
            from = bundle.getString("From", "");
            if (from.equals("AddressEditor")) {
                Log.e("AddressEditorActivity", "源于地址编辑 ");
                titleTextView.setText(R.string.edit_user_address);
                addressBean = (MoreMyAddress.Address) bundle.getSerializable("addressBean");
                userEdit.setText(addressBean.receiverName);
                phoneEdit.setText(addressBean.receiverPhone);
                longitude = addressBean.longitude;
                latitude = addressBean.latitude;
                oldAddress = addressBean.receiverAddress;
                addressEdit.setText(addressBean.receiverAddress);
                addressEdit.setSelection(addressBean.receiverAddress.length());
                addressEditClearImg.setVisibility(addressBean.receiverAddress.length() > 0 ? View.VISIBLE : View.GONE);
                String div_name = addressBean.appendReceiverAddress;
                // The detail field is filled only when the stored text is not blank, so its clear
                // button stays hidden otherwise.
                if(div_name != null && div_name.trim().length() > 0) {
                    addresAddEdit.setText(div_name);
                    addresAddEditClearImg.setVisibility(div_name.length() > 0 ? View.VISIBLE : View.GONE);
                }
            } else if (from.equals("AddressAdd")) {
                Log.e("AddressEditorActivity", "源于地址添加");
                titleTextView.setText(R.string.add_user_address);
                String phone = bundle.getString("phone");
                // A missing or blank phone extra becomes an empty field.
                phone = (phone == null || phone.trim().length() <= 0) ? "" : phone;
                phoneEdit.setText(phone);
            }
        }
    }

    /**
     * Maps langType to a locale tag: 0 gives zh_CN, 1 zh_TW, 2 en, and any other value falls back
     * to zh_TW.
     */
    private void initLanguage() {
        switch (GlobalValues.instans.langType) {
            case 0:
                lng = "zh_CN";
                break;
            case 1:
                lng = "zh_TW";
                break;
            case 2:
                lng = "en";
                break;
            default:
                lng = "zh_TW";
                break;
        }
    }

    /**
     * Binds the views and builds the suggestion adapter, the loading dialog and the GPS dialog.
     * Both clear buttons and the suggestion panel start hidden and are shown later by the watchers
     * and UIManager.
     */
    private void initView() {
        backImg = (ImageButton) findViewById(R.id.btn_back);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        saveTextView = (TextView) findViewById(R.id.tv_rightBtn);
        userLayout = (RelativeLayout) findViewById(R.id.ll_user);
        userEdit = (EditText) findViewById(R.id.edt_user);
        phoneLayout = (RelativeLayout) findViewById(R.id.ll_phone);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        addressLayout = (RelativeLayout) findViewById(R.id.ll_user_addres);
        addressEdit = (EditText) findViewById(R.id.edt_user_addres);
        addressEditClearImg = (ImageButton) findViewById(R.id.btn_clear);
        addressEditClearImg.setVisibility(View.GONE);
        addressEditLocationImg = (ImageView) findViewById(R.id.img_locate);
        addresAddEdit = (EditText) findViewById(R.id.edt_user_addres_add);   //详细地址填写
        addresAddEditClearImg = (ImageButton) findViewById(R.id.btn_clear_address_add);  //详细地址填写 —— 清除按钮
        addresAddEditClearImg.setVisibility(View.GONE);
        redHintTextView = (TextView) findViewById(R.id.tv_address_red_hint);        //红色字体 提示信息

        searchLayoutParent = (FrameLayout) findViewById(R.id.ll_search_parent);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);                 //联想 父布局
        searchLayout.setVisibility(View.GONE);
        searchHeadLayout = (FrameLayout) findViewById(R.id.ll_list_head);           //联想 头部布局
        searchHeadStateTextView = (TextView) findViewById(R.id.think_state_title);   //联想 头部 问题字段
        searchHeadStateImg = (ImageView) findViewById(R.id.think_state_img);        //联想 头部 箭头
        searchHeadLoadLayout = (LinearLayout) findViewById(R.id.ll_loding);
        searchListview = (ListView) findViewById(R.id.listview);

        searchAdapterDataList = new ArrayList<HashMap<String, String>>();
        searchAddressInfoList = new ArrayList<MoreSearchAddress>();
        // The adapter reads the keys "name" and "address" from each row map into two text views,
        // so every map added to searchAdapterDataList must use these keys.
        searchAdapter = new SimpleAdapter(this, searchAdapterDataList,
                R.layout.adapter_searchaddr, new String[]{"name", "address"},
                new int[]{R.id.text_name, R.id.text_address});
        searchListview.setAdapter(searchAdapter);

        mUIManager = new UIManager();

        //初始化 数据加载 对话框
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
        //GPS
        GPSDialog = GPSDialogUtil.getInstans().getDialog(mContext, new DialogInterface.OnClickListener() {
            // Opens the system location settings under request code GOTOGPS.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPSDialogUtil.GOTOGPS);
            }
        }, new DialogInterface.OnClickListener() {
            // Opens LocationActivity with isFailure set; its reply arrives in onActivityResult
            // under GOTOLOCATION and may fill the address and coordinates.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(mContext, LocationActivity.class);
                it.putExtra("isFailure", true);
                startActivityForResult(it, GPSDialogUtil.GOTOLOCATION);
            }
        });
    }


    /**
     * Wires every listener of the form, ending with initListViewEvent, initSaveEvent and
     * initHandler, so mHandler exists before any save can start a request.
     */
    private void initEvent() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //地址编辑框获取、失去焦点
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus collapses the form to the suggestion panel; losing focus expands
                // it back.
                if (hasFocus) {
                    Log.e("AddressEditOrAdd", "地址编辑框获得光标");
                    int editLength = addressEdit.getEditableText().toString().length();
                    // With text present the cursor moves to the end and the clear button is shown
                    // again, since zhanKai hid it when focus was lost.
                    if(editLength > 0) {
                        addressEdit.setSelection(editLength);
                        addressEditClearImg.setVisibility(View.VISIBLE);
                    }
                    mUIManager.shouSuo();
                } else {
                    Log.e("AddressEditOrAdd", "地址编辑框失去光标");
                    mUIManager.zhanKai();
                }
            }
        });
        //地址编辑框 父布局触摸事件
        searchLayoutParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("AddressEditOrAdd", "触摸联想布局的父布局");
                // Clearing focus also fires the focus listener, which expands the form; returning
                // false lets the touch still reach the views inside.
                addressEdit.clearFocus();
                mUIManager.zhanKai();
                return false;
            }
        });
        addressEditClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires the text watcher, which drops the results and hides the
                // panel.
                addressEdit.setText("");
                try {
                    Thread.sleep(200);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                addressEdit.requestFocus();
            }
        });
        //点击获取当前位置
        addressEditLocationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network first, then GPS. With GPS off, the dialog is shown
                // only if it is not already showing and the activity is not finishing.
                if (!CommonUtil.checkNetState(mContext)) {
                    ToastUtil.showST(mContext, R.string.netWorkError);
                    return;
                }
                if (!LocationUtil.isOPenGPS(mContext)) {
                    if (GPSDialog != null) {
                        if (!GPSDialog.isShowing() && !isFinishing())
                            GPSDialog.show();
                    }
                } else {
                    // A separate dialog from mLoadingProgressDialog, closed in the callback
                    // whether or not an address came back.
                    final LoadingProgressDialog dialog = LoadingProgressDialog.createDialog(mContext, true);
                    dialog.show();
                    LocationService.instance.requestLocate(new LocationService.Callback() {
                        @Override
                        public void handle(LocationBean bean) {
                            dialog.dismiss();
                            // A null or empty address counts as failure and leaves the current
                            // coordinates untouched.
                            if (bean.address == null || bean.address.equals("")) {
                                ToastUtil.showST(mContext, R.string.location_failed);
                            } else {
                                longitude = bean.longitude;
                                latitude = bean.latitude;
                                //设置  地址编辑框   -→ 更改为当前定位到的 地址
                                addressEdit.setText(bean.address);
                                if (bean.address != null && bean.address.trim().length() > 0) {
                                    addressEdit.setSelection(bean.address.length());
                                }
                                try {
                                    Thread.sleep(200);
                                }catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                addressEdit.requestFocus();
                                Log.e("AddressActivity", "定位到的地址：" + bean.address);
                            }
                        }
                    });
                }
            }
        });
        //地址编辑布局   文本改变监听
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Message 0 hides the spinner at once; for non-empty text, message 1 runs the
                // search 500 ms later. Earlier delayed messages are not removed, so typing three
                // characters within 500 ms schedules three searches. Each reads the field when it
                // fires, so all three query the final text.
                addressEditClearImg.setVisibility(s.length()>0?View.VISIBLE:View.GONE);
                String text = s.toString();
                searchHandler.sendEmptyMessage(0);
                if(text.length() > 0){
                    searchHandler.sendEmptyMessageDelayed(1, 500);
                } else {
                    // An empty field drops all results and hides the panel; isShowListView is
                    // reset so the next header tap shows the list.
                    searchAdapterDataList.clear();
                    searchAddressInfoList.clear();
                    searchAdapter.notifyDataSetChanged();
                    mUIManager.hideSearchLayout();
                    isShowListView = true;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //填写详细地址  文本改变监听
        addresAddEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addresAddEditClearImg.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addresAddEditClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the detail field fires its watcher, which hides this clear button.
                addresAddEdit.setText("");
                try {
                    Thread.sleep(200);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                addresAddEdit.requestFocus();
            }
        });
        searchHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag holds the action for this tap and is flipped afterwards, so taps
                // alternate between show and hide.
                if(isShowListView){
                    mUIManager.showSearchListView();
                }else{
                    mUIManager.hideSearchListView();
                }
                isShowListView = !isShowListView;
            }
        });
        initListViewEvent();
        initSaveEvent();
        initHandler();
    }

    private void initListViewEvent() {
        // position indexes searchAddressInfoList, which holds the results in the same order as the
        // adapter rows; the picked row sets the pair that a later save sends to the map.
        searchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MoreSearchAddress searchAddressInfo = searchAddressInfoList.get(position);
                String address = searchAddressInfo.address;
                String name = searchAddressInfo.name;
                String content = address;
                if(address.contains(name)){
                    content = address;
                }else{
                    content = address+name;
                }
                longitude = searchAddressInfo.longitude;
                latitude = searchAddressInfo.latitude;
            }
        });
        searchListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Hides the keyboard when the list is touched; returning false keeps scrolling and
                // item clicks working.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }

    /**  保存按钮 点击事件*/
    private void initSaveEvent() {
        // Validates the form in order and stops at the first failure. The name is trimmed, the
        // phone and address are checked untrimmed so spaces alone pass, and the detail field is
        // trimmed. A coordinate pair is then needed before the map confirmation; the server is
        // contacted only after the map screen returns.
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userEdit.getText().toString().trim().length() <= 0){
                    ToastUtil.showST(mContext, R.string.username_notnull);
                    return ;
                }
                if(phoneEdit.getText().toString().length() <= 0){
                    ToastUtil.showST(mContext, R.string.phone_notnull);
                    return ;
                }
                if(addressEdit.getText().length() <= 0){
                    ToastUtil.showST(mContext, R.string.address_notnull);
                    return ;
                }
                // A blank detail field shows a dialog whose button handler is empty, and the save
                // stops there.
                if(addresAddEdit.getText().toString().trim().length() <= 0) {
                    //填写楼栋
                    String message = getString(R.string.fill_building_number), toastMsg = getString(R.string.fill);
                    CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog(mContext, false,
                            message, toastMsg, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, null);
                    return;
                }
                // Both values must be positive to open the map, e.g. 114.17 and 22.30. If either
                // is exactly 0 the fill-coordinates dialog appears; a pair with a negative value
                // and no zero matches neither branch, and the tap does nothing.
                if(longitude > 0 && latitude > 0) {
                    goToMap();
                } else if(longitude == 0 || latitude == 0) {
                    //填写经纬度
                    String message = getString(R.string.fill_latlon), toastMsg = getString(R.string.Determine);
                    CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog( mContext, false,
                            message, toastMsg, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, null);
                }
            }
        });
    }

    /**
     * Hands the field text and the current coordinates to LocationMapActivity; its reply is
     * handled under REQUEST_CONFIRM_MAP.
     */
    private void goToMap() {
        Log.e("AddressEditorAcitivity", "开始跳到地图页");
        Intent intent = new Intent(this, LocationMapActivity.class);
        Bundle bundle = new Bundle();
        String addressName = addressEdit.getText().toString();
        bundle.putString("address", addressName);
        bundle.putDouble("longitude", longitude);
        bundle.putDouble("latitude", latitude);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CONFIRM_MAP);
    }



    /**
     * Handles two replies. REQUEST_CONFIRM_MAP with RESULT_OK and a non-empty returned address
     * takes the returned coordinates, builds tempAddress from the form, then calls requestData
     * with true on the edit path and false otherwise. GOTOLOCATION fills the field and the
     * coordinates from the picker's reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONFIRM_MAP:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String address = extras.getString("address");
                    double longitude = extras.getDouble("longitude");
                    double latitude = extras.getDouble("latitude");
                    // The returned address only gates the save; receiverAddress is taken from the
                    // field text, not from the map's reply.
                    if (address != null && !address.equals("")) {
                        this.longitude = longitude;
                        this.latitude = latitude;
                        if ("AddressEditor".equals(from)) {
                            MoreMyAddress.Address moreAddress = new MoreMyAddress().new Address();
                            // Only the edit path copies aid, which requestWork carries into
                            // addressId.
                            moreAddress.aid = addressBean.aid;
                            moreAddress.receiverName = userEdit.getText().toString().trim();
                            moreAddress.receiverPhone = phoneEdit.getText().toString().trim();
                            moreAddress.receiverAddress = addressEdit.getText().toString();
                            moreAddress.appendReceiverAddress = addresAddEdit.getText().toString().trim();
                            moreAddress.longitude = this.longitude;
                            moreAddress.latitude = this.latitude;
                            // The city comes from the shared LocationInfo, not from the form.
                            moreAddress.cityName = LocationInfo.instan.getCity();
                            Log.e("addressEditor", "保存编辑后的地址到服务端");

                            //更新到服务端
                            tempAddress = null;
                            tempAddress = moreAddress;
                            requestData(true);
                        } else {
                            MoreMyAddress.Address moreAddress = new MoreMyAddress().new Address();
                            moreAddress.receiverName = userEdit.getText().toString().trim();
                            moreAddress.receiverPhone = phoneEdit.getText().toString().trim();
                            moreAddress.receiverAddress = addressEdit.getText().toString();
                            moreAddress.appendReceiverAddress = addresAddEdit.getText().toString().trim();
                            moreAddress.longitude = this.longitude;
                            moreAddress.latitude = this.latitude;
                            moreAddress.cityName = LocationInfo.instan.getCity();
                            Log.e("addressEditor", "保存新增的地址到服务端");
                            tempAddress = null;
                            tempAddress = moreAddress;
                            requestData(false);
                        }
                    }
                }
                break;
            case GPSDialogUtil.GOTOLOCATION:
                if (resultCode == RESULT_OK) {
                    //显示 google 地址
                    String googleAddress = data.getStringExtra("address"); // 谷歌地图 返回的地址
                    // This reply carries latitude and longitude as strings, parsed here; the
                    // coordinate fields change only when the returned address is non-empty.
                    double latitude = Double.parseDouble(data.getStringExtra("latitude"));
                    double longitude = Double.parseDouble(data.getStringExtra("longitude"));
                    Log.e("AddressEditorActivity", " 地址导航页返回的google坐标: 经度: " + longitude + " 返回的纬度: " + latitude + " 返回的地址: " + googleAddress);
                    if (googleAddress != null && !googleAddress.equals("")) {
                        // This setText also fires the text watcher, so a search follows and may
                        // replace the picked coordinates with its first hit.
                        addressEdit.setText(googleAddress);     //设置此次 回返 的地址
                        addressEdit.setSelection(googleAddress.length());
                        this.longitude = longitude;
                        this.latitude = latitude;
                    }
                }
                break;
        }
    }

    /**
     * 请求更新或添加用户地址
     */
    private void requestData(boolean isUpdate) {
        // Resets the reply counter and expects one reply, so mHandler closes the loading dialog on
        // the first message it handles.
        handlerCalls = 0;
        if (isUpdate) {
            requestCount = 1;
            requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.UPDATE_ADDR);
        } else {
            requestCount = 1;
            requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.ADD_ADDR);
        }
    }

    /**
     * Shows the loading dialog unless it is already visible or the activity is finishing, copies
     * tempAddress into the reused params object, and posts it with the given service and action
     * ids. Replies become Messages for mHandler tagged with the arg1/arg2 pair 4/5 or 4/6, which
     * mHandler reads to pick the update or add handling.
     */
    private void requestWork(final byte serviceId, final byte actionId) {
        if (mContext == null){
            return;
        }
        if (mLoadingProgressDialog != null) {
            if (!mLoadingProgressDialog.isShowing() && !isFinishing())
                mLoadingProgressDialog.show();
        }
        if (mUDAddressRequestParams == null) {
            mUDAddressRequestParams = new MoreUpdateAddress().new UDAddressRequestParams();
        }
        mUDAddressRequestParams.addressId = tempAddress.aid;
        mUDAddressRequestParams.receiverName =  tempAddress.receiverName;
        mUDAddressRequestParams.receiverPhone =  tempAddress.receiverPhone;
        mUDAddressRequestParams.receiverAddress =  tempAddress.receiverAddress;
        mUDAddressRequestParams.appendReceiverAddress = tempAddress.appendReceiverAddress;
        mUDAddressRequestParams.longitude = tempAddress.longitude;
        mUDAddressRequestParams.latitude = tempAddress.latitude;
        mUDAddressRequestParams.cityName = tempAddress.cityName;
        HttpUtil.post(mContext, JsonUitls.Parameters(serviceId,
                actionId, mUDAddressRequestParams),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject responseBody) {
                        Message message = mHandler.obtainMessage();
                        try {
                            // The literals choose which arg pair tags the Message; a reply for any
                            // other id pair is sent with the Message's default fields.
                            if (serviceId == 4 && actionId == 5) {
                                if (responseBody != null) {
                                    Gson gson = new Gson();
                                    Log.e("AddressEditorActivity", "更新地址返回的JSON:" + responseBody);
                                    MoreUpdateAddress moreUpdateAddress = gson.fromJson(responseBody.toString(), MoreUpdateAddress.class);
                                    if (moreUpdateAddress != null) {
                                        message.arg1 = 4;
                                        message.arg2 = 5;
                                        // The server status goes into what and its message text
                                        // into obj; mHandler finishes only when what is 1 and obj
                                        // is present.
                                        message.what = moreUpdateAddress.status;
                                        message.obj = moreUpdateAddress.msg;
                                    } else {
                                        // 404 marks a body that parsed to null and 405 a null
                                        // body; mHandler treats both as a network error.
                                        message.what = 404;
                                    }
                                } else {
                                    message.what = 405;
                                }
                            } else if (serviceId == 4 && actionId == 6) {
                                if (responseBody != null) {
                                    Gson gson = new Gson();
                                    Log.e("AddressEditorActivity", "添加地址返回的JSON:" + responseBody);
                                    MoreUpdateAddress moreUpdateAddress = gson.fromJson(responseBody.toString(), MoreUpdateAddress.class);
                                    if (moreUpdateAddress != null) {
                                        message.arg1 = 4;
                                        message.arg2 = 6;
                                        message.what = moreUpdateAddress.status;
                                        message.obj = moreUpdateAddress.msg;
                                    } else {
                                        message.what = 404;
                                    }
                                } else {
                                    message.what = 405;
                                }
                            }
                        } catch (Exception e) {
                            // A parsing exception hands the message to
                            // HttpUtil.httpClientExceptionMsg, and the message is still sent
                            // below.
                            HttpUtil.httpClientExceptionMsg(mContext, message);
                        }
                        mHandler.sendMessage(message);
                        super.onSuccess(statusCode, headers, responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable e, JSONObject responseBody) {
                        // Both failure overloads delegate to HttpUtil.httpClientFailedMsg with
                        // mHandler.
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, e, responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseBody, Throwable e) {
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, responseBody, e);
                    }
                });
    }


    /**
     * Handles server replies on the main thread. Each message first increments handlerCalls; the
     * network-error codes toast and return early, and on either exit the dialog closes once
     * handlerCalls reaches requestCount.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                handlerCalls++;
                //对网络异常的特定处理
                if (message.what == 404 || message.what == 405) {
                    if (handlerCalls >= requestCount) {
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
                            mLoadingProgressDialog.dismiss();
                        }
                    }
                    ToastUtil.showST(mContext, R.string.netWorkError);
                    return;
                }

                // Update reply: status 1 with a message toasts, returns RESULT_OK to the caller
                // and finishes. Any other status puts oldAddress back into the field, which also
                // triggers a new search, and toasts the server's text. A null obj does neither.
                if (message.arg1 == 4 && message.arg2 == 5) {
                    if (message.what == 1){
                        if (message.obj != null) {
                            ToastUtil.showST(mContext, message.obj.toString());
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        if (message.obj != null) {
                            addressEdit.setText(oldAddress);
                            if(oldAddress != null && !oldAddress.equals("")) {
                                addressEdit.setSelection(oldAddress.length());
                            }
                            ToastUtil.showST(mContext, message.obj.toString());
                        }
                    }
                } else if (message.arg1 == 4 && message.arg2 == 6) {
                    // Add reply: same as the update branch, except that a failure leaves the field
                    // as it is.
                    if (message.what == 1){
                        if (message.obj != null) {
                            ToastUtil.showST(mContext, message.obj.toString());
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        if (message.obj != null) {
                            ToastUtil.showST(mContext, message.obj.toString());
                        }
                    }
                }

                // Example: requestData set requestCount to 1, so the first reply makes
                // handlerCalls 1 and the dialog closes.
                if ((handlerCalls >= requestCount)) {
                    if (mLoadingProgressDialog != null){
                        if (mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog if it is still showing as the activity goes away.
        super.onDestroy();
        if (mLoadingProgressDialog != null) {
            if (mLoadingProgressDialog.isShowing()) {
                mLoadingProgressDialog.dismiss();
                mLoadingProgressDialog = null;
            }
        }
    }





    /**
     * Created while the activity is constructed, so it runs on the main thread. Message 0 hides
     * the spinner; any other what shows the panel with the spinner and searches the field's text
     * as it stands when the message runs.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                mUIManager.hideSearchLoading();
            } else {
                mUIManager.showSearchLoading();

                initGeoFenceClicent(addressEdit.getText().toString());
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Groups the visibility changes between the full form and the suggestion panel, reading and
     * writing the activity's view fields and result list directly.
     */
    private class UIManager {
        public UIManager(){ }
        /**
         * The header text and arrow always switch, but the list itself is shown or hidden only
         * when there are results.
         */
        public void showSearchListView(){
            searchHeadStateTextView.setText(mContext.getString(R.string.cancel_think));
            searchHeadStateImg.setImageResource(R.drawable.autocomplete_up);
            if(searchAdapterDataList.size()>0){
                searchListview.setVisibility(View.VISIBLE);
            }
        }
        public void hideSearchListView(){
            searchHeadStateTextView.setText(mContext.getString(R.string.show_think));
            searchHeadStateImg.setImageResource(R.drawable.autocomplete_down);
            if(searchAdapterDataList.size()>0){
                searchListview.setVisibility(View.GONE);
            }
        }
        public void showSearchLoading(){
            searchLayout.setVisibility(View.VISIBLE);
            searchHeadLoadLayout.setVisibility(View.VISIBLE);
        }
        public void hideSearchLoading(){
            searchHeadLoadLayout.setVisibility(View.GONE);
        }
        public void hideSearchLayout(){
            searchLayout.setVisibility(View.GONE);
        }
        /**
         * Restores the full form: hides the panel and the address clear button, and shows the red
         * hint and the name and phone rows.
         */
        public void zhanKai() {
            searchLayout.setVisibility(View.GONE);
            redHintTextView.setVisibility(View.VISIBLE);
            addressEditClearImg.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.VISIBLE);

        }
        /**
         * Hides the name and phone rows. With results, the panel is shown without the spinner and
         * the red hint is hidden; without results, the hint shows and the panel stays hidden.
         */
        public void shouSuo() {
            userLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            if(searchAdapterDataList.size()>0){
                redHintTextView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchHeadLoadLayout.setVisibility(View.GONE);
            }else{
                redHintTextView.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            }
        }
    }
}
