/*
 * Shows one points-store gift from values passed in the launching Intent and lets a logged-in user
 * redeem it for points. initData fills the screen by goods type (0 mailed or self-pickup, 1
 * electronic card, 2 coupon, which also fetches coupon details), then asks the server for the
 * user's current point balance. Both server calls go through requestWork, whose callbacks tag a
 * Message with arg1/arg2 (18/3 for the exchange, 4/41 for user info) and post it to mHandler. The
 * handler updates the button or shows the result dialog, then dismisses the loading dialog. The
 * exchange is allowed only once isSelectAddress is true, which for mailed goods means an address
 * came back from the address book; the result dialog then finishes the activity with result code
 * 102.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.CouponDateBean;
import com.bravovio.wm.client.bean.result.CouponItemBean;
import com.bravovio.wm.client.bean.result.CouponStoreBean;
import com.bravovio.wm.client.bean.result.CouponTimeBean;
import com.bravovio.wm.client.bean.result.LoginUserInfo;
import com.bravovio.wm.client.bean.result.MoreMyAddress;
import com.bravovio.wm.client.bean.result.MorePointExchange;
import com.bravovio.wm.client.bean.result.PointGiftDetailBean;
import com.bravovio.wm.client.constant.ImageOptions;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 积分/优惠券的兑换
 * 
 */
public class PointExchangeActivity extends Activity {

	/**
	 * Request code for the address book; onActivityResult accepts its answer only when the result
	 * code is 4.
	 */
	private static int REQESTCODE = 3; // 去新增收货地址回来的请求码
	private Context mContext;
	private LinearLayout rl_product_info; // 电子礼品商品信息
	private LinearLayout ll_address_info, ll_address_to;// 收货地址信息及请选择地址
	private TextView address_to_tv; // 请选择收货地址右侧的文字
	private ImageView good; // 商品图片
	private ImageButton btn_back; // 返回键
	private TextView tv_goodName, tv_surplus, tv_endTime, tv_integral; // 商品名称,商品剩余份数，过期时间，积分
	private TextView one, two, three; // 收货地址信息
	private TextView exchange_mode, action_address;// 兑换方式，赠送地址
	private Button btn_quickExchange; // 立即兑换

	/**
	 * Sent unchanged in the exchange request and handed back with result 102 when the result
	 * dialog is confirmed.
	 */
	private int currency;
	private int isPostage; // 如果是自提的话那么isPostage = 2
							// 0 包邮     1 自付邮费
	private TextView title_describe, content_describe;//兑换说明
	
	// 包邮
	private MoreMyAddress.Address bean;
	private String logo, goodName, endTime, describe, limitString, remark,
			inviteAddress, inviteStartTime, inviteEndTime;
	private int pid, surplus, integral, consumptionNum, region,
			goodsType;
	/**
	 * timeout comes from the "timeout" extra and defaults to false; when true, changeButton_jifen
	 * labels the button as expired.
	 */
	private boolean exchange, timeout;
	private LoadingProgressDialog mLoadingProgressDialog;
	/**
	 * Created on the first exchange and reused; its contact fields are overwritten on each
	 * request.
	 */
	private MorePointExchange.PERequestParams mMorePointExchange;
	/**
	 * Gift status from the Intent; changeButton_jifen treats both 2 and 3 as off the shelf.
	 */
	private int status;

	private LoginUserInfo.UserInfo mUserInfo; // 已经登录的用户信息
	private int jifen = 0; // 用户当前的积分
	private Handler mHandler;
	/**
	 * The what codes of the Messages handled since the last requestData; the list is cleared there
	 * and its size is compared with msgWhatSize to decide when to dismiss the loading dialog.
	 */
	private ArrayList<Integer> msgWhat;
	/**
	 * Number of handled Messages after which the loading dialog is dismissed; requestData sets it
	 * to 1 for either request.
	 */
	private int msgWhatSize;
	/**
	 * Also set true for self-pickup, electronic card and coupon goods, which need no address; it
	 * is the gate checked before the confirm dialog.
	 */
	private boolean isSelectAddress = false; // 标识是否选择包邮的收货地址
	private CustomDialog.Builder ebuilder;// 信息提示的对话框的builder
	
	/**
	 * Result code returned to the caller when the result dialog is confirmed.
	 */
	private static int TOPOINTSTROE = 102; // 返回积分商城的结果码

	// 优惠券
	private LinearLayout linearLayoutCouponData;
	/**
	 * Coupon rows filled by initCouponData; their block is shown only for goods type 2.
	 */
	private TextView textViewCouponWay;
	private TextView textViewCouponTime;
	private TextView textViewCondition;
	private TextView textViewAvailableTime;
	private TextView textViewAvailableShops;
	private TextView textViewLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_exchange);
		mContext = this;
		// initEvent must run before initData, because initData sends requests whose replies are
		// posted to mHandler, which initEvent creates; initView runs first to supply the views
		// both of them use.
		initView();
		initEvent();
		initData();
	}

	/**
	 * 检查登录的状态 如果未登录那么显示请登录 否则为立即兑换
	 */
	private void initStateOfLogin() {
		// When logged out, the button becomes a login prompt and the address row is disabled, so
		// no address can be chosen yet.
		if (!GlobalValues.instans.isLogin) {
			btn_quickExchange.setText(R.string.point_login); // 未登录
			ll_address_to.setEnabled(false);// 地址栏
			address_to_tv.setTextColor(mContext.getResources().getColor(
					R.color.point_login_no));// 地址栏文字
		} else {
			btn_quickExchange.setText(R.string.now_exchage); // 已登录
			ll_address_to.setEnabled(true);// 地址栏
			address_to_tv.setTextColor(mContext.getResources().getColor(
					R.color.point_login_ok));// 地址栏文字
		}
	}

	/**
	 * Binds each view once; the loading dialog is also created here, so it exists before any
	 * request is sent.
	 */
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.exchange_gift);
		
		rl_product_info = (LinearLayout) findViewById(R.id.rl_product_info);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_goodName = (TextView) findViewById(R.id.t_goodName);
		tv_surplus = (TextView) findViewById(R.id.t_surplus);
		tv_endTime = (TextView) findViewById(R.id.t_endTime);
		tv_integral = (TextView) findViewById(R.id.t_integral);
		exchange_mode = (TextView) findViewById(R.id.exchange_mode);
		action_address = (TextView) findViewById(R.id.action_address);
		btn_quickExchange = (Button) findViewById(R.id.btn_quickExchange);
		good = (ImageView) findViewById(R.id.i_good);
		exchange_mode = (TextView) findViewById(R.id.exchange_mode); // 兑换方式
		action_address = (TextView) findViewById(R.id.action_address); // 赠送地区
		ll_address_to = (LinearLayout) findViewById(R.id.address_to); // 请选择收货地址
		address_to_tv = (TextView) findViewById(R.id.address_to_tv);// 前文字
		ll_address_info = (LinearLayout) findViewById(R.id.address_info);

		one = (TextView) findViewById(R.id.one);
		two = (TextView) findViewById(R.id.two);
		three = (TextView) findViewById(R.id.three);
		// 兑换说明
		title_describe =  (TextView)findViewById(R.id.title_describe);
		content_describe =  (TextView)findViewById(R.id.content_describe);
		
		mLoadingProgressDialog = LoadingProgressDialog
				.createDialog(mContext, false);

		linearLayoutCouponData = (LinearLayout) findViewById(R.id.linearLayoutCouponData);
		textViewCouponWay = (TextView) findViewById(R.id.textViewCouponWay);
		textViewCouponTime = (TextView) findViewById(R.id.textViewCouponTime);
		textViewCondition = (TextView) findViewById(R.id.textViewCondition);
		textViewAvailableTime = (TextView) findViewById(R.id.textViewAvailableTime);
		textViewAvailableShops = (TextView) findViewById(R.id.textViewAvailableShops);
		textViewLimit = (TextView) findViewById(R.id.textViewLimit);
	}

	private void initData() {
		// Without extras nothing can be shown, so the activity returns result 404 and closes; the
		// return keeps the rest of the method from reading null extras.
		if (getIntent().getExtras() == null) {
			setResult(404);
			finish();
			return;
		}
		goodName = getIntent().getExtras().getString("goodName");
		surplus = getIntent().getExtras().getInt("surplus");
		integral = getIntent().getExtras().getInt("integral");
		endTime = getIntent().getExtras().getString("endTime");
		logo = getIntent().getExtras().getString("logo");
		pid = getIntent().getExtras().getInt("pid");
		currency = getIntent().getExtras().getInt("currency");
		isPostage = getIntent().getExtras().getInt("isPostage");
		getIntent().getExtras().getInt("number");
		consumptionNum = getIntent().getExtras().getInt("consumptionNum");
		jifen = getIntent().getExtras().getInt("jifen");
		goodsType = getIntent().getExtras().getInt("goodsType");
		region = getIntent().getExtras().getInt("region");
		remark = getIntent().getExtras().getString("remark");
		describe = getIntent().getExtras().getString("describe");

		// Defaults to an empty string, so a missing limit hides the limit row below.
		limitString = getIntent().getExtras().getString("limit", "");
		
		inviteStartTime = getIntent().getExtras().getString("inviteStartTime");
		inviteEndTime = getIntent().getExtras().getString("inviteEndTime");
		inviteAddress = getIntent().getExtras().getString("inviteAddress");
		timeout = getIntent().getExtras().getBoolean("timeout", false);
		status = getIntent().getExtras().getInt("status");

		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(logo, good, ImageOptions.options2);

		if (TextUtils.isEmpty(limitString)) {
			textViewLimit.setVisibility(View.GONE);
		} else {
			textViewLimit.setVisibility(View.VISIBLE);
			textViewLimit.setText(limitString);
		}
		
		tv_goodName.setText(goodName);
		tv_integral.setText(String.valueOf(integral));

		// Stock is short when fewer units remain than one exchange consumes; for example, surplus
		// 2 with consumptionNum 3 shows the shortage text instead of the remaining count.
		if (surplus < consumptionNum) {
			tv_surplus.setText(mContext.getString(R.string.point_surplus_no)); // 份数不足
		} else {
			tv_surplus.setText(mContext.getString(R.string.surplus)
					+ String.valueOf(surplus)); // 剩余多少份
		}

		// isPostage 0 and 1 are mailed and 2 is self-pickup; any other value hides the mode row.
		if (isPostage == 0) {
			exchange_mode.setText(mContext.getString(R.string.point_baoyou)); // 包邮
		} else if (isPostage == 1) {
			exchange_mode.setText(mContext.getString(R.string.self_postage2)); // 自付邮费
		} else if (isPostage == 2) {
			exchange_mode
					.setText(mContext.getString(R.string.exchange_address_tag)); // 到店自取
		} else {
			exchange_mode.setVisibility(View.GONE);
		}

		// Only region 0 and 1 change the text; other values keep the layout's default.
		if (region == 0) {
			action_address.setText(mContext.getString(R.string.action_address1));
		} else if (region == 1) {
			action_address
					.setText(mContext.getString(R.string.action_address2));
		}

		tv_endTime.setText(mContext.getString(R.string.end_time) + endTime);
		 
		if (describe == null || describe.equals("")) {
			title_describe.setVisibility(View.GONE);
			content_describe.setVisibility(View.GONE);
		} else {
			title_describe.setVisibility(View.VISIBLE);
			title_describe.setText(mContext.getString(R.string.describe));
			content_describe.setVisibility(View.VISIBLE);
			content_describe.setText(describe);
		}
		// The goods type picks which rows are shown. Type 0 is physical and needs an address
		// unless it is picked up in store. Types 1 and 2 need none, so they count as having one.
		// Any other type leaves isSelectAddress false, so the exchange stays blocked.
		if (goodsType == 0) { // 邮递
			linearLayoutCouponData.setVisibility(View.GONE);
			exchange_mode.setVisibility(View.VISIBLE);
			action_address.setGravity(Gravity.RIGHT);
			// Mailed goods show the choose-address row; isSelectAddress stays false until
			// onActivityResult brings back an address.
			if (isPostage == 0 || isPostage == 1) {
				ll_address_to.setVisibility(View.VISIBLE);
				ll_address_info.setVisibility(View.GONE);
			} else if (isPostage == 2) {// 自提
				ll_address_to.setVisibility(View.GONE);
				ll_address_info.setVisibility(View.VISIBLE);

				one.setText(mContext.getString(R.string.selfget_addr)
						+ inviteAddress);
				two.setText(mContext.getString(R.string.selfget_time)
						+ inviteStartTime + " ~ " + inviteEndTime);
				three.setText(mContext.getString(R.string.remark_mao) + remark);
				isSelectAddress = true;

			}
		} else if (goodsType == 1) {// 电子卡
			linearLayoutCouponData.setVisibility(View.GONE);
			exchange_mode.setVisibility(View.GONE);
			action_address.setGravity(Gravity.LEFT);
			ll_address_to.setVisibility(View.GONE);
			ll_address_info.setVisibility(View.GONE);
			isSelectAddress = true;
		} else if (goodsType == 2) {
			// Coupon goods show the coupon block, whose contents requestCouponData loads below.
			linearLayoutCouponData.setVisibility(View.VISIBLE);
			exchange_mode.setVisibility(View.GONE);
			action_address.setGravity(Gravity.LEFT);
			ll_address_to.setVisibility(View.GONE);
			ll_address_info.setVisibility(View.GONE);
			isSelectAddress = true;
			
			// 请求优惠券数据
			requestCouponData(pid);
		}

		// The button text is set from the login state first; changeButton_jifen may override it
		// once the balance arrives.
		initStateOfLogin();
		requestData(true);
	}

	private void initEvent() {
		// An alpha of 180 out of 255 makes the product panel background about 71 percent opaque.
		rl_product_info.getBackground().setAlpha(180);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 请选择收货地址
		ll_address_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only mailed goods can choose an address, and only after the user info has
				// arrived, since its name and phone prefill the address book. isSelectAddress is
				// cleared first, so if the user backs out without picking, the exchange stays
				// blocked until an address comes back.
				if (isPostage != 2 && mUserInfo != null) {
					isSelectAddress = false;

					Intent intent = new Intent(PointExchangeActivity.this,
							AddressBookActivity.class);
					String userName = mUserInfo.userName;
					String phone = mUserInfo.phone;
					userName = (userName == null || userName.equals("")) ? ""
							: userName;
					// A null or empty name or phone is passed as an empty string.
					phone = (phone == null || phone.equals("")) ? "" : phone;
					intent.putExtra("user_name", userName);
					intent.putExtra("user_phone", phone);
					intent.putExtra("flag_jump", "PointExchangeActivity");

					intent.putExtra(
							"select_addr_title",
							mContext.getString(R.string.select_call_address));// 选择地址
					intent.putExtra("add_address_title", mContext
							.getString(R.string.add_call_address)); // 添加地址

					PointExchangeActivity.this.startActivityForResult(intent,
							REQESTCODE);
				}

			}
		});

		// 选择自提地址那么点击可以重新选择
		ll_address_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the shown address reopens the address book to change it, under the same
				// conditions as the choose-address row but without the title extras.
				if (isPostage != 2 && mUserInfo != null) {
					isSelectAddress = false;
					Intent intent = new Intent(PointExchangeActivity.this,
							AddressBookActivity.class);
					intent.putExtra("user_name", mUserInfo.userName);
					intent.putExtra("user_phone", mUserInfo.phone);
					intent.putExtra("flag_jump", "PointExchangeActivity");
					PointExchangeActivity.this.startActivityForResult(intent,
							REQESTCODE);
				}
			}
		});

		// 请求网络，弹框进行提示
		btn_quickExchange.setOnClickListener(new View.OnClickListener() {// 立即兑换
					@Override
					public void onClick(View v) {
						if (GlobalValues.instans.isLogin) {// 已经登录的情况下
							// The address check comes first and shows a toast; the points and
							// stock checks below fail silently, so the click then has no effect.
							if (!isSelectAddress) {
								ToastUtil
										.showST(
												mContext,
												mContext.getString(R.string.add_call_type)); // 请选择收获地址
								return;
							}

							// For example, integral 500, jifen 620, surplus 4 and consumptionNum 1
							// pass and open the confirm dialog; jifen 320 would not.
							if (isSelectAddress && jifen >= integral
									&& surplus >= consumptionNum) {// 可以兑换礼品的条件-->地址选择
								// 弹出是是否确定兑换的对话框
								ebuilder = new CustomDialog.Builder(PointExchangeActivity.this);
								ebuilder.setTitle(mContext.getString(R.string.warn_tips));
								ebuilder.setMessage(mContext.getString(R.string.isexchange));
								// Confirming disables the button until the exchange reply or a
								// failure callback re-enables it, so the request cannot be sent
								// twice.
								ebuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										 // 点击确定对话框消失，请求网络
										btn_quickExchange.setEnabled(false);
										requestData(false);

									}
								});
								ebuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 点击取消对话框消失，不进行处理了
										dialog.cancel();

									}
								});
								ebuilder.create().show();
							}
						} else {// 没有登录的情况下，请去登陆
							// Login uses request code 1; onActivityResult refreshes the login
							// state and the balance when it returns, whatever its result code.
							Intent intent_login = new Intent(PointExchangeActivity.this, UserLoginActivity.class);
							PointExchangeActivity.this.startActivityForResult(intent_login, 1);
							PointExchangeActivity.this.overridePendingTransition(R.anim.push_top_in, R.anim.hide);
						}
					}
				});

		// Runs on the main thread and tells the two replies apart by their arg1/arg2 tag: 18/3 is
		// the exchange result and 4/41 is the user info.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msgWhat == null) {
					msgWhat = new ArrayList<Integer>();
				}
				// Each handled message counts toward msgWhatSize, whatever its tag.
				msgWhat.add(msg.what);

				if (msg.arg1 == 18 && msg.arg2 == 3) {
					// Success shows the fixed success text and any other status shows the server's
					// msg; both dialogs end the activity when confirmed.
					if (msg.what == 1) {
						btn_quickExchange
								.setBackgroundResource(R.drawable.btn_point_exchange_p);
						showDialog(mContext.getString(R.string.exchange_ok));

					} else {
						btn_quickExchange
								.setBackgroundResource(R.drawable.btn_point_exchange_p);
						showDialog((String) msg.obj);
					}
					btn_quickExchange.setEnabled(true);
				} else if (msg.arg1 == 4 && msg.arg2 == 41) {
					// Only a status 1 reply carries a UserInfo in obj. The balance is read from
					// walletCoupon.scoreHk only while still logged in, and then the button is
					// updated.
					if (msg.what == 1) { // 返回用户的信息
						if (msg.obj != null) {
							mUserInfo = (LoginUserInfo.UserInfo) msg.obj;
							if (mUserInfo != null) {
								// 更新已经登录的用户的信息 还判断是否现在确
								// 实是登录的状态
								if (mUserInfo != null
										&& GlobalValues.instans.isLogin) {
									if (mUserInfo.walletCoupon != null) {
										// 用户的当前积分
										jifen = mUserInfo.walletCoupon.scoreHk;
										Log.e("PointExchangeActivity", "----用户的当前香港积分"
												+ jifen);
									}
									changeButton_jifen();

								}
							}
						}
					}
				}
				// With msgWhatSize at 1, the first message handled after requestData dismisses the
				// loading dialog.
				if (PointExchangeActivity.this.msgWhat.size() >= PointExchangeActivity.this.msgWhatSize) {
					if (mLoadingProgressDialog != null
							&& mLoadingProgressDialog.isShowing()) {
						mLoadingProgressDialog.dismiss();
					}

				}
			}
		};

	}
	/**
	 * 改变解析积分之后按钮的显示状态
	 */
	private void changeButton_jifen() {
		Log.e("PointExchangeActivity", "兑换礼品的状态 " + status);
		// The checks run in priority order: off shelf, expired, out of stock, then too few points.
		// The first match sets the label and stops clicks. If none match, the label set by
		// initStateOfLogin stays.
		if (status == 2 || status == 3) {// 下架
			btn_quickExchange.setText(mContext.getString(R.string.underline));// 下架了
			btn_quickExchange
					.setBackgroundResource(R.drawable.btn_point_exchange_p);
			btn_quickExchange.setClickable(false);
		} else {
			if (timeout) {// 过期
				btn_quickExchange.setText(mContext.getString(R.string.expired));// 过期了
				btn_quickExchange
						.setBackgroundResource(R.drawable.btn_point_exchange_p);
				btn_quickExchange.setClickable(false);
			} else if (surplus < consumptionNum) {// 库存不足
				btn_quickExchange.setText(mContext
						.getString(R.string.understock_tips));
				btn_quickExchange
						.setBackgroundResource(R.drawable.btn_point_exchange_p);
				btn_quickExchange.setClickable(false);
			} else if (jifen < integral) {// 积分不足
				// Shortfall shown on the button; for example, integral 500 and jifen 320 give 180.
				int shortJifen = integral - jifen;
				btn_quickExchange.setClickable(exchange ? false : true);
				btn_quickExchange.setText(String.format(
						mContext.getString(R.string.point_buzu),
						String.valueOf(shortJifen)));// 还差
				btn_quickExchange
						.setBackgroundResource(R.drawable.btn_point_exchange_p);
				btn_quickExchange.setClickable(false);
			}
		}
	}

	// 混合了网络请求获取用户的信息和兑换商品的标识两种
	/**
	 * @param flag
	 *            true 标识是请求用户的信息但是false是兑换的网络请求
	 */
	private void requestData(boolean flag) {
		// Clears the previous round's handled messages so the dismissal count starts from zero.
		if (msgWhat != null && msgWhat.size() > 0) {
			msgWhat.clear();
		}
		if (flag) {// 请求用户的中心的信息，获取当前的用户的信息的
			// Either request expects a single reply message before the loading dialog closes.
			msgWhatSize = 1;
			requestWork(ServiceIds.USER_CENTER, UserCencter_ActionIds.GET_USER_INFO);
		} else {// 兑换商品
			msgWhatSize = 1;
			// Action 3 of the points service is the exchange; requestWork and the handler
			// recognise it by the pair 18/3.
			requestWork(ServiceIds.Point_SERVICE, (byte) 3);
		}
	}

	/**
	 * Posts one request built by JsonUitls.Parameters from the service id, the action id and a
	 * payload; the callbacks turn the reply into a tagged Message for mHandler. Nothing is sent
	 * when the context is null.
	 */
	private void requestWork(final byte serviceId, final byte actionId) {
		if (mContext == null) {
			return;
		}
		// Shows the loading dialog unless it is already up or the activity is closing.
		if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
			mLoadingProgressDialog.show();
		}
		Object data = "";
		if (serviceId == 18 && actionId == 3) {// 积分兑换商品
			if (mMorePointExchange == null) {
				mMorePointExchange = new MorePointExchange().new PERequestParams();
			}
			// Mailed goods send the address from the bean returned by the address book. Because
			// isSelectAddress gates the exchange, bean is already set by then. Self-pickup,
			// electronic card and coupon goods send null contact fields instead.
			if (isPostage != 2 && goodsType != 1 && goodsType != 2) {
				mMorePointExchange.currency = currency;
				mMorePointExchange.pid = pid;
				mMorePointExchange.addressId = 0;
				mMorePointExchange.contact = bean.receiverName;
				mMorePointExchange.phone = bean.receiverPhone;
				// The receiver address and its appended part are joined with two spaces.
				mMorePointExchange.address = bean.receiverAddress + "  "+ bean.appendReceiverAddress;
				data = mMorePointExchange;
			} else {// 自提或者电子优惠券的情况下
				mMorePointExchange.currency = currency;
				mMorePointExchange.pid = pid;
				mMorePointExchange.addressId = 0;
				mMorePointExchange.contact = null;
				mMorePointExchange.phone = null;
				mMorePointExchange.address = null;
				data = mMorePointExchange;
			}
		} else if (serviceId == 4 && actionId == 41) {
			data = "";
		}

		HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, data),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						Message msg = mHandler.obtainMessage();
						// The -1 defaults stay for a service and action pair that matches neither
						// branch; within a branch, what stays -1 if the body is missing or Gson
						// returns null.
						msg.what = -1;
						msg.arg1 = -1;
						msg.arg2 = -1;

						try {
							// The tag is set before parsing, so even an unparsed exchange reply
							// reaches the handler as 18/3 and re-enables the button.
							if (serviceId == 18 && actionId == 3) {// 积分兑换商品返回结果
								msg.arg1 = 18;
								msg.arg2 = 3;
								if (response != null) {
									Gson gson = new Gson();
									Log.e("PointExchangeActivity",
											"积分兑换商品返回的JSON: " + response);
									MorePointExchange morePointExchange = gson.fromJson(
													response.toString(),MorePointExchange.class);
									if (morePointExchange != null) {
										if (morePointExchange.status == 1) {
											msg.what = morePointExchange.status;
										} else {
											msg.what = morePointExchange.status;
											msg.obj = morePointExchange.msg;
										}
									}
								}
							} else if (serviceId == 4 && actionId == 41) {
								// 返回用户信息中心的用户信息
								msg.arg1 = 4;
								msg.arg2 = 41;
								if (response != null) {
									Gson gson = new Gson();
									Log.e("PointExchangeActivity", "返回的用户信息的JSON:"
											+ response);

									LoginUserInfo loginUserInfo = gson.fromJson(
													response.toString(),LoginUserInfo.class);
									if (loginUserInfo != null) {
										if (loginUserInfo.status == 1) {
											msg.what = loginUserInfo.status;
											msg.obj = loginUserInfo.data;
										} else {
											msg.what = loginUserInfo.status;
											msg.obj = loginUserInfo.msg;
										}
									}
								}
							}
						} catch (Exception e) {
							// Parse errors are passed to HttpUtil together with the message, which
							// is still sent below.
							HttpUtil.httpClientExceptionMsg(mContext, msg);
						}
						mHandler.sendMessage(msg);
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject response) {
						// On a transport failure the exchange button is re-enabled here, since
						// this path sends no 18/3 message itself.
						if (serviceId == 18 && actionId == 3) {
							btn_quickExchange.setEnabled(true);
						}
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
						super.onFailure(statusCode, headers, throwable, response);
					}

					// Same handling for a failure whose body arrives as plain text rather than
					// JSON.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String res, Throwable throwable) {
						if (serviceId == 18 && actionId == 3) {
							btn_quickExchange.setEnabled(true);
						}
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
						super.onFailure(statusCode, headers, res, throwable);
					}

				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 去収貨地址回來
		if (requestCode == REQESTCODE && resultCode == 4) {
			bean = (MoreMyAddress.Address) data.getExtras().getSerializable("addressBean");
			ll_address_to.setVisibility(View.GONE);
			ll_address_info.setVisibility(View.VISIBLE);
			three.setVisibility(View.GONE);
			one.setText(bean.receiverName + "  " + bean.receiverPhone);
			two.setText(bean.receiverAddress + "\t\t" + bean.appendReceiverAddress);
			isSelectAddress = true;
		} // 返回已登录标识
		else if (requestCode == 1) {// 当兑换商品的时候没有登录的情况下在。那么当登陆回来之后。进行积分的类目
			initStateOfLogin();
			requestData(true);
		}
	}
	
	/**
	 * Loads coupon details with action 6 of the points service, keyed by pid, and fills the coupon
	 * block only when the reply status is 1; other statuses leave it empty. It shows the same
	 * loading dialog requestWork uses, so whichever reply arrives first dismisses it.
	 */
	private void requestCouponData(final int pid)
	{
		mLoadingProgressDialog.show();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pid", pid);
		
		HttpUtil.post(
				mContext,
				JsonUitls.Parameters(ServiceIds.Point_SERVICE, (byte) 6, map),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (mLoadingProgressDialog != null) {
							mLoadingProgressDialog.dismiss();
						}
						try {
							// A JSONException from a missing field is only printed, and the coupon
							// rows stay blank.
							if (response.getInt("status") == 1) {
								Gson gson = new Gson();
								PointGiftDetailBean pointGiftDetailBean = gson
										.fromJson(response.getString("data"),
												PointGiftDetailBean.class);

								initCouponData(pointGiftDetailBean);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (mLoadingProgressDialog != null) {
							mLoadingProgressDialog.dismiss();
						}
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String res, Throwable throwable) {
						super.onFailure(statusCode, headers, res, throwable);
						if (mLoadingProgressDialog != null) {
							mLoadingProgressDialog.dismiss();
						}
						HttpUtil.httpClientFailedMsg(mContext, mHandler);
					}
				});
	}
	
	/**
	 * Builds the coupon texts: offsetType 0 shows an offset amount, and any other value lists the
	 * coupon's products.
	 */
	private void initCouponData(PointGiftDetailBean pointGiftDetailBean) {
		// 优惠券
		CouponItemBean couponItemBean = pointGiftDetailBean.getCoupon();
		if (couponItemBean.offsetType == 0) {
			textViewCouponWay.setText(getString(R.string.point_store_detail_coupon_way_0) + couponItemBean.getOffsetMoney());
		} else {
			int size = couponItemBean.products.size();
			String productNames = "";
			for (CouponItemBean.CouponName couponName : couponItemBean.products) {
				String productName = "";
				// Language type 2 uses each product's alias name; other languages use its product
				// name.
				if (GlobalValues.instans.langType == 2) {
					productName = couponName.aliasName;
				} else {
					productName = couponName.productName;
				}
				// With one product no separator is added; with several, each entry ends in ';'.
				// For example, A and B give "A<num>;B<num>;", where <num> is the num_coupon text.
				if (size == 1) {
					productNames += productName + mContext.getString(R.string.num_coupon);
				} else {
					productNames += productName + mContext.getString(R.string.num_coupon) + ";";
				}
			}
			textViewCouponWay.setText(productNames);
		}

		// Each day name ends in a space and the time ranges follow with no separator; for example,
		// Mon, Tue and 10:00-14:00 give "Mon Tue 10:00-14:00".
		String dateName = "";
		java.util.List<CouponDateBean> dateBeans = couponItemBean.getUseDateTime().getDates();
		for (CouponDateBean dateBean : dateBeans) {
			dateName += dateBean.getName() + " ";
		}
		java.util.List<CouponTimeBean> timeBeans = couponItemBean.getUseDateTime().getTimes();
		for (CouponTimeBean timeBean : timeBeans) {
			dateName += (timeBean.getStartTime() + "-" + timeBean.getEndTime());
		}
		textViewCouponTime.setText(dateName);
		textViewCondition.setText(getString(R.string.point_store_detail_coupon_min_money) + couponItemBean.getMinMoney());
		textViewAvailableTime.setText(couponItemBean.getEndTime());

		// Store names are joined the same way, each followed by a space.
		String shopName = "";
		java.util.List<CouponStoreBean> shopBeans = couponItemBean.getUseIds();
		for (CouponStoreBean shopBean : shopBeans) {
			shopName += shopBean.getName() + " ";
		}
		textViewAvailableShops.setText(shopName);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it does not outlive the window; the field is nulled only when
		// the dialog was showing.
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
			mLoadingProgressDialog = null;
		}
	}
	
	private void showDialog(String msg) {
		// No dialog is built once the activity is finishing, since it could not be shown.
		if (isFinishing()) {
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setMessage(msg);
		// Confirming always returns result 102 with the currency and closes the screen, whether or
		// not the exchange succeeded.
		builder.setPositiveButton(R.string.Determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(PointExchangeActivity.this, PointStroeActivity.class);
				intent.putExtra("currency",currency);
				setResult(TOPOINTSTROE, intent);
				finish();
			}
		});
		// The dialog is 90 percent of the display width; for example, 1080 pixels give 972.
		// Touching outside it does not close it.
		double width = getWindowManager().getDefaultDisplay().getWidth() * 0.9;
		CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	
}
