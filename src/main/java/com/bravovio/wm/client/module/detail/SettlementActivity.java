/*
 * Runs the checkout screen for the products chosen on the previous screen: it shows fees, contact
 * details, payment choice, preferential activities, coupons and a coupon code, then posts the
 * order. Product and store data come from the "food" intent extra and the shared StoreMenuService
 * instance. onCreate runs initView, initEvent and initData in that order. Price inputs live in
 * fields (orderPrice, couponPrice, couponCodeTotalPrice, couponCodeDeliveryPrice, mealFee,
 * exterFee), and updateOrderPrice recombines them whenever one changes. initSubmitDataInfo
 * rebuilds submitData from the visible form before it is sent, and parserData(RspData) routes the
 * reply to payment, order details, a time retry or a stock-shortage restart.
 */
package com.bravovio.wm.client.module.detail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.adapter.menudetail.PreferentialItemsAdatper;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.detail.OrderSubmitShortageStock;
import com.bravovio.wm.client.bean.detail.RspData;
import com.bravovio.wm.client.bean.detail.SelectPreferential;
import com.bravovio.wm.client.bean.detail.SubmitCombGroup;
import com.bravovio.wm.client.bean.detail.SubmitDataInfo;
import com.bravovio.wm.client.bean.detail.SubmitGroupCell;
import com.bravovio.wm.client.bean.detail.SubmitMainArea;
import com.bravovio.wm.client.bean.detail.SubmitProductCell;
import com.bravovio.wm.client.bean.request.CouponCodeRequestBean;
import com.bravovio.wm.client.bean.request.DetailCouponRequestBean;
import com.bravovio.wm.client.bean.request.KGCodeReqBean;
import com.bravovio.wm.client.bean.request.VerificCodeReqBean;
import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.bean.result.CouponBean;
import com.bravovio.wm.client.bean.result.CouponCodeResult;
import com.bravovio.wm.client.bean.result.CouponItemBean;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.bean.result.LoginUserInfo;
import com.bravovio.wm.client.bean.result.PhoneBoundBean;
import com.bravovio.wm.client.bean.result.PreferentialBean;
import com.bravovio.wm.client.bean.result.PreferentialDataPres;
import com.bravovio.wm.client.bean.result.PreferentialDataPresItems;
import com.bravovio.wm.client.constant.Counpon_ActionId;
import com.bravovio.wm.client.constant.Order_ActionId;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.module.more.CouponsActivity;
import com.bravovio.wm.client.module.myorder.OderDetailsActivity;
import com.bravovio.wm.client.module.myorder.OrderOnlinePayActivity;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.google.map.LatlngUitls;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ReflectUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.util.UiUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.bravovio.wm.client.view.MovieLayout;
import com.bravovio.wm.client.view.UnderstockDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettlementActivity extends Activity {
	private String TAG = "SettlementActivity";

	/**
	 * Activities from the last status-1 preferential reply, null until one arrives. The selection
	 * helpers flip their items' isSelect flags in place, and getSelectPreferential reads those
	 * flags back to build the next request, so local toggles travel to the server.
	 */
	private List<PreferentialDataPres> preferentialData;
	private EditText editTextAppAddress;
	private TextView pre_remind_payon;
	private RadioGroup rg_invoice;
	private Button buttonSubmitCode;
	private List<FoodInfoBean> submitOrderCells = new ArrayList<FoodInfoBean>();
	private EditText editTextCouponCode;
	private TextView textViewClosePayDetail;
	/**
	 * Supplementary address for delivery. TakeFoodInfoActivity results, the saved last address or
	 * a successful submit fill it, and it is stored with saveLastInfo after an order succeeds.
	 */
	private String appendAddress;
	private double latitude;
	private double longitude;
	/**
	 * Extra surcharge read from the intent in initFeeDetail and rounded there with keepOneDecimal;
	 * it is added to every total and sent as submitData.surcharge after rounding to accuracy.
	 */
	private double exterFee;
	private TextView textViewOpenPayDetail;
	private LinearLayout linearLayoutExterFee;
	private LinearLayout linearLayoutMealFee;
	private TextView textViewExterFeeName;
	private TextView textViewExterFee;
	/**
	 * initFeeDetail resets this from productData.accuracy each time it runs, and
	 * parserPreferentailData sets it from the server before calling updateOrderPriceAndUI, which
	 * runs initFeeDetail again.
	 */
	private int accuracy;// 金额精确度

	/**
	 * Written by cheapFeeCount for each reduction rule it checks; its value only matters inside
	 * that loop.
	 */
	private int dtype;
	private EditText et_invoice_header;
	private TextView textViewDeliveryFeeNew;
	private RelativeLayout relativeLayoutPayDetail;
	/**
	 * Meal-box fee from the "mealFee" intent extra; 0 hides its row in the fee breakdown.
	 */
	private double mealFee;
	private LinearLayout linearLayoutDeliveryFee;
	private PreferentialItemsAdatper preferentialItemsAdatper;
	private LoadingProgressDialog mProgressDialog;
	private Context mContext = SettlementActivity.this;
	/**
	 * Last parsed preferential reply. The failure callback passes it back to
	 * parserPreferentailData, so before any success that call gets null and takes the timeout
	 * branch.
	 */
	private PreferentialBean mPrefrentialRes;
	/**
	 * Coupon-code text captured when validation starts; cleanCouponCodeData sets it to null and
	 * initSubmitDataInfo sends it as cardCode.
	 */
	private String submitOrderCouponCode;

	private Button mBt_getGkCode;
	private EditText mEt_inputAppendAddress;
	private PhoneBoundBean mPhoneBoundBean;// 获取验证码返回数据
	private EditText mEt_inputGkCode;
	private EditText mEt_inputAddress;
	private EditText mEt_inputPhone;
	private EditText mEt_inputUserName;
	/**
	 * Moment the verification-code countdown started; timeHander measures elapsed seconds from it,
	 * so it must be set before the first countdown message.
	 */
	private Date sendTime;
	private String invoice_header;
	private EditText editTextName;
	private ImageView ivPayOff;
	private ImageView ivPayOn;
	private TextView tv_order_price;
	/**
	 * Chooses which discount reminder shows: 0 hides both, 1 shows the pay-on-delivery reminder, 2
	 * the online one; other values change nothing. It keeps its last value when a reply fails.
	 */
	private byte remindType;
	private TextView coupons_explain;
	private String invoice_tip;
	private EditText et_invoice_tip;
	private TextView tv_sendTime;
	private TextView tvPayUnsupply;
	private LinearLayout linearLayoutAppAddressForLoginUser, linearLayoutAddressTip;
	private TextView textViewCouponCodePrice, textViewSubmitCodeResultTip, textViewToTakeFoodInfo;
	private LinearLayout linearLayoutCouponCodePrice;
	/**
	 * Sum of prices of accepted coupon-code entries of type 1 (amount off the food); reset to 0
	 * before each validation and by cleanCouponCodeData.
	 */
	private double couponCodeTotalPrice;
	/**
	 * Sum of prices of accepted coupon-code entries of type 2 (delivery fee relief);
	 * calculateCouponCodeDeliveryPirce caps what is actually deducted.
	 */
	private double couponCodeDeliveryPrice;
	private MovieLayout movieLayout_list;
	private LinearLayout ll_invoice_bottom, ll_send_info, ll_send_change;
	private LinearLayout llPayOff;
	private LinearLayout llPayOn;
	private TextView mTv_title;
	private ScrollView mSv_content;
	private TextView mTv_address;
	private LinearLayout ll_pref_layout;
	private LinearLayout ll_statement;
	private TextView tv_tip;
	private TextView onlinpay_hint;
	private EditText editTextPhone;
	private TextView tv_statement;
	/**
	 * True until the first successful preferential reply; sent as couponRequestBean.isFirst and,
	 * while true, a null reply shows the no-network error view.
	 */
	private boolean isFirst = true;
	private View errorView;
	private LinearLayout mLl_editAddressAndUser;
	private TextView mTv_addressOfGetBySelf;
	private TextView mTv_addressTitle;
	/**
	 * Set after inline login so the phone watcher warns when the number is then changed to a
	 * different 11-character value.
	 */
	private boolean isSecondPhone;// 是第2次输入手机号码

	private String exterFeeName;// 附加费 名称
	private LinearLayout ll_pp_pref_layout;// 优惠的 父布局
	private TextView textViewDeliveryFeeOld;// 配送费旧的价格
	private EditText editTextSendAddress;
	/**
	 * Amount the selected coupon takes off the food price, from its offsetMoney; 0 with a coupon
	 * still held is treated by updateCouponPrice as a gift coupon.
	 */
	private float couponPrice;// 优惠券金额
	private LinearLayout ll_coupons_layout;
	private TextView tv_coupons_use;
	/**
	 * Sent to CouponsActivity under the key "positon" and replaced by its "position" result.
	 */
	private int position_selsect = -1;// 默认-1 表示无优惠券 可用;
	private TextView tv_num;// 份数
	private TextView pre_remind_payoff;
	/**
	 * Starts as totalMoneyNoFee and is replaced by the server's aftPrePrice, the price after
	 * preferential activities, which coupon amounts are subtracted from.
	 */
	private double orderPrice = 0;// 订单总价

	/**
	 * Request code for CouponsActivity; it differs from 1 and 2, which onActivityResult uses for
	 * the delivery and pickup info screens.
	 */
	private  final int CouponsResult = 6;// 优惠券回调标志
	private FoodListDataBean.FoodListDatas productData;// 在FoodListActivity进行商品详情获取赋值
	/**
	 * Selected products keyed by an Integer; initData, getSubmitProducts and the stock-shortage
	 * callback walk every list in it, and that callback removes items from it.
	 */
	private Map<Integer, List<FoodInfoBean>> productSubmitSArray;// 该数组存放用户所选的商品
	/**
	 * Set from the invoice radio group at submit time; if neither button is checked it keeps its
	 * previous value.
	 */
	private boolean isNeedInvoice;

	private String address;
	private TextView textViewProductPreCompatTip;

	/**
	 * Payment choice; true sends payType 2 in requests, false sends 1.
	 */
	private boolean isPayOnline;// 是否选择在线支付

	/**
	 * Rebuilt in the stock-shortage callback from whatever products remain in productSubmitSArray
	 * after removal.
	 */
	private List<FoodInfoBean> mOrderList = new ArrayList<FoodInfoBean>();// 库存不足时重新整理的商品列表
	private RspData mRspDataOfCommit;
	/**
	 * Created once and reused; initSubmitDataInfo overwrites most fields each time, but
	 * selfGetTime is only overwritten when selfTime is non-empty, so an earlier value can stay.
	 */
	private SubmitDataInfo submitData;
	private boolean isBackFromAddrList;
	private Button btn_submit;
	private TextView textViewMealFee;
	private boolean isFirstRequestCoupon = true;// 是否第一次 请求

	// 网络请求结束后关闭进度框,首次请求时滚动到顶部
	private Handler mHandler = new Handler() {
		// Each network callback in this class posts here; msg.what and msg.obj are never read, so
		// any message just closes the progress dialog on the UI thread.
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			// Only the first message after creation scrolls to the top, so later refreshes keep
			// the user's scroll position.
			if (isFirstRequestCoupon) {
				mSv_content.scrollTo(0, 0);
				isFirstRequestCoupon = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The shared productData is the store and menu data the whole screen prices against;
		// without it nothing can be shown, so the activity closes at once.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settlement);
		if (StoreMenuService.instance.productData != null) {
			productData = StoreMenuService.instance.productData;
			// The "food" extra must be a serializable Map of Integer to FoodInfoBean lists;
			// initData and getSubmitProducts iterate it without a null check.
			productSubmitSArray = (Map<Integer, List<FoodInfoBean>>) getIntent().getSerializableExtra("food");// 接收从上个页面传来的参数
			// Clearing the shared coupon and couponPrice keeps a coupon chosen in an earlier
			// checkout from carrying into this one.
			StoreMenuService.instance.couponBean = null;
			couponPrice = 0;
			// Order matters: initView creates the views, the progress dialog and the adapter that
			// initEvent attaches listeners to, and initData then fills them and may start the
			// first request.
			initView();
			initEvent();
			initData();
		} else {
			finish();
		}
	}

	/**
	 * Looks up every view and sets the parts that depend only on productData: invoice support and
	 * the payment-type controls.
	 */
	private void initView() {
		linearLayoutCouponCodePrice = (LinearLayout) findViewById(R.id.linearLayoutCouponCodePrice);
		textViewCouponCodePrice = (TextView) findViewById(R.id.textViewCouponCodePrice);
		// The progress dialog is created here because initEvent installs its key listener and
		// every request shows it.
		mProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
		textViewToTakeFoodInfo = (TextView) findViewById(R.id.textViewToTakeFoodInfo);
		// The link to the contact-info screen is shown only to logged-in users;
		// parserData(UserInfo) reveals it after a guest logs in inline.
		textViewToTakeFoodInfo.setVisibility(GlobalValues.instans.isLogin ? View.VISIBLE : View.GONE);
		editTextAppAddress = (EditText) findViewById(R.id.send_app_address);
		linearLayoutAppAddressForLoginUser = (LinearLayout) findViewById(R.id.linearLayoutAppAddressForLoginUser);
		textViewProductPreCompatTip = (TextView) findViewById(R.id.textViewProductPreCompatTip);

		onlinpay_hint = (TextView) findViewById(R.id.onlinpay_hint);
		editTextName = (EditText) findViewById(R.id.send_name);
		editTextPhone = (EditText) findViewById(R.id.send_phone);
		editTextSendAddress = (EditText) findViewById(R.id.send_address);
		ll_send_info = (LinearLayout) findViewById(R.id.ll_send_info);
		ll_send_change = (LinearLayout) findViewById(R.id.ll_send_change);

		mTv_title = (TextView) findViewById(R.id.tv_settlement_activity_deliverytitle);
		mTv_address = (TextView) findViewById(R.id.tv_settlement_activity_getfoodaddress);
		mSv_content = (ScrollView) findViewById(R.id.sv_settlement_activity_content);
		rg_invoice = (RadioGroup) findViewById(R.id.activity_settlement_invoice_rg);
		ll_invoice_bottom = (LinearLayout) findViewById(R.id.ll_invoice_bottom);// 电子发票底部布局
		et_invoice_header = (EditText) findViewById(R.id.invoice_header);
		et_invoice_tip = (EditText) findViewById(R.id.invoice_tip);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_tip = (TextView) findViewById(R.id.activity_settlement_tip);
		ll_statement = (LinearLayout) findViewById(R.id.ll_statement);
		tv_statement = (TextView) findViewById(R.id.tv_statement);

		tv_sendTime = (TextView) findViewById(R.id.tv_sendTime);
		llPayOff = (LinearLayout) findViewById(R.id.ll_pay_off);
		llPayOn = (LinearLayout) findViewById(R.id.ll_pay_on);
		ivPayOff = (ImageView) findViewById(R.id.iv_pay_off);
		ivPayOn = (ImageView) findViewById(R.id.iv_pay_on);
		tvPayUnsupply = (TextView) findViewById(R.id.tv_pay_unsupply);
		linearLayoutAddressTip = (LinearLayout) findViewById(R.id.linearLayoutAddressTip);
		ll_pp_pref_layout = (LinearLayout) findViewById(R.id.ll_pp_pref_layout);
		ll_pref_layout = (LinearLayout) findViewById(R.id.ll_pref_layout);
		movieLayout_list = (MovieLayout) findViewById(R.id.movieLayout_list);

		ll_coupons_layout = (LinearLayout) findViewById(R.id.ll_coupons_layout);
		coupons_explain = (TextView) findViewById(R.id.coupons_explain);
		coupons_explain.setText(mContext.getString(R.string.coupons_explain));
		pre_remind_payon = (TextView) findViewById(R.id.pre_remind_payon);
		pre_remind_payoff = (TextView) findViewById(R.id.pre_remind_payoff);
		tv_coupons_use = (TextView) findViewById(R.id.tv_coupons_use);

		mLl_editAddressAndUser = (LinearLayout) findViewById(R.id.ll_settlement_activity_editaddressanduser);
		mEt_inputUserName = (EditText) findViewById(R.id.et_ettlement_activity_username);
		mEt_inputPhone = (EditText) findViewById(R.id.et_ettlement_activity_phone);
		mEt_inputGkCode = (EditText) findViewById(R.id.et_ettlement_activity_gkcode);
		mEt_inputAddress = (EditText) findViewById(R.id.et_ettlement_activity_address);
		mEt_inputAppendAddress = (EditText) findViewById(R.id.et_ettlement_activity_append_address);
		mTv_addressOfGetBySelf = (TextView) findViewById(R.id.tv_ettlement_activity_address);
		mTv_addressTitle = (TextView) findViewById(R.id.tv_ettlement_activity_address_title);

		mBt_getGkCode = (Button) findViewById(R.id.bt_ettlement_activity_getgkcode);

		errorView = findViewById(R.id.error_view);
		// The shared error view gets a white background and bottom padding so it blends into this
		// page when ErrorUtil shows it.
		errorView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		errorView.setPadding(0, 0, 0, 25);

		// Stores without invoice support show a static notice instead of the need/no-need radio
		// group.
		if (StoreMenuService.instance.productData.isInvoice) {// 如果支持电子发票
			rg_invoice.setVisibility(View.VISIBLE);
			findViewById(R.id.activity_settlement_no_invoice).setVisibility(View.GONE);
		} else {
			rg_invoice.setVisibility(View.GONE);
			findViewById(R.id.activity_settlement_no_invoice).setVisibility(View.VISIBLE);
		}
		// 初始化支付方式相关
		switch (productData.payType) {
		// Only payType 3 installs click listeners, so the payment choice can change only there; 1
		// and 2 fix it, and any other value leaves isPayOnline false with neither option marked.
		case 1:// 1货到付款
			ivPayOff.setSelected(true);
			isPayOnline = false;
			ivPayOn.setVisibility(View.GONE);
			tvPayUnsupply.setVisibility(View.VISIBLE);
			onlinpay_hint.setVisibility(View.GONE);
			break;
		case 2:// 2 在线支付
			ivPayOn.setSelected(true);
			isPayOnline = true;
			llPayOff.setVisibility(View.GONE);
			ivPayOn.setVisibility(View.VISIBLE);
			tvPayUnsupply.setVisibility(View.GONE);
			onlinpay_hint.setVisibility(View.VISIBLE);// 在线支付标志
			break;
		case 3:// 3 货到付款+在线支付
			ivPayOff.setSelected(true);
			isPayOnline = false;
			ivPayOn.setVisibility(View.VISIBLE);
			tvPayUnsupply.setVisibility(View.GONE);
			onlinpay_hint.setVisibility(View.VISIBLE);
			llPayOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// This guard makes a tap on the already chosen cash option a no-op; the online
					// listener below has no such guard and resets on every tap.
					if (isPayOnline) {
						isPayOnline = false;
						ivPayOff.setSelected(true);
						ivPayOn.setSelected(false);
						// Payment type is part of both the coupon and preferential requests, so
						// the held coupon's id is set to 0 and couponPrice cleared before the
						// server is asked again.
						if (StoreMenuService.instance.couponBean != null) {
							StoreMenuService.instance.couponBean.setCouponId(0);
						}
						couponPrice = 0;
						if (GlobalValues.instans.isLogin) {
							// 重新请求优惠数据
							initAndRequestPreferentailDataFromNet();
						}
						// A coupon code was checked against the old payment type, so its discount
						// and tip are dropped rather than kept.
						cleanCouponCodeDataByPayType();   // 支付方式变动时,优惠码数据恢复到初始状态
					}
				}
			});
			llPayOn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isPayOnline = true;

					ivPayOff.setSelected(false);
					ivPayOn.setSelected(true);
					if (StoreMenuService.instance.couponBean != null) {
						StoreMenuService.instance.couponBean.setCouponId(0);
					}
					couponPrice = 0;
					if (GlobalValues.instans.isLogin) {
						initAndRequestPreferentailDataFromNet();
					}
					cleanCouponCodeDataByPayType();   // 支付方式变动时,优惠码数据恢复到初始状态
				}
			});
			break;
		}
		// Created with null data; parserPreferentailData and updatePreferentialView later give it
		// the activity list.
		preferentialItemsAdatper = new PreferentialItemsAdatper(mContext, null);

		// 费用详情
		relativeLayoutPayDetail = (RelativeLayout) findViewById(R.id.relativeLayoutPayDetail);
		linearLayoutDeliveryFee = (LinearLayout) findViewById(R.id.linearLayoutDeliveryFee);
		textViewDeliveryFeeOld = (TextView) findViewById(R.id.textViewDeliveryFeeOld);
		textViewDeliveryFeeNew = (TextView) findViewById(R.id.textViewDeliveryFeeNew);
		linearLayoutMealFee = (LinearLayout) findViewById(R.id.linearLayoutMealFee);
		textViewMealFee = (TextView) findViewById(R.id.textViewMealFee);
		linearLayoutExterFee = (LinearLayout) findViewById(R.id.linearLayoutExterFee);
		textViewExterFeeName = (TextView) findViewById(R.id.textViewExterFeeName);
		textViewExterFee = (TextView) findViewById(R.id.textViewExterFee);
		textViewOpenPayDetail = (TextView) findViewById(R.id.textViewOpenPayDetail);
		textViewClosePayDetail = (TextView) findViewById(R.id.textViewClosePayDetail);

		editTextCouponCode = (EditText) findViewById(R.id.editTextCouponCode);
		buttonSubmitCode = (Button) findViewById(R.id.buttonSubmitCode);
		textViewSubmitCodeResultTip = (TextView) findViewById(R.id.textViewSubmitCodeResultTip);
	}

	/**
	 * 校验优惠码
	 */
	private void initAndRequestCouponCode() {
		// Sends the typed code with store, order type, payment type, menu and appointment time;
		// the reply goes through parserCouponCodeResult, which updates the two code amounts and
		// the total.
		mProgressDialog.show();
		// Both code amounts are zeroed before the request so a rejected or failed check cannot
		// leave a stale discount.
		couponCodeTotalPrice = 0;
		couponCodeDeliveryPrice = 0;
		couponCodeRequestBean = new CouponCodeRequestBean();
		couponCodeRequestBean.setStoreId(StoreMenuService.instance.storeId);
		couponCodeRequestBean.setOrderType(StoreMenuService.instance.selfType);
		// Same encoding as initCouponReqBean and initSubmitDataInfo: 2 for online, 1 for payment
		// on delivery.
		couponCodeRequestBean.setPayType(this.isPayOnline ? 2 : 1);
		// The text captured here is what cardCode carries at submit, even if the field is edited
		// afterwards without checking again.
		submitOrderCouponCode = editTextCouponCode.getText().toString();
		couponCodeRequestBean.setCode(submitOrderCouponCode);
		couponCodeRequestBean.setMenuId(StoreMenuService.instance.menuId);
		couponCodeRequestBean.setAppointmentTime(StoreMenuService.instance.selfTime);
		HttpUtil.post(this, JsonUitls.Parameters(ServiceIds.PREFERENTIAL_SERVICE, Counpon_ActionId.COUPON_CODE_ACTIONID, couponCodeRequestBean), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The message is obtained before parsing so the catch can fill it; it is sent
				// either way so the dialog closes.
				Message msg = mHandler.obtainMessage();
				try {
					Log.e(TAG, "initAndRequestCouponCode:" + response.toString());
					CouponCodeResult couponCodeResult = new Gson().fromJson(response.toString(), CouponCodeResult.class);
					// Any exception while parsing or applying the reply, including a null field,
					// is caught and reported through httpClientExceptionMsg.
					parserCouponCodeResult(couponCodeResult);
				} catch (Exception e) {
					HttpUtil.httpClientExceptionMsg(SettlementActivity.this, msg);
				}
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A transport failure resets the code state and recomputes the total before the
				// failure message is shown.
				cleanCouponCodeDataByPayType();
				updateOrderPrice();
				HttpUtil.httpClientFailedMsg(SettlementActivity.this, mHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Status 1 accepts the code: each returned entry adds its name to the tip and its price to
	 * couponCodeTotalPrice (type 1) or couponCodeDeliveryPrice (type 2); other types only appear
	 * in the tip. Example: entries {type 1, price 5} and {type 2, price 3} give 5 and 3. Any other
	 * status clears the code and shows the server's message in the error color.
	 */
	private void parserCouponCodeResult(CouponCodeResult couponCodeResult) {
		couponCodeTotalPrice = 0;
		couponCodeDeliveryPrice = 0;
		textViewSubmitCodeResultTip.setVisibility(View.VISIBLE);
		// 根据优惠码信息
		Drawable drawable = null;
		if (couponCodeResult.status == 1) {
			drawable = getResources().getDrawable(R.drawable.coupon_code_correct);
			// 解析数据
			String sb = "";
			for (CouponCodeResult.CouponCodeData tempData : couponCodeResult.data) {
				// With langType 2 the English name is used when it is non-blank; otherwise the
				// default name, even if that is null.
				if (GlobalValues.instans.langType == 2 && (tempData.engName != null && !tempData.engName.trim().isEmpty())) {
					sb += tempData.engName + ";";// 英文
				} else {
					sb += tempData.name + ";";// 中文
				}
				if (tempData.type == 1) {// 1:按金额减免
					couponCodeTotalPrice += tempData.price;
				} else if (tempData.type == 2) {// 2:免外卖费
					couponCodeDeliveryPrice += tempData.price;
				}
			}
			// Drops the trailing ';'. With an empty data list sb is empty, substring(0, -1)
			// throws, and the caller's catch reports it as an exception.
			String submitCodeResultStr = sb.substring(0, sb.length() - 1);
			textViewSubmitCodeResultTip.setText(getString(R.string.code_correct_tip, submitCodeResultStr));
			textViewSubmitCodeResultTip.setTextColor(getResources().getColor(R.color.code_tip_correct));
		} else {
			// cleanCouponCodeData already recomputes the total; updateOrderPrice at the end runs
			// again for both branches.
			cleanCouponCodeData();
			textViewSubmitCodeResultTip.setText(couponCodeResult.msg);
			textViewSubmitCodeResultTip.setTextColor(getResources().getColor(R.color.code_tip_error));
			drawable = getResources().getDrawable(R.drawable.coupon_code_error);
		}
		// setCompoundDrawables draws nothing without bounds, so the icon is given its intrinsic
		// size first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		textViewSubmitCodeResultTip.setCompoundDrawables(drawable, null, null, null);
		updateOrderPrice();
	}

	/**
	 * Resets the code amounts and the remembered code, then recomputes the total and rebinds the
	 * activity list through updateOrderPriceAndUI.
	 */
	private void cleanCouponCodeData() {
		couponCodeTotalPrice = 0;
		couponCodeDeliveryPrice = 0;
		submitOrderCouponCode = null;
		updateOrderPriceAndUI();
	}

	/**
	 * Also hides the result tip; used when the payment type changes or code validation fails,
	 * where the previous result no longer applies.
	 */
	private void cleanCouponCodeDataByPayType() {
		cleanCouponCodeData();
		textViewSubmitCodeResultTip.setVisibility(View.GONE);
	}

	/**
	 * Posts the current state (products, selected activity indexes, payment type, coupon id,
	 * isFirst) to the preferential service. A status-1 reply goes to parserPreferentailData, which
	 * replaces preferentialData and orderPrice and recomputes the totals. It runs after login,
	 * inline login, each activity selection, payment change, an incompatible coupon and an
	 * error-view reload.
	 */
	protected void initAndRequestPreferentailDataFromNet() {
		// The request is built from preferentialData as it stands, including toggles that
		// selectPreferential has just made locally.
		initCouponReqBean();
		mProgressDialog.show();
		HttpUtil.post(this, JsonUitls.Parameters(ServiceIds.PREFERENTIAL_SERVICE, Counpon_ActionId.COUPONLIST_ACTIONID, couponRequestBean), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Message msg = mHandler.obtainMessage();
				try {
					Log.e(TAG, "initAndRequestPreferentailDataFromNet:" + response.toString());
					Gson json = new Gson();
					mPrefrentialRes = json.fromJson(response.toString(), new TypeToken<PreferentialBean>() {
					}.getType());
					// Only status 1 is applied; for other statuses what and obj are set, but
					// mHandler ignores them, so the dialog just closes.
					if (mPrefrentialRes.status == 1) {
						msg.what = 1;
						parserPreferentailData(mPrefrentialRes);
						isFirst = false;
					} else {
						msg.what = mPrefrentialRes.status;
						msg.obj = mPrefrentialRes.msg;
					}
				} catch (Exception e) {
					HttpUtil.httpClientExceptionMsg(SettlementActivity.this, msg);
				}
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On failure the last reply is applied again: null shows the timeout toast, while
				// a non-null earlier reply is processed as if it had just arrived.
				parserPreferentailData(mPrefrentialRes);
				HttpUtil.httpClientFailedMsg(SettlementActivity.this, mHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});

	}

	/**
	 * Applies a preferential reply to the screen. Null means no usable reply: it shows a timeout
	 * toast, shows the no-network view before any success, and rebinds the last known entries.
	 * Status 1 takes the server's accuracy, orderPrice, reminder type and activity list, shows or
	 * hides the activity and coupon sections, then recomputes totals and the coupon label. Other
	 * statuses toast the message and hide those sections.
	 */
	protected void parserPreferentailData(PreferentialBean prefrentialRes) {
		if (prefrentialRes == null) {
			ToastUtil.showST(mContext, R.string.request_timeout);
			ll_pp_pref_layout.setVisibility(View.VISIBLE);
			if (isFirst) {
				ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
			}
			// preferentialData_copy holds the entries of the last successful reply, so the list
			// shows them again instead of going blank.
			if (preferentialData_copy != null && preferentialData_copy.size() >= 0) {
				preferentialItemsAdatper.setData(preferentialData_copy);
				preferentialItemsAdatper.notifyDataSetChanged();

			}

		} else {
			errorView.setVisibility(View.GONE);
			ErrorUtil.hideErrorView(errorView);
			isFirst = false;
			if (prefrentialRes.status == 1) {
				accuracy = prefrentialRes.data.accuracy;// 小数位精度
				// This replaces the menu total, so getOrderTotalPrice from here on subtracts
				// coupons from the post-activity price the server computed.
				orderPrice = prefrentialRes.data.aftPrePrice;// 服务端返回的 订单总价
				Log.e(TAG, " 服务端返回的订单总价：" + orderPrice);
				remindType = prefrentialRes.data.remindType;
				preferentialData = prefrentialRes.data.pres;
				// The copy is refreshed only on a status-1 reply, which is what the null branch
				// relies on.
				preferentialData_copy.clear();
				preferentialData_copy.addAll(prefrentialRes.data.pres);
				if (preferentialData.size() > 0) {// 有优惠活动显示
					ll_pref_layout.setVisibility(View.VISIBLE);// 优惠活动Lauout Visibity
					ll_pp_pref_layout.setVisibility(View.VISIBLE);

					preferentialItemsAdatper.setData(preferentialData);
					movieLayout_list.setAdapter(preferentialItemsAdatper);
				} else if (preferentialData.size() == 0) {
					ll_pref_layout.setVisibility(View.GONE);
					ll_pp_pref_layout.setVisibility(View.GONE);
					if (!prefrentialRes.data.isProductPreCompat) {
						ll_pref_layout.setVisibility(View.VISIBLE);
						ll_pp_pref_layout.setVisibility(View.VISIBLE);
						textViewProductPreCompatTip.setVisibility(View.VISIBLE);
					}
				}
				// The label is reset to "not used" here; updateCouponPrice, called below, rewrites
				// it when a coupon is held. The selected position resets only when no coupon is
				// held.
				if (prefrentialRes.data.couponCount >= 0 && prefrentialRes.data.isCouponStore) {// 可用优惠券为0时也显示 优惠券为-1 时隐藏
					ll_coupons_layout.setVisibility(View.VISIBLE);
					tv_coupons_use.setText(mContext.getResources().getString(R.string.coupons_no_use));
					if (StoreMenuService.instance.couponBean == null) {
						position_selsect = -1;
					}
				} else {
					ll_coupons_layout.setVisibility(View.GONE);
					if (StoreMenuService.instance.couponBean == null) {
						position_selsect = -1;
					}
				}
				// Totals are recomputed before the coupon label; updateOrderPriceAndUI also runs
				// initFeeDetail, which resets accuracy from productData.
				updateOrderPriceAndUI();
				updateCouponPrice();
			} else {
				ToastUtil.showST(mContext, prefrentialRes.msg);
				ll_pref_layout.setVisibility(View.GONE);
				ll_pp_pref_layout.setVisibility(View.GONE);
				ll_coupons_layout.setVisibility(View.GONE);// 优惠券布局不显示
			}
		}

		// 根据remindType 判断是否 显示优惠提醒
		switch (remindType) {
		// remindType is read even after a null reply, so the reminder from the last good reply
		// stays in place.
		case 0:
			pre_remind_payon.setVisibility(View.GONE);
			pre_remind_payoff.setVisibility(View.GONE);
			break;
		case 1:
			pre_remind_payoff.setVisibility(View.VISIBLE);
			pre_remind_payon.setVisibility(View.GONE);
			break;
		case 2:
			pre_remind_payoff.setVisibility(View.GONE);
			pre_remind_payon.setVisibility(View.VISIBLE);
			break;

		}
		// The dialog is closed here too, because this method is also called from the failure path,
		// outside mHandler.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Rebuilt by initCouponReqBean before every preferential request.
	 */
	private DetailCouponRequestBean couponRequestBean;
	/**
	 * Rebuilt by initAndRequestCouponCode before every code check.
	 */
	private CouponCodeRequestBean couponCodeRequestBean;

	/**
	 * selfType serves as the send type throughout this class, with 2 meaning pickup; price is the
	 * menu total before fees and discounts.
	 */
	private void initCouponReqBean() {
		couponRequestBean = new DetailCouponRequestBean();
		couponRequestBean.storeId = StoreMenuService.instance.storeId;
		couponRequestBean.sendType = StoreMenuService.instance.selfType;
		couponRequestBean.selfGetTime = StoreMenuService.instance.selfTime; // 自取时的到店时间
		couponRequestBean.menuId = StoreMenuService.instance.menuId;
		// getSubmitProducts also rewrites nested group product lists inside productSubmitSArray in
		// place, so each request sees the already expanded lists.
		couponRequestBean.products = getSubmitProducts();
		couponRequestBean.isFirst = isFirst;// 是否首次请求优惠
		couponRequestBean.price = (float) StoreMenuService.instance.totalMoneyNoFee;// 菜式总价格
		couponRequestBean.payType = this.isPayOnline ? 2 : 1;
		couponRequestBean.pres = this.getSelectPreferential(preferentialData);
		// couponId is only set while a coupon is held; otherwise the fresh bean keeps its default.
		if (StoreMenuService.instance.couponBean != null) {
			couponRequestBean.couponId = StoreMenuService.instance.couponBean.getCouponId();// 优惠券信息
		}
	}

	/**
	 * Fills the screen for the current mode (pickup when selfType is 2, delivery otherwise) and
	 * login state, shows the first total, starts the preferential request for logged-in users, and
	 * copies the selected products into submitOrderCells.
	 */
	private void initData() {
		isBackFromAddrList = false;// 从地址列表返回

		int mSendType = 0;// 配送类型
		// For guests mSendType stays 0, so the contact prefill further down runs only when
		// selfType is also 0.
		if (GlobalValues.instans.isLogin) {
			// 获取本地保存的上次用户信息
			GlobalValues.instans.lastUserName = UserDataMannager.getInstan(mContext).getLastUserName();
			GlobalValues.instans.secretKey = UserDataMannager.getInstan(mContext).getSecretKey();
			GlobalValues.instans.lastPhone = UserDataMannager.getInstan(mContext).getLastPhone();
			GlobalValues.instans.lastAddress = UserDataMannager.getInstan(mContext).getLastAddress();
			GlobalValues.instans.lastAppendAddress = UserDataMannager.getInstan(mContext).getLastAppendAddress();
			mSendType = UserDataMannager.getInstan(mContext).getLastSendType();
		}
		// Location is read once here; initSubmitDataInfo converts it for the order and the
		// stock-shortage restart passes it back to FoodListActivity.
		longitude = LocationInfo.instan.getLongitude();
		latitude = LocationInfo.instan.getLatitude();
		onlinpay_hint.setText(mContext.getString(R.string.pay_suppore_text_hk));
		initFeeDetail();
		// Until the preferential reply arrives, the menu total before fees stands in as the order
		// price.
		orderPrice = StoreMenuService.instance.totalMoneyNoFee;
		// 总价
		if (StoreMenuService.instance.selfType == 2) {
			// initFeeDetail ran just above, so mealFee and exterFee are set. Example: menu 50,
			// surcharge 2, meal fee 1 shows $53 for pickup; delivery adds fee 10 minus a reduction
			// of 4, giving $59.
			tv_order_price.setText("$" + NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(StoreMenuService.instance.productData.accuracy, this.orderPrice + exterFee + mealFee)));
			this.linearLayoutAddressTip.setVisibility(View.GONE);
		} else {
			tv_order_price.setText("$" + NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(StoreMenuService.instance.productData.accuracy, this.orderPrice + exterFee + mealFee + productData.deliveryFee - cheapFeeCount())));
		}
		// 份数
		StoreMenuService.instance.refershNum(); // refershNum会重新计算
		tv_num.setText(String.valueOf(StoreMenuService.instance.numTotal) + mContext.getResources().getString(R.string.menu_str));

		if (StoreMenuService.instance.productData.deliveryFee > 0) {
			doDeliveryCoupon();
		}

		// The store's warm prompt shows only when it is non-empty; otherwise its view is hidden.
		if (productData.warmPrompt != null && productData.warmPrompt.length() > 0) {
			tv_tip.setText(productData.warmPrompt);
		} else {
			tv_tip.setVisibility(View.GONE);
		}
		if (GlobalValues.instans.isLogin) {// 已登陆用户
			mLl_editAddressAndUser.setVisibility(View.GONE);
			ll_send_info.setVisibility(View.VISIBLE);
			ll_send_change.setVisibility(View.VISIBLE);
			if (StoreMenuService.instance.selfType == 2) {// 自取
				mTv_title.setText(getResources().getString(R.string.getfoodmessage));
				isBackFromAddrList = true;
				tv_sendTime.setText(mContext.getString(R.string.Self_time) + " " + TimeStringUtil.stringTostring2(StoreMenuService.instance.selfTime));
				mTv_address.setText(getResources().getString(R.string.getfoodaddress));
			} else {// 配送
				mTv_address.setText(getResources().getString(R.string.deliveryaddress));
				mTv_title.setText(getResources().getString(R.string.deliveryaddress));
				if (!TextUtils.isEmpty(StoreMenuService.instance.selfTime)) {
					tv_sendTime.setText(mContext.getString(R.string.send_time) + " " + TimeStringUtil.stringTostring2(StoreMenuService.instance.selfTime));
				} else {
					tv_sendTime.setText(mContext.getString(R.string.rightnowsend));
				}
			}
			Log.e(TAG, "登陆用户，去获取优惠");
			// Only logged-in users fetch activities now; guests get them after inline login
			// through parserData(UserInfo).
			this.initAndRequestPreferentailDataFromNet();
		} else {// 未登陆用户
			ll_send_info.setVisibility(View.VISIBLE);
			mLl_editAddressAndUser.setVisibility(View.VISIBLE);
			ll_send_change.setVisibility(View.GONE);
			// For guest pickup the address field holds the store address and is disabled, and the
			// supplementary address is hidden.
			if (StoreMenuService.instance.selfType == 2) {
				mTv_title.setText(getResources().getString(R.string.getfoodmessage));
				mTv_addressOfGetBySelf.setVisibility(View.VISIBLE);// 自取
				mEt_inputAddress.setVisibility(View.VISIBLE);// 自取
				mEt_inputAppendAddress.setVisibility(View.GONE);// 自取隐藏补充地址

				mTv_addressTitle.setText(getResources().getString(R.string.getfoodaddress));
				mEt_inputAddress.setText(productData.address);
				mEt_inputAddress.setEnabled(false);

				mTv_addressOfGetBySelf.setVisibility(View.GONE);
				mTv_address.setText(getResources().getString(R.string.getfoodaddress));
			} else {
				mTv_title.setText(getResources().getString(R.string.sendfoodmessage));
				mTv_addressOfGetBySelf.setVisibility(View.GONE);
				mEt_inputAddress.setVisibility(View.VISIBLE);
				mEt_inputAppendAddress.setVisibility(View.VISIBLE);
				mTv_addressTitle.setText(getResources().getString(R.string.deliveryaddress));
				mTv_title.setText(getResources().getString(R.string.deliveryaddress));
			}
			// Guests make no request here, so any error view left over is hidden.
			errorView.setVisibility(View.GONE);
			ErrorUtil.hideErrorView(errorView);
		}
		// 自取模式,自取地址复制商户地址
		if (StoreMenuService.instance.selfType == 2) {
			// Pickup orders use the store address, so the logged-in address field is filled from
			// it and locked.
			if (productData.address != null) {
				editTextSendAddress.setText(productData.address);
				editTextSendAddress.setEnabled(false);
				linearLayoutAppAddressForLoginUser.setVisibility(View.GONE);
			}
		}

		if (productData.disclaimer != null && !productData.disclaimer.isEmpty()) {
			ll_statement.setVisibility(View.VISIBLE);
			tv_statement.setText(productData.disclaimer);
		} else {
			ll_statement.setVisibility(View.GONE);
		}
		// 配送方式且登录记录存在
		if (!TextUtils.isEmpty(GlobalValues.instans.lastUserName) && !TextUtils.isEmpty(GlobalValues.instans.lastPhone) && mSendType == StoreMenuService.instance.selfType) {
			// Saved contact details fill the form only when the last order used the same mode, so
			// a delivery address never lands in a pickup order or the reverse.
			editTextName.setText(GlobalValues.instans.lastUserName);
			editTextPhone.setText(GlobalValues.instans.lastPhone);
			if (StoreMenuService.instance.selfType == 2) {// 自取
				editTextSendAddress.setText(productData.address);
			} else {
				editTextSendAddress.setText(GlobalValues.instans.lastAddress);
				editTextAppAddress.setText(GlobalValues.instans.lastAppendAddress);// 补充地址
				address = GlobalValues.instans.lastAddress;
				appendAddress = GlobalValues.instans.lastAppendAddress;
			}
		}
		// 将所选商品加入提交列表
		for (Integer key : productSubmitSArray.keySet()) {
			// Every list in the map is copied, including items whose count is 0.
			for (FoodInfoBean value : productSubmitSArray.get(key)) {
				submitOrderCells.add(value);
			}
		}
	}

	/**
	 * Rebuilds the fee breakdown (meal fee, surcharge, delivery fee with reduction, coupon-code
	 * line) and re-reads mealFee, exterFee and accuracy; updateOrderPrice calls it before each
	 * total.
	 */
	private void initFeeDetail() {
		accuracy = productData.accuracy;// 小数位精度
		Log.e("fasdfsaf", "initFeeDetail>>accuracy(使用上个页面计算精度): " + accuracy);
		mealFee = getIntent().getDoubleExtra("mealFee", 0.00);
		exterFee = getIntent().getDoubleExtra("exterFee", 0.00);
		// The surcharge is rounded to one decimal by going through its string form.
		exterFee = NumberFormatUtil.keepOneDecimal("" + exterFee);
		exterFeeName = getIntent().getStringExtra("exterFeeName");
		if (mealFee == 0) {
			linearLayoutMealFee.setVisibility(View.GONE);
		} else {
			linearLayoutMealFee.setVisibility(View.VISIBLE);
			textViewMealFee.setText("$" + NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(accuracy, mealFee)));
		}
		// 附加费
		if (exterFeeName != null && exterFee != 0) {
			linearLayoutExterFee.setVisibility(View.VISIBLE);
			textViewExterFeeName.setText(exterFeeName + ":");
			textViewExterFee.setText("$" + NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(accuracy, exterFee)));
		} else {
			linearLayoutExterFee.setVisibility(View.GONE);
		}

		// 配送费
		if (StoreMenuService.instance.selfType == 2) {
			linearLayoutDeliveryFee.setVisibility(View.GONE);
		} else {
			linearLayoutDeliveryFee.setVisibility(View.VISIBLE);

			// Example: delivery fee 10 and reduction 4 show $10 struck through and $6 as the new
			// fee; with no reduction only $10 shows, in the normal price color.
			double ships = 0;// 减免金额
			double ships_new = 0;// 减免后 金额
			Double ships_pre = Double.valueOf(0);
			int accuracy_new = accuracy;

			ships = cheapFeeCount();
			ships_new = productData.deliveryFee - ships;

			ships_pre = Double.valueOf(productData.deliveryFee);

			textViewDeliveryFeeOld.setText("$" + NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(accuracy_new, ships_pre)));
			if (ships != 0) {// 新旧价格都显示
				textViewDeliveryFeeOld.getPaint().setFlags(textViewDeliveryFeeOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				textViewDeliveryFeeOld.setTextColor(getResources().getColor(R.color.indent_dialog_bg_hui));
				textViewDeliveryFeeNew.setText("$" + NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(accuracy_new, ships_new)));

			} else {// 仅显示原金额

				textViewDeliveryFeeOld.setTextColor(getResources().getColor(R.color.settlement_botton_new_price_color));

			}
		}
		// When meal, surcharge and delivery rows are all hidden, the whole breakdown and its open
		// link are hidden.
		if (linearLayoutMealFee.getVisibility() == View.GONE && linearLayoutExterFee.getVisibility() == View.GONE && linearLayoutDeliveryFee.getVisibility() == View.GONE) {
			relativeLayoutPayDetail.setVisibility(View.GONE);
			textViewOpenPayDetail.setVisibility(View.GONE);
		}

		// Shows the capped code deductions. Example: food code 8 with orderPrice 20 and
		// couponPrice 15 deducts 5, delivery code 3 with fee 10 and reduction 4 deducts 3, so the
		// line reads -$8.
		if (Double.compare(this.couponCodeDeliveryPrice + couponCodeTotalPrice, 0) > 0) {
			linearLayoutCouponCodePrice.setVisibility(View.VISIBLE);
			textViewCouponCodePrice
					.setText("-$" + NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(this.accuracy, this.calculateCouponCodeFoodPrice() + this.calculateCouponCodeDeliveryPirce())));
		} else {
			linearLayoutCouponCodePrice.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取外卖减免
	 */
	private void doDeliveryCoupon() {
		if (StoreMenuService.instance.selfType == 2) {
			Log.e("theMenuActivity", " 自取情况,减免外送费为   0");

		} else {
			// 减免外送费
			cheapFeeCount();
		}
	}

	/**
	 * Attaches every listener; initView must have run, since the progress dialog, adapter and
	 * views are used here.
	 */
	private void initEvent() {
		// 校验优惠码
		buttonSubmitCode.setOnClickListener(new View.OnClickListener() {
			// Each tap checks the code again and replaces the previous result.
			@Override
			public void onClick(View v) {
				initAndRequestCouponCode();
			}
		});

		// Scrolls the content to the top once after the first layout, then removes itself so later
		// layouts leave the scroll alone; removeOnGlobalLayoutListener needs API 16, hence the
		// lint suppression.
		mSv_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				mSv_content.fullScroll(ScrollView.FOCUS_UP);
				mSv_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				// Back while a request is running closes the dialog and the screen; guests also
				// have stored login data cleared. Returning false leaves default key handling in
				// place.
				switch (arg1) {
				case KeyEvent.KEYCODE_BACK:
					mProgressDialog.dismiss();
					if (mLl_editAddressAndUser.getVisibility() == View.VISIBLE) {
						UserDataMannager.getInstan(mContext).clearUserLoginData();
					}
					SettlementActivity.this.finish();
					break;
				default:
					break;
				}
				return false;
			}
		});

		// 返回按钮
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guest form is visible only for guests, so stored login data from an inline
				// login is cleared when they leave.
				if (mLl_editAddressAndUser.getVisibility() == View.VISIBLE) {
					UserDataMannager.getInstan(mContext).clearUserLoginData();
				}
				SettlementActivity.this.finish();
			}
		});

		// 自取填写
		textViewToTakeFoodInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// submitData is rebuilt first so the current name and phone go to
				// TakeFoodInfoActivity. The mode is chosen by comparing the title text with the
				// pickup string, and request codes 2 and 1 match the branches in onActivityResult.
				initSubmitDataInfo();
				String delMssage = mTv_title.getText().toString();
				String takeMssage = getResources().getString(R.string.getfoodmessage);
				if (delMssage.equals(takeMssage)) {// 自取
					Intent intent = new Intent(SettlementActivity.this, TakeFoodInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("user_name", submitData.name);
					bundle.putString("user_phone", submitData.phone);
					bundle.putInt("addressType", 2);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				} else {// 配送
					Intent intent = new Intent(SettlementActivity.this, TakeFoodInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("user_name", submitData.name);
					bundle.putString("user_phone", submitData.phone);
					bundle.putString("user_addr", address);
					bundle.putString("user_append_addr", appendAddress);
					bundle.putInt("addressType", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		});
		rg_invoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Only the "need" choice shows the invoice header and note fields.
				switch (arg1) {
				case R.id.activity_settlement_rb__no_need:
					ll_invoice_bottom.setVisibility(View.GONE);
					break;
				case R.id.activity_settlement_rb_need:
					ll_invoice_bottom.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		// 提交订单 需要先进行判断
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure stops submission. Logged-in users need
				// name and phone, and for delivery an address, at least 3 characters of address
				// text in total, and a supplementary address. Guests need phone and name. Either
				// way a delivery order needs an address, and an invoice needs a header. Guest
				// delivery then needs an address, a supplementary address and the 3-character
				// total.
				initSubmitDataInfo();
				if (mLl_editAddressAndUser.getVisibility() == View.GONE) {// 已登录状态,用户信息 已填写
					if (TimeStringUtil.isBlank(editTextName.getText().toString()) || TimeStringUtil.isBlank(editTextPhone.getText().toString())) {
						toastMsg();
						return;
					}
					if (submitData.type != 2) {// 配送
						if (TimeStringUtil.isBlank(editTextSendAddress.getText().toString().trim())) {
							toastMsg();
							return;
						}
						// Example: address "ab" with an empty supplementary field totals 2
						// characters and is rejected.
						if ((editTextAppAddress.getText().toString().trim().length() + editTextSendAddress.getText().toString().trim().length()) < 3) {// 输入地址太短
							ToastUtil.showLT(SettlementActivity.this, R.string.order_address_too_short);
							return;
						}
						if (editTextAppAddress.getText().toString().trim().isEmpty()) {// 补充地址
																						// 为空
							confirmAddress();
							return;
						}
					}
				} else {// 未登陆
					if (TimeStringUtil.isBlank(mEt_inputPhone.getText().toString()) || TimeStringUtil.isBlank(mEt_inputUserName.getText().toString())) {
						toastMsg();
						return;
					}
				}
				if (StoreMenuService.instance.selfType == 2) {// 自取商户地址存在不需要验证

				} else {
					if (editTextSendAddress.getText().toString().isEmpty() && mEt_inputAddress.getText().toString().isEmpty()) {// 配送地址必须有
						toastMsg();
						return;
					}
				}
				// 发票
				if (productData.isInvoice) {// 商户支持发票
					if (rg_invoice.getCheckedRadioButtonId() == R.id.activity_settlement_rb_need) {
						isNeedInvoice = true;
					} else if (rg_invoice.getCheckedRadioButtonId() == R.id.activity_settlement_rb__no_need) {
						isNeedInvoice = false;
					}
				} else {
					isNeedInvoice = false;
				}
				invoice_header = et_invoice_header.getText().toString();
				invoice_tip = et_invoice_tip.getText().toString();
				if (isNeedInvoice && invoice_header.length() == 0) {
					ToastUtil.showST(mContext, R.string.invoice_title_not_null);
					return;
				}
				// 未登陆用户
				if (mLl_editAddressAndUser.getVisibility() == View.VISIBLE && submitData.type != 2) {// 配送模式,补充地址必须填充 (非自取)
					if (TimeStringUtil.isBlank(mEt_inputAddress.getText().toString().trim())) {
						toastMsg();
						return;
					}

					if (mEt_inputAppendAddress.getText().toString().trim().isEmpty()) {// 补充地址
																						// 为空
						confirmAddress();
						return;
					}

					if ((mEt_inputAppendAddress.getText().toString().trim().length() + mEt_inputAddress.getText().toString().trim().length()) < 3) {// 输入地址太短
						ToastUtil.showLT(SettlementActivity.this, R.string.order_address_too_short);
						return;
					}
				}
				// The button stays disabled until parserData(RspData) or a failure callback
				// enables it again, which blocks double submission.
				btn_submit.setEnabled(false);// 禁用提交按钮
				initSubmitDataInfo();// the invoice choice read above goes into submitData
				requestDataFromNetToCommit();
			}

		});

		// 获取验证码
		mBt_getGkCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or blank phone only shows a toast; otherwise a verification code is
				// requested for it.
				String phone = mEt_inputPhone.getText().toString();
				Log.e(TAG, "获取手机号码为:" + phone + " 验证码");
				if (phone == null || "".equals(phone.trim())) {
					ToastUtil.showST(mContext, R.string.Login_Phone_CheckNull);
				} else {
					requestKGCodeFromNet(phone);
				}
			}
		});

		mEt_inputGkCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String code = mEt_inputGkCode.getText().toString();
				// Once exactly 4 characters are typed and a phone is present, the keyboard is
				// toggled and login starts with no further tap.
				if (code.length() == 4) {
					if (mEt_inputPhone.getText().toString() != null && !"".equals(mEt_inputPhone.getText().toString())) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						VerificCodeReqBean verificCodeReqBean = new VerificCodeReqBean();
						verificCodeReqBean.verificCode = code;
						verificCodeReqBean.phone = mEt_inputPhone.getText().toString();
						requestLoginFromNet(verificCodeReqBean);
					}
				}
			}
		});
		mEt_inputPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Only after inline login does changing to a different 11-character number warn
				// that the phone changed.
				if (isSecondPhone) {// 是第二次输入
					String phone_text = mEt_inputPhone.getText().toString();
					if (mEt_inputPhone.getText().toString() != null && !"".equals(mEt_inputPhone.getText().toString())) {
						if (phone_text.length() == 11) {
							if (!phone_text.equals(GlobalValues.instans.lastPhone)) {
								ToastUtil.showST(mContext, getString(R.string.phone_change));
							}
						}
					}
				}

			}
		});

		// 优惠活动
		preferentialItemsAdatper.setOnItemClick(new PreferentialItemsAdatper.OnItemSelectListener() {

			@Override
			public void OnItemSelect(final int pid, final int index, final byte selectType, final boolean isSelected) {
				PreferentialDataPres preferentialCurData = null;
				// The local variable shadows the field inside this loop only; the pid is expected
				// to be present in preferentialData.
				for (PreferentialDataPres preferentialData : preferentialData) {
					if (preferentialData.pid == pid) {
						preferentialCurData = preferentialData;
						break;
					}
				}
				for (PreferentialDataPresItems itemData : preferentialCurData.items) {
					if (itemData.index == index && itemData.isSoldOut) {
						return;
					}
				}
				// Confirming drops only the coupon and keeps the activities already selected.
				if (StoreMenuService.instance.couponBean != null && !StoreMenuService.instance.couponBean.coupon.canUseWithPre) {
					CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog(SettlementActivity.this, false, getString(R.string.use_discount_not_coupon), getString(R.string.confirm), getString(R.string.cancel),
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// 确认后只去掉优惠券,不去掉已选优惠
									couponPrice = 0;
									StoreMenuService.instance.couponBean = null;
									selectPreferential(pid, index, isSelected, selectType);
								}

							}, null);
				} else {
					// Among the activities that have a selection, the first incompatible one is
					// the conflict candidate.
					List<PreferentialDataPres> lastSelectPreferentialData = getLastSelectPreferentialData(preferentialData);
					if (lastSelectPreferentialData.size() > 0) {
						PreferentialDataPres preferentialResultOfOLD = null;
						for (PreferentialDataPres lastSelectPreferential : lastSelectPreferentialData) {
							if (!lastSelectPreferential.isCompatible()) {
								preferentialResultOfOLD = lastSelectPreferential;
								break;
							}
						}
						if ((preferentialResultOfOLD != null && !preferentialResultOfOLD.isCompatible()) || (preferentialCurData != null && !preferentialCurData.isCompatible())) {
							// Tapping again inside the incompatible activity that is already
							// selected is no conflict.
							if (preferentialResultOfOLD == preferentialCurData) {
								selectPreferential(pid, index, isSelected, selectType);
								return;
							}
							// clearPreferential(true, pid) clears every non-forced selection in
							// every activity, the tapped one included, before the tapped item is
							// set.
							if (!preferentialCurData.isCompatible()) {
								CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog(SettlementActivity.this, false, getString(R.string.only_use_cur_preferential, ReflectUtil.ReflectToGetValue(preferentialCurData, "title")),
										getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												clearPreferential(true, pid);
												selectPreferential(pid, index, isSelected, selectType);

											}

										}, null);
							} else {
								CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog(SettlementActivity.this, false, getString(R.string.not_use_old_preferential, ReflectUtil.ReflectToGetValue(preferentialResultOfOLD, "title")),
										getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												clearPreferential(true, pid);
												selectPreferential(pid, index, isSelected, selectType);
											}

										}, null);
							}
							return;
						}
						// No incompatible activity is involved, so selections are simply combined.
						selectPreferential(pid, index, isSelected, selectType);
					} else {
						selectPreferential(pid, index, isSelected, selectType);
					}
				}
			}
		});

		// 优惠券监听
		ll_coupons_layout.setOnClickListener(new View.OnClickListener() {

			// Opens the coupon list with this order's state; submitData is rebuilt first because
			// its flattened product list is passed along. orderPrice there is the post-activity
			// price, and "originalPrice" is the menu total before fees.
			@Override
			public void onClick(View v) {
				Log.e(TAG, orderPrice + "");
				initSubmitDataInfo();
				Intent intent = new Intent(mContext, CouponsActivity.class);
				intent.putExtra("storeId", StoreMenuService.instance.storeId);
				intent.putExtra("menuId", StoreMenuService.instance.menuId);
				intent.putExtra("price", orderPrice);
				intent.putExtra("positon", position_selsect);
				intent.putExtra("orderType", StoreMenuService.instance.selfType);
				intent.putExtra("originalPrice", StoreMenuService.instance.totalMoneyNoFee);// 菜单原始价格
				intent.putExtra("haveForceSelectCoupon", haveForceSelectPreferential(preferentialData));// 是否有强制选中的优惠活动
				intent.putExtra("haveCoupon", getSelectPreferential(preferentialData).size() > 0);// 是否参加有活动
				intent.putExtra("productDisList", (Serializable) submitData.products);
				intent.putExtra("appointDate", StoreMenuService.instance != null ? StoreMenuService.instance.selfTime : "");
				intent.putExtra("from", true);// 这个字段标识是从结算页面过来的
				startActivityForResult(intent, CouponsResult);
			}
		});

		ErrorUtil.registerReloadLinster(errorView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload is offered for the preferential request, which is only made for logged-in
				// users.
				if (GlobalValues.instans.isLogin) {
					initAndRequestPreferentailDataFromNet();
				}
			}
		});
		textViewClosePayDetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fades the breakdown out over 300 ms and hides it only when the animation ends,
				// then shows the link that reopens it.
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(relativeLayoutPayDetail, "alpha", 1.0f, 0.0f);
				objectAnimator.setDuration(300);
				objectAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						textViewOpenPayDetail.setVisibility(View.VISIBLE);
						relativeLayoutPayDetail.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				objectAnimator.start();
			}
		});

		textViewOpenPayDetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(relativeLayoutPayDetail, "alpha", 0.0f, 1.0f);
				objectAnimator.setDuration(300);
				objectAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
						// The open link goes INVISIBLE rather than GONE so its space stays while
						// the breakdown fades in.
						relativeLayoutPayDetail.setVisibility(View.VISIBLE);
						textViewOpenPayDetail.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				objectAnimator.start();
			}
		});

	}

	/**
	 * Picks the pickup or delivery wording for the missing-information toast.
	 */
	private void toastMsg() {
		if (StoreMenuService.instance.selfType == 2) {
			ToastUtil.showST(mContext, R.string.take_info_not_good);
		} else {
			ToastUtil.showST(mContext, R.string.send_info_not_good);
		}
	}

	/**
	 * Clears a guest's stored login data on back, then lets the default handling finish the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLl_editAddressAndUser.getVisibility() == View.VISIBLE) {
				UserDataMannager.getInstan(mContext).clearUserLoginData();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A single-button prompt asking for the supplementary address; submission has already
	 * returned, so the user must fix the field and tap submit again.
	 */
	private void confirmAddress() {
		CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog(this, true, getString(R.string.address_edt_adre_redhint), getString(R.string.fill), null, null, null);
	}

	/**
	 * Rebinds the list so local isSelect changes show before the server replies.
	 */
	protected void updatePreferentialView() {
		preferentialItemsAdatper.setData(preferentialData);
		movieLayout_list.setAdapter(preferentialItemsAdatper);
	}

	/**
	 * 登陆
	 */
	protected void requestLoginFromNet(VerificCodeReqBean VerificCodeReqBean) {
		// Posts phone and code to the login action. Status 1 parses "data" into UserInfo and
		// applies it; other statuses toast the server message.
		mProgressDialog.show();
		HttpUtil.post(this, JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.USER_LOGIN, VerificCodeReqBean), new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Message msg = mHandler.obtainMessage();
				try {
					// The dialog is closed here, and again by mHandler when the message is
					// processed.
					mProgressDialog.dismiss();
					Log.e(TAG, "requestLoginFromNet status:" + response.optInt("status"));
					Gson json = new Gson();
					if (response.getInt("status") == 1) {
						LoginUserInfo.UserInfo mUserInfo = json.fromJson(response.getString("data"), LoginUserInfo.UserInfo.class);
						parserData(mUserInfo);
					} else {
						ToastUtil.showST(mContext, response.getString("msg"));
					}
				} catch (Exception e) {
					HttpUtil.httpClientExceptionMsg(SettlementActivity.this, msg);
				}
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				HttpUtil.httpClientFailedMsg(SettlementActivity.this, mHandler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				HttpUtil.httpClientFailedMsg(SettlementActivity.this, mHandler);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});
	}

	/**
	 * Stores the secret key, phone and pay-password flag, marks later phone edits for a warning,
	 * shows the contact link and fetches activities for the now logged-in user.
	 */
	protected void parserData(LoginUserInfo.UserInfo result) {
		UserDataMannager.getInstan(mContext).saveUserLoginData(result.secretKey, result.phone, result.walletCoupon.havePayPasswd);

		isSecondPhone = true;// 第二次输入
		textViewToTakeFoodInfo.setVisibility(View.VISIBLE);
		this.initAndRequestPreferentailDataFromNet();
	}

	protected void requestKGCodeFromNet(String phone) {
		// Posts the phone to the user-center service with a numeric action id; the reply goes to
		// parserKgData, and a failure passes null to it.
		KGCodeReqBean KGCode_reqbean = new KGCodeReqBean();
		KGCode_reqbean.phone = phone;
		mProgressDialog.show();

		HttpUtil.post(this, JsonUitls.Parameters(ServiceIds.USER_CENTER, 59, KGCode_reqbean), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Message msg = mHandler.obtainMessage();
				try {
					Log.e(TAG, "requestKGCodeFromNet:" + response.toString());
					Gson json = new Gson();
					mPhoneBoundBean = json.fromJson(response.toString(), PhoneBoundBean.class);
					parserKgData(mPhoneBoundBean);
				} catch (Exception e) {
					HttpUtil.httpClientExceptionMsg(SettlementActivity.this, msg);
				}
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				HttpUtil.httpClientFailedMsg(SettlementActivity.this, mHandler);
				parserKgData(null);
				super.onFailure(statusCode, headers, throwable, errorResponse);

			}

		});
	}

	/**
	 * Statuses 1 and 4 start the 60-second countdown and block the button; 2 and 3 only toast the
	 * server message; null shows a timeout. The dialog closes in every case.
	 */
	protected void parserKgData(PhoneBoundBean mPhoneBoundBean) {
		if (mPhoneBoundBean != null) {
			if (mPhoneBoundBean.status == 1) {
				ToastUtil.showST(mContext, mPhoneBoundBean.msg);
				ToastUtil.showST(mContext, R.string.Code_SUCCESS);
				sendTime = new Date();
				mBt_getGkCode.setClickable(false);
				timeHander.sendEmptyMessage(0);

			} else if (mPhoneBoundBean.status == 2) {
				ToastUtil.showST(mContext, mPhoneBoundBean.msg);

			} else if (mPhoneBoundBean.status == 3) {
				ToastUtil.showST(mContext, mPhoneBoundBean.msg);
			} else if (mPhoneBoundBean.status == 4) {
				ToastUtil.showST(mContext, mPhoneBoundBean.msg);

				sendTime = new Date();
				mBt_getGkCode.setClickable(false);
				timeHander.sendEmptyMessage(0);
			}
		} else {
			ToastUtil.showST(mContext, R.string.request_timeout);
		}

		mProgressDialog.dismiss();
	}

	// 验证码倒计时
	Handler timeHander = new Handler() {
		// Each tick takes whole seconds since sendTime: from 0 to 59 it shows the remaining
		// seconds and schedules another tick one second later; otherwise, including a negative
		// value, it enables the button again. Example: 12 seconds elapsed shows 48.
		public void handleMessage(android.os.Message msg) {
			Date currentDate = new Date();
			int totalSceond = (int) (currentDate.getTime() - sendTime.getTime()) / 1000;
			if (totalSceond < 0 || totalSceond >= 60) {
				mBt_getGkCode.setClickable(true);
				mBt_getGkCode.setText(R.string.get_ver_code);
				mBt_getGkCode.setTextColor(Color.parseColor("#7F460D"));
			} else {
				String aa = getString(R.string.login_remain_text);
				// The template marks the place of the remaining seconds with '#'.
				aa = aa.replace("#", "" + (60 - totalSceond));
				mBt_getGkCode.setTextColor(Color.parseColor("#999999"));
				mBt_getGkCode.setText(aa);
				if (timeHander != null) {
					timeHander.sendEmptyMessageDelayed(0, 1000);
				}
			}
			super.handleMessage(msg);
		}

	};

	protected void requestDataFromNetToCommit() {
		// Sends submitData as it stands, so initSubmitDataInfo must run first; the status-7 retry
		// only changes selfGetTime before calling this again.
		mProgressDialog.show();
		HttpUtil.post(this, JsonUitls.Parameters(ServiceIds.ORDER_SERVICE, Order_ActionId.POST_ORDER, submitData), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Message msg = mHandler.obtainMessage();
				try {
					Log.e(TAG, "requestDataFromNetToCommit:" + response.toString());
					Gson json = new Gson();
					mRspDataOfCommit = json.fromJson(response.toString(), RspData.class);
					parserData(mRspDataOfCommit);
				} catch (Exception e) {
					HttpUtil.httpClientExceptionMsg(SettlementActivity.this, msg);
					// A reply that cannot be parsed enables submission again, since
					// parserData(RspData) never runs.
					btn_submit.setEnabled(true);
				}
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				HttpUtil.httpClientFailedMsg(SettlementActivity.this, mHandler);
				btn_submit.setEnabled(true);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				HttpUtil.httpClientFailedMsg(SettlementActivity.this, mHandler);
				btn_submit.setEnabled(true);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});

	}

	/**
	 * Status 1 saves contact details and opens online payment or order details; 7 offers to
	 * resubmit with the server's time; 5 lists products short of stock and restarts the menu
	 * without them; anything else shows the server message. Null shows a timeout.
	 */
	protected void parserData(final RspData rspDataOfCommit) {
		if (rspDataOfCommit != null) {
			if (rspDataOfCommit.status == 1) {

				long orderId = rspDataOfCommit.getAsLong("orderId");
				String orderNo = rspDataOfCommit.getAsString("orderNo");
				String totalPrice = rspDataOfCommit.getAsString("totalPrice");

				Log.e(TAG, "orderId:" + orderId + " orderNo:" + orderNo + " totalPrice:" + totalPrice);
				// The appointment time is cleared so the next order in this session starts without
				// it.
				StoreMenuService.instance.selfTime = "";
				// 跳转Activity前 缓存数据
				if (!TextUtils.isEmpty(submitData.appendAddress)) {
					// Empty submitted fields keep the earlier cached values instead of blanking
					// the saved address.
					appendAddress = submitData.appendAddress;
				}
				if (!TextUtils.isEmpty(submitData.address)) {
					address = submitData.address;
				}
				UserDataMannager.getInstan(mContext).saveLastInfo(address, appendAddress, submitData.name, submitData.phone, StoreMenuService.instance.selfType);

				Intent intent = null;
				// paytype 2 opens the online payment screen; Float.parseFloat throws on a null or
				// non-numeric totalPrice, which the caller's catch reports.
				if (submitData.paytype == 2) {// 在线支付
					intent = new Intent(mContext, OrderOnlinePayActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("price", Float.parseFloat(totalPrice));
					intent.putExtra("orderNo", orderNo);
					intent.putExtra("currencyType", 2);
					intent.putExtra("isFromSettlement", true);
				} else {// 货到付款
					intent = new Intent(mContext, OderDetailsActivity.class);
					intent.putExtra("orderId", orderId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 如果栈中存在，则将位于其之上的其他Activity finish
				}
				startActivity(intent);
				// Both the menu screen and this one are closed so back does not return to a cart
				// already ordered.
				FoodListActivity.instance.finish();
				SettlementActivity.this.finish();
			}
			else if (rspDataOfCommit.status == 7) {// 下单时间需调整,确认后按返回的时间重新提交
				// The server's message holds the adjusted time; it fills the dialog text and, on
				// confirm, becomes selfGetTime for the resubmission.
				String msg = null;
				if (submitData.type == 2) {// 2是自取
					msg = getString(R.string.order_time_too_long_self_get, rspDataOfCommit.msg);
				} else {
					msg = getString(R.string.order_time_too_long_pre_order, rspDataOfCommit.msg);
				}
				CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog(this, true, msg, getString(R.string.order_settle_ok), getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						submitData.selfGetTime = rspDataOfCommit.msg;
						requestDataFromNetToCommit();
					}

				}, null);
			} else if (rspDataOfCommit.status == 5) {// 菜品库存不足
				// The callback gets the ids of products to drop; it removes them from every list,
				// restarts FoodListActivity with the store and location, clears a guest's login
				// data and closes this screen.
				List<OrderSubmitShortageStock> mShortageStockList = rspDataOfCommit.toList(OrderSubmitShortageStock[].class);
				if (mShortageStockList != null && mShortageStockList.size() > 0) {
					UnderstockDialog dialog = new UnderstockDialog(this);
					dialog.showUnderstockList(mShortageStockList);// 弹出库存不足对话框
					dialog.setBackSubmitIndentId(new UnderstockDialog.BackSubmitIndentId() {

						@Override
						public void work(int[] arr) {// 数组 存放 变动的id
							// The iterator removes items safely while looping. Example: ids {7, 9}
							// remove the item with id 9 and keep the one with id 3.
							for (Integer key : productSubmitSArray.keySet()) {
								List<FoodInfoBean> values = productSubmitSArray.get(key);
								Iterator<FoodInfoBean> iterator = values.iterator();
								while (iterator.hasNext()) {
									FoodInfoBean value = iterator.next();
									for (int i = 0; i < arr.length; i++) {
										if (value.getId() == arr[i]) {
											iterator.remove();
											break;
										}
									}

								}

							}
							if (productSubmitSArray != null && productSubmitSArray.size() > 0) {
								mOrderList.clear();
								for (Integer key : productSubmitSArray.keySet()) {
									List<FoodInfoBean> values = productSubmitSArray.get(key);
									mOrderList.addAll(values);
								}
							}
							Intent intent = new Intent(SettlementActivity.this, FoodListActivity.class);
							intent.putExtra("storeId", StoreMenuService.instance.storeId);
							ArrayList deliveryTypes = (ArrayList) StoreMenuService.instance.deliverTypeList;
							intent.putIntegerArrayListExtra("deliveryTypes", deliveryTypes);
							intent.putExtra("storePhotoPath", StoreMenuService.instance.storePhoto);
							intent.putExtra("longitude", longitude);
							intent.putExtra("latitude", latitude);
							FoodListActivity.instance.finish();
							startActivity(intent);
							if (mLl_editAddressAndUser.getVisibility() == View.VISIBLE) {
								UserDataMannager.getInstan(mContext).clearUserLoginData();
							}
							SettlementActivity.this.finish();
						}

					});
				}
			} else {
				// Other statuses show the server message through UiUtil.
				UiUtil.tipMsgByHander(rspDataOfCommit.msg);
			}
		} else {
			ToastUtil.showST(mContext, R.string.request_timeout);
		}

		// Runs in every branch; after success the activity is already finishing, and with the
		// status-7 dialog open the button is usable again.
		btn_submit.setEnabled(true);// 重新启用提交按钮
	}

	// 将组合型的FoodInfoBean 转换为普通型FoodInofBean
	private List<FoodInfoBean> getSubmitProducts() {
		// Builds the product list for requests. A combination with a count above 0 becomes one
		// FoodInfoBean per component, with the parent's type id and combination id and the
		// component's selected count; the parent is not added. A group item has its nested
		// combinations expanded in place and is added itself. A plain item is added when its count
		// is above 0. Zero-count items are dropped.
		List<FoodInfoBean> products = new ArrayList<FoodInfoBean>();
		for (Integer key : productSubmitSArray.keySet()) {
			List<FoodInfoBean> list = productSubmitSArray.get(key);
			for (FoodInfoBean foodInfoBean : list) {
				if (foodInfoBean.isCombination() && foodInfoBean.getCount() > 0) {// 如果是组合
					List<CombinationResultData.CombinationData.CombinationProduct> combinationData = foodInfoBean.getCombinationProductList();
					for (CombinationResultData.CombinationData.CombinationProduct combinationProduct : combinationData) {// 一个组合包含多个商品
						FoodInfoBean combinationItem = new FoodInfoBean(combinationProduct.getProduct().getUid());// 获取组合里商品id
						combinationItem.setTypeId(foodInfoBean.getTypeId());// 获取组合的大类
																			// ID
						combinationItem.setCount(combinationProduct.getSelectCount());// 获取组合里商品份数
						combinationItem.setSubmitListRequirements(combinationProduct.getSelectRequirement());// 获取选择的组合里商品管理要求
						combinationItem.setCombination(true);// 设置这个item是属于组合产品
						combinationItem.setCombinationId(foodInfoBean.getCombinationId());// 得到combinationId，注意，这是外层产品的id
						products.add(combinationItem);
					}
				} else if (foodInfoBean.isGroup() && foodInfoBean.getCount() > 0) {// 如果是组合型
					if (foodInfoBean.groups != null && foodInfoBean.groups.size() > 0) {
						for (SubmitGroupCell groups : foodInfoBean.groups) {
							if (groups.mains != null && groups.mains.size() > 0) {
								for (SubmitMainArea mians : groups.mains) {

									if (mians.groups != null && mians.groups.size() > 0) {
										for (SubmitCombGroup mianGroup : mians.groups) {
											addCombinationIntoGroup(mianGroup);
										}
									}

								}
							}
							if (groups.exArea != null && groups.exArea.groups != null && groups.exArea.groups.size() > 0) {
								for (SubmitCombGroup exGroup : groups.exArea.groups) {
									addCombinationIntoGroup(exGroup);
								}
							}

						}
					}
					products.add(foodInfoBean);
				} else {
					if (foodInfoBean.getCount() > 0) {// 普通型
						products.add(foodInfoBean);
					}
				}
			}
		}
		return products;

	}

	// 将取出来的组里 组合数据打散成商品数据
	private void addCombinationIntoGroup(SubmitCombGroup Group) {
		// Each selected combination product in the group becomes one cell per component, keeping
		// the parent's item index, index, title and price, with combinationId set to the parent
		// pid and num set to the component's selected count.
		if (Group.products != null && Group.products.size() > 0) {
			List<SubmitProductCell> combinationProducts = new ArrayList<SubmitProductCell>();
			List<SubmitProductCell> combinationProductsOld = new ArrayList<SubmitProductCell>();
			for (SubmitProductCell product : Group.products) {
				if (product.isSelect && product.isCombination && product.combinationProductList != null && product.combinationProductList.size() > 0) {
					for (CombinationResultData.CombinationData.CombinationProduct combinationProductItem : product.combinationProductList) {
						SubmitProductCell cell = new SubmitProductCell();
						cell.isSelect = true;
						cell.isCombination = true;
						cell.pid = combinationProductItem.getProduct().getUid();
						cell.combinationId = product.pid;
						cell.itemIndex = product.itemIndex;
						cell.index = product.index;
						cell.name = combinationProductItem.getProduct().getName();
						cell.title = product.title;
						cell.price = product.price;
						cell.num = combinationProductItem.getSelectCount();
						if (combinationProductItem.getSelectRequirement().size() > 0) {
							cell.listPropertys.addAll(combinationProductItem.getSelectRequirement());
						}
						combinationProducts.add(cell);
					}
					// 移除外层 商品
					combinationProductsOld.add(product);

				}
			}
			// The list is changed only after the loop, because changing it during the for-each
			// would throw ConcurrentModificationException; expanded cells go to the end of the
			// list.
			Group.products.removeAll(combinationProductsOld);
			Group.products.addAll(combinationProducts);
		}
	}

	/**
	 * 提交订单封装数据
	 */
	private void initSubmitDataInfo() {
		// Reused across calls so fields not rewritten below keep their earlier values.
		if (submitData == null)
			submitData = new SubmitDataInfo();
		// Location goes through LatlngUitls before sending and is read back under the keys "lon"
		// and "lat".
		HashMap<String, Double> hashKey = LatlngUitls.instans.AMapToGps(latitude, longitude);
		submitData.longitude = hashKey.get("lon");
		submitData.latitude = hashKey.get("lat");
		submitData.storeId = StoreMenuService.instance.storeId;
		if (StoreMenuService.instance.couponBean != null) {
			submitData.couponId = StoreMenuService.instance.couponBean.getCouponId();
		} else {
			submitData.couponId = 0;
		}

		// Contact fields come from whichever form is showing: the logged-in summary or the guest
		// entry form.
		if (mLl_editAddressAndUser.getVisibility() == View.GONE) {
			submitData.name = editTextName.getText().toString();
			submitData.phone = editTextPhone.getText().toString();
			submitData.address = editTextSendAddress.getText().toString();
			submitData.appendAddress = editTextAppAddress.getText().toString();
		} else {
			submitData.name = mEt_inputUserName.getText().toString();
			submitData.phone = mEt_inputPhone.getText().toString();
			submitData.address = mEt_inputAddress.getText().toString();
			submitData.appendAddress = mEt_inputAppendAddress.getText().toString();
		}
		// Pickup orders always send the store address, whatever the form holds.
		if (StoreMenuService.instance.selfType == 2) {
			submitData.address = productData.address;
		}
		submitData.type = StoreMenuService.instance.selfType;

		// An empty appointment time leaves selfGetTime unchanged, which may be a value from an
		// earlier status-7 retry.
		if (StoreMenuService.instance.selfTime == null || StoreMenuService.instance.selfTime.equals("")) {
		} else {
			submitData.selfGetTime = StoreMenuService.instance.selfTime;
		}
		// A store limited to payment on delivery forces paytype 1, whatever isPayOnline says.
		if (productData.payType == 1 || !isPayOnline) {
			submitData.paytype = 1;
		} else {
			submitData.paytype = 2;
		}
		submitData.isInvoice = isNeedInvoice;
		// Header and note are the values the submit handler read last; before a submit attempt
		// they are still null.
		submitData.invoiceDesc = invoice_header;
		submitData.userNote = invoice_tip;// 发票备注
		if (preferentialData != null) {
			submitData.preferentials = this.getSelectPreferential(preferentialData);
		} else {
			submitData.preferentials = null;
		}
		submitData.menuId = productData.menuId;
		// A timestamp down to hundredths of a second, so each build of submitData gets a fresh
		// code.
		submitData.randomCode = TimeStringUtil.dateToString(new Date(), "yyyyMMddHHmmssSS");
		submitData.products = this.getSubmitProducts();
		submitData.surcharge = NumberFormatUtil.calculateFormAccuracy(accuracy, exterFee);
		submitData.cardCode = this.submitOrderCouponCode;
	}

	/**
	 * initFeeDetail runs first so mealFee, exterFee, accuracy and the breakdown rows are current
	 * before the total is computed.
	 */
	private void updateOrderPrice() {
		this.initFeeDetail();
		double orderTotalPrice = this.getOrderTotalPrice();
		tv_order_price.setText("$" + NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(accuracy, orderTotalPrice)));
	}

	/**
	 * Returns the largest delivery reduction among the rules that apply and whose threshold is
	 * met; pickup or no rules gives 0. Example: {type 0, require 30, fee 3} and {type 1, require
	 * 50, fee 5} with selfType 1 give 5 at a total of 60 and 3 at 40.
	 */
	private double cheapFeeCount() {
		if (StoreMenuService.instance.selfType == 2)
			return 0;
		if (productData.deliveryCheapList == null || productData.deliveryCheapList.size() == 0)
			return 0;

		double cheapFee = 0;
		for (int i = 0; i < productData.deliveryCheapList.size(); i++) {
			FoodListDataBean.FoodListDatas.DeliveryCheapList deliveryCheap = productData.deliveryCheapList.get(i);
			dtype = deliveryCheap.deliveryType;
			// Delivery-fee reduction rules: type 0 applies to every delivery mode, type 1 only
			// when selfType is 1, and type 2 only when selfType is 4 (booking). The rule's threshold is
			// checked against totalMoneyNoFee, the menu total before any preferential or coupon.
			if ((dtype == 1 && StoreMenuService.instance.selfType == 1) || (dtype == 2 && StoreMenuService.instance.selfType == 4) || (dtype == 0)) {
				if (StoreMenuService.instance.totalMoneyNoFee >= deliveryCheap.deliveryCheapRequire) {
					// The largest reduction wins; reductions are not added together.
					if (cheapFee < deliveryCheap.deliveryCheapFee) {
						cheapFee = deliveryCheap.deliveryCheapFee;
					}
				}
			}
		}
		return cheapFee;
	}

	/**
	 * 计算优惠码减免的外送费用
	 *
	 * @return
	 */
	private double calculateCouponCodeDeliveryPirce() {
		// Caps the code's delivery relief at the fee left after the rule reduction. Example: fee
		// 10, reduction 4, code 8 returns 6; code 3 returns 3. Pickup returns 0.
		if (StoreMenuService.instance.selfType == 2)
			return 0;
		if (Double.compare(couponCodeDeliveryPrice, 0) > 0) {
			if (Double.compare(productData.deliveryFee - this.cheapFeeCount() - couponCodeDeliveryPrice, 0) > 0) {
				return couponCodeDeliveryPrice;
			} else {
				return productData.deliveryFee - this.cheapFeeCount();
			}
		}
		return 0;
	}

	/**
	 * 计算优惠码减免的菜品钱
	 *
	 * @return
	 */
	private double calculateCouponCodeFoodPrice() {
		// Caps the code's food relief at the price left after the coupon. Example: orderPrice 20,
		// couponPrice 15, code 8 returns 5; code 3 returns 3.
		if (Double.compare(couponCodeTotalPrice, 0) > 0) {
			if (Double.compare(orderPrice - couponPrice - couponCodeTotalPrice, 0) > 0) {
				return couponCodeTotalPrice;
			} else {
				return orderPrice - couponPrice;
			}
		}
		return 0;
	}

	private double getOrderTotalPrice() {
		// Delivery example: orderPrice 40 minus coupon 5, plus fee 10, minus reduction 4, plus
		// meal 2 and surcharge 1, minus code delivery 3 and code food 6 gives 35. When the coupon
		// covers the whole food price, only the fees remain (less the reductions for delivery).
		double orderTotalPrice = 0;
		Log.e(TAG, "------------以下是计算清单---------------");
		double ships = cheapFeeCount();
		if (StoreMenuService.instance.selfType == 2) {
			Log.e(TAG, " 自取模式 ,不用外送费 ,只计算是否使用优惠券 ");
			if (this.orderPrice - couponPrice <= 0) {
				orderTotalPrice = mealFee + exterFee;
			} else {
				orderTotalPrice = this.orderPrice + mealFee + exterFee - couponPrice - this.calculateCouponCodeFoodPrice();
			}
		} else {

			if (this.orderPrice - couponPrice <= 0) {
				Log.e(TAG, "外卖模式,订单总价(即 优惠活动 或使用优惠券后 的钱) <=0,只显示  外送费-减免外送费 ");
				orderTotalPrice = productData.deliveryFee + mealFee + exterFee - ships - this.calculateCouponCodeDeliveryPirce();
			} else {
				Log.e(TAG, "外卖模式,订单总价(即 优惠活动 或使用优惠券后 的钱) >0,订单总价-优惠券+外送费-减免外送费");
				orderTotalPrice = this.orderPrice - couponPrice + productData.deliveryFee - ships + mealFee + exterFee - this.calculateCouponCodeDeliveryPirce() - this.calculateCouponCodeFoodPrice();
			}
		}
		// Rounding to accuracy happens once at the end, after every term is combined.
		orderTotalPrice = NumberFormatUtil.calculateFormAccuracy(accuracy, orderTotalPrice);
		Log.e(TAG, "服务端返回的订单总价(即享受优惠活动后的钱)：" + orderPrice);
		Log.e(TAG, "优惠券的钱：" + couponPrice);
		Log.e(TAG, "   外送费：" + productData.deliveryFee);
		Log.e(TAG, "减免的外送费：" + ships);
		Log.e(TAG, "优惠码减免的外送费用类型：" + this.couponCodeDeliveryPrice);
		Log.e(TAG, "优惠码减免的总金额费用：" + couponCodeTotalPrice);
		Log.e(TAG, "餐盒费：" + mealFee);
		Log.e(TAG, "附加费：" + exterFee);
		Log.e(TAG, "金额保留小数位：" + accuracy);
		Log.e(TAG, "-->实际订单总价(四舍五入)：" + orderTotalPrice);
		return orderTotalPrice;
	}

	/**
	 * 选择优惠或者 选择优惠券并且 需要刷新优惠活动
	 */
	private void updateOrderPriceAndUI() {
		// The adapter is rebound after the total so the list reflects the current isSelect flags.
		updateOrderPrice();
		preferentialItemsAdatper.setData(preferentialData);
		movieLayout_list.setAdapter(preferentialItemsAdatper);
	}

	// pType: 0 单选, 1 多选
	private void selectPreferential(int pid, int index, boolean isSelected, int pType) {
		// The local change shows at once, then the server is asked to recompute; a pType other
		// than 0 or 1 changes nothing locally but still triggers the request.
		if (pType == 0) {
			singleSelectPreferential(pid, index, isSelected);
		} else if (pType == 1) {
			multiSelectPreferential(pid, index, isSelected);

		}
		updatePreferentialView();
		initAndRequestPreferentailDataFromNet();
	}

	/**
	 * Clears the non-forced items of that activity, then sets the tapped one. Example: items 0
	 * (forced), 1 and 2 with 1 selected; tapping 2 leaves 0 and 2 selected.
	 */
	private void singleSelectPreferential(int pid, int index, boolean isSelected) {
		for (int i = 0; i < preferentialData.size(); i++) {
			if (preferentialData.get(i).pid == pid) {
				for (int j = 0; j < preferentialData.get(i).items.size(); j++) {
					if (!preferentialData.get(i).items.get(j).isForceChoice) {
						preferentialData.get(i).items.get(j).isSelect = false;
					}
				}
			}
		}
		setCurSelect(pid, index, isSelected);
	}

	/**
	 * Toggles only the tapped item; other items in the activity keep their state.
	 */
	private void multiSelectPreferential(int pid, int index, boolean isSelected) {
		setCurSelect(pid, index, isSelected);
	}

	/**
	 * isAll true clears every activity and ignores pid; false skips the activity with that pid.
	 * Forced-choice items are never cleared.
	 */
	private void clearPreferential(boolean isAll, int pid) {
		for (int i = 0; i < preferentialData.size(); i++) {
			if (isAll) {

			} else {
				if (preferentialData.get(i).pid == pid) {
					continue;
				}
			}

			for (int j = 0; j < preferentialData.get(i).items.size(); j++) {
				if (!preferentialData.get(i).items.get(j).isForceChoice) {
					preferentialData.get(i).items.get(j).isSelect = false;
				}
			}
		}
	}

	/**
	 * Sets the first item of activity pid whose index matches; isSelect false deselects it.
	 */
	private void setCurSelect(int pid, int index, boolean isSelect) {
		for (int i = 0; i < preferentialData.size(); i++) {
			if (preferentialData.get(i).pid == pid) {
				for (int j = 0; j < preferentialData.get(i).items.size(); j++) {
					if (preferentialData.get(i).items.get(j).index == index) {
						preferentialData.get(i).items.get(j).isSelect = isSelect;
						break;
					}
				}
			}
		}
	}

	/**
	 * Filled with the same entry objects as the last status-1 reply; ArrayList.addAll copies
	 * references, not the entries.
	 */
	private List<PreferentialDataPres> preferentialData_copy = new ArrayList<PreferentialDataPres>();

	/**
	 * Turns selection flags into pid plus selected indexes, skipping activities with none.
	 * Example: pid 3 with indexes 0 and 2 selected gives {3, [0, 2]}; null input gives an empty
	 * list.
	 */
	private List<SelectPreferential> getSelectPreferential(List<PreferentialDataPres> preferentialData) {

		List<SelectPreferential> selectPreferentialList = new ArrayList<SelectPreferential>();
		if (preferentialData == null)
			return selectPreferentialList;

		for (int i = 0; i < preferentialData.size(); i++) {
			List<PreferentialDataPresItems> items = preferentialData.get(i).items;
			SelectPreferential selectPreferential = new SelectPreferential();
			selectPreferential.pid = preferentialData.get(i).pid;
			ArrayList<Integer> tempSelect = new ArrayList<Integer>();
			for (int j = 0; j < items.size(); j++) {
				PreferentialDataPresItems preferentialDataPresItems = items.get(j);
				if (preferentialDataPresItems.isSelect) {
					tempSelect.add(preferentialDataPresItems.index);
				}
			}
			selectPreferential.indexs = tempSelect;
			if (tempSelect.size() > 0) {
				selectPreferentialList.add(selectPreferential);
			}
		}

		return selectPreferentialList;

	}

	/**
	 * Returns, in list order, the activities that have at least one selected item.
	 */
	private List<PreferentialDataPres> getLastSelectPreferentialData(List<PreferentialDataPres> preferentialData) {
		List<PreferentialDataPres> lastPreferentialList = new ArrayList<PreferentialDataPres>();
		if (preferentialData == null)
			return lastPreferentialList;
		for (int i = 0; i < preferentialData.size(); i++) {
			List<PreferentialDataPresItems> items = preferentialData.get(i).items;
			boolean flag = false;
			for (int j = 0; j < items.size(); j++) {
				if (items.get(j).isSelect) {
					flag = true;
					break;
				}
			}
			if (flag) {
				lastPreferentialList.add(preferentialData.get(i));
			}
		}
		return lastPreferentialList;

	}

	/**
	 * True when any item of any activity is a forced choice, whether or not it is selected.
	 */
	private boolean haveForceSelectPreferential(List<PreferentialDataPres> preferentialData) {
		List<PreferentialDataPres> lastPreferentialList = new ArrayList<PreferentialDataPres>();
		if (preferentialData == null)
			return false;
		for (int i = 0; i < preferentialData.size(); i++) {
			List<PreferentialDataPresItems> items = preferentialData.get(i).items;
			boolean flag = false;
			for (int j = 0; j < items.size(); j++) {
				if (items.get(j).isForceChoice) {
					flag = true;
					break;
				}
			}
			if (flag) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 配送信息、自取信息及优惠券选择的回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 carries delivery details; they fill both the logged-in and guest fields
		// so whichever form is visible has them.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {
				if (data != null) {
					address = data.getStringExtra("user_addr");
					appendAddress = data.getStringExtra("user_append_addr");
					editTextName.setText(data.getStringExtra("user_name"));
					editTextPhone.setText(data.getStringExtra("user_phone"));
					editTextSendAddress.setText(address);
					editTextAppAddress.setText(appendAddress);

					mEt_inputUserName.setText(editTextName.getText());
					mEt_inputPhone.setText(editTextPhone.getText());
					mEt_inputAddress.setText(address);
					mEt_inputAppendAddress.setText(appendAddress);

				}
			}
			// Runs for any result code, so returning from the delivery form always enables
			// submission.
			isBackFromAddrList = true;
			btn_submit.setEnabled(true);

		}
		if (requestCode == 2) {// 自取信息填写
			if (resultCode == RESULT_OK) {
				if (data != null) {
					editTextName.setText(data.getStringExtra("user_name"));
					editTextPhone.setText(data.getStringExtra("user_phone"));
					mEt_inputUserName.setText(editTextName.getText());
					mEt_inputPhone.setText(editTextPhone.getText());

				}
			}
		}

		// 优惠券回调
		if (requestCode == CouponsResult) {
			// A RESULT_OK from the coupon list is expected to carry data. showUse true stores the
			// coupon and its amount; one that cannot be combined clears every activity selection
			// and asks the server again. Otherwise the coupon is dropped.
			if (resultCode == RESULT_OK) {
				position_selsect = data.getIntExtra("position", -1);// 接收当前选中优惠券
				Log.e("CouponsActivity", " 选了哪个 " + position_selsect);
				Bundle mExtras = data.getExtras();
				CouponBean couponBean = (CouponBean) mExtras.getSerializable("CouponBean");// 接收当前选中优惠券
				boolean showUse = mExtras.getBoolean("showUse");
				if (showUse) {// 返回 标志 是否已选中优惠券
					StoreMenuService.instance.couponBean = couponBean;
					couponPrice = couponBean.getCoupon().getOffsetMoney();
					if (!couponBean.coupon.canUseWithPre) {
						isFirst = false;
						clearPreferential(true, 0);
						this.initAndRequestPreferentailDataFromNet();
					}
				} else {
					position_selsect = -1;
					StoreMenuService.instance.couponBean = null;
					couponPrice = 0;
				}
				updateCouponPrice();
				updateOrderPriceAndUI();

			}
		}
	}

	/**
	 * Three cases: no coupon shows "not used"; a coupon with no amount lists its gift products,
	 * each followed by the one-copy text, with the trailing ';' removed, and leaves the label
	 * unchanged if it has none; an amount shows "- $" and the value.
	 */
	private void updateCouponPrice() {
		if (couponPrice <= 0) {// 无优惠券
			if (StoreMenuService.instance.couponBean == null) {
				tv_coupons_use.setText(R.string.coupons_no_use);
			} else {// 礼品券
				if (StoreMenuService.instance.couponBean.coupon.products == null || StoreMenuService.instance.couponBean.coupon.products.isEmpty()) {
					return;
				}
				StringBuffer sb = new StringBuffer(getString(R.string.gift));
				for (CouponItemBean.CouponName tempData : StoreMenuService.instance.couponBean.coupon.products) {

					if (GlobalValues.instans.langType == 2 && (tempData.aliasName != null && !tempData.aliasName.trim().isEmpty())) {
						sb.append(" ").append(tempData.aliasName).append(getString(R.string.items_copies, 1)).append(";");
					} else {
						sb.append(" ").append(tempData.productName).append(getString(R.string.items_copies, 1)).append((";"));
					}

				}
				tv_coupons_use.setText(sb.substring(0, sb.length() - 1));

			}

		} else {// 代金券
			tv_coupons_use.setText("- $" + NumberFormatUtil.isInt(couponPrice));

		}

	}

}
