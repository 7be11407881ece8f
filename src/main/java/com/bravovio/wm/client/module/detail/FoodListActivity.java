/*
 * Shows one store's menu, keeps a cart and lets the user pick delivery type 1 (waimai), 2 (self
 * pickup) or 4 (booking) before checkout. onCreate reads the store id, coordinates, photo path and
 * offered types from the intent or from saved state, builds the request bean, binds views and
 * listeners, then posts the menu request. A successful reply is parsed with Gson; parserData fills
 * the menu lists and the StoreMenuService singleton, and message 1 on mHandler builds the pager
 * and runs updateDeliveryType, which prunes the types and creates the TimeWindow. A type change
 * runs through onCheckedChanged, the TimeWindow reports back through timeHandler, and
 * onTimeConfirm empties the cart and reloads the menu for the new type. The cart map is keyed by
 * first-menu position and is shared by reference with the fragments, the dialog adapter and the
 * settlement screen.
 */
package com.bravovio.wm.client.module.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.FoodListDetaliLeftRecyclerViewAdapter;
import com.bravovio.wm.client.adapter.menudetail.FoodListDetaliRightRecyclerViewAdapter;
import com.bravovio.wm.client.adapter.menudetail.FoodListPagerAdapter;
import com.bravovio.wm.client.adapter.menudetail.OrderCartDialogAdapter;
import com.bravovio.wm.client.adapter.menudetail.OrderCartDialogAdapter.OnListViewItemRemoveListener;
import com.bravovio.wm.client.adapter.menudetail.OrderCartDialogAdapter.OnRefreshUiListener;
import com.bravovio.wm.client.bean.detail.DeliveryTypeBean;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.request.FoodListRequestBean;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.bean.result.FoodListDataBean.FoodListDatas.BigMenu;
import com.bravovio.wm.client.bean.result.FoodListDataBean.FoodListDatas.DeliveryCheapList;
import com.bravovio.wm.client.bean.result.FoodListDataBean.FoodListDatas.SmallMenu;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.more.UserLoginActivity;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.GsonUtil;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.PreferentialUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.util.UiUtil;
import com.bravovio.wm.client.view.BannerLayout;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.CustomDialog.Builder;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.bravovio.wm.client.view.MDMRadioButton;
import com.bravovio.wm.client.view.MPagerSlidingTabStrip;
import com.bravovio.wm.client.view.RoundedImageView;
import com.bravovio.wm.client.view.TimeWindow;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the menu pager, the cart, the delivery-type radio group and both network
 * calls (menu load and favourite toggle). Its two handlers run on the main thread and apply
 * network and time-window results to the views.
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class FoodListActivity extends AppCompatActivity {
	
	protected static final String TAG = FoodListActivity.class.getName();
	
	private MPagerSlidingTabStrip mMstb;
	private ViewPager mVp_content;
	private RelativeLayout mRl_root;
	private RelativeLayout mRl_ordercart_root;// 购物车控件父布局
	// Bottom-bar total, filled from getAllMomeyOfOrderCart, which is the total after per-product
	// preferences.
	private TextView mTv_allMoney;
	private TextView tv_buttom_deliverfee;
	// Checkout button in the bottom bar; when the start threshold is not reached it is disabled
	// and its text becomes the shortfall message.
	private TextView tv_select_ok;
	private ImageView iv_back;
	private TextView mTv_saveDinningHall;
	private TextView mTv_busy;
	private TextView mTv_timeOut;
	private TextView tv_aty_deliveryfee; // 顶部配送费
	// Bottom-bar delivery fee amount; it is drawn struck through while a delivery-fee discount
	// applies.
	private TextView tv_buttom_feeprice;
	// Delivery fee after the discount, shown only while cheapFeeCount is above zero.
	private TextView tv_aty_cheap_fee;
	private TextView tv_dlg_deliverfee;
	private TextView tv_dlg_feeprice;
	private TextView tv_dlg_cheap_fee;

	// Badge shown when the store does not dispatch but still offers type 1 or 4 (see the end of
	// parserData).
	private ImageView imageViewNotDispatch;
	// Per-type busy badges; updateDeliveryType sets them only when the store as a whole is not
	// marked busy.
	private ImageView imageViewWaimaiBusy;
	private ImageView imageViewZiquBusy;
	private ImageView imageViewYuyueBusy;

	// Checkout button inside the cart detail panel; updateBottomCart keeps its text and enabled
	// state in step with tv_select_ok.
	private TextView tv_submit;

	private RelativeLayout mRl_buttomball_dialog;// 购物车列表小球
	private RelativeLayout mRl_ordercart_ball;// 购物车小球
	private TextView mTv_allOrderCount_dialog;// 购物车显示的总购物量dialog
	private TextView mTv_allMoney_dialog;// 购物车显示的总金额dialog
	private TextView mTv_ordercount;// 购物车显示的总购物量
	private LinearLayout mLl_clearOrderCart;// 清空购物车控件
	private ListView mLv_showFoodList_dialog;// 购物车中的食物列表
	private View mV_transparent_dialog;// 详情dialog透明遮罩
	private RelativeLayout mRl_ordercart_root_dialog;// 详情dialog
	private BannerLayout tv_announcement;// 公告文字滚动
	private LinearLayout mLl_announcement;
	private TextView tv_waimaitime;// 送餐模式属性
	private TextView tv_busy_servicetime;
	private TextView tv_startdeliveryfee;// 起送费
	private LinearLayout mLl_save;// 收藏
	private LinearLayout mLl_gotoDinninHall;// 打开shopFragment
	private TextView tv_storeName;// 菜单界面显示的餐厅名称

	private ImageView mIv_saveDinnigHall;// 收藏餐厅
	private RoundedImageView mIv_storePhoto;// 餐厅照片
	private RoundedImageView mIv_busy;
	private RadioGroup mRg_deliveryType;// 送餐类型选择组
	private MDMRadioButton mRb_waimai;// 外卖单选按钮
	private MDMRadioButton mRb_getBySelf;// 自提单选按钮
	private MDMRadioButton mRb_book;// 预约单选按钮
	private View mV_indicate1;// 选择类型后下面的指示条(外卖、自提、预约)
	private View mV_indicate2;
	private View mV_indicate3;
	private View mV_dark;

	private Context mContext;
	private LoadingProgressDialog mLoadingProgressDialog;// 提示框
	private TimeWindow mTimeWindow;


	// Adapter of the cart detail list, created again on every showDialog over the live cart map.
	private OrderCartDialogAdapter oAdapter;
	// Slide-in and slide-out animations for the detail panel, built once in initAnimation.
	private TranslateAnimation mTaIn, mTaOut;
	private AlphaAnimation mAaIn, mAaOut;
	// Cart contents keyed by first-menu (pager page) position, each value listing the FoodInfoBean
	// items picked on that page. The same map object goes to the dialog adapter, to
	// StoreMenuService and into the settlement intent, so changing it changes what they see.
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<FoodInfoBean>> orderCartDatas = new HashMap<Integer, List<FoodInfoBean>>();// 点餐的总数据
	private FoodListRequestBean fRBean;// 主网络类的请求数据类
	private FoodListDataBean fDataBean;// 主网络类的返回数据类
	// Current delivery type: 1, 2, 4, or 0 when none of these is offered; it is set by init
	// through getMinType and replaced in onTimeConfirm.
	public int curSendType = 1;// 当前选择的送餐类型
	private double mStartDeliveryFee;// 起送物价
	// A value of 1 makes the checkout rule compare money with mStartDeliveryFee; any other value
	// compares the item count with mStartDeliveryItem.
	private int mStartDeliveryType;// 起送物价或者数量
	private int mStartDeliveryItem;// 起送物品数量
	// One entry per pager page, in server order, with null entries skipped.
	private List<FoodListDataBean.FoodListDatas.BigMenu> firstMenuLists = new ArrayList<FoodListDataBean.FoodListDatas.BigMenu>();
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, List<FoodListDataBean.FoodListDatas.SmallMenu>> secondMenuLists = new HashMap<Integer, List<FoodListDataBean.FoodListDatas.SmallMenu>>();// 通过大菜单的id为key,查找小菜单，而不用遍历整个小菜单列表

	private FoodListPagerAdapter mMyPagerAdapter;
	// Set to false only while onTimeConfirm checks a radio button from code, so the alert methods
	// do not pop the time window open again during that call.
	private boolean isNotNeedListen = true;// 解决进入第一个fragment时的无聊tip提示
	// Selection object shared with the TimeWindow, which receives it in its constructor; type,
	// typeValue, date and hour drive the next menu request.
	private DeliveryTypeBean mTypeBean;// 选择送餐类型显示的时间
	private int mStoreId;// 餐厅id
	private double mLongitude;// 经度
	private double mLatitude;// 纬度
	private String mStorePhotoPath;// 餐厅照片
	private int mHeight_screen;// 屏幕高度

	// Radio id of the type treated as selected; a rejected click re-checks this button, and
	// getMinType overwrites it.
	private int lastRadioBtnCheckId;// 上一个选中的radioBtnId
	private boolean lastAutoClickRadioBtn;// 上一次是自动点击，否则是正常点击
	private boolean isInitDelivery;// 使得itemCheckd方法的触发只在第一次调用
	private boolean isResvertClick;// 使得在itemCheckd方法中处理当点击预约或自提底部的two，然后又点回它时（或者是选择其中一个有效送餐，对另外两个无效送餐，点击它时）进行切换UI的情况

	// True while the cart detail panel is open; onActivityResult uses it to rebuild the panel
	// after an item changes.
	private boolean orderDetailDialog = false;
	// Starts as the intent or saved-state list and is then replaced by the server's deliveryType
	// list. Because updateDeliveryType prunes that same list in place, the pruned list is the one
	// seen here and saved in onSaveInstanceState.
	private List<Integer> deliverTypeList = new ArrayList<Integer>();

	// Handles the results of both network calls: 1 for a parsed menu, 6 for a completed favourite
	// change, 7 for a failed one, and any other code toasts msg.obj and closes the screen. The
	// loading dialog is dismissed after every branch.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A new pager adapter is built on every successful load, including reloads after a
				// type change, so the pages always follow the latest firstMenuLists.
				mMyPagerAdapter = new FoodListPagerAdapter(getSupportFragmentManager(), firstMenuLists);
				mVp_content.setAdapter(mMyPagerAdapter);
				mMstb.setViewPager(mVp_content);
				mMstb.setCurrentPosition(0);

				// After the first load this call only reassigns deliverTypeList, because the time
				// window already exists and isInitDelivery is already true.
				updateDeliveryType();
			} else if (msg.what == 6) { 
				// msg.obj holds the operate code sent by addOrDeleteCollect: 1 adds the favourite,
				// 2 removes it.
				if ((Integer) msg.obj == 1) {
					ToastUtil.showST(mContext, R.string.add_fav_suc);
					StoreMenuService.instance.productData.isCollect = true;
				} else {

					ToastUtil.showST(mContext, R.string.del_fav_suc);
					StoreMenuService.instance.productData.isCollect = false;
				}

				// Labels follow the shared flag just written, the same way onResume and parserData
				// set them.
				if (StoreMenuService.instance.productData.isCollect) {
					mTv_saveDinningHall.setText(R.string.cancel_fav);
					mIv_saveDinnigHall.setImageResource(R.drawable.notsave);
				} else {
					mTv_saveDinningHall.setText(R.string.foodlistactivity_savedininghall);
					mIv_saveDinnigHall.setImageResource(R.drawable.save);
				}
			} else if (msg.what == 7) { // a failed favourite change only toasts
				ToastUtil.showST(mContext, (String) msg.obj);
			} else {
				ToastUtil.showST(getApplicationContext(), (String) msg.obj);
				finish();
			}
			mLoadingProgressDialog.dismiss();
		}
	};

	// True while the time window was opened automatically at start because the lowest offered type
	// is 2 or 4. A confirm then goes straight to onTimeConfirm without asking about the cart, and
	// a cancel closes the activity.
	private boolean initShowTime;
	// Receives TimeWindow results: what 1 carries the confirmed DeliveryTypeBean, 2 means cancel,
	// 3 means the time ran out.
	public Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			if (msg.what == 1) {
				// 将时间选择框的值付给mTypeBean，便于由时间选择框返回的数据进入这个handleMessage
				mTypeBean = (DeliveryTypeBean) msg.obj;
				// The first automatic confirm skips the cart prompt, since the cart is empty at
				// that point.
				if (initShowTime) {
					initShowTime = false;
					onTimeConfirm();
				} else {
					// The bottom cart is visible only when the cart holds items, so a visible bar
					// means the user must first agree to empty it.
					if (mRl_ordercart_root.getVisibility() == View.VISIBLE) {
						clearProductDialog();
					} else {
						onTimeConfirm();
					}

				}
			} else if (msg.what == 2) {
				// Restores the button of curSendType and closes the window.
				resertSendTypeClick();
			} else if (msg.what == 3) { // 超时提示
				// One toast is shown per entry of deliverTypeList; entries 1 and 2 use the
				// self_timeout text and all others use yuyue_timeout.
				mTimeWindow.PopClose();
				for (int i = 0; i < deliverTypeList.size(); i++) {
					if (deliverTypeList.get(i) == 1 || (deliverTypeList.get(i) == 2 ))
						ToastUtil.showST(getApplicationContext(),getString(R.string.self_timeout));
					else
						ToastUtil.showST(getApplicationContext(),getString(R.string.yuyue_timeout));
				}
			}
		};
	};

	// The order of steps matters: the store data must be read before init builds the request from
	// it, the views must exist before initEvent attaches listeners, and initData must run last
	// because it shows the loading dialog that init creates.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Static reference published for other screens; nothing in this class clears it.
		instance = this;
		if (savedInstanceState != null)
			reInitWhenActivityHavaKill(savedInstanceState);
		else
			initDataFromDiningHallItem();

		init();
		initView();
		initAnimation();
		initEvent();
		initData();
	}
	
	private void initAnimation() {
		// Type 1 is Animation.RELATIVE_TO_SELF, so the panel enters from one full own height below
		// its place to its place, and mTaOut plays the reverse.
		this.mTaIn = new TranslateAnimation(1, 0, 1, 0, 1, 1, 1, 0);
		mTaIn.setDuration(300L);
		this.mTaOut = new TranslateAnimation(1, 0, 1, 0, 1, 0, 1, 1);
		mTaOut.setDuration(300L);
		// The dim layer fades to 0.7 alpha and fillAfter keeps it dimmed; mAaOut has no fillAfter,
		// and dismissDialog hides the layer anyway.
		this.mAaIn = new AlphaAnimation(0, 0.7f);
		mAaIn.setDuration(300L);
		mAaIn.setFillAfter(true);
		this.mAaOut = new AlphaAnimation(0.7f, 0);
		mAaOut.setDuration(300L);
	}

	// Hands the cart to SettlementActivity. Shared values go into the StoreMenuService singleton
	// and fee values go into extras; request code 101 lets onActivityResult close this screen once
	// settlement reports RESULT_OK.
	private void toSubmitActivity() {
		Intent intent = new Intent(FoodListActivity.this, SettlementActivity.class);
		
		/** 保存餐厅照片 */
		StoreMenuService.instance.storePhoto = mStorePhotoPath;
		StoreMenuService.instance.deliverTypeList = deliverTypeList;
		// This is the total before per-product preferences, the same base that the surcharge and
		// the delivery discount use.
		StoreMenuService.instance.totalMoneyNoFee = getAllMomeyOfOrderCartBeforePre();
		StoreMenuService.instance.productSubmitSArray = orderCartDatas;
		StoreMenuService.instance.storeId =  mStoreId;
		StoreMenuService.instance.selfType = curSendType;
		// Surcharge and meal fee are computed at click time from the current cart and fDataBean,
		// so checkout needs a loaded menu.
		intent.putExtra("exterFee", getExterFee());
		intent.putExtra("exterFeeName", fDataBean.data.surchargeName);
		intent.putExtra("mealFee", getAllMealFee());
		intent.putExtra("food", (Serializable) orderCartDatas);
		startActivityForResult(intent, 101);
	}
	
	// Wires every static listener. The radio-group listener below holds the type-switching rules;
	// the others open, close or clear the cart panel, or navigate.
	private void initEvent() {
		tv_select_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				toSubmitActivity();
			}
		});

		mRl_buttomball_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dismissDialog();
			}
		});
		mV_dark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});

		mRl_ordercart_ball.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();

			}
		});

		// Empties the cart first, then closes the panel; with an empty cart the clear call returns
		// at once and only the panel closes.
		mLl_clearOrderCart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearOrderCartAndUpdateUi();

				dismissDialog();
			}

		});

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tv_storeName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mLl_gotoDinninHall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FoodListActivity.this, ShopActivity.class);
				i.putExtra("storeId", mStoreId);
				i.putExtra("longitude", mLongitude);
				i.putExtra("latitude", mLatitude);
				startActivity(i);
			}
		});
		// Logged-in users toggle the favourite, sending operate 2 when the store is already a
		// favourite and 1 otherwise; everyone else is sent to the login screen.
		mLl_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (GlobalValues.instans.isLogin) {

					if (StoreMenuService.instance.productData.isCollect) {
						addOrDeleteCollect(mStoreId, 2);
					} else
						addOrDeleteCollect(mStoreId, 1);
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// Every user click first unchecks the clicked button, so the selection is shown by the
		// indicators and text colours rather than the radio state. A valid click updates
		// lastRadioBtnCheckId and opens that type's time choice. An invalid click sets
		// lastAutoClickRadioBtn and re-checks the previous button, and that re-check comes back
		// through this same listener.
		mRg_deliveryType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				Log.e(TAG, "checkedId:" + checkedId);
				// This branch consumes the callback caused by the re-check just above, so a
				// rejected click leaves the state as it was.
				if (lastAutoClickRadioBtn) {
					lastAutoClickRadioBtn = false;
					// When the restored button is not waimai it is unchecked again, keeping the
					// same rule that no non-waimai button stays checked.
					if (R.id.rb_foodlist_activity_waimai != lastRadioBtnCheckId) {

						/**不是未选中才去setChecked(false)；否则会无限循环调用*/
						((MDMRadioButton) findViewById(lastRadioBtnCheckId)).setChecked(false);
						if (lastRadioBtnCheckId == R.id.rb_foodlist_activity_waimai) {
							textViewPickUpTime.setVisibility(View.VISIBLE);
						}
					} else {
						textViewPickUpTime.setVisibility(View.VISIBLE);
					}
					return;
				}

				switch (checkedId) {
				case R.id.rb_foodlist_activity_book:// 选择了预约
					// Rules for booking: outside service time it is rejected with a timeout toast;
					// it is accepted only when type 4 is offered and appointment times exist;
					// otherwise it is rejected with a no-support toast.
					mRb_book.setChecked(false);
					if (!fDataBean.data.isInServiceTime.get(4)) {
						lastAutoClickRadioBtn = true;
						ToastUtil.showST(mContext, R.string.yuyue_timeout);
						((MDMRadioButton) findViewById(lastRadioBtnCheckId)).setChecked(true);
					} else if ((fDataBean.data.deliveryType.contains(4)) && (fDataBean.data.appointTimes != null && !fDataBean.data.appointTimes.isEmpty())) {
						
						// Only an accepted click moves lastRadioBtnCheckId, so later rejections
						// fall back to this button.
						lastRadioBtnCheckId = checkedId;
						setIndicate(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
						alertBookTime();
						// isResvertClick is set by resertSendTypeClick when a cancel restores this
						// button; here it only shows the time label again and is then reset.
						if (isResvertClick)
							textViewPickUpTime.setVisibility(View.VISIBLE);
						isResvertClick = false;
					} else {
						// 形成假的情况
						lastAutoClickRadioBtn = true;
						((MDMRadioButton) findViewById(lastRadioBtnCheckId)).setChecked(true);
						ToastUtil.showST(mContext, R.string.no_support_book);
					}
					break;
				case R.id.rb_foodlist_activity_getbyself:// 选择了自提
					mRb_getBySelf.setChecked(false);
					// Self pickup follows the same three-way rule as booking, using service flag 2
					// and takeSelfTimes.
					if (!fDataBean.data.isInServiceTime.get(2)) {
						lastAutoClickRadioBtn = true;
						ToastUtil.showST(mContext, R.string.self_timeout);
						((MDMRadioButton) findViewById(lastRadioBtnCheckId)).setChecked(true);
					} else if ((fDataBean.data.deliveryType.contains(2)) && (fDataBean.data.takeSelfTimes != null && !fDataBean.data.takeSelfTimes.isEmpty())) {
						// Accepting pickup highlights the middle indicator and opens the time
						// window through alertShowSelfGetTime.
						lastRadioBtnCheckId = checkedId;
						setIndicate(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
						alertShowSelfGetTime();
						if (isResvertClick)
							textViewPickUpTime.setVisibility(View.VISIBLE);
						isResvertClick = false;
					} else {
						// 形成假的情况
						lastAutoClickRadioBtn = true;
						((MDMRadioButton) findViewById(lastRadioBtnCheckId)).setChecked(true);
						ToastUtil.showST(mContext, R.string.no_support_selfget);
					}
					break;
				case R.id.rb_foodlist_activity_waimai:// 选择了外卖
					// Waimai has no time list: it is accepted whenever type 1 is offered and the
					// type is in service time.
					mRb_waimai.setChecked(false);
					if (!fDataBean.data.isInServiceTime.get(1)) {
						lastAutoClickRadioBtn = true;
						ToastUtil.showST(mContext, R.string.waimai_timeout);
						((MDMRadioButton) findViewById(lastRadioBtnCheckId)).setChecked(true);
					} else if ((fDataBean.data.deliveryType.contains(1))) {
						// Shows the normal wait time from the last loaded menu.
						textViewPickUpTime.setVisibility(View.VISIBLE);
						textViewPickUpTime.setText(getString(R.string.order_wait_time,fDataBean.data.normalWaitTime));
					lastRadioBtnCheckId = checkedId;
					setIndicate(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
					// A restore after a cancelled time window must not call alertNowGet, because
					// that would empty the cart and reload the menu.
					if (!isResvertClick){							
							alertNowGet();
					}
					isResvertClick = false;
					} else {
						mRb_waimai.setChecked(false);
						// 形成假的情况
						lastAutoClickRadioBtn = true;
						((MDMRadioButton) findViewById(lastRadioBtnCheckId)).setChecked(true);
						ToastUtil.showST(mContext, R.string.no_support_takeaway);
					}
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * 循环设置单选按钮的显示，修改属性，更改字体颜色
	 * 
	 * @param v1
	 *            mRb_waimai对应的指示条 外卖
	 * @param v2
	 *            mRb_getBySelf对应的指示条自提
	 * @param v3
	 *            mRb_book对应的指示条预约
	 */
	@SuppressLint("ResourceAsColor")
	private void setIndicate(int v1, int v2, int v3) {
		// The three arguments are View visibilities for the waimai, pickup and booking indicators.
		// For each type, the button is drawn pressed (orange) when its indicator is visible,
		// normal (grey) when the type is offered but not chosen, and not-use when deliverTypeList
		// lacks it.
		mV_indicate1.setVisibility(v1);// 指示条显示
		mV_indicate2.setVisibility(v2);// 指示条显示
		mV_indicate3.setVisibility(v3);// 指示条显示

		// 选择类型按钮字体颜色和按钮样式
		// 外卖类型
		if (deliverTypeList.contains(1)) {
			if (v1 == View.VISIBLE) {
				setTypeTextColor(R.color.main_tab_orange, mRb_waimai);
				setTypeDrawable(R.drawable.waimai_press, mRb_waimai);
			} else {
				setTypeTextColor(R.color.main_tab_grey, mRb_waimai);
				setTypeDrawable(R.drawable.waimai_normal, mRb_waimai);
			}
		} else {
			setTypeTextColor(R.color.main_tab_not_use, mRb_waimai);
			setTypeDrawable(R.drawable.waimai_notuse, mRb_waimai);
		}

		// 自取类型
		if (deliverTypeList.contains(2)) {
			if (v2 == View.VISIBLE) {
				setTypeTextColor(R.color.main_tab_orange, mRb_getBySelf);
				setTypeDrawable(R.drawable.getbyself_press, mRb_getBySelf);
			} else {
				setTypeTextColor(R.color.main_tab_grey, mRb_getBySelf);
				setTypeDrawable(R.drawable.getbyself_normal, mRb_getBySelf);
			}
		} else {
			setTypeTextColor(R.color.main_tab_not_use, mRb_getBySelf);
			setTypeDrawable(R.drawable.getbyself_notues, mRb_getBySelf);
		}

		// 预约类型
		if (deliverTypeList.contains(4)) {
			if (v3 == View.VISIBLE) {
				setTypeTextColor(R.color.main_tab_orange, mRb_book);
				setTypeDrawable(R.drawable.book_press, mRb_book);
			} else {
				setTypeTextColor(R.color.main_tab_grey, mRb_book);
				setTypeDrawable(R.drawable.book_normal, mRb_book);
			}
		} else {
			setTypeTextColor(R.color.main_tab_not_use, mRb_book);
			setTypeDrawable(R.drawable.book_notues, mRb_book);

		}
	}

	/**
	 * 设置点餐类型前的小图片
	 * 
	 * @param id
	 * @param mRb
	 */
	private void setTypeDrawable(int id, MDMRadioButton mRb) {
		// Loads the drawable by resource id and places it on the left of the button.
		Drawable drawable = getResources().getDrawable(id);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mRb.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 选择点餐类型后，设置当前字体颜色
	 * 
	 * @param id
	 * @param mRb
	 */

	private void setTypeTextColor(int id, MDMRadioButton mRb) {
		// The id is a colour resource, resolved through the activity's resources.
		mRb.setTextColor(mContext.getResources().getColor(id));
	}

	/**
	 * 外卖按钮的点击
	 */
	private void alertNowGet() {
		// 选择立即送餐时，弹出一个选择框，但是选择取消时，无法将这个类的对象初始化
		mTypeBean.typeValue = 1;
		// There is no time window for waimai. With items in the cart the user is asked first, and
		// clearProductDialog's confirm sets type 1; with an empty cart the type is set and
		// confirmed at once.
		if (mRl_ordercart_root.getVisibility() == View.VISIBLE) {
			clearProductDialog();
		} else {
			mTypeBean.type = 1;
			onTimeConfirm();
		}
	}

	/**
	 * 自取按钮的点击
	 */
	private void alertShowSelfGetTime() {
		// 选择立即送餐时，弹出一个选择框，但是选择取消时，无法将这个类的对象初始化
		if (mTypeBean != null) {
			// typeValue is only written when mTypeBean exists, which is from the first
			// updateDeliveryType onward.
			mTypeBean.typeValue = 2;
		}
		if (mTimeWindow != null) {
			// The window gets 1 when type 1 is offered and 0 otherwise.
			mTimeWindow.setType(fDataBean.data.deliveryType.contains(1) ? 1 : 0);
		}

		// The window is created only after the first menu load, and isNotNeedListen stops it from
		// opening while onTimeConfirm checks a button from code.
		if (mTimeWindow != null && isNotNeedListen) {
			// 对于mtimeWindow初始化异步的问题，当不等于空的时候，就显示v
			mTimeWindow.PopShow(mRl_root);
		}
	}

	/**
	 * 预约按钮的点击
	 */
	private void alertBookTime() {
		// 选择立即送餐时，弹出一个选择框，但是选择取消时，无法将这个类的对象初始化
		if (mTypeBean != null) {
			// Booking asks the window for its times with a mode chosen below.
			mTypeBean.typeValue = 4;
		}
		if (mTimeWindow != null) {
			// The mode passed equals how many of types 1 and 2 are offered: exactly one gives 1,
			// neither gives 0, both give 2. For example deliveryType [1, 2, 4] gives 2, and [2, 4]
			// gives 1.
			if (fDataBean.data.deliveryType.contains(1) && !fDataBean.data.deliveryType.contains(2)) {
				mTimeWindow.setType(1);
			} else if (!fDataBean.data.deliveryType.contains(1) && fDataBean.data.deliveryType.contains(2)) {
				mTimeWindow.setType(1);
			} else if (!fDataBean.data.deliveryType.contains(1) && !fDataBean.data.deliveryType.contains(2)) {
				mTimeWindow.setType(0);
			} else if (fDataBean.data.deliveryType.contains(1) && fDataBean.data.deliveryType.contains(2)) {
				mTimeWindow.setType(2);
			}
		}

		if (mTimeWindow != null && isNotNeedListen) {
			// 对于mtimeWindow初始化异步的问题，当不等于空的时候，就显示v
			mTimeWindow.PopShow(mRl_root);
		}
	}

	/**
	 * 计算当前deliverytype和购物车金额对应的配送费满减
	 */
	private double cheapFeeCount() {
		// Picks the largest deliveryCheapFee among the rules that match the current type and whose
		// deliveryCheapRequire the pre-preference total reaches. Self pickup always gets 0.
		double allMoney = getAllMomeyOfOrderCartBeforePre();
		if (curSendType == 2)
			return 0.;
		// Rule type 0 matches every send type, rule type 1 matches send type 1 only, and rule type
		// 2 matches send type 4 only.
		List<DeliveryCheapList> deliveryCheapLists = fDataBean.data.deliveryCheapList;
		double cheapFee = 0.;
		if (deliveryCheapLists != null && deliveryCheapLists.size() != 0) {
			for (int i = 0; i < deliveryCheapLists.size(); i++) {
				DeliveryCheapList list = deliveryCheapLists.get(i);
				int deliveryCheapType = list.deliveryType;
				// Example: total 30, curSendType 1, rules {type 0, require 20, fee 2}, {type 1,
				// require 25, fee 3} and {type 2, require 10, fee 5}. The first two match and
				// qualify, the third fails the type check, so the result is 3.
				if ((!(deliveryCheapType == 1 && curSendType == 1) && !(deliveryCheapType == 2 && curSendType == 4) && !(deliveryCheapType == 0))
						|| allMoney < list.deliveryCheapRequire) {
					// 类型不匹配或金额未达到满减要求
				} else {
					if (cheapFee < list.deliveryCheapFee)
						cheapFee = list.deliveryCheapFee;
				}
			}
		}
		// With no rules, or none qualifying, the result is 0 and updateDeliveryFee shows no
		// discount.
		return cheapFee;
	}

	
	/**
	 * 得到还不是优惠价格的总金额
	 * @return
	 */
	protected double getAllMomeyOfOrderCartBeforePre() {
		// Adds up the raw prices of every cart line with no preferences applied.
		if (orderCartDatas.isEmpty()) {
			return 0.0;
		}
		double allMoney = 0.0;

		Set<Integer> keySet = orderCartDatas.keySet();
		Iterator<Integer> iterator = keySet.iterator();

		while (iterator.hasNext()) {
			Integer key = iterator.next();
			List<FoodInfoBean> list = orderCartDatas.get(key);
			int size = list.size();
			for (int j = 0; j < size; j++) {
				FoodInfoBean fInfo = list.get(j);
				// A group line costs its group total plus unit price times count.
				if (fInfo.isGroup()) {
					allMoney += fInfo.getGroupTotalPrice() + fInfo.getPrice() * fInfo.getCount();
				} else if (fInfo.isCombination()) {
					// A combination line adds its price once, whatever its count.
					allMoney += fInfo.getPrice();
				} else {
					// A plain line adds unit price times count plus the total of its required
					// options; for example price 5, count 2 and options 1 give 11.
					allMoney += fInfo.getPrice() * fInfo.getCount() + fInfo.getReuireTotalPrice();
				}
			}
		}
		return allMoney;
	}
	
	private double getExterFee() {
		double allMoney = getAllMomeyOfOrderCartBeforePre();
		// The surcharge rate is a percentage of the pre-preference total; for example a total of
		// 40 at rate 5 gives 2.
		return allMoney * fDataBean.data.surchargeRate / 100;
	}
	
	
	/**
	 * 得到外带费用
	 * @return
	 */
	private double getAllMealFee() {
		// Sums meal fee times count over all lines and skips null lists; an empty cart gives 0.
		double mealFees = 0;
		if (orderCartDatas != null) {
			Collection<List<FoodInfoBean>> values = orderCartDatas.values();
			for (List<FoodInfoBean> list : values) {
				if (list != null) {
					for (FoodInfoBean food : list) {
						mealFees = mealFees + food.getMealFee() * food.getCount();
					}
				}
			}
		}
		return mealFees;
	}

	private void init() {
		// Screen height is kept so that the cart list height can be capped in
		// UiUtil.setViewHeightBasedOnChildren.
		mHeight_screen = getScreenHeight();

		// 得到类型
		curSendType = getMinType(deliverTypeList);

		// The first request uses the lowest offered type; the store id and coordinates must
		// already have been read from the intent or the saved state.
		fRBean = new FoodListRequestBean();
		fRBean.isReOrder = false;
		fRBean.latitude = mLatitude;
		fRBean.longitude = mLongitude;
		// A null reserve date asks for the menu without a chosen time; requestDataFormNet later
		// fills it in for types 2 and 4.
		fRBean.reserveDate = null;
		fRBean.storeId = mStoreId;
		fRBean.sendType = curSendType;
		// 默认为真
		fRBean.isOptionalRequirement = true;

		// Created here because initData and addOrDeleteCollect show it and mHandler dismisses it.
		mLoadingProgressDialog = LoadingProgressDialog.createDialog(this, true);

	}

	/**
	 * 根据送餐类型返回设置当前送餐类型的值，初始化第一个选中
	 * 
	 * @param deliverTypes
	 * @return
	 */
	private Integer getMinType(List<Integer> deliverTypes) {
		// Picks the lowest offered type by priority 1, then 2, then 4, and points
		// lastRadioBtnCheckId at its button as a side effect. A null list or a list with none of
		// these gives 0 and leaves the id unchanged.
		if (deliverTypes == null)
			return 0;

		if (deliverTypes.contains(1)) {// 选中1，就是外卖，注意设置当前选中的checkedid
			lastRadioBtnCheckId = R.id.rb_foodlist_activity_waimai;
			return 1;
		} else if (deliverTypes.contains(2)) {
			lastRadioBtnCheckId = R.id.rb_foodlist_activity_getbyself;
			return 2;
		} else if (deliverTypes.contains(4)) {
			lastRadioBtnCheckId = R.id.rb_foodlist_activity_book;
			return 4;
		}

		return 0;

	}

	/**
	 * 清空购物车中的每一项,并去更新mytablayout上的数量,
	 */
	private void clearOrderCartAndUpdateUi() {
		// An empty cart returns at once, so no tab badges or adapters are touched.
		if (getOrderCountOfOrderCart() <= 0) {
			return;
		}
		// The pages that held items are recorded before clearing, because after the clear every
		// list is empty and they could no longer be told apart.
		List<Integer> temKeyForIndex = new ArrayList<Integer>();
		for (Integer key : orderCartDatas.keySet()) {
			if (!orderCartDatas.get(key).isEmpty()) {
				temKeyForIndex.add(key);
			}
		}

		// Lists are emptied in place under keys 0 to size minus one, which works because the keys
		// are first-menu positions; the keys stay in the map.
		int oldsize = orderCartDatas.size();
		for (int i = 0; i < oldsize; i++) {
			List<FoodInfoBean> list = orderCartDatas.get(i);
			if (list != null)
				list.clear();
		}

		// The panel adapter may not exist yet if the panel was never opened.
		if (oAdapter != null)
			oAdapter.notifyDataSetChanged();
		// 通知adatper更新并且还有清除图标
		FoodListFragmentFactory foodListFragmentFactoryFormViewpager = mMyPagerAdapter.getFoodListFragmentFactoryFormViewpager();
		LinearLayout childAt = mMstb.getContainer();
		for (int i = 0; i < mMyPagerAdapter.getCount(); i++) {
			FoodListFragment foodListFragment = foodListFragmentFactoryFormViewpager.getFoodListFragment(i);
			if (foodListFragment != null) {
				FoodListDetaliRightRecyclerViewAdapter fRAdapter = foodListFragment.getFRAdapter();
				FoodListDetaliLeftRecyclerViewAdapter fLAdapter = foodListFragment.getFLAdapter();
				// Each page's own record of clicks is cleared as well, so the stepper state
				// matches the empty cart.
				foodListFragment.getClickInfos().clear();

				if (fRAdapter != null && temKeyForIndex.contains(i))// 通知右侧adaper刷新界面
					fRAdapter.notifyDataSetChanged();
				if (fLAdapter != null && temKeyForIndex.contains(i))// 通知左侧adapar刷新ui
					fLAdapter.notifyDataSetChanged();
			}

			// Every tab badge is hidden, including those of pages whose fragment is not currently
			// available.
			View findViewById = childAt.getChildAt(i).findViewById(R.id.tv_tab_viewpager_num);
			findViewById.setVisibility(View.GONE);
		}
		// The panel count is reset directly because updateBottomCart is not called on this path.
		mTv_allOrderCount_dialog.setText("0" + mContext.getString(R.string.set));
		mRl_ordercart_root.setVisibility(View.GONE);
	}

	public RelativeLayout getRl_root() {
		return mRl_root;
	}

	// Accuracy value passed to NumberFormatUtil for every money string on this screen; it needs
	// fDataBean to be loaded.
	public int getAccuracy() {
		return fDataBean.data.accuracy;
	}

	public FoodListDataBean getfDataBean() {
		return fDataBean;
	}

	public FoodListPagerAdapter getMyPagerAdapter() {
		return mMyPagerAdapter;
	}

	// Set in onCreate to the most recently created instance of this screen.
	public static Activity instance;

	/**
	 * 获得屏幕高度
	 * 
	 * @return
	 */

	private int getScreenHeight() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 从餐厅列表界面传递过来的数据初始化
	 */

	public void initDataFromDiningHallItem() {
		// Missing extras default to 0 or null; a missing type list leaves deliverTypeList null,
		// and getMinType then gives 0.
		Intent intent = getIntent();
		mStorePhotoPath = intent.getStringExtra("storePhotoPath");
		mStoreId = intent.getIntExtra("storeId", 0);
		mLongitude = intent.getDoubleExtra("longitude", 0);
		mLatitude = intent.getDoubleExtra("latitude", 0);
		deliverTypeList = intent.getIntegerArrayListExtra("deliveryTypes");
		StoreMenuService.instance.storeId =  mStoreId;
	}

	/**
	 * 初始化dialog，定值
	 */
	private void initOrderCartDialogView() {
		// Binds the cart detail panel views once; showDialog fills them later.
		mRl_ordercart_root_dialog = (RelativeLayout) findViewById(R.id.rl_ordercart_dialog_root);
		mLv_showFoodList_dialog = (ListView) findViewById(R.id.lv_dialog_ordercart_showfoodlist);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		mTv_allMoney_dialog = (TextView) findViewById(R.id.tv_dialog_ordercart_allMoney);
		mV_transparent_dialog = findViewById(R.id.v_dialog_ordercart);
		mTv_allOrderCount_dialog = (TextView) findViewById(R.id.tv_dialog_ordercart_ordercount);
		mRl_buttomball_dialog = (RelativeLayout) findViewById(R.id.rl_dialog_ordercart_buttomball);
		mLl_clearOrderCart = (LinearLayout) findViewById(R.id.ll_dialog_ordercart_clearordercart);
		tv_dlg_deliverfee = (TextView) findViewById(R.id.tv_dlg_deliverfee);
		tv_dlg_feeprice = (TextView) findViewById(R.id.tv_dlg_feeprice);
		// Making the panel clickable keeps taps on it from reaching the dim layer behind it, whose
		// click closes the panel.
		mRl_ordercart_root_dialog.setClickable(true);
	}

	private void showDialog() {

		// The flag lets onActivityResult reopen the panel with fresh data.
		orderDetailDialog = true;
		mV_transparent_dialog.setAlpha(0.0f);
		updateBottomCart();
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				toSubmitActivity();

			}
		});

		mRl_buttomball_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});

		// A new adapter over the live cart map and the product preferences. Its callbacks shrink
		// the list height after a removal and refresh the page given by onRefreshUi through
		// updateUI.
		oAdapter = new OrderCartDialogAdapter(orderCartDatas, fDataBean.data.preferentialForProduct, this);
		oAdapter.setOnListViewItemRemoveListener(new OnListViewItemRemoveListener() {
			@Override
			public void OnItemRemove() {
				UiUtil.setViewHeightBasedOnChildren(mLv_showFoodList_dialog, mRl_ordercart_root_dialog, mHeight_screen, FoodListActivity.this);
			}
		});

		oAdapter.setOnRefreshUiListener(new OnRefreshUiListener() {
			@Override
			public void onRefreshUi(int firstMenuPosition) {
				UiUtil.setViewHeightBasedOnChildren(mLv_showFoodList_dialog, mRl_ordercart_root_dialog, mHeight_screen, FoodListActivity.this);

				updateUI(firstMenuPosition);
			}
		});

		mLv_showFoodList_dialog.setCacheColorHint(0);
		mLv_showFoodList_dialog.setClickable(false);
		mLv_showFoodList_dialog.setAdapter(oAdapter);

		// The list height is sized to its rows, capped by the screen height, before the panel
		// slides in.
		UiUtil.setViewHeightBasedOnChildren(mLv_showFoodList_dialog, mRl_ordercart_root_dialog, mHeight_screen, FoodListActivity.this);

		// The dim layer becomes visible and fades in while the panel slides up.
		mV_dark.setVisibility(View.VISIBLE);
		mV_dark.startAnimation(mAaIn);
		mRl_ordercart_root_dialog.setVisibility(View.VISIBLE);
		mRl_ordercart_root_dialog.startAnimation(mTaIn);
	}

	// Refreshes the page at firstMenuPosition, its tab badge and the bottom cart, then notifies
	// every page's adapters. The fragment for that position must already exist.
	public void updateUI(int firstMenuPosition) {
		FoodListFragmentFactory foodListFragmentFactoryFormViewpager = mMyPagerAdapter.getFoodListFragmentFactoryFormViewpager();
		FoodListFragment foodListFragment = foodListFragmentFactoryFormViewpager.getFoodListFragment(firstMenuPosition);
		FoodListDetaliRightRecyclerViewAdapter fRAdapter = foodListFragment.getFRAdapter();
		fRAdapter.notifyDataSetChanged();
		
		

		// The tab strip's container holds one child per page, at the same index as the page.
		LinearLayout childAt = mMstb.getContainer();
		View childAt2 = childAt.getChildAt(firstMenuPosition);
		TextView tv = (TextView) childAt2.findViewById(R.id.tv_tab_viewpager_num);

		// The badge shows the item count of that page and is hidden when the count is 0.
		if (foodListFragment.getOrderCountOfOneFirstMeunuPage() > 0)
			tv.setVisibility(View.VISIBLE);
		else
			tv.setVisibility(View.GONE);

		tv.setText(foodListFragment.getOrderCountOfOneFirstMeunuPage() + "");

		// Updated before the loop so the totals are correct even if a page is missing.
		updateBottomCart();

		// 更新左侧listview的图标
		// 都去更新一下
		FoodListFragmentFactory foodListFragmentFactoryFormViewpager2 = mMyPagerAdapter.getFoodListFragmentFactoryFormViewpager();
		// All pages are refreshed because a change on one page can change the preference prices
		// shown on the others.
		for (int i = 0; i < mMyPagerAdapter.getCount(); i++) {
			FoodListFragment foodListFragment2 = foodListFragmentFactoryFormViewpager2.getFoodListFragment(i);
			if (foodListFragment2 != null) {
				FoodListDetaliRightRecyclerViewAdapter fRAdapter2 = foodListFragment2.getFRAdapter();
				FoodListDetaliLeftRecyclerViewAdapter fLAdapter2 = foodListFragment2.getFLAdapter();
				// 通知右侧adaper刷新界面，隐藏了步进器
				if (fRAdapter2 != null)
					fRAdapter2.notifyDataSetChanged();
				if (fLAdapter2 != null)
					// 通知左侧adapar刷新ui
					fLAdapter2.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 1、更新总金额 2、购物车小球中的数量 3、购买按钮 4、购买dialog的总金额和购物数量
	 */
	private void updateBottomCart() {
		// The fee labels are refreshed first, then the count, then the checkout state, and finally
		// the panel copies of count and total.
		updateDeliveryFee();
		mTv_ordercount.setText(getOrderCountOfOrderCart() + mContext.getString(R.string.set));

		// Self pickup needs no minimum order, so its checkout is always enabled.
		if (curSendType == 2) {
			setBtnOk();
		} else if (mStartDeliveryType == 1) {
			// The money threshold uses the total after preferences, not the raw total.
			if (getAllMomeyOfOrderCart() >= getStartDeliveryFee()) {
				// 可选点击状态
				setBtnOk();
			} else {
				// Example: start fee 15 and a total of 12.5 disable checkout and show
				// poor_delivery with the 2.5 difference, formatted to the store accuracy.
				setBtnNotOk(String.format(getString(R.string.poor_delivery), "$" + NumberFormatUtil.formatDoubleNumberByAccuracy(mStartDeliveryFee - getAllMomeyOfOrderCart(), getAccuracy())));
			}
		} else {
			// The item rule compares counts; for example a minimum of 3 with 1 item in the cart
			// shows leessnum_s with the 2 missing items formatted as a number.
			if (mStartDeliveryItem <= getOrderCountOfOrderCart()) {
				// 可选点击状态
				setBtnOk();
			} else {
				setBtnNotOk(String.format(getString(R.string.leessnum_s), NumberFormatUtil.formatDoubleNumberByAccuracy((double) (mStartDeliveryItem - getOrderCountOfOrderCart()), getAccuracy())));
			}
		}

		// The panel button copies whatever tv_select_ok now says, enabled or not.
		tv_submit.setText(tv_select_ok.getText());
		mTv_allMoney.setText("$" + NumberFormatUtil.formatDoubleNumberByAccuracy(getAllMomeyOfOrderCart(), getAccuracy()));
		mTv_allOrderCount_dialog.setText(mTv_ordercount.getText());
		mTv_allMoney_dialog.setText(mTv_allMoney.getText());
		// An empty cart hides the bottom bar and also closes the detail panel.
		if (getOrderCountOfOrderCart() > 0)
			mRl_ordercart_root.setVisibility(View.VISIBLE);
		else {
			dismissDialog();
			mRl_ordercart_root.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新运业费
	 */
	private void updateDeliveryFee() {
		// The discount is computed from the pre-preference total and the current type.
		double cheapFeeCount = cheapFeeCount();

		// The fee amount is hidden for self pickup.
		if (curSendType == 2)
			tv_buttom_feeprice.setVisibility(View.GONE);
		else
			tv_buttom_feeprice.setVisibility(View.VISIBLE);

		// The amount text is only rewritten when the fee is above 0; setDeliveryFeeTextView blanks
		// it when the fee is free.
		if (fDataBean.data.deliveryFee > 0)
			tv_buttom_feeprice.setText("$" + NumberFormatUtil.formatDoubleNumberByAccuracy(fDataBean.data.deliveryFee, getAccuracy()));
		if (cheapFeeCount > 0) {
			tv_aty_cheap_fee.setVisibility(View.VISIBLE);
			tv_dlg_cheap_fee.setVisibility(View.VISIBLE);
			// Flags are combined with OR, and cleared with AND NOT below, so the other paint flags
			// are kept.
			tv_buttom_feeprice.getPaint().setFlags(tv_buttom_feeprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tv_dlg_feeprice.getPaint().setFlags(tv_dlg_feeprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The discounted fee is the fee minus the discount; for example a fee of 5 with a
			// discount of 3 shows 2, formatted.
			tv_aty_cheap_fee.setText("$" + NumberFormatUtil.formatDoubleNumberByAccuracy(fDataBean.data.deliveryFee - cheapFeeCount, getAccuracy()));
			tv_dlg_cheap_fee.setText(tv_aty_cheap_fee.getText());
		} else {
			tv_aty_cheap_fee.setVisibility(View.GONE);
			tv_dlg_cheap_fee.setVisibility(View.GONE);
			tv_buttom_feeprice.getPaint().setFlags(tv_buttom_feeprice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			tv_dlg_feeprice.getPaint().setFlags(tv_dlg_feeprice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	/**
	 * 设置界面按钮不可点击状态
	 */
	private void setBtnNotOk(String str) {
		// Both buttons are disabled, but only tv_select_ok gets the message; updateBottomCart
		// copies it to tv_submit afterwards.
		tv_submit.setEnabled(false);
		tv_submit.setBackgroundColor(Color.parseColor("#ED9371"));
		tv_select_ok.setEnabled(false);
		tv_select_ok.setText(str);
		tv_select_ok.setBackgroundColor(Color.parseColor("#ED9371"));
	}

	/**
	 * 设置界面按钮可点击状态
	 */
	private void setBtnOk() {
		// Restores both buttons and the default select_ok text.
		tv_submit.setEnabled(true);
		tv_submit.setBackgroundColor(Color.parseColor("#FF7B37"));
		tv_select_ok.setEnabled(true);
		tv_select_ok.setText(R.string.select_ok);
		tv_select_ok.setBackgroundColor(Color.parseColor("#FF7B37"));
	}

	// Hides the panel and the dim layer and clears orderDetailDialog, so onActivityResult will not
	// reopen the panel.
	private void dismissDialog() {

		orderDetailDialog = false;
		mRl_ordercart_root_dialog.setVisibility(View.GONE);
		mRl_ordercart_root_dialog.startAnimation(mTaOut);
		mV_dark.setVisibility(View.GONE);
		mV_dark.startAnimation(mAaOut);
	}

	// Pages read their sub-menus from this map by big-menu id.
	public HashMap<Integer, List<FoodListDataBean.FoodListDatas.SmallMenu>> getSecondMenuLists() {
		return secondMenuLists;
	}

	public double getStartDeliveryFee() {
		return mStartDeliveryFee;
	}

	public int getStoreId() {
		return mStoreId;
	}

	/**
	 * 得到购物车总金额
	 * 
	 * @return
	 */
	public double getAllMomeyOfOrderCart() {
		double allMoney = 0.0;
		for (FoodInfoBean foodInfoBean : PreferentialUtil.transateOrderDatasToOneList(fDataBean.data.preferentialForProduct, orderCartDatas)) {
			allMoney += foodInfoBean.cartPrice;
		}
		return allMoney;
	}

	public MPagerSlidingTabStrip getMstb() {
		return mMstb;
	}

	/**
	 * 得到购物车中的购买数量
	 * 
	 * @return
	 */
	public int getOrderCountOfOrderCart() {
		// Every line adds its count, combination lines included; an empty cart gives 0.
		int count = 0;
		Set<Entry<Integer, List<FoodInfoBean>>> entrySet = orderCartDatas.entrySet();
		Iterator<Entry<Integer, List<FoodInfoBean>>> iterator = entrySet.iterator();

		while (iterator.hasNext()) {
			Entry<Integer, List<FoodInfoBean>> next = iterator.next();
			List<FoodInfoBean> value = next.getValue();
			int size = value.size();
			for (int j = 0; j < size; j++) {
				FoodInfoBean fInfo = value.get(j);
				count += fInfo.getCount();
			}
		}
		return count;
	}

	/**
	 * 得到点餐的总数据，也就是左侧的菜单+右侧的菜品数量
	 * 
	 * @return
	 */
	public Map<Integer, List<FoodInfoBean>> getOrderCartDatas() {
		// Returns the cart map itself, so callers edit the live cart.
		return orderCartDatas;
	}

	/**
	 * 得到当前送餐类型
	 * 
	 * @return
	 */
	public int getCurSendType() {
		// Read by the pages and adapters to match the selected type.
		return curSendType;
	}

	// Label under the type buttons that shows either the wait time or the chosen pickup or booking
	// time.
	private TextView textViewPickUpTime; // 等待时间设置

	private void initView() {

		// The layout must be set before any of the lookups below.
		setContentView(R.layout.activity_foodlist);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar_foodlist_activity));
		mRl_root = (RelativeLayout) findViewById(R.id.rl_foodlist_activity_root);

		mMstb = (MPagerSlidingTabStrip) findViewById(R.id.mstb_foodlist_activity_hscrollbar);
		mVp_content = (ViewPager) findViewById(R.id.vp_foodlist_activity_content);
		// Keeps up to two pages on each side of the current one alive in the pager.
		mVp_content.setOffscreenPageLimit(2);
		mVp_content.setCurrentItem(0);

		mRl_ordercart_root = (RelativeLayout) findViewById(R.id.include_ordercart_buttom_root);
		mTv_allMoney = (TextView) findViewById(R.id.tv_include_ordercart_buttom_allMoney);

		tv_buttom_deliverfee = (TextView) findViewById(R.id.tv_buttom_deliverfee);
		tv_select_ok = (TextView) findViewById(R.id.tv_select_ok);

		mRl_ordercart_ball = (RelativeLayout) findViewById(R.id.rl_include_ordercart_buttom_ball);

		mTv_ordercount = (TextView) findViewById(R.id.tv_include_ordercart_buttom_ordercount);
		mV_dark = findViewById(R.id.v_foodlistactivity_dark);

		mRg_deliveryType = (RadioGroup) findViewById(R.id.rg_foodlist_activity);
		mRb_waimai = (MDMRadioButton) findViewById(R.id.rb_foodlist_activity_waimai);
		mRb_getBySelf = (MDMRadioButton) findViewById(R.id.rb_foodlist_activity_getbyself);
		mRb_book = (MDMRadioButton) findViewById(R.id.rb_foodlist_activity_book);

		mLl_save = (LinearLayout) findViewById(R.id.ll_foodlist_activity_save);

		mLl_gotoDinninHall = (LinearLayout) findViewById(R.id.ll_foodlist_activity_gotodinninghall);

		tv_waimaitime = (TextView) findViewById(R.id.tv_waimaitime);
		tv_busy_servicetime = (TextView) findViewById(R.id.tv_busy_servicetime);
		tv_startdeliveryfee = (TextView) findViewById(R.id.tv_startdeliveryfee);
		tv_announcement = (BannerLayout) findViewById(R.id.tv_announcement);
		mLl_announcement = (LinearLayout) findViewById(R.id.ll_foodlist_activity_announcement);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mTv_saveDinningHall = (TextView) findViewById(R.id.tv_foodlist_activity_savedinninghall);
		mIv_saveDinnigHall = (ImageView) findViewById(R.id.iv_foodlist_activity_savedinninghall);

		mV_indicate1 = findViewById(R.id.v_foodlist_activity_indicate1);
		mV_indicate2 = findViewById(R.id.v_foodlist_activity_indicate2);
		mV_indicate3 = findViewById(R.id.v_foodlist_activity_indicate3);
		tv_storeName = (TextView) findViewById(R.id.tv_storeName);
		mIv_storePhoto = (RoundedImageView) findViewById(R.id.iv_foodlist_activity_storephoto);
		mIv_busy = (RoundedImageView) findViewById(R.id.iv_foodlist_activity_busy);
		mTv_busy = (TextView) findViewById(R.id.tv_foodlist_activity_busy);
		mTv_timeOut = (TextView) findViewById(R.id.tv_foodlist_activity_timeout);

		tv_aty_deliveryfee = (TextView) findViewById(R.id.tv_aty_deliveryfee);
		tv_aty_cheap_fee = (TextView) findViewById(R.id.tv_aty_cheap_fee);
		tv_dlg_cheap_fee = (TextView) findViewById(R.id.tv_dlg_cheap_fee);
		tv_buttom_feeprice = (TextView) findViewById(R.id.tv_buttom_feeprice);
		textViewPickUpTime = (TextView) findViewById(R.id.textViewPickUpTime);


		imageViewNotDispatch = (ImageView) findViewById(R.id.imageViewNotDispatch);
		imageViewWaimaiBusy = (ImageView) findViewById(R.id.imageViewWaimaiBusy);
		imageViewZiquBusy = (ImageView) findViewById(R.id.imageViewZiquBusy);
		imageViewYuyueBusy = (ImageView) findViewById(R.id.imageViewYuyueBusy);

		tv_select_ok.setClickable(true);
		mRl_ordercart_root.setClickable(true);
		// Binds the cart panel views last, so all of them exist before initEvent runs.
		initOrderCartDialogView();
	}

	/**
	 * 根据请求数据类的数据请求从网络获得该餐厅的菜品数据
	 */
	private void initData() {

		// Loads the menu for the type chosen in init.
		requestFoodListDataFormNet(fRBean);

	}

	/**
	 * 从网络获取菜品数据
	 * 
	 * @param rBean
	 *            请求网络类的封装类
	 */
	private void requestFoodListDataFormNet(FoodListRequestBean rBean) {

		// The loading dialog stays until mHandler handles the resulting message.
		mLoadingProgressDialog.show();
		// Posts a STORE_MENU_SERVICE call with action 1 and the request bean; the same path is
		// used again after each type change.
		HttpUtil.post(FoodListActivity.this, JsonUitls.Parameters(ServiceIds.STORE_MENU_SERVICE, 1, rBean), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// Any outcome is delivered through mHandler, which also dismisses the loading
				// dialog.
				Message msg = mHandler.obtainMessage();
				try {
					Log.e(TAG, "requestHomeDataFromNet:" + response.toString());

					Gson gson = new Gson();
					// fDataBean is replaced before the status check, so later reads see the newest
					// reply even when it failed.
					fDataBean = gson.fromJson(response.toString(), FoodListDataBean.class);
					// Views and shared state are filled in parserData before message 1 builds the
					// pager.
					if (fDataBean.status == 1) {
						msg.what = 1;
						parserData(fDataBean);
					} else {
						// Any status other than 1 becomes the message code; a code other than 6 or
						// 7 lands in mHandler's last branch, which toasts msg and closes the
						// screen.
						msg.what = fDataBean.status;
						msg.obj = fDataBean.msg;
					}

				} catch (Exception e) {
					// A parse error, or an error thrown inside parserData, lets HttpUtil fill the
					// same message before it is sent.
					HttpUtil.httpClientExceptionMsg(FoodListActivity.this, msg);
				}
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Failures are turned into a handler message by HttpUtil, so the loading dialog is
				// dismissed there too.
				HttpUtil.httpClientFailedMsg(FoodListActivity.this, mHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * @param fDataBean
	 *            解析从网络获取的菜品数据
	 */

	protected void parserData(FoodListDataBean fDataBean) {
		// Publishes the loaded data for other screens through the StoreMenuService singleton.
		StoreMenuService.instance.productData = fDataBean.data;
		StoreMenuService.instance.storeId =  mStoreId;
		StoreMenuService.instance.isServiceTime = fDataBean.data.isServiceTime;
		// The store counts as busy when no type maps to false; an empty busy map therefore also
		// counts as busy.
		StoreMenuService.instance.isBusy = !fDataBean.data.mapDeliveryTypeBusy.containsValue(false);
		StoreMenuService.instance.menuId = fDataBean.data.menuId;
		

		// 清空原有数据

		firstMenuLists.clear();
		// Both lists are cleared first so that a reload after a type change does not duplicate
		// menus.
		secondMenuLists.clear();

		// Every big menu becomes a page; null entries are dropped.
		List<FoodListDataBean.FoodListDatas.BigMenu> big = fDataBean.data.big;
		for (BigMenu bigMenu : big) {
			if (bigMenu != null)
				firstMenuLists.add(bigMenu);
		}
		// Sub-menus are grouped under their parent id. One with no products is not added but still
		// creates an empty list for its parent; for example A (parent 3, two products), B (parent
		// 3, none) and C (parent 5, none) give {3: [A], 5: []}.
		for (int i = 0; i < fDataBean.data.small.size(); i++) {
			SmallMenu smallMenu = fDataBean.data.small.get(i);
			if (smallMenu != null) {
				if (smallMenu.products != null && !smallMenu.products.isEmpty()) {
					if (secondMenuLists.containsKey(smallMenu.parentId)) {
						secondMenuLists.get(smallMenu.parentId).add(smallMenu);
					} else {
						List<SmallMenu> sList = new ArrayList<FoodListDataBean.FoodListDatas.SmallMenu>();
						sList.add(smallMenu);
						secondMenuLists.put(smallMenu.parentId, sList);
					}
				}
				else {
					if (!secondMenuLists.containsKey(smallMenu.parentId)) {
						List<SmallMenu> sList = new ArrayList<FoodListDataBean.FoodListDatas.SmallMenu>();
						secondMenuLists.put(smallMenu.parentId, sList);
					}
				}
			}

		}

		// The minimum-order rules are copied into fields for updateBottomCart.
		mStartDeliveryFee = fDataBean.data.startDeliveryFee;
		mStartDeliveryType = fDataBean.data.startDeliveryType;
		mStartDeliveryItem = fDataBean.data.startDeliveryItem;
		// 更新界面;
		tv_storeName.setText(fDataBean.data.name);
		if (!TextUtils.isEmpty(mStorePhotoPath))
			ImageLoader.getInstance().displayImage(mStorePhotoPath, mIv_storePhoto);

		// The all-busy state takes priority over the rest state.
		if (!fDataBean.data.mapDeliveryTypeBusy.containsValue(false)) {// 所有送餐方式都繁忙
			mIv_busy.setVisibility(View.VISIBLE);
			mIv_storePhoto.setAlpha(1f);
			mTv_busy.setVisibility(View.VISIBLE);
			tv_busy_servicetime.setText(mContext.getString(R.string.store_busying));
		} else if (!fDataBean.data.isServiceTime) {
			// Outside service time the store photo is dimmed to half alpha.
			mIv_storePhoto.setAlpha(0.5f);
			mTv_timeOut.setAlpha(0.5f);
			mTv_timeOut.setVisibility(View.VISIBLE);
		} else {
			mIv_storePhoto.setAlpha(1f);
			mIv_busy.setVisibility(View.GONE);
			mTv_busy.setVisibility(View.GONE);
			mTv_timeOut.setVisibility(View.GONE);
		}

		// Favourite labels follow the reply's isCollect flag.
		if (fDataBean.data.isCollect) {
			mTv_saveDinningHall.setText(R.string.cancel_fav);
			mIv_saveDinnigHall.setImageResource(R.drawable.notsave);
		} else {
			mTv_saveDinningHall.setText(R.string.foodlistactivity_savedininghall);
			mIv_saveDinnigHall.setImageResource(R.drawable.save);
		}

		// The rest text replaces the busy text when the store is outside service time.
		if (!fDataBean.data.isServiceTime) {// 非工作时间
			tv_busy_servicetime.setText(mContext.getString(R.string.store_rest));
		}
		if (!TextUtils.isEmpty(fDataBean.data.serviceTime))
			tv_waimaitime.setText(mContext.getString(R.string.srv_time) + " " + fDataBean.data.serviceTime);

		// The announcement starts only while its bar is still hidden, so reloads do not restart
		// it. The two texts are joined with four spaces so that the split puts them in separate
		// items.
		if (!TimeStringUtil.isBlank(fDataBean.data.advertising) && mLl_announcement.getVisibility() == View.GONE) {
			mLl_announcement.setVisibility(View.VISIBLE);
			String source = fDataBean.data.advertising + "    " + fDataBean.data.appTip;
			String[] split = source.split("\\s\\s\\s\\s+");// 表情文字有的时候就是两个字做的，用空格分割以后将表情文字也分割了，后面用四个空白字符分割的效果好
			tv_announcement.initData(split);
			tv_announcement.stopEffect();
			tv_announcement.startEffect();
		}

		// Start type 1 shows a money minimum; any other value shows an item count.
		if (fDataBean.data.startDeliveryType == 1)
			tv_startdeliveryfee.setText(mContext.getString(R.string.start_delivery) + "$" + NumberFormatUtil.formatDoubleNumberByAccuracy(fDataBean.data.startDeliveryFee, getAccuracy()));
		else {
			tv_startdeliveryfee.setText(fDataBean.data.startDeliveryItem + mContext.getString(R.string.leessdely));
		}
		// This block runs only after the first successful parse. Checking the pickup or booking
		// button goes through onCheckedChanged like a user click.
		if (isFirstSucceedParseData) {

			updateDeliveryType();

			// Waimai is shown by the wait-time label, since its button is not kept checked.
			if (curSendType == 1) {
				textViewPickUpTime.setVisibility(View.VISIBLE);
				textViewPickUpTime.setText(getString(R.string.order_wait_time,fDataBean.data.normalWaitTime));
			} else if (curSendType == 2) {
				mRb_getBySelf.setChecked(true);
			} else if (curSendType == 4) {
				mRb_book.setChecked(true);
			}
			isFirstSucceedParseData = false;
		}
		// This reduces to: the store does not dispatch and still offers type 1 or 4.
		if (!fDataBean.data.isDispatch && (fDataBean.data.isDispatch || fDataBean.data.deliveryType.contains(1)
				|| fDataBean.data.deliveryType.contains(4))) {
			imageViewNotDispatch.setVisibility(View.VISIBLE);
		} else {
			imageViewNotDispatch.setVisibility(View.GONE);
		}

		// The fee labels are redone on every load because curSendType may have changed.
		setDeliveryFeeTextView();

	}

	private boolean isFirstSucceedParseData = true;

	/**
	 * 过滤送餐类型并创建时间选择窗口；送餐类型按钮的初始状态只在第一次调用时设置
	 */
	@SuppressLint("ResourceAsColor")
	protected void updateDeliveryType() {
		// From here deliverTypeList and the server list are the same object, so the pruning below
		// affects both.
		deliverTypeList = fDataBean.data.deliveryType;
		// Created once so that the TimeWindow and this activity share one bean.
		if (mTypeBean == null) {
			mTypeBean = new DeliveryTypeBean();
		}

		// The pruning and the TimeWindow creation happen only once, at the first load.
		if (mTimeWindow == null) {
			// Pickup needs pickup times and booking needs appointment times; a type without times
			// is removed.
			if (fDataBean.data.takeSelfTimes == null || fDataBean.data.takeSelfTimes.isEmpty()) {// 没时间
				fDataBean.data.deliveryType.remove(new Integer(2));
			}
			if (fDataBean.data.appointTimes == null || fDataBean.data.appointTimes.isEmpty()) {
				fDataBean.data.deliveryType.remove(new Integer(4));
			}
			// Waimai is removed when it is outside its service time.
			if (!fDataBean.data.isInServiceTime.get(1)) {
				fDataBean.data.deliveryType.remove(new Integer(1));
			}
			// Type 3 is always removed.
			fDataBean.data.deliveryType.remove(new Integer(3));
			// The busy flag is recomputed: busy now needs every type busy and also no type left
			// after pruning.
			StoreMenuService.instance.isBusy = !fDataBean.data.mapDeliveryTypeBusy.containsValue(false) && fDataBean.data.deliveryType.isEmpty();
			// The window receives the pruned list, timeHandler for its results and the shared
			// mTypeBean.
			mTimeWindow = new TimeWindow(this, fDataBean.data.currentTime, fDataBean.data.readyTime, fDataBean.data.appointTimes, fDataBean.data.takeSelfTimes, fDataBean.data.deliveryType, timeHandler, mTypeBean);
		}

		// 送餐类型设置是否选中
		if (isInitDelivery)
			return;
		// The button setup below runs only once per activity.
		isInitDelivery = true;

		// setIndicate runs for 4, then 2, then 1, so the last offered type processed wins; for
		// example [2, 4] ends with the pickup indicator.
		if (deliverTypeList != null && !deliverTypeList.isEmpty()) {
			// 预定多送餐可以预约时间不为空时可以点击，否则不可点击
			if (deliverTypeList.contains(4)) {
				mRb_book.setEnabled(true);
				setIndicate(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
				// When booking is the lowest offered type, its time window opens automatically and
				// initShowTime marks it as the startup window.
				if (getMinType(deliverTypeList) == 4) {
					if (fDataBean.data.appointTimes != null && !fDataBean.data.appointTimes.isEmpty()) {
						initShowTime = true;
						alertBookTime();
					}
				}
			} else {
				setTypeTextColor(R.color.main_tab_not_use, mRb_book);
				setTypeDrawable(R.drawable.book_notues, mRb_book);
			}

			// Pickup is enabled only when it has pickup times.
			if (deliverTypeList.contains(2) && fDataBean.data.takeSelfTimes != null && !fDataBean.data.takeSelfTimes.isEmpty()) {
				mRb_getBySelf.setEnabled(true);
				setIndicate(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
				if (getMinType(deliverTypeList) == 2) {
					initShowTime = true;
					alertShowSelfGetTime();
				}
			} else {
				setTypeTextColor(R.color.main_tab_not_use, mRb_getBySelf);
				setTypeDrawable(R.drawable.getbyself_notues, mRb_getBySelf);
			}

			// Waimai has no time window, so nothing opens automatically for it.
			if (deliverTypeList.contains(1)) {
				mRb_waimai.setEnabled(true);
				setIndicate(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
			} else {
				setTypeTextColor(R.color.main_tab_not_use, mRb_waimai);
				setTypeDrawable(R.drawable.waimai_notuse, mRb_waimai);
			}

			// Per-type busy badges are shown only when the whole store is not busy, and only for
			// types present in the busy map.
			if (!StoreMenuService.instance.isBusy) {
				if (fDataBean.data.mapDeliveryTypeBusy.containsKey(1)) {
					if (fDataBean.data.mapDeliveryTypeBusy.get(1)) {
						imageViewWaimaiBusy.setVisibility(View.VISIBLE);
					} else {
						imageViewWaimaiBusy.setVisibility(View.GONE);
					}
				}

				if (fDataBean.data.mapDeliveryTypeBusy.containsKey(2)) {
					if (fDataBean.data.mapDeliveryTypeBusy.get(2)) {
						imageViewZiquBusy.setVisibility(View.VISIBLE);
					} else {
						imageViewZiquBusy.setVisibility(View.GONE);
					}
				}

				if (fDataBean.data.mapDeliveryTypeBusy.containsKey(4)) {
					if (fDataBean.data.mapDeliveryTypeBusy.get(4)) {
						imageViewYuyueBusy.setVisibility(View.VISIBLE);
					} else {
						imageViewYuyueBusy.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * 当选择栏（timeWindow）点击了确定，进一步执行从网络获取数据的操作
	 * 
	 * @param mTypeBean
	 */
	private void requestDataFormNet(DeliveryTypeBean mTypeBean) {
		// Type 1 is requested without a time; other types send the date and hour joined by one
		// space.
		if (mTypeBean.type == 1) {
			fRBean.reserveDate = null;
		} else {
			fRBean.reserveDate = mTypeBean.date + " " + mTypeBean.hour;
		}
		// For type 1, onTimeConfirm overwrites this with an empty string right after the call.
		StoreMenuService.instance.selfTime = mTypeBean.date + " " + mTypeBean.hour;
		// 根据请求数据类的数据请求从网络获得该餐厅的菜品数据
		fRBean.sendType = mTypeBean.type;
		// The reply reaches mHandler message 1, which rebuilds the pager for the new type.
		requestFoodListDataFormNet(fRBean);

	}

	/**
	 * 当选择栏（timeWindow）点击了取消，恢复之前选择的送餐类型
	 */
	private void resertSendTypeClick() {
		// Re-checks the button of the type still in force; isResvertClick tells the listener not
		// to open the time choice or empty the cart again.
		switch (curSendType) {
		case 1:
			isResvertClick = true;
			mRb_waimai.setChecked(true);
			break;
		case 2:
			isResvertClick = true;
			mRb_getBySelf.setChecked(true);
			break;
		case 4:
			isResvertClick = true;
			mRb_book.setChecked(true);
			break;
		}
		// The window is closed whichever type was restored.
		mTimeWindow.PopClose();
		// Cancelling the startup window leaves no usable type, so the activity closes.
		if (initShowTime) {
			initShowTime = false;
			finish();
		}
	}

	/**
	 * 购物车有东西时，更换配送类型，弹出对话框询问，是否要清空购物车
	 */
	private void clearProductDialog() {

		// Asks whether to empty the cart before switching type, since a switch reloads the menu.
		Builder builder = new Builder(this);
		builder.setTitle(R.string.ordertotal_tishi);

		builder.setMessage(R.string.Self_delete_hint);

		// Cancel restores the previous type through the same path as a time-window cancel.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 购物车有东西时，弹出dialog询问是否要清除后切换配送类型
				resertSendTypeClick();
			}
		});
		// Confirm goes on to onTimeConfirm, which empties the cart; when waimai was the clicked
		// button, type 1 is forced because no time window set mTypeBean.type.
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击确定时候，清楚购物车
				if (lastRadioBtnCheckId == R.id.rb_foodlist_activity_waimai)// 不修改checkid,会导致外卖点击的总存在问题
					mTypeBean.type = 1;
				onTimeConfirm();
			}
		});
		// 创建
		CustomDialog dialog = builder.create();
		// Touching outside does not close the dialog, so the user must choose cancel or confirm.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 重新请求布局大小
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	// Fills the fee labels for the current type: hidden or blank for self pickup, the free text
	// when the fee is 0 or less, and the formatted fee otherwise.
	private void setDeliveryFeeTextView() {

		// Self pickup has no delivery fee, so its labels are hidden or blank.
		if (curSendType != 2) {
			tv_buttom_deliverfee.setVisibility(View.VISIBLE);
			// A fee of 0 or less shows the free text and blanks the amounts.
			if (fDataBean.data.deliveryFee <= 0.0) {

				tv_buttom_deliverfee.setText(R.string.deliverforfree);
				tv_aty_deliveryfee.setText(R.string.deliverforfree);
				tv_dlg_deliverfee.setText(R.string.deliverforfree);
				tv_buttom_feeprice.setText("");
				tv_dlg_feeprice.setText("");

			} else {
				tv_aty_deliveryfee.setText(getString(R.string.dely_fee) + "$" + NumberFormatUtil.formatDoubleNumberByAccuracy(fDataBean.data.deliveryFee, getAccuracy()));

				tv_buttom_deliverfee.setText(getString(R.string.dely_fee));
				tv_dlg_deliverfee.setText(tv_buttom_deliverfee.getText());

				tv_buttom_feeprice.setText("$" + NumberFormatUtil.formatDoubleNumberByAccuracy(fDataBean.data.deliveryFee, getAccuracy()));

				tv_dlg_feeprice.setText(tv_buttom_feeprice.getText());
			}
		} else {
			tv_buttom_deliverfee.setVisibility(View.GONE);
			tv_buttom_feeprice.setText("");
			tv_dlg_feeprice.setText("");
			tv_dlg_deliverfee.setText("");

		}

	}

	private void onTimeConfirm() {
		// The cart and the page caches are emptied before the reload, because items from the old
		// menu do not belong to the new type.
		clearOrderCartAndUpdateUi();
		// Clears the pages kept by the fragment factory.
		mMyPagerAdapter.getFoodListFragmentFactoryFormViewpager().clearAll();
		// The request is sent before curSendType changes; it reads the type from mTypeBean.
		requestDataFormNet(mTypeBean);
		// selfTime stays empty for waimai and holds the date and hour for the other types.
		if (mTypeBean.type == 1) {
			StoreMenuService.instance.selfTime = "";
		} else {
			StoreMenuService.instance.selfTime = mTypeBean.date + " " + mTypeBean.hour;
		}

		// This runs with the old curSendType; parserData calls it again after the reload, when
		// curSendType is already the new type.
		setDeliveryFeeTextView();
		// The window is closed on every confirm path.
		mTimeWindow.PopClose();
		// 设置类型到该决定当前配送类型
		curSendType = mTypeBean.type;
		// While the button is checked from code, the listener's alert methods must not reopen the
		// time window.
		isNotNeedListen = false;
		switch (curSendType) {
		case 1:
			textViewPickUpTime.setVisibility(View.VISIBLE);
			textViewPickUpTime.setText(getString(R.string.order_wait_time,fDataBean.data.normalWaitTime));
			mRb_waimai.setChecked(true);
			break;
		case 2://自提
			textViewPickUpTime.setVisibility(View.VISIBLE);
			// Shows selfTime without its first five characters, so selfTime must be at least five
			// characters long here.
			textViewPickUpTime.setText(getString(R.string.self_extracting_time)+" "+StoreMenuService.instance.selfTime.substring(5));
			mRb_getBySelf.setChecked(true);
			break;
		case 4://预约
			textViewPickUpTime.setVisibility(View.VISIBLE);
			textViewPickUpTime.setText(getString(R.string.Appointment_time)+" "+StoreMenuService.instance.selfTime.substring(5));
			mRb_book.setChecked(true);
			break;
		}
		// Restored so that later user clicks can open the time window again.
		isNotNeedListen = true;
	}

	// 销毁时，停止公告滚动并清空fragment缓存
	@Override
	protected void onDestroy() {
		// The announcement scroll timer is stopped so it does not keep running after the screen is
		// gone.
		super.onDestroy();
		// 公告定时器停止
		tv_announcement.stopEffect();
		// The chosen time is cleared in the singleton so that it does not carry over to another
		// store.
		StoreMenuService.instance.selfTime = "";
		// The adapter and factory exist only after a successful load, hence the null checks.
		if (mMyPagerAdapter != null) {
			FoodListFragmentFactory foodListFragmentFactoryFormViewpager = mMyPagerAdapter.getFoodListFragmentFactoryFormViewpager();
			if (foodListFragmentFactoryFormViewpager != null)
				foodListFragmentFactoryFormViewpager.clearAll();
		}


	}

	// 恢复时，更新Ui,主要是切换餐厅时,更新收藏界面的文字变化
	@Override
	protected void onResume() {

		// productData is null until the first successful load.
		if (StoreMenuService.instance.productData != null) {
			if (StoreMenuService.instance.productData.isCollect) {
				mTv_saveDinningHall.setText(R.string.cancel_fav);
				mIv_saveDinnigHall.setImageResource(R.drawable.notsave);
			} else {
				mTv_saveDinningHall.setText(R.string.foodlistactivity_savedininghall);
				mIv_saveDinnigHall.setImageResource(R.drawable.save);
			}
		}
		super.onResume();
	}

	// 首先要去解析FoodInfoBean,判断其中的count是否为0，是0就去删除livst中的bean，不是就更新bean的但是属性
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles three results: an item edited on a detail or combination screen, settlement
		// (101), and a page refresh for any result that carries data.
		super.onActivityResult(requestCode, resultCode, data);

		// An edited item comes back as JSON; it replaces the equal line in its page's list, and a
		// count of 0 removes the line.
		if ((requestCode == 1 || requestCode == FoodCombinationActivity.REQUEST_COMBINATION) && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String foodInfoString = data.getStringExtra("foodInfoBean");
				if (foodInfoString != null && foodInfoString.length() > 0) {
					Gson gson = GsonUtil.getGson();
					// The meal fee travels as a separate extra and is set on the parsed bean.
					FoodInfoBean foodInfoBean = gson.fromJson(foodInfoString, FoodInfoBean.class);
					foodInfoBean.setMealFee(data.getDoubleExtra("mealFee", 0));
					// The list for the item's page must already exist in the cart map.
					List<FoodInfoBean> list = orderCartDatas.get(foodInfoBean.getFirstMenuPosition());
					int count = foodInfoBean.getCount();
					// contains and remove use FoodInfoBean's equals, so a changed item replaces
					// its old line instead of being added twice.
					if (list.contains(foodInfoBean))
						list.remove(foodInfoBean);
					if (count != 0) {
						list.add(foodInfoBean);
					}
					// An open panel is closed and rebuilt so that its adapter shows the changed
					// line.
					if (orderDetailDialog) {
						dismissDialog();
						showDialog();
					}
				}
			}
		}

		// A completed settlement closes this screen.
		if (resultCode == RESULT_OK && requestCode == 101) {//提交了，关闭界面
			FoodListActivity.this.finish();
		}

		// Any result with data refreshes the page given by firstMenuPosition, which defaults to 0.
		if (data != null) {
			updateState(data);
		}
	}

	/**
	 * 更新数量状态
	 */

	private void updateState(Intent data) {

		// A missing position refreshes page 0.
		updateUI(data.getIntExtra("firstMenuPosition", 0));
	}

	/**
	 * 添加/删除收藏
	 */
	private void addOrDeleteCollect(final int storeId, final int type) {
		// The loading dialog is shown only when it is not already showing and the activity is not
		// finishing.
		if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing())
			mLoadingProgressDialog.show();
		// operate 1 adds and 2 removes, as chosen by the save button.
		JSONObject json = new JSONObject();
		try {
			json.put("storeId", storeId);
			json.put("operate", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts USER_CENTER action 69; every outcome becomes a mHandler message, which also
		// dismisses the loading dialog.
		HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, 69, json), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Message msg = mHandler.obtainMessage();
				try {
					// Status 1 sends code 6 with the operate type, so the handler knows which
					// toast to show and how to flip isCollect.
					if (response.getInt("status") == 1) {
						msg.what = 6;
						msg.obj = type;
					} else {
						msg.what = 7;
						msg.obj = response.getString("msg");
					}
				} catch (JSONException e) {
					// After HttpUtil fills the message, the code is forced to 7 so that a bad
					// reply only toasts and the screen stays open.
					HttpUtil.httpClientExceptionMsg(mContext, msg);
					msg.what = 7;
				}
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A network failure toasts netWorkError through code 7.
				mHandler.obtainMessage(7, getString(R.string.netWorkError)).sendToTarget();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the store details and the type list are saved; the cart and the loaded menu are
		// not, so a recreated screen loads again with an empty cart.
		super.onSaveInstanceState(outState);

		// The cast needs deliverTypeList to be an ArrayList at this point.
		outState.putIntegerArrayList("deliveryTypes", (ArrayList<Integer>) deliverTypeList);
		outState.putString("storePhotoPath", mStorePhotoPath);
		outState.putInt("storeId", mStoreId);
		outState.putDouble("longitude", mLongitude);
		outState.putDouble("latitude", mLatitude);
	}

	// Reads back the same keys that onSaveInstanceState wrote, with 0 defaults for missing
	// numbers.
	private void reInitWhenActivityHavaKill(Bundle savedInstanceState) {
		deliverTypeList = savedInstanceState.getIntegerArrayList("deliveryTypes");
		mStorePhotoPath = savedInstanceState.getString("storePhotoPath");
		mStoreId = savedInstanceState.getInt("storeId", 0);
		mLongitude = savedInstanceState.getDouble("longitude", 0);
		mLatitude = savedInstanceState.getDouble("latitude", 0);
		// The store id is published to the singleton again, as the intent path does.
		StoreMenuService.instance.storeId = mStoreId;


	}

}
