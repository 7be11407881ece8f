/*
 * Lets the user build one or more copies of a set-meal product, one tab per copy, and returns the
 * copies as JSON to the caller. onCreate reads the extras and wires views, popups and listeners.
 * initData restores earlier copies from "infoBean" and requests the group layout, and parserData
 * turns the response into tabs and SubmitGroupCell objects. For the copy at index curPos,
 * initCurSubmitMap indexes the groups into curMainAllAreaSArray and curExtAreaSArray, which
 * FoodMatchListAdapter and updateExtView draw. The A and C selector popups, the attribute popup
 * and FoodCombinationActivity edit the SubmitProductCell objects in place, after which
 * refreshCurTab redraws and reprices. submitGroupCellsList, selectStateList, priceList,
 * tvPriceList and the tab views in ll_tab_content share one index per copy and must grow and
 * shrink together.
 */
package com.bravovio.wm.client.module.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.FoodMatchListAdapter;
import com.bravovio.wm.client.bean.detail.AssociatedGroups;
import com.bravovio.wm.client.bean.detail.Cells;
import com.bravovio.wm.client.bean.detail.ExtFoodArea;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.detail.GetGroupData;
import com.bravovio.wm.client.bean.detail.GroupA;
import com.bravovio.wm.client.bean.detail.GroupB;
import com.bravovio.wm.client.bean.detail.GroupC;
import com.bravovio.wm.client.bean.detail.GroupD;
import com.bravovio.wm.client.bean.detail.GroupData;
import com.bravovio.wm.client.bean.detail.GroupItemD;
import com.bravovio.wm.client.bean.detail.MainFoodAreas;
import com.bravovio.wm.client.bean.detail.RequirementItem;
import com.bravovio.wm.client.bean.detail.SubmitCombGroup;
import com.bravovio.wm.client.bean.detail.SubmitExArea;
import com.bravovio.wm.client.bean.detail.SubmitGroupCell;
import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.detail.SubmitMainArea;
import com.bravovio.wm.client.bean.detail.SubmitProductCell;
import com.bravovio.wm.client.bean.detail.SubmitRequirementCell;
import com.bravovio.wm.client.bean.request.DetailGroupProductDataRequestBean;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.GsonUtil;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.PixUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.util.UiUtil;
import com.bravovio.wm.client.view.AttributesPopWindow;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FoodMatchActivity extends Activity {
    /**
     * Log tag for the network and item-click messages.
     */
    protected static final String TAG = FoodMatchActivity.class.getName();
    /**
     * The same list object is handed to FoodMatchListAdapter in initView while still empty;
     * parserData appends the main areas to it afterwards, and refreshCurTab notifies the adapter
     * of the change.
     */
    private List<MainFoodAreas> mainFoodAreasList = new ArrayList<>();
    private Context mContext;
    private HorizontalScrollView mTabScrollView;
    private LinearLayout ll_tab_content;
    private ListView mListView;
    private LinearLayout ll_extLayout;
    private TextView tv_ext_title;
    private LinearLayout ll_group_content;
    private Button mBt_sure;
    private DetailGroupProductDataRequestBean groupRqBean;
    private GetGroupData getGroupData;
    private GroupData mGroupData;
    private FoodInfoBean mSOrderCell;
    /**
     * One entry per tab, appended in addTabView; only true is ever added, so the confirm button
     * includes every copy.
     */
    private List<Boolean> selectStateList = new ArrayList<>();
    /**
     * Per-tab total (base price plus the copy's extras), written by updatePrice at the tab's
     * index; addTabView seeds it with 0.0.
     */
    private List<Double> priceList = new ArrayList<>();
    /**
     * Price label of each tab, kept at the same index as priceList so updatePrice can write the
     * text for any copy.
     */
    private List<TextView> tvPriceList = new ArrayList<>();
    private int curPositionOfTab;
    /**
     * Decimal precision from the "accuracy" extra; used to format tab prices and forwarded to the
     * adapter and FoodCombinationActivity.
     */
    private int mAccuracy;
    private AttributesPopWindow attributesPopWindow;
    /**
     * Set to true when a request starts; only the handler's what == 1 branch clears it, so a
     * failed load keeps the confirm button inert.
     */
    private boolean isLoadingData = true;//判断是否是加载数据，是，不可提交
    /**
     * 标记当前是第几个
     */
    private int curPos = 0;

    private FoodMatchListAdapter mFoodMatchListAdapter;
    //提交的数据
    private List<SubmitGroupCell> submitGroupCellsList = new ArrayList<>();
    /**
     * price is the product's base price, added to every copy's extras in updatePrice and returned
     * as the unit price; mealFee is only passed back in the result bundle.
     */
    private double price, mealFee;
    private ExtFoodArea mExtFoodArea;
    private TextView mTv_foodName;
    private String mFoodName;
    /**
     * Tapping this adds a new copy; see the listener in initEvent for the inventory cap.
     */
    private RelativeLayout iv_add;
    private LoadingProgressDialog mProgressDialog;
    private String mPhoto;
    private int mTypeId;
    private int pid;
    private int mFirstMenuPosition;
    private int mCurPositionOfSecondMenu;
    /**
     * Maximum number of tabs when both hasInventory and itemHasInventory are true.
     */
    private int inventoryNum;
    /**
     * Inflated content view, kept so popups can be anchored to it with showAtLocation.
     */
    private View root;
    private boolean hasInventory;

    //用于记录B区移动时候改变外面的
    private SubmitCombGroup curSubmitCombGroup;
    private SubmitProductCell curSubmitProductCell;

    /**
     * Receives the attribute popup's result; created inline in initView.
     */
    private Handler.Callback popCallback;

    /**
     * Written in resetMainGroupArea with the pid of the first unsold A cell of each main area that
     * is not being changed, then used as a lookup key in associatedGroups; it keeps its last value
     * between loop passes and calls.
     */
    private int otherAreaId;

    private boolean itemHasInventory;
    /**
     * A single popup shared by the A and C selectors; each show replaces the adapter and every
     * click listener.
     */
    private PopupWindow mSelectPopupWindow;
    private ImageView iv_select_cancle, iv_select_sure;
    private ListView lv_select_product;
    /**
     * -1 means no row is chosen; both selector adapters read this field in getView to draw the
     * check mark.
     */
    private int mIndexOfSelecter;//点击popwindow位置
    /**
     * Outer key is the main area's mid, inner key is the group's type; rebuilt by initCurSubmitMap
     * for the copy at curPos and read by the adapter.
     */
    private SparseArray<SparseArray<SubmitCombGroup>> curMainAllAreaSArray = new SparseArray<SparseArray<SubmitCombGroup>>();
    /**
     * Extra-area groups of the current copy keyed by type; updateExtView adds an empty group for
     * any type the copy lacks.
     */
    private SparseArray<SubmitCombGroup> curExtAreaSArray = new SparseArray<SubmitCombGroup>();
    private Map<String, Boolean> selectMap = new HashMap<>();
    /**
     * The adapter's constructor receives this int's value (0) when initView runs; later
     * assignments change only this field.
     */
    private int mainAreaPosition = 0;//选择弹出位置
    /**
     * Row flags for the C popup; showProductSelectPopWindow sets every row to true and the
     * preselected row to false, and for optional items a row is drawn checked only while its flag
     * is false.
     */
    private Map<Integer, Boolean> selectStateMap = new HashMap<>();
    /**
     * Last row clicked in the C popup; starts at 100 and is overwritten on every click.
     */
    private int itemClickPosition = 100;
    /**
     * True only between a D-area number edit launching FoodCombinationActivity and the result, so
     * onActivityResult knows to swap the product in curSubmitCombGroup.
     */
    private boolean isGroupDNumberEditClick = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is inflated by hand so root can serve as the popup anchor later.
        super.onCreate(savedInstanceState);
        root = LayoutInflater.from(this).inflate(R.layout.activity_food_match, null);
        setContentView(root);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to edit, so the screen returns result code 404 and stops
        // before any view is built.
        if (extras == null) {
            setResult(404);
            finish();
            return;
        }
        mAccuracy = extras.getInt("accuracy");
        // Order matters: initView creates the dialog, button and adapter that initEvent attaches
        // listeners to, and initData shows that dialog and fills mTv_foodName.
        initView();
        initPopuptWindow();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        // Not null here, because onCreate returned early when the extras were missing.
        Bundle extras = getIntent().getExtras();
        mCurPositionOfSecondMenu = extras.getInt("curPositionOfSecondMenu");
        mFirstMenuPosition = extras.getInt("firstMenuPosition");
        price = extras.getDouble("price");
        pid = extras.getInt("pid");
        mTypeId = extras.getInt("typeId");
        mPhoto = extras.getString("photo");
        inventoryNum = extras.getInt("inventoryNum");
        hasInventory = extras.getBoolean("hasInventory");
        itemHasInventory = extras.getBoolean("itemHasInventory");
        mealFee = extras.getDouble("mealFee", 0d);
        mFoodName = extras.getString("foodName");
        String jsonInfoBean = extras.getString("infoBean", null);
        Log.e("----FoodMatchActivity", "历史json数据" + jsonInfoBean);
        // A non-empty "infoBean" holds copies saved earlier; its groups seed submitGroupCellsList
        // so parserData creates one tab per saved copy instead of one default copy.
        submitGroupCellsList.clear();
        if (jsonInfoBean != null && !jsonInfoBean.isEmpty()) {
            mSOrderCell = GsonUtil.getGson().fromJson(jsonInfoBean, FoodInfoBean.class);
            submitGroupCellsList.addAll(mSOrderCell.groups);
        }

        // Asks the store-menu service for this product's group layout, with storeId and menuId
        // from StoreMenuService.instance and optional requirements included.
        groupRqBean = new DetailGroupProductDataRequestBean();
        groupRqBean.productId = pid;
        groupRqBean.storeId = StoreMenuService.instance.storeId;
        groupRqBean.menuId = StoreMenuService.instance.menuId;
        groupRqBean.isOptionalRequirement = true;
        requestGroupDataFromNet(groupRqBean, ServiceIds.STORE_MENU_SERVICE, (byte) 2);
        mTv_foodName.setText(mFoodName);
    }

    private void requestGroupDataFromNet(DetailGroupProductDataRequestBean groupRqBean, byte type, byte subtype) {
        // Blocks the confirm button and shows the progress dialog until mHandler reports the
        // outcome.
        isLoadingData = true;
        mProgressDialog.show();
        HttpUtil.post(mContext, JsonUitls.Parameters(type, subtype, groupRqBean), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The message goes to mHandler in every success path: what = 1 after parserData
                // built the screen, the server status and text otherwise, or whatever
                // httpClientExceptionMsg fills in when parsing or building throws.
                Message msg = mHandler.obtainMessage();
                try {
                    Log.e(TAG, "requestGroupDataFromNet:" + response.toString());
                    Gson gson = new Gson();
                    getGroupData = gson.fromJson(response.toString(), GetGroupData.class);
                    // Only status 1 carries usable data; any other status is passed on with its
                    // msg text so the handler can show it as a toast.
                    if (getGroupData.status == 1) {
                        msg.what = 1;
                        parserData(getGroupData);
                    } else {
                        msg.what = getGroupData.status;
                        msg.obj = getGroupData.msg;
                    }
                } catch (Exception e) {
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                mHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both failure overloads report through HttpUtil.httpClientFailedMsg with
                // mHandler, which the handler then turns into a toast and dialog dismissal.
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what == 1 is the success code from requestGroupDataFromNet; any other value treats
            // msg.obj as the text to show.
            if (msg.what == 1) {
                isLoadingData = false;
            } else {
                ToastUtil.showST(mContext, (String) msg.obj);
            }
            // Dismissal runs in both branches, so the dialog closes after success and after
            // failure alike.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    };

    protected void parserData(GetGroupData getGroupData) {
        // Requires status 1 and data; otherwise nothing is built and only the dialog is closed.
        if (getGroupData != null && getGroupData.status == 1 && getGroupData.data != null) {
            this.mGroupData = getGroupData.data;
            if (getGroupData.data.mainFoodAreas != null) {
                // Appends rather than replaces, so the shared adapter list gets these areas once
                // per successful request.
                mainFoodAreasList.addAll(getGroupData.data.mainFoodAreas);
            }
            if (getGroupData.data.hasExtArea) {
                mExtFoodArea = mGroupData.extFoodArea;
            }

            // Order in the new-copy case: addTabView creates the price slots, the default cell is
            // added, and only then can updatePrice(0) read cell 0 and write its slot.
            if (submitGroupCellsList.size() == 0) {
                addTabView(0);
                submitGroupCellsList.add(initSubmitGroupCell());
                updatePrice(0);
            } else {
                // Restored copies get one tab each, and each tab's price is computed from its
                // restored selections.
                for (int i = 0; i < submitGroupCellsList.size(); i++) {
                    addTabView(i);
                    updatePrice(i);
                }
            }
            // curPos is still 0 here, so the screen opens on the first copy.
            initCurSubmitMap();
            refreshCurTab(true);
            // When the whole group is sold out, the only button in the dialog closes the screen.
            if (getGroupData.data.isSoldOut) {
                CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog(this, false, getString(R.string.this_group_sold_out), getString(R.string.confirm), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, null);
            }
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void initView() {
        mTabScrollView = (HorizontalScrollView) findViewById(R.id.food_match_tab);
        ll_tab_content = (LinearLayout) findViewById(R.id.food_match_tab_content);
        mListView = (ListView) findViewById(R.id.food_match_listview);
        mBt_sure = (Button) findViewById(R.id.btn_sure);
        ll_extLayout = ((LinearLayout) findViewById(R.id.food_match_ext_ll));
        tv_ext_title = (TextView) findViewById(R.id.food_match_adapter_title);
        ll_group_content = (LinearLayout) findViewById(R.id.food_match_adapter_content);
        mTv_foodName = (TextView) findViewById(R.id.tv_foodname);

        // Receives the shared area list, the sparse map that initCurSubmitMap refills, and the
        // current value of mainAreaPosition.
        mFoodMatchListAdapter = new FoodMatchListAdapter(this, mContext, mAccuracy, mainFoodAreasList, curMainAllAreaSArray,mainAreaPosition);

        mListView.setAdapter(mFoodMatchListAdapter);
        iv_add = (RelativeLayout) findViewById(R.id.food_match_ll_add);
        mProgressDialog = LoadingProgressDialog.createDialog(mContext, false);

        // The callback's message.obj holds one SubmitListRequirement per ordered unit, so num
        // becomes the list size; for example, two property sets mean two units. An empty list
        // removes the product from curSubmitCombGroup. Both cur fields must have been set by
        // showAttributesPopWindow.
        attributesPopWindow = new AttributesPopWindow(mContext, popCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                List<SubmitListRequirement> popListRequirement = (List<SubmitListRequirement>) message.obj;
                curSubmitProductCell.num = popListRequirement.size();
                curSubmitProductCell.listPropertys.clear();
                curSubmitProductCell.listPropertys.addAll(popListRequirement);
                if (popListRequirement.size() == 0) {
                    curSubmitCombGroup.products.remove(curSubmitProductCell);
                }
                refreshCurTab(true);
                return false;
            }
        });

    }

    //刷新当前界面
    private void refreshCurTab(boolean refreshPrice) {
        // The list is notified before its height is recomputed, so new or removed rows count in
        // the measurement.
        mFoodMatchListAdapter.notifyDataSetChanged();
        // The extra area sits outside the list and is rebuilt by hand on every refresh.
        updateExtView();
        if (refreshPrice) {
            updatePrice(curPos);
        }
        UiUtil.setListViewHeightBasedOnChildren(mListView);
    }

    private void changeCurTab(int position) {
        // The adapter, the tab highlight and the sparse maps must all switch to the new index
        // before redrawing. The price is not recomputed, because each tab's price is already
        // stored in priceList and its label.
        this.curPos = position;
        mFoodMatchListAdapter.setCurAreaPosition(curPos);
        Log.d("", "position======切换" + position);
        setTagViewInTab(curPos);
        initCurSubmitMap();
        refreshCurTab(false);
    }

    private void initEvent() {
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    FoodMatchActivity.this.finish();
                }
                return false;
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodMatchActivity.this.finish();
            }
        });

        mBt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is submitted while data is loading or when no copy exists.
                if (isLoadingData) {
                    return;
                }
                if (submitGroupCellsList == null || submitGroupCellsList.size() <= 0) {
                    return;
                }
                if (selectStateList == null || selectStateList.size() <= 0) {
                    return;
                }
                // Validation covers every copy; on the first failure it shows a toast and, for D
                // minimums, switches to the failing tab.
                if (isSubmitGroupCellsListMeetCriteria()) {
                    final FoodInfoBean foodInfoBean = new FoodInfoBean(mCurPositionOfSecondMenu, mFirstMenuPosition, pid);
                    foodInfoBean.setId(pid);
                    foodInfoBean.setGroup(true);
                    foodInfoBean.groups = new ArrayList<>();
                    // Every entry of selectStateList is true, so all copies are returned and the
                    // count equals the number of tabs.
                    for (int i = 0; i < submitGroupCellsList.size(); i++) {
                        if (selectStateList.get(i)) {
                            foodInfoBean.groups.add(submitGroupCellsList.get(i));
                        }
                    }
                    foodInfoBean.setCount(foodInfoBean.groups.size());
                    // The unit price returned is the base price; the per-copy extras travel inside
                    // the serialized groups.
                    foodInfoBean.setPrice(price);
                    foodInfoBean.setPhotoPath(mPhoto);
                    foodInfoBean.setTypeId(mTypeId);
                    foodInfoBean.setFoodName(mFoodName);
                    foodInfoBean.inventoryNum = inventoryNum;
                    foodInfoBean.itemHasInventory = itemHasInventory;
                    Bundle bundle = new Bundle();
                    bundle.putInt("firstMenuPosition", mFirstMenuPosition);
                    bundle.putDouble("mealFee", mealFee);
                    bundle.putString("foodInfoBean", GsonUtil.getGson().toJson(foodInfoBean));
                    // The launching intent is reused, with the result bundle merged into its
                    // extras.
                    setResult(RESULT_OK, getIntent().putExtras(bundle));
                    FoodMatchActivity.this.finish();
                }
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab count is also the index of the tab about to be added.
                int i = selectStateList.size();
                Log.d("", "position=====添加" + i);
                // With inventory tracking on, a new tab is allowed while the count is at most
                // inventoryNum - 1; for example, with inventoryNum 3, tabs 0, 1 and 2 can be added
                // and a fourth tap shows the understock toast.
                if (hasInventory && itemHasInventory) {
                    if (i <= inventoryNum - 1) {
                        // addTabView creates the price slots, the cell is appended, changeCurTab
                        // builds the maps for it, and updatePrice fills its slot, in that order.
                        addTabView(i);
                        mainAreaPosition = i;
                        submitGroupCellsList.add(initSubmitGroupCell());
                        changeCurTab(i);
                        updatePrice(i);
                    } else {
                        ToastUtil.showST(mContext, R.string.understock_tips);
                    }
                } else {
                    addTabView(i);
                    submitGroupCellsList.add(initSubmitGroupCell());
                    changeCurTab(i);
                    updatePrice(i);
                }
            }
        });

        mFoodMatchListAdapter.setProductASelectClick(new FoodMatchListAdapter.ProductASelecterListener() {
            @Override
            public void onProductASelecterListener(int postion, GroupA groupA, SubmitCombGroup submitCombGroup, int groupANum) {
                mainAreaPosition = postion;
                showSelectProductA(postion, groupA, submitCombGroup, groupANum);
            }
        });

        mFoodMatchListAdapter.setProductSelecterClick(new FoodMatchListAdapter.ProductSelecterListener() {
            @Override
            public void onProductSelecterListener(GroupC groupC, SubmitCombGroup submitCombGroup, int groupCPosition, int location) {
                showProductSelectPopWindow(groupC, submitCombGroup, groupCPosition, location);

            }
        });
        //编辑，B区商品数量减少或增加
        mFoodMatchListAdapter.setProductNumClick(new FoodMatchListAdapter.NumEditorClickListener() {
            @Override
            public void onNumEditorClick() {
                refreshCurTab(true);
            }

            @Override
            public void onCombinationNumEditorClick(SubmitCombGroup submitCombGroup, SubmitProductCell submitProductCell, int toSelectCount) {

                // Stores both objects because onActivityResult swaps the edited product back into
                // this group when the flag set below is true.
                curSubmitCombGroup = submitCombGroup;
                curSubmitProductCell = submitProductCell;
                Intent intent = new Intent(FoodMatchActivity.this, FoodCombinationActivity.class);
                intent.putExtra("canSelectCount", toSelectCount);
                FoodInfoBean foodInfoBean = new FoodInfoBean(submitProductCell.pid);
                foodInfoBean.setCombinationProductList(submitProductCell.combinationProductList);
                intent.putExtra("infoBean", GsonUtil.getGson().toJson(foodInfoBean));
                intent.putExtra("pid", foodInfoBean.getId());
                intent.putExtra("accuracy", mAccuracy);
                intent.putExtra("typeId", mTypeId);
                // -1 is sent as the must-select count in this path, while the edit path below
                // forwards the adapter's value.
                intent.putExtra("mustSelectCount", -1);
                intent.putExtra("foodName", submitProductCell.name);
                intent.putExtra("isFromFoodMatchActivity", true);
                isGroupDNumberEditClick = true;
                startActivityForResult(intent, FoodCombinationActivity.REQUEST_COMBINATION);
            }
        });
        //编辑，B区属性点进去
        mFoodMatchListAdapter.setAttributesClick(new FoodMatchListAdapter.AttributesListener() {
            @Override
            public void onAttributesClick(List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> mRequirements, SubmitCombGroup submitCombGroup, SubmitProductCell submitProductCell, boolean canChange) {
                showAttributesPopWindow(mRequirements, submitCombGroup, submitProductCell, canChange);
            }

            @Override
            public void onCombinationProductEditClick(SubmitProductCell submitProductCell, int toSelectCount, int mustSelectCount) {
                // Clears the flag so onActivityResult only updates the product in place, without
                // touching any group list.
                isGroupDNumberEditClick = false;
                curSubmitProductCell = submitProductCell;
                Intent intent = new Intent(FoodMatchActivity.this, FoodCombinationActivity.class);
                intent.putExtra("canSelectCount", toSelectCount);
                FoodInfoBean foodInfoBean = new FoodInfoBean(submitProductCell.pid);
                foodInfoBean.setCombinationProductList(submitProductCell.combinationProductList);
                intent.putExtra("infoBean", GsonUtil.getGson().toJson(foodInfoBean));
                intent.putExtra("pid", foodInfoBean.getId());
                intent.putExtra("accuracy", mAccuracy);
                intent.putExtra("typeId", mTypeId);
                intent.putExtra("mustSelectCount", mustSelectCount);
                intent.putExtra("foodName", submitProductCell.name);
                intent.putExtra("isFromFoodMatchActivity", true);
                startActivityForResult(intent, FoodCombinationActivity.REQUEST_COMBINATION);
            }
        });
    }

    private boolean isSubmitGroupCellsListMeetCriteria() {

        // count is the 0-based copy index, passed on for the error text and for switching to the
        // failing tab.
        int count = 0;
        // Checks every copy's main-area groups and then its extra-area groups, and stops at the
        // first group that fails; that group's check has already shown the toast.
        for (SubmitGroupCell submitGroupCell : submitGroupCellsList) {
            if (submitGroupCell.mains != null) {
                for (SubmitMainArea mains : submitGroupCell.mains) {
                    if (mains.groups != null) {
                        for (SubmitCombGroup submitCombGroup : mains.groups) {
                            if (!isSubmitCombGroupMeetCriteria(submitCombGroup, count)) {
                                return false;
                            }
                        }
                    }
                }
            }
            if (submitGroupCell.exArea != null) {
                if (submitGroupCell.exArea.groups != null) {
                    for (SubmitCombGroup submitCombGroup : submitGroupCell.exArea.groups) {
                        if (!isSubmitCombGroupMeetCriteria(submitCombGroup, count)) {
                            return false;
                        }
                    }
                }
            }
            count++;
        }
        return true;

    }

    private boolean isSubmitCombGroupMeetCriteria(SubmitCombGroup submitCombGroup, int position) {
        // Product checks run for every group type before the type-specific checks below.
        if (submitCombGroup.products != null) {
            for (SubmitProductCell submitProductCell : submitCombGroup.products) {
                if (submitProductCell.isSoldOut) {
                    ToastUtil.showLT(this, submitProductCell.name + getString(R.string.sold_out_in_foot_match));
                    return false;
                }
                if (submitProductCell.isCombination) {
                    //如果有选套餐，必须选满才可以进行下一步操作
                    if (submitProductCell.num != submitProductCell.getCombinationProductCount()) {
                        ToastUtil.showLT(this, getString(R.string.combination_not_select));
                        return false;
                    }
                }
            }
        }

        //必选项中每一项都需要有已选商品
        if (submitCombGroup.type == 3) {
            for (int o = 0; o < submitCombGroup.isNeedSelected.length; o++) {
                if (submitCombGroup.isNeedSelected[o]) {
                    boolean selected = false;
                    for (SubmitProductCell product : submitCombGroup.products) {
                        if (product.index == o) {
                            selected = true;
                            break;
                        }
                    }
                    if (!selected) {
                        ToastUtil.showLT(this, R.string.please_select_group_c);
                        return false;
                    }
                }
            }
        }

        //minNumList，在D区中判断
        if (submitCombGroup.type == 4) {
            // minNumList and cellNameList are filled in the same item order by initSubmitGroupD,
            // so index j names the same item in both lists and in getCombSelectedNum(j).
            if (submitCombGroup.minNumList != null && submitCombGroup.minNumList.size() > 0) {
                for (int j = 0; j < submitCombGroup.minNumList.size(); j++) {
                    if (submitCombGroup.getCombSelectedNum(j) < submitCombGroup.minNumList.get(j)) {
                        Log.d("", "选中餐品数量====" + submitCombGroup.getCombSelectedNum(j));
                        Log.d("", "选中餐品数量====" + submitCombGroup.minNumList.get(j));
                        // The message shows position + 1, the 1-based copy number, along with the
                        // group and item names; the tab then switches to that copy so the
                        // shortfall is visible.
                        ToastUtil.showLT(mContext, String.format(getText(R.string.min_num_not_enough).toString(), (position + 1) + "", submitCombGroup.name, submitCombGroup.cellNameList.get(j)));
                        changeCurTab(position);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void showAttributesPopWindow(List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> mRequirements, SubmitCombGroup submitCombGroup, SubmitProductCell submitProductCell, boolean canChange) {
        // popCallback writes the popup result into these two objects, so they must be set before
        // show.
        curSubmitCombGroup = submitCombGroup;
        curSubmitProductCell = submitProductCell;
        // The popup starts from the product's current count and property sets; canChange is passed
        // through unchanged.
        attributesPopWindow.show(this.root, mRequirements, submitProductCell.name, submitProductCell.num, submitProductCell.listPropertys, canChange, submitProductCell);
    }

    private void initPopuptWindow() {
        //窗体弹出布局
        View layoutPopup = LayoutInflater.from(this).inflate(R.layout.pop_product_select, null);
        iv_select_cancle = (ImageView) layoutPopup.findViewById(R.id.pop_other_cancle);
        iv_select_sure = (ImageView) layoutPopup.findViewById(R.id.pop_other_sure);
        lv_select_product = (ListView) layoutPopup.findViewById(R.id.pop_other_lv_products);
        // A single full-screen popup used by both the A and C selectors; each show sets its list
        // adapter and listeners again.
        mSelectPopupWindow = new PopupWindow(layoutPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Lists the A cells of one group; the checked row is mIndexOfSelecter, read from the activity
     * at draw time.
     */
    private class ProductASelecterAdapter extends BaseAdapter {
        private GroupA groupA;

        private ProductASelecterAdapter(GroupA _groupA) {
            groupA = _groupA;
        }

        @Override
        public int getCount() {
            return groupA.cells.size();
        }

        @Override
        public Object getItem(int position) {
            return groupA.cells.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductASelecterAdapter.ViewHolder viewHolder = null;
            // Row views are recycled through the ViewHolder stored in the view's tag.
            if (convertView == null) {
                viewHolder = new FoodMatchActivity.ProductASelecterAdapter.ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_product_select, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.adapter_select_product_name);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.adapter_select_product_price);
                viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.adapter_select_iv);
                viewHolder.textViewSoldOut = (TextView) convertView.findViewById(R.id.textViewSoldOut);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FoodMatchActivity.ProductASelecterAdapter.ViewHolder) convertView.getTag();
            }

            viewHolder.tv_name.setText(groupA.cells.get(position).name);
            // A price is shown only when it is positive, printed with "$" and the raw double
            // value.
            if (groupA.cells.get(position).price > 0) {
                viewHolder.tv_price.setText("$" + groupA.cells.get(position).price);
                viewHolder.tv_price.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_price.setVisibility(View.GONE);
            }

            if (position == mIndexOfSelecter) {
                viewHolder.iv_select.setImageResource(R.drawable.btn_login_on);
            } else {
                viewHolder.iv_select.setImageResource(R.drawable.btn_login_off);
            }

            // A sold-out row shows the sold-out label in place of the check icon; the item-click
            // listener also ignores such rows.
            if (groupA.cells.get(position).isSoldOut) {
                viewHolder.textViewSoldOut.setVisibility(View.VISIBLE);
                viewHolder.iv_select.setVisibility(View.GONE);
            } else {
                viewHolder.textViewSoldOut.setVisibility(View.GONE);
                viewHolder.iv_select.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private final class ViewHolder {
            private TextView tv_name;
            private TextView tv_price;
            private ImageView iv_select;
            private TextView textViewSoldOut;//编辑售罄
        }
    }


    /**
     * Lists the cells of groupC.items[location], the one C item the user tapped.
     */
    private class ProductCSelecterAdapter extends BaseAdapter {
        private GroupC groupC;
        private int location;

        private ProductCSelecterAdapter(GroupC _groupC, int _location) {
            groupC = _groupC;
            location = _location;
        }

        @Override
        public int getCount() {
            return groupC.items.get(location).cells.size();
        }

        @Override
        public Object getItem(int position) {
            return groupC.items.get(location).cells.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            List<Boolean> booleanList = new ArrayList<>();
            for (int i = 0; i < groupC.items.get(location).cells.size(); i++) {
                booleanList.add(true);
            }
            FoodMatchActivity.ProductCSelecterAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new FoodMatchActivity.ProductCSelecterAdapter.ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_product_select, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.adapter_select_product_name);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.adapter_select_product_price);
                viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.adapter_select_iv);
                viewHolder.textViewSoldOut = (TextView) convertView.findViewById(R.id.textViewSoldOut);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FoodMatchActivity.ProductCSelecterAdapter.ViewHolder) convertView.getTag();
            }
            Log.e(TAG, "mAccuracy:" + mAccuracy);
            for (int j = 0; j < groupC.items.size(); j++) {
                viewHolder.tv_name.setText(groupC.items.get(location).cells.get(position).name);
                if (groupC.items.get(location).cells.get(position).price > 0) {
                    viewHolder.tv_price.setText("$" + groupC.items.get(location).cells.get(position).price);
                    viewHolder.tv_price.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_price.setVisibility(View.GONE);
                }

                if (groupC.items.get(location).cells.get(position).isSoldOut) {
                    viewHolder.textViewSoldOut.setVisibility(View.VISIBLE);
                    viewHolder.iv_select.setVisibility(View.GONE);
                } else {
                    viewHolder.textViewSoldOut.setVisibility(View.GONE);
                    viewHolder.iv_select.setVisibility(View.VISIBLE);
                }
            }

            // Optional items are drawn checked only when the row is mIndexOfSelecter and its
            // selectStateMap flag is false; required items depend on mIndexOfSelecter alone. The
            // map must hold every row, which showProductSelectPopWindow ensures before showing.
            if (!groupC.items.get(location).isNeedSelect) {
                Log.d("", "选择c区item======" + position);
                Log.d("", "选择c区item======" + mIndexOfSelecter);
                Log.d("", "选择c区item======" + selectStateMap.get(position));
                if (position == mIndexOfSelecter && !selectStateMap.get(position)) {
                    viewHolder.iv_select.setImageResource(R.drawable.btn_login_on);
                } else {
                    viewHolder.iv_select.setImageResource(R.drawable.btn_login_off);
                }
            } else {
                if (position == mIndexOfSelecter) {
                    viewHolder.iv_select.setImageResource(R.drawable.btn_login_on);
                } else {
                    viewHolder.iv_select.setImageResource(R.drawable.btn_login_off);
                }
            }

            return convertView;
        }

        private final class ViewHolder {
            private TextView tv_name;
            private TextView tv_price;
            private ImageView iv_select;
            private TextView textViewSoldOut;//编辑售罄
        }
    }

    //弹出C区popwindow布局
    private void showProductSelectPopWindow(GroupC groupC, SubmitCombGroup submitCombGroup, int groupCPosition, int location) {
        // Acts as a toggle: when the shared popup is already open, this call only closes it.
        if (mSelectPopupWindow.isShowing()) {
            mSelectPopupWindow.dismiss();
        } else {
            FoodMatchActivity.ProductCSelecterAdapter productCSelecterAdapter = new FoodMatchActivity.ProductCSelecterAdapter(groupC, location);
            lv_select_product.setAdapter(productCSelecterAdapter);
            // Setting a background lets the outside-touch and focus settings dismiss the popup
            // when the user taps outside it.
            mSelectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mSelectPopupWindow.setOutsideTouchable(true);
            mSelectPopupWindow.setFocusable(true);
            //组view上记住选的哪个子view，通过SubmitProductCell中的index来找哪个被选中了
            mIndexOfSelecter = -1;
            // Any product already chosen for this C item is found by its index, and its row is
            // then found by pid, so the popup opens with that row checked.
            SubmitProductCell selectSubProductCell = mFoodMatchListAdapter.getSelectSubProductCell(submitCombGroup.products, groupCPosition);
            if (selectSubProductCell != null) {
                mIndexOfSelecter = mFoodMatchListAdapter.getPositionInCells(groupC.items.get(location).cells, selectSubProductCell.pid);
            }
            productCSelecterAdapter.notifyDataSetChanged();

            // Every row starts as true; the preselected row is then set to false, so getView draws
            // it checked.
            for (int i = 0; i < groupC.items.get(location).cells.size(); i++) {
                selectStateMap.put(i, true);
            }

            iv_select_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectPopupWindow.dismiss();
                }
            });

            if(mIndexOfSelecter != -1){
                selectStateMap.put(mIndexOfSelecter, false);
            }

            lv_select_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Log.e(TAG, "onItemClick: " + groupC.items.get(location).cells.get(position).name);
                            if (groupC.items.get(location).cells.get(position).isSoldOut) {
                                return;
                            }
                            // The flip is overwritten just below: a row's flag ends up true only
                            // when it was also the previous click and is still the selected row.
                            // For example, a row preselected as 2 and clicked once leaves flag 2
                            // false and clears the selection; a second click on it re-selects it.
                            if (!selectStateMap.get(position)) {
                                selectStateMap.put(position, true);
                            } else {
                                selectStateMap.put(position, false);
                            }
                            if (itemClickPosition == position && mIndexOfSelecter == position) {
                                selectStateMap.put(position, true);
                            } else {
                                selectStateMap.put(position, false);
                            }
                            // Clicking another row moves the selection to it; clicking the
                            // selected row clears it to -1, so optional C items can be left empty.
                            if (mIndexOfSelecter != position) {
                                mIndexOfSelecter = position;
                                productCSelecterAdapter.notifyDataSetChanged();
                            } else {
                                if (groupC.items.get(location).cells.size() == 0) {
                                    mIndexOfSelecter = -1;
                                    productCSelecterAdapter.notifyDataSetChanged();
                                }
                                mIndexOfSelecter = -1;
                                productCSelecterAdapter.notifyDataSetChanged();
                            }
                            itemClickPosition = position;
                        }
                    }
            );

            iv_select_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubmitProductCell selectSubProductCell = mFoodMatchListAdapter.getSelectSubProductCell(submitCombGroup.products, groupCPosition);
                    //没有选择商品，移除原来的，特别是有state
                    if (mIndexOfSelecter == -1) {
                        submitCombGroup.products.remove(selectSubProductCell);
                    } else {
                        Cells cells = groupC.items.get(location).cells.get(mIndexOfSelecter);
                        if (selectSubProductCell == null) {
                            selectSubProductCell = new SubmitProductCell();
                            submitCombGroup.products.add(selectSubProductCell);
                        } else {
                            //选中依然是否当前可,不在刷新价格
                            if (selectSubProductCell.pid == cells.pid && selectSubProductCell.isSelect) {
                                mSelectPopupWindow.dismiss();
                                return;
                            }
                        }
                        // The index ties the product to this C item, which getSelectSubProductCell
                        // and the required-item check in isSubmitCombGroupMeetCriteria both rely
                        // on.
                        selectSubProductCell.index = groupCPosition;
                        selectSubProductCell.pid = cells.pid;
                        selectSubProductCell.price = cells.price;
                        selectSubProductCell.name = cells.name;
                        // A new choice starts at one unit with only the default required
                        // properties, and any earlier combination contents are cleared.
                        selectSubProductCell.listPropertys.clear();
                        selectSubProductCell.num = 1;
                        selectSubProductCell.isSelect = true;
                        selectSubProductCell.combinationId = cells.combinationId;
                        selectSubProductCell.isCombination = cells.isCombination;
                        if (selectSubProductCell.combinationProductList != null) {
                            selectSubProductCell.combinationProductList.clear();
                        }
                        //变更，不为空才增加
                        if (initNeedSelectRequirment(cells) != null) {
                            selectSubProductCell.listPropertys.add(initNeedSelectRequirment(cells));
                        }
                    }
                    mSelectPopupWindow.dismiss();
                    refreshCurTab(true);
                    // The product is looked up again after the refresh; if it is a combination,
                    // its editor opens at once with the can-select and must-select counts both
                    // equal to num (1).
                    SubmitProductCell selectSubProductCell2 = mFoodMatchListAdapter.getSelectSubProductCell(submitCombGroup.products, groupCPosition);
                    if (selectSubProductCell2 != null) {
                        if (selectSubProductCell2.isCombination && selectSubProductCell2.num > 0) {
                            mFoodMatchListAdapter.getOnAttributesClickListener().onCombinationProductEditClick(selectSubProductCell2, selectSubProductCell2.num, selectSubProductCell2.num);
                        }
                    }
                }
            });
            mSelectPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The parameter mainAreaPosition hides the field of the same name; it is the index of the main
     * area whose A group is being changed.
     */
    private void showSelectProductA(final int mainAreaPosition, final GroupA groupA, final SubmitCombGroup submitCombGroup, final int groupANum) {
        if (mSelectPopupWindow.isShowing()) {
            mSelectPopupWindow.dismiss();
        } else {
            final ProductASelecterAdapter productASelecterAdapter = new ProductASelecterAdapter(groupA);
            lv_select_product.setAdapter(productASelecterAdapter);
            mSelectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mSelectPopupWindow.setOutsideTouchable(true);
            mSelectPopupWindow.setFocusable(true);
            //组view上记住选的哪个子view，通过SubmitProductCell中的index来找哪个被选中了
            mIndexOfSelecter = -1;
            // The A product is found by groupANum, and its row by pid, so the popup opens with the
            // current choice checked.
            SubmitProductCell selectSubProductCell = mFoodMatchListAdapter.getSelectSubProductCell(submitCombGroup.products, groupANum);
            if (selectSubProductCell != null) {
                mIndexOfSelecter = mFoodMatchListAdapter.getPositionInCells(groupA.cells, selectSubProductCell.pid);
            }
            productASelecterAdapter.notifyDataSetChanged();

            iv_select_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectPopupWindow.dismiss();
                }
            });

            lv_select_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (groupA.cells.get(position).isSoldOut) {
                                return;
                            }
                            // Clicking another unsold row moves the selection; clicking the
                            // checked row again leaves it checked, so an A choice cannot be
                            // cleared from the list.
                            if (mIndexOfSelecter != position) {
                                mIndexOfSelecter = position;
                                productASelecterAdapter.notifyDataSetChanged();
                            } else {
                                if (groupA.cells.size() == 0) {
                                    mIndexOfSelecter = -1;
                                    productASelecterAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
            );

            iv_select_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubmitProductCell selectSubProductCell = mFoodMatchListAdapter.getSelectSubProductCell(submitCombGroup.products, groupANum);
                    //没有选择商品，移除原来的，特别是有state
                    if (mIndexOfSelecter == -1) {
                        // -1 is only possible when nothing was preselected and nothing was
                        // clicked.
                        if (selectSubProductCell != null) {
                            submitCombGroup.products.remove(selectSubProductCell);
                        }
                    } else {
                        Cells cells = groupA.cells.get(mIndexOfSelecter);
                        if (selectSubProductCell == null) {
                            selectSubProductCell = new SubmitProductCell();
                            submitCombGroup.products.add(selectSubProductCell);
                        } else {
                            //选中依然是否当前可,不在刷新价格
                            if (selectSubProductCell.pid == cells.pid && selectSubProductCell.isSelect) {
                                mSelectPopupWindow.dismiss();
                                return;
                            }
                        }
                        selectSubProductCell.index = groupANum;
                        selectSubProductCell.pid = cells.pid;
                        selectSubProductCell.price = cells.price;
                        selectSubProductCell.name = cells.name;
                        selectSubProductCell.listPropertys.clear();
                        selectSubProductCell.num = 1;
                        selectSubProductCell.isSelect = true;
                        selectSubProductCell.isCombination = cells.isCombination;
                        selectSubProductCell.combinationId = cells.combinationId;
                        if (selectSubProductCell.combinationProductList != null) {
                            selectSubProductCell.combinationProductList.clear();
                        }
                        if (initNeedSelectRequirment(cells) != null) {
                            selectSubProductCell.listPropertys.add(initNeedSelectRequirment(cells));
                        }
                        Log.d("", "选中position======++" + mIndexOfSelecter);
                        Log.d("", "选中position======++" + mainAreaPosition);
                        // The whole current copy is rebuilt for the new A choice, so B, C and D
                        // selections in its main areas and its extra area are reset to defaults.
                        resetMainGroupArea(mainAreaPosition, submitCombGroup, cells.pid, mIndexOfSelecter);
                    }
                    mSelectPopupWindow.dismiss();
                    refreshCurTab(true);
                    // resetMainGroupArea replaced the copy, so the product edited above is no
                    // longer part of it; the A product is fetched again from the adapter before
                    // the combination editor opens.
                    selectSubProductCell = mFoodMatchListAdapter.getGroupASubmitProductCell();
                    if (selectSubProductCell != null) {
                        if (selectSubProductCell.isCombination && selectSubProductCell.num > 0) {
                            mFoodMatchListAdapter.getOnAttributesClickListener().onCombinationProductEditClick(selectSubProductCell, selectSubProductCell.num, selectSubProductCell.num);
                        }
                    }
                }
            });
            mSelectPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        }
    }

    //在tabview上生成商品内容
    private SubmitGroupCell initSubmitGroupCell() {
        // Builds a default copy. In each main area, group A gets the first cell that is not sold
        // out, along with that cell's default required properties. The A product's pid then
        // selects the B, C and D groups from associatedGroups, and each non-empty one is appended
        // in that order. The extra area gets the same B, C and D treatment, without an A group.
        SubmitGroupCell submitGroupCell = new SubmitGroupCell();
        if (mGroupData != null && mGroupData.mainFoodAreas != null && mGroupData.mainFoodAreas.size() > 0) {
            submitGroupCell.mains = new ArrayList<>();
            for (MainFoodAreas mainFoodAreas : mGroupData.mainFoodAreas) {
                SubmitMainArea submitMainArea = new SubmitMainArea();
                submitGroupCell.mains.add(submitMainArea);
                submitMainArea.mid = mainFoodAreas.areaId;
                submitMainArea.name = mainFoodAreas.title;
                submitMainArea.groups = new ArrayList<>();

                SubmitCombGroup submitCombGroupA = new SubmitCombGroup();
                submitMainArea.groups.add(submitCombGroupA);
                submitCombGroupA.gid = mainFoodAreas.groupA.type;
                submitCombGroupA.name = mainFoodAreas.groupA.title;
                submitCombGroupA.type = mainFoodAreas.groupA.type;
                submitCombGroupA.products = new ArrayList<>();
                //初始化A产品，且只取第一个未售罄的产品
                for (Cells cells : mainFoodAreas.groupA.cells) {
                    if (cells.isSoldOut) {
                        continue;
                    }
                    SubmitProductCell submitProductCell = new SubmitProductCell(cells);
                    SubmitListRequirement submitListRequirement = initNeedSelectRequirment(cells);
                    if (submitListRequirement != null) {
                        submitProductCell.listPropertys.add(submitListRequirement);
                    }
                    submitCombGroupA.products.add(submitProductCell);
                    break;
                }
                //初始化B、C和D
                int groupId = 0;
                // If every A cell is sold out, the first cell is used anyway, so group A always
                // has a product to key associatedGroups with.
                if (submitCombGroupA.products.size() == 0) {
                    SubmitProductCell submitProductCell = new SubmitProductCell(mainFoodAreas.groupA.cells.get(0));
                    submitCombGroupA.products.add(submitProductCell);
                }
                if (submitCombGroupA.products.size() > 0) {
                    // For example, with A cells [pid 11 sold out, pid 12], the A product is 12,
                    // and the B, C and D groups come from associatedGroups.get(12).
                    groupId = submitCombGroupA.products.get(submitCombGroupA.products.size() - 1).pid;
                }

                AssociatedGroups associatedGroups = mainFoodAreas.associatedGroups.get(groupId);
                GroupB groupB = associatedGroups.groupB;
                GroupC groupC = associatedGroups.groupC;
                GroupD groupD = associatedGroups.groupD;
                if (groupB != null && groupB.cells != null && groupB.cells.size() > 0) {
                    initSubmitGroupB(submitMainArea.groups, groupB);
                }
                if (groupC != null && groupC.items != null && groupC.items.size() > 0) {
                    initSubmitGroupC(submitMainArea.groups, groupC);
                }
                if (groupD != null && groupD.items != null && groupD.items.size() > 0) {
                    initSubmitGroupD(submitMainArea.groups, groupD);
                }
            }
        }

        // Keyed on extFoodArea being present, not on hasExtArea.
        if (mGroupData != null && mGroupData.extFoodArea != null) {
            submitGroupCell.exArea = new SubmitExArea();
            submitGroupCell.exArea.groups = new ArrayList<>();


            GroupB groupB = mGroupData.extFoodArea.groupB;
            GroupC groupC = mGroupData.extFoodArea.groupC;
            GroupD groupD = mGroupData.extFoodArea.groupD;

            if (groupB != null && groupB.cells != null && groupB.cells.size() > 0) {
                initSubmitGroupB(submitGroupCell.exArea.groups, groupB);
            }
            if (groupC != null && groupC.items != null && groupC.items.size() > 0) {
                initSubmitGroupC(submitGroupCell.exArea.groups, groupC);
            }
            if (groupD != null && groupD.items != null && groupD.items.size() > 0) {
                initSubmitGroupD(submitGroupCell.exArea.groups, groupD);
            }
        }

        return submitGroupCell;
    }

    //B区
    private void initSubmitGroupB(List<SubmitCombGroup> submitCombGroupList, GroupB groupB) {
        // Every B cell becomes a product, sold-out ones included, with index k and num set to the
        // cell's maxNum.
        SubmitCombGroup submitCombGroup = new SubmitCombGroup();
        submitCombGroupList.add(submitCombGroup);
        submitCombGroup.gid = groupB.type;
        submitCombGroup.name = groupB.title;
        submitCombGroup.type = groupB.type;
        submitCombGroup.products = new ArrayList<>();
        if (groupB.cells != null) {
            for (int k = 0; k < groupB.cells.size(); k++) {
                Cells cells = groupB.cells.get(k);
                SubmitProductCell submitProductCell = new SubmitProductCell();
                submitCombGroup.products.add(submitProductCell);
                submitProductCell.index = k;
                submitProductCell.pid = cells.pid;
                submitProductCell.name = cells.name;
                submitProductCell.price = cells.price;
                submitProductCell.num = cells.maxNum;
                submitProductCell.isCombination = cells.isCombination;
                submitProductCell.combinationId = cells.combinationId;
                submitProductCell.isSoldOut = cells.isSoldOut;
                // One default property set is added per unit, keeping listPropertys.size() equal
                // to num as popCallback expects; for example, maxNum 2 gives two sets.
                if (initNeedSelectRequirment(cells) != null) {
                    for (int l = 0; l < submitProductCell.num; l++) {
                        submitProductCell.listPropertys.add(initNeedSelectRequirment(cells));
                    }
                }

            }
        }
    }

    //C区
    private void initSubmitGroupC(List<SubmitCombGroup> submitCombGroupList, GroupC groupC) {
        // C groups start with no products; products are added only through the C selector popup.
        SubmitCombGroup submitCombGroup = new SubmitCombGroup();
        submitCombGroupList.add(submitCombGroup);
        submitCombGroup.gid = groupC.type;
        submitCombGroup.name = groupC.title;
        submitCombGroup.type = groupC.type;
        submitCombGroup.products = new ArrayList<>();
    }

    private void initSubmitGroupD(List<SubmitCombGroup> submitCombGroupList, GroupD groupD) {
        // D groups also start with no products, but they record each item's minimum and title in
        // item order for the minimum check at submit.
        SubmitCombGroup submitCombGroup = new SubmitCombGroup();
        submitCombGroupList.add(submitCombGroup);
        submitCombGroup.gid = groupD.type;
        submitCombGroup.name = groupD.title;
        submitCombGroup.type = groupD.type;
        submitCombGroup.products = new ArrayList<>();

        if (groupD.items != null) {
            for (int k = 0; k < groupD.items.size(); k++) {
                GroupItemD groupItemD = groupD.items.get(k);
                //将minNum，和Title加进去
                if (submitCombGroup.minNumList == null) {
                    submitCombGroup.minNumList = new ArrayList<>();
                }
                if (submitCombGroup.cellNameList == null) {
                    submitCombGroup.cellNameList = new ArrayList<>();
                }
                Log.d("", "加了几次minNum" + groupItemD.title);
                submitCombGroup.cellNameList.add(groupItemD.title);
                submitCombGroup.minNumList.add(groupItemD.minNum);

            }
        }

    }

    //用每个必选属性的第一项生成默认属性，无属性时返回null
    public SubmitListRequirement initNeedSelectRequirment(Cells cells) {
        // Returns null for cells without requirements. Otherwise, each required requirement that
        // has items contributes its first item; the returned set can be empty when no requirement
        // qualifies. Each call builds new objects, so callers that call it twice get two separate
        // sets.
        SubmitListRequirement submitListRequirement = null;
        if (cells.isRequirement) {
            submitListRequirement = new SubmitListRequirement();
            for (FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement requirement : cells.requirements) {
                if (requirement.isNeedSelected && !requirement.items.isEmpty()) {

                    RequirementItem submitRequirementItem = new RequirementItem();
                    submitRequirementItem.index = requirement.items.get(0).index;
                    submitRequirementItem.name = requirement.items.get(0).name;
                    submitRequirementItem.price = Double.valueOf(requirement.items.get(0).price);
                    SubmitRequirementCell item = new SubmitRequirementCell();
                    item.pid = requirement.uid;
                    item.type = requirement.type;
                    item.items.add(submitRequirementItem);
                    submitListRequirement.propertys.add(item);
                }
            }
        }
        return submitListRequirement;
    }

    //替换A区产品和B区对应的产品对应
    private void resetMainGroupArea(int mainAreaPositon, SubmitCombGroup submitCombGroup, int groupBId, int indexA) {
        Log.d("", "位置为====kk" + groupBId);
        Log.d("", "位置为====" + curPos);
        Log.d("", "位置为====+++" + mainAreaPositon);
        Log.d("", "位置为====+--" + indexA);
        Log.d("", "总选数据size===" + submitGroupCellsList.size());
        // Rebuilds the copy at curPos from scratch and replaces it in submitGroupCellsList, which
        // discards every selection the copy held.
        SubmitGroupCell submitGroupCell = new SubmitGroupCell();
        if (mGroupData != null && mGroupData.mainFoodAreas != null && mGroupData.mainFoodAreas.size() > 0) {
            submitGroupCell.mains = new ArrayList<>();
            for (int i = 0; i < mGroupData.mainFoodAreas.size(); i++) {
                MainFoodAreas mainFoodAreas = mGroupData.mainFoodAreas.get(i);
                if (mainFoodAreas != null) {
                    SubmitMainArea submitMainArea = new SubmitMainArea();
                    submitGroupCell.mains.add(submitMainArea);
                    submitMainArea.mid = mainFoodAreas.areaId;
                    submitMainArea.name = mainFoodAreas.title;
                    submitMainArea.groups = new ArrayList<>();

                    SubmitCombGroup submitCombGroupA = new SubmitCombGroup();
                    submitMainArea.groups.add(submitCombGroupA);
                    submitCombGroupA.gid = mainFoodAreas.groupA.type;
                    submitCombGroupA.name = mainFoodAreas.groupA.title;
                    submitCombGroupA.type = mainFoodAreas.groupA.type;
                    submitCombGroupA.products = new ArrayList<>();

                    SubmitProductCell submitProductCell = new SubmitProductCell();
                    submitCombGroupA.products.add(submitProductCell);
                    // Other main areas fall back to their first unsold A cell, and that pid is
                    // remembered in otherAreaId.
                    if (i != mainAreaPositon) {
                        for (Cells cells : mainFoodAreas.groupA.cells) {
                            if (cells.isSoldOut) {
                                continue;
                            }
                            submitProductCell.pid = cells.pid;
                            submitProductCell.name = cells.name;
                            submitProductCell.price = cells.price;
                            submitProductCell.num = 1;
                            submitProductCell.isCombination = cells.isCombination;
                            submitProductCell.combinationId = cells.combinationId;
                            if (submitProductCell.combinationProductList != null) {
                                submitProductCell.combinationProductList.clear();
                            }
                            if (initNeedSelectRequirment(cells) != null) {
                                submitProductCell.listPropertys.add(initNeedSelectRequirment(cells));
                            }
                            otherAreaId = cells.pid;
                            break;
                        }
                    } else {
                        // The changed area takes A cell indexA and marks it selected.
                        submitProductCell.pid = mainFoodAreas.groupA.cells.get(indexA).pid;
                        submitProductCell.name = mainFoodAreas.groupA.cells.get(indexA).name;
                        submitProductCell.price = mainFoodAreas.groupA.cells.get(indexA).price;
                        submitProductCell.isSelect = true;
                        submitProductCell.num = 1;
                        submitProductCell.combinationId = mainFoodAreas.groupA.cells.get(indexA).combinationId;
                        submitProductCell.isCombination = mainFoodAreas.groupA.cells.get(indexA).isCombination;
                        if (submitProductCell.combinationProductList != null) {
                            submitProductCell.combinationProductList.clear();
                        }
                        if (initNeedSelectRequirment(mainFoodAreas.groupA.cells.get(indexA)) != null) {
                            submitProductCell.listPropertys.add(initNeedSelectRequirment(mainFoodAreas.groupA.cells.get(indexA)));
                        }
                    }
                    // Runs on every pass and sets the same object, so the list already holds the
                    // new copy while its areas are still being filled.
                    submitGroupCellsList.set(curPos, submitGroupCell);
                    // groupBId is the pid chosen in A; each area appends the B, C and D groups
                    // found under that key and then those found under otherAreaId, so an area can
                    // receive groups from both keys.
                    AssociatedGroups associatedGroups = mainFoodAreas.associatedGroups.get(groupBId);
                    if (associatedGroups != null) {
                        GroupB groupB = associatedGroups.groupB;
                        GroupC groupC = associatedGroups.groupC;
                        GroupD groupD = associatedGroups.groupD;
                        if (groupB != null && groupB.cells != null && groupB.cells.size() > 0) {
                            initSubmitGroupB(submitMainArea.groups, groupB);
                        }
                        if (groupC != null && groupC.items != null && groupC.items.size() > 0) {
                            initSubmitGroupC(submitMainArea.groups, groupC);
                        }
                        if (groupD != null && groupD.items != null && groupD.items.size() > 0) {
                            initSubmitGroupD(submitMainArea.groups, groupD);
                        }
                    }
                    associatedGroups = mainFoodAreas.associatedGroups.get(otherAreaId);
                    if (associatedGroups != null) {
                        GroupB groupB = associatedGroups.groupB;
                        GroupC groupC = associatedGroups.groupC;
                        GroupD groupD = associatedGroups.groupD;
                        if (groupB != null && groupB.cells != null && groupB.cells.size() > 0) {
                            initSubmitGroupB(submitMainArea.groups, groupB);
                        }
                        if (groupC != null && groupC.items != null && groupC.items.size() > 0) {
                            initSubmitGroupC(submitMainArea.groups, groupC);
                        }
                        if (groupD != null && groupD.items != null && groupD.items.size() > 0) {
                            initSubmitGroupD(submitMainArea.groups, groupD);
                        }
                    }
                }
            }

            if (mGroupData != null && mGroupData.extFoodArea != null) {
                submitGroupCell.exArea = new SubmitExArea();
                submitGroupCell.exArea.groups = new ArrayList<>();


                GroupB groupB = mGroupData.extFoodArea.groupB;
                GroupC groupC = mGroupData.extFoodArea.groupC;
                GroupD groupD = mGroupData.extFoodArea.groupD;

                if (groupB != null && groupB.cells != null && groupB.cells.size() > 0) {
                    initSubmitGroupB(submitGroupCell.exArea.groups, groupB);
                }
                if (groupC != null && groupC.items != null && groupC.items.size() > 0) {
                    initSubmitGroupC(submitGroupCell.exArea.groups, groupC);
                }
                if (groupD != null && groupD.items != null && groupD.items.size() > 0) {
                    initSubmitGroupD(submitGroupCell.exArea.groups, groupD);
                }
            }
            // The sparse maps still point at the replaced copy's groups until they are rebuilt
            // here.
            initCurSubmitMap();
        }
    }

    private void initCurSubmitMap() {
        if (submitGroupCellsList != null && submitGroupCellsList.size() > 0) {
            // Out-of-range indexes leave both maps unchanged.
            if (curPos >= 0 && curPos < submitGroupCellsList.size()) {
                SubmitGroupCell submitGroupCell = submitGroupCellsList.get(curPos);
                curMainAllAreaSArray.clear();
                if (submitGroupCell.mains != null) {
                    for (SubmitMainArea submitMainArea : submitGroupCell.mains) {
                        //key值为type值
                        SparseArray<SubmitCombGroup> submitCombGroupSparseArray = new SparseArray<SubmitCombGroup>(submitGroupCell.mains.size());
                        // Within an area, groups are keyed by type; when two groups share a type,
                        // the one listed later replaces the earlier one in the map.
                        curMainAllAreaSArray.put(submitMainArea.mid, submitCombGroupSparseArray);
                        for (SubmitCombGroup submitCombGroup : submitMainArea.groups) {
                            submitCombGroupSparseArray.put(submitCombGroup.type, submitCombGroup);
                        }
                    }
                }
                curExtAreaSArray.clear();
                if (submitGroupCell.exArea != null) {
                    if (submitGroupCell.exArea.groups != null) {
                        for (SubmitCombGroup submitCombGroup : submitGroupCell.exArea.groups) {
                            curExtAreaSArray.put(submitCombGroup.type, submitCombGroup);
                        }
                    }
                }
            }
        }
    }

    //总的价格
    public void updatePrice(int position) {
        Log.d("", "价格更新====" + position);
        // The tab at position must already exist, because priceList.set and tvPriceList.get need
        // its slot from addTabView. Example: base price 10 plus extras 2.5 gives 12.5, which is
        // stored and shown with mAccuracy decimals.
        SubmitGroupCell submitGroupCell = submitGroupCellsList.get(position);
        double price1 = price + submitGroupCell.getTotalPrice(true);
        price1 = NumberFormatUtil.formatPrice(price1);
        priceList.set(position, price1);
        tvPriceList.get(position).setText("$" + NumberFormatUtil.formatDoubleNumberByAccuracy(price1, mAccuracy));
    }


    //更新附加区的B区C区D区数据
    private void updateExtView() {
        // Does nothing until the group data has loaded.
        if (mGroupData != null) {
            if (mGroupData.hasExtArea) {
                // The extra-area views are rebuilt from scratch on every refresh.
                if (ll_group_content.getChildCount() > 0) {
                    ll_group_content.removeAllViews();
                }

                if (mExtFoodArea != null) {
                    GroupB groupB = mExtFoodArea.groupB;
                    GroupC groupC = mExtFoodArea.groupC;
                    GroupD groupD = mExtFoodArea.groupD;
                    SubmitCombGroup submitCombGroup;

                    if (groupB != null && groupB.cells != null && groupB.cells.size() > 0) {
                        submitCombGroup = curExtAreaSArray.get(groupB.type);
                        // When the current copy has no group of this type, an empty one is created
                        // and registered in curExtAreaSArray, so the adapter's views always have a
                        // group to write into.
                        if (submitCombGroup == null) {
                            submitCombGroup = new SubmitCombGroup();
                            curExtAreaSArray.put(groupB.type, submitCombGroup);
                            submitCombGroup.gid = groupB.type;
                            submitCombGroup.name = groupB.title;
                            submitCombGroup.type = groupB.type;
                            submitCombGroup.products = new ArrayList<>();
                        }
                        tv_ext_title.setText(mExtFoodArea.title);
                        LinearLayout ll_add = mFoodMatchListAdapter.setGroupBViews(groupB, submitCombGroup);
                        ll_group_content.addView(ll_add);
                    }

                    if (groupC != null && groupC.items != null && groupC.items.size() > 0) {
                        List regionList = new ArrayList<>();
                        if (groupC.items != null) {
                            regionList.addAll(groupC.items);
                        }
                        submitCombGroup = curExtAreaSArray.get(groupC.type);
                        if (submitCombGroup == null) {
                            submitCombGroup = new SubmitCombGroup();
                            curExtAreaSArray.put(groupC.type, submitCombGroup);
                            submitCombGroup.gid = groupC.type;
                            submitCombGroup.name = groupC.title;
                            submitCombGroup.type = groupC.type;
                            submitCombGroup.products = new ArrayList<>();
                        }
                        tv_ext_title.setText(mExtFoodArea.title);
                        LinearLayout ll_add = mFoodMatchListAdapter.setGroupCViews(groupC, submitCombGroup);
                        ll_group_content.addView(ll_add);
                    }

                    if (groupD != null && groupD.items != null && groupD.items.size() > 0) {
                        submitCombGroup = curExtAreaSArray.get(groupD.type);
                        if (submitCombGroup == null) {
                            submitCombGroup = new SubmitCombGroup();
                            submitCombGroup.cellNameList = new ArrayList<>();
                            curExtAreaSArray.put(groupD.type, submitCombGroup);
                            submitCombGroup.gid = groupD.type;
                            submitCombGroup.name = groupD.title;
                            submitCombGroup.type = groupD.type;
                            submitCombGroup.products = new ArrayList<>();
                        }
                        tv_ext_title.setText(mExtFoodArea.title);
                        LinearLayout ll_add = mFoodMatchListAdapter.setGroupDViews(groupD, submitCombGroup);
                        ll_group_content.addView(ll_add);
                    }
                }
                // The extra block is shown whenever hasExtArea is true, even if extFoodArea is
                // null and no group views were added.
                ll_extLayout.setVisibility(View.VISIBLE);
            } else {
                ll_extLayout.setVisibility(View.GONE);
            }
        }
    }

    //lv_tab里面的每一项View
    private void addTabView(final int position) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_tab_foodmatch_activity, null);
        // Each tab is 120 by 55 dp, with a 7 dp right margin and a 4 dp top margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = PixUtil.dip2pix(mContext, 120);
        int heigh = PixUtil.dip2pix(mContext, 55);
        int mitpedd = PixUtil.dip2pix(mContext, 7);
        int mitpedd_down = PixUtil.dip2pix(mContext, 4);
        layoutParams.width = width;
        layoutParams.height = heigh;
        layoutParams.rightMargin = mitpedd;
        layoutParams.topMargin = mitpedd_down;
        view.setLayoutParams(layoutParams);
        final TextView btn_delete = (TextView) view.findViewById(R.id.btn_delete);
        final TextView tv_num = (TextView) view.findViewById(R.id.tab_item_num_tv);
        TextView tv_price = (TextView) view.findViewById(R.id.tab_item_price);
        // The tag holds the tab's current index and is renumbered after each delete; the click and
        // delete handlers read it instead of the captured position.
        tv_num.setTag(position);
        // These three appends keep the parallel lists at the same length as the tab row; callers
        // add the matching SubmitGroupCell.
        selectStateList.add(true);
        priceList.add(0.0d);
        tvPriceList.add(tv_price);
        if (position == 0) {
            view.setSelected(true);
        }
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(R.string.ordertotal_tishi);
                builder.setMessage(R.string.del_if);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag is read rather than position, because earlier deletes may have
                        // shifted this tab's index.
                        int count = (int) tv_num.getTag();
                        Log.d("", "position===删除" + submitGroupCellsList.size());
                        Log.d("", "position===删除++" + position);
                        Log.d("", "position===删除++__" + count);
                        selectStateList.remove(true);
                        // The same index is removed from the cell list, the price list, the label
                        // list and the tab row, keeping them aligned.
                        submitGroupCellsList.remove(count);
                        priceList.remove(count);
                        tvPriceList.remove(count);
                        ll_tab_content.removeViewAt(count);
                        //没有删除最后一个，删除中间，取前一个值
                        if (count <= submitGroupCellsList.size() && count != 0) {
                            changeCurTab(count - 1);
                        } else if (submitGroupCellsList.size() != 0 && (count == 0)) {
                            changeCurTab(count);
                        } else {
                            // With no copies left, the screen returns a count of 0 for the product
                            // and closes.
                            final FoodInfoBean foodInfoBean = new FoodInfoBean(mCurPositionOfSecondMenu, mFirstMenuPosition, pid);
                            foodInfoBean.setId(pid);
                            foodInfoBean.setCount(0);
                            foodInfoBean.setGroup(true);
                            foodInfoBean.setPhotoPath(mPhoto);
                            foodInfoBean.setPrice(price);
                            foodInfoBean.setTypeId(mTypeId);
                            foodInfoBean.setFoodName(mFoodName);
                            Bundle bundle = new Bundle();
                            bundle.putInt("firstMenuPosition", mFirstMenuPosition);
                            bundle.putString("foodInfoBean", GsonUtil.getGson().toJson(foodInfoBean));
                            setResult(RESULT_OK, getIntent().putExtras(bundle));
                            finish();
                        }
                        // The remaining tabs are renumbered from 1 and their index tags reset,
                        // except for the last child.
                        for (int i = 0; i < ll_tab_content.getChildCount() - 1; i++) {
                            TextView textView = (TextView) ll_tab_content.getChildAt(i).findViewById(R.id.tab_item_num_tv);
                            textView.setText(String.valueOf(i + 1));
                            textView.setTag(i);
                        }
                    }
                });
                CustomDialog customDialog = builder.create();
                customDialog.setCanceledOnTouchOutside(false);
                customDialog.show();

            }
        });
        tv_num.setText(String.valueOf(position + 1));
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_num = (TextView) v.findViewById(R.id.tab_item_num_tv);
                String num = tv_num.getText().toString();
                // The tab's index is read from its displayed number, which renumbering keeps
                // current after deletes.
                int postion1 = Integer.parseInt(num);
                Log.d("", "position===点item" + postion1);
                if (curPos != postion1 - 1) {
                    curPos = postion1 - 1;
                    Log.d("", "position===点击" + curPos);
                    changeCurTab(curPos);
                }
            }
        });
        // addView is called with the new tab's index, which callers pass as the current number of
        // tabs, so the new tab lands after the existing ones.
        ll_tab_content.addView(view, position);
        curPositionOfTab = curPositionOfTab + 1;

        // Scrolling is posted so it runs after the new tab has been laid out, bringing the newest
        // tab into view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mTabScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    //处理选中样式
    private void setTagViewInTab(int curPos) {
        // Only the child at curPos is marked selected; every child is assumed to be a
        // RelativeLayout.
        if (ll_tab_content != null && ll_tab_content.getChildCount() > 0) {
            RelativeLayout view;
            int size = ll_tab_content.getChildCount();
            Log.d("", "position===size" + size);
            for (int i = 0; i < size; i++) {
                view = (RelativeLayout) ll_tab_content.getChildAt(i);
                if (curPos == i) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed here so it does not outlive its window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results are applied; a cancelled editor leaves the product as it was, and
        // the next launch sets isGroupDNumberEditClick again.
        if (requestCode == FoodCombinationActivity.REQUEST_COMBINATION && resultCode == RESULT_OK) {
            String json = data.getStringExtra("foodInfoBean");
            final FoodInfoBean foodInfoBean = GsonUtil.getGson().fromJson(json, FoodInfoBean.class);
            // curSubmitProductCell must have been set before launching REQUEST_COMBINATION. Its count and
            // combination list are overwritten with the returned selection.
            curSubmitProductCell.num = foodInfoBean.getCount();
            if (curSubmitProductCell.combinationProductList == null) {
                curSubmitProductCell.combinationProductList = new ArrayList<>();
            }
            curSubmitProductCell.combinationProductList.clear();
            curSubmitProductCell.combinationProductList.addAll(foodInfoBean.getCombinationProductList());
            // Marks the product as a combination so the submit check compares num with its
            // combination count.
            curSubmitProductCell.isCombination = true;
            // REQUEST_COMBINATION serves both combination editors. This flag is set only by the
            // number-edit path, where the matching product is replaced in curSubmitCombGroup. It
            // is added back only when the returned count is above 0, so a count of 0 removes it.
            if (isGroupDNumberEditClick) {
                SubmitProductCell dSubProduct = mFoodMatchListAdapter.getDSubProduct(curSubmitCombGroup.products, curSubmitProductCell.index, curSubmitProductCell.pid , curSubmitProductCell.groupIndex);
                if (dSubProduct != null) {
                    curSubmitCombGroup.products.remove(dSubProduct);
                }
                if (curSubmitProductCell.num > 0) {
                    curSubmitCombGroup.products.add(curSubmitProductCell);
                }
            }
            // Cleared after every accepted result, so a later edit path starts from false.
            isGroupDNumberEditClick = false;
            // The current tab is redrawn and repriced to include the new count and contents.
            refreshCurTab(true);
        }
    }
}
