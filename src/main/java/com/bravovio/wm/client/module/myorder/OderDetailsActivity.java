/*
 * Shows one order's details and lets the user act on it. The order id comes from the launching
 * intent, and a delayed pull-to-refresh triggers the first detail request. Each server call goes
 * through requestWork, which posts a service/action pair and turns the JSON reply into a Message
 * tagged with that pair in arg1/arg2. The reply goes to mHandler, which routes it, redraws the
 * screen from the stored OrderDetail or chains further requests. The counters handlerCalls and
 * requestCount decide when the refresh header and loading dialog close.
 */
package com.bravovio.wm.client.module.myorder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.myorder.OrderDetailsTellAdapter;
import com.bravovio.wm.client.adapter.myorder.OrderHistoryStatusAdapter;
import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.bean.result.OrderDetails;
import com.bravovio.wm.client.bean.result.OrderDetails.OrderDetail;
import com.bravovio.wm.client.bean.result.OrderDetails.OrderDetail.OrderProcess;
import com.bravovio.wm.client.bean.result.OrderGetInteger;
import com.bravovio.wm.client.bean.result.OrderGetInteger.PointWithOrder;
import com.bravovio.wm.client.bean.result.ShareCoupon;
import com.bravovio.wm.client.bean.result.ShareCouponBean;
import com.bravovio.wm.client.constant.ImageOptions;
import com.bravovio.wm.client.constant.Order_ActionId;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.bravovio.wm.client.module.im.IMActivity;
import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.OrderNotify;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.bravovio.wm.client.view.ShareCouponView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single order. Its views are all bound in initView, and each later refresh rewrites
 * them from mOrderDetail.
 */
public class OderDetailsActivity extends Activity {

    private OrderDetailsTellAdapter tellAdapter;
    private ArrayList<String>       tellList;
    private ListView                shopPhoneListView;
    private TextView                tell_cancel;
    private LinearLayout            tell_lv;
    private Context                 mContext;
    private PullToRefreshScrollView pullScrollview;                                // 刷新UI
    private FrameLayout             order_details_content_all_ll;
    /**
     * handlerCalls counts the messages mHandler has handled since the last requestData call.
     * requestCount is how many replies must arrive before the refresh indicator and loading dialog
     * close.
     */
    private byte                    handlerCalls, requestCount;
    private View                    back_bg;
    private ImageView               back, call;
    private Handler                 mHandler;
    /**
     * Boxed from getLongExtra, so it is 0 rather than null when the intent has no "orderId" extra.
     * The same value is sent as the orderId in every request body.
     */
    private Long                    orderId;                                        // 获取的订单id
    private LoadingProgressDialog   mLoadingProgressDialog;                        // 缓冲条
    private LinearLayout            order_details_status_all_ll;                // 订单状态父布局
    private Button                  btn1, btn2;                                    // 底部操作
    private ImageView               status_img;                                    // 状态图片
    private TextView                new_status, new_status_time, new_status_content;// 最新状态时间、内容
    private LinearLayout            history_statusList, look_status;
    private ListView                historyStatusListView;
    private OrderHistoryStatusAdapter historyStatusAapter;
    private TextView                  look_status_txt;
    private ImageView                 look_status_img;
    private OrderDetail               mOrderDetail;

    private LinearLayout              comment_info_layout;
    private TextView                  comment_content;
    private ImageView                 shop_img, shop_phone;                        // 门店信息
    private TextView                  shop_name;
    private TextView                  order_price, order_num, look_order_about;
    private TextView                  order_disclaimer;                            // 订单声明
    private TextView                  order_type, order_name, order_phone, order_time_title, order_time, details_addresstv, order_address;
    private TextView                  order_number, order_paytype, order_invoice;
    private TextView                  order_remark;
    /**
     * Reusable copy of the progress list minus its newest entry. It is cleared and refilled on
     * every refresh, then handed to historyStatusAapter.
     */
    private ArrayList<OrderProcess>   data = new ArrayList<OrderProcess>();
    private ShareCouponView           mShareCouponView;
    private ShareCouponBean           shareCouponBean;
    /**
     * Static, so it outlives any one instance. It holds whatever context was last passed to
     * setLastContext until that method is called again.
     */
    private static Context            lastContext;

    /**
     * Request code used for both the payment screen and the comment screen. onActivityResult
     * ignores it and refreshes either way.
     */
    private final int                 GOPAY    = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_details);
        mContext = OderDetailsActivity.this;
        initView();
        initEvent();
        // The order matters here: initEvent needs the views found by initView, and initData's
        // delayed refresh calls the listener that initEvent registers.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a notification that arrived while another
        // screen was on top is handled here.
        reFreshOrderNewState();
    }

    /**
     * Marks the detail screen as visible in the shared OrderNotify state. The new-order flag is
     * cleared before message 3 is sent, so each time the flag is set, at most one message goes to
     * the shared update handler.
     */
    private void reFreshOrderNewState() {
        OrderNotify.instance.orderDetailShowing = true;
        if (OrderNotify.instance.isHasNew) {
            OrderNotify.instance.isHasNew = false;
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so the flag stays true while the activity is
        // partly covered but still started.
        OrderNotify.instance.orderDetailShowing = false;
    }

    private void initData() {
        // The cast assumes the stored context is an OrderOnlinePayActivity. If that screen is
        // still open, it is finished so it does not stay underneath this one.
        OrderOnlinePayActivity context = (OrderOnlinePayActivity) getLastContext();
        if (context != null && !context.isFinishing()) {
            context.finish();
        }
        // A missing extra gives 0, which is still posted as the orderId.
        orderId = getIntent().getLongExtra("orderId", 0);
        startRequest();

    }

    /**
     * Static setter: any caller can register the context that the next instance's initData will
     * try to finish.
     */
    public static void setLastContext(Context lastContext) {
        OderDetailsActivity.lastContext = lastContext;
    }

    private Context getLastContext() {
        return OderDetailsActivity.lastContext;
    }

    /**
     * After 400 ms, puts the pull-to-refresh view into its refreshing state. That fires the
     * OnRefreshListener set in initEvent, which calls requestData(1), so the initial load and
     * every reload share one path.
     */
    private void startRequest() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pullScrollview.setRefreshing();
            }
        }, 400);
    }

    private void initEvent() {
        initHandler();
        back.setOnClickListener(new OnClickListener() {// 点击返回
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        call.setOnClickListener(new OnClickListener() {// 进入聊天界面

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OderDetailsActivity.this, IMActivity.class);
                        startActivity(intent);
                        OderDetailsActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.hide);
                    }
                });
        // The only place a detail request starts from the refresh view, whether the user pulls or
        // startRequest and callback 4 start it in code.
        pullScrollview.setOnRefreshListener(new OnRefreshListener<ScrollView>() {// 向下拉刷新
                    @Override
                    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        requestData(1);
                    }
                });

        shop_img.setOnClickListener(new OnClickListener() {// 跳转到门店详情

                    @Override
                    public void onClick(View v) {
                        // mOrderDetail stays null until the first successful detail reply, so a
                        // tap before then does nothing.
                        if (mContext == null || mOrderDetail == null) {
                            return;
                        }
                        // Opens the store's food list only when the server marks the store
                        // enabled. The current location goes with it, and this activity finishes,
                        // so back does not return to the order.
                        if (mOrderDetail.isStoreEnable) {
                            Intent intent = new Intent(mContext, FoodListActivity.class);
                            intent.putExtra("storeId", mOrderDetail.storeId);
                            intent.putExtra("storePhotoPath", mOrderDetail.storeLogo);
                            intent.putExtra("longitude", LocationInfo.instan.getLongitude());
                            intent.putExtra("latitude", LocationInfo.instan.getLatitude());
                            intent.putIntegerArrayListExtra("deliveryTypes", mOrderDetail.deliveryType);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showST(mContext, R.string.store_no_use);
                        }
                    }
                });

        // Registers for message key 4 on the shared update handler. When it fires, the
        // notification flag is checked again and a full detail reload starts through
        // setRefreshing.
        UiUpdateHandlerUtil.registerCallback(4, new Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                reFreshOrderNewState();
                pullScrollview.setRefreshing();
                // Returns false, so handling continues past this callback for the Handler that
                // dispatched it.
                return false;
            }
        });
    }

    private void initView() {
        pullScrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Pull is only allowed from the top, so there is no pull-up-to-load behaviour.
        pullScrollview.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);

        back_bg = findViewById(R.id.order_details_back_bg);
        // The dimmed backdrop and the phone-number panel both start hidden. reFreshShopTells'
        // click listeners toggle them together.
        back_bg.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.order_details_back);
        call = (ImageView) findViewById(R.id.order_details_call);

        order_details_status_all_ll = (LinearLayout) findViewById(R.id.order_details_status_all_ll);// 订单状态父布局
        // The status and content areas stay hidden until a detail reply succeeds. The handler
        // makes both visible after reFreshUI has filled them.
        order_details_status_all_ll.setVisibility(View.GONE);

        btn1 = (Button) findViewById(R.id.order_details_btn1);// 底部操作
        btn2 = (Button) findViewById(R.id.order_details_btn2);// 底部操作
        status_img = (ImageView) findViewById(R.id.order_details_statusimg);// 状态图片
        new_status = (TextView) findViewById(R.id.order_details_new_status);// 最新状态
        new_status_time = (TextView) findViewById(R.id.order_details_new_statustime);// 最新状态时间
        new_status_content = (TextView) findViewById(R.id.order_details_new_status_content);// 最新状态内容
        history_statusList = (LinearLayout) findViewById(R.id.order_details_status_historylist);// 历史状态
        look_status = (LinearLayout) findViewById(R.id.order_details_look_status);// 查看历史状态
        look_status_txt = (TextView) findViewById(R.id.order_details_lookstatus_txt);// 底部查看历史状态
        look_status_img = (ImageView) findViewById(R.id.order_details_lookstatus_img);// 底部查看历史状态

        order_details_content_all_ll = (FrameLayout) findViewById(R.id.order_details_content_all_ll);
        order_details_content_all_ll.setVisibility(View.GONE);

        comment_info_layout = (LinearLayout) findViewById(R.id.order_details_comment_info);
        comment_content = (TextView) findViewById(R.id.order_details_comment_content);

        shop_img = (ImageView) findViewById(R.id.order_details_shop_img);// 门店主页
        shop_name = (TextView) findViewById(R.id.order_details_shop_name);// 门店名字
        shop_phone = (ImageView) findViewById(R.id.order_details_shop_phone);// 门店电话

        order_price = (TextView) findViewById(R.id.order_details_order_price);// 订单价格
        order_num = (TextView) findViewById(R.id.order_details_order_num);// 订单份数
        look_order_about = (TextView) findViewById(R.id.order_details_goto);

        order_disclaimer = (TextView) findViewById(R.id.order_details_disclaimer);// 订单声明

        order_type = (TextView) findViewById(R.id.order_details_type);// 订单类型
        order_name = (TextView) findViewById(R.id.order_details_name);// 联系人
        order_phone = (TextView) findViewById(R.id.order_details_phone);// 联系人电话
        order_time_title = (TextView) findViewById(R.id.order_details_timetv);// 时间标题
        order_time = (TextView) findViewById(R.id.order_details_time);// 时间
        details_addresstv = (TextView) findViewById(R.id.order_details_addresstv);
        order_address = (TextView) findViewById(R.id.order_details_address);// 地址
        order_number = (TextView) findViewById(R.id.order_details_number);// 订单编号
        order_paytype = (TextView) findViewById(R.id.order_details_paytype);// 支付方式
        order_invoice = (TextView) findViewById(R.id.order_details_invoice);// 是否发票
        order_remark = (TextView) findViewById(R.id.order_details_remark);

        tell_lv = (LinearLayout) findViewById(R.id.order_details_tell_lv);// 所有电话
        // tell_lv is the pop-up holding the shop phone list and its cancel button.
        tell_lv.setVisibility(View.GONE);
        shopPhoneListView = (ListView) findViewById(R.id.lv_tell);// 电话列表
        // The adapter is given this same list instance, so reFreshShopTells only has to clear,
        // refill and notify it.
        tellList = new ArrayList<String>();
        tellAdapter = new OrderDetailsTellAdapter(mContext, tellList);
        shopPhoneListView.setAdapter(tellAdapter);
        tell_cancel = (TextView) findViewById(R.id.order_details_tell_cancel);// 取消按钮

        // This ListView is only created here and used as a holder for the history adapter.
        // setAdapter copies its rows into history_statusList, and nothing here attaches the
        // ListView itself to the layout.
        historyStatusListView = new ListView(this);// 历史订单状态
        historyStatusAapter = new OrderHistoryStatusAdapter(this);
        historyStatusListView.setAdapter(historyStatusAapter);
        // The dialog is created once and shown or dismissed per request. The false argument is
        // passed through to LoadingProgressDialog.createDialog.
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
    }

    /**
     * Builds every adapter row eagerly as a plain child of the LinearLayout, so the whole history
     * list scrolls with the page. getView gets no convertView, so each call creates its row fresh,
     * and old children are removed first so a refresh does not duplicate rows.
     */
    private void setAdapter(Adapter adapter, LinearLayout ll) {
        if (adapter == null) {
            return;
        }
        ll.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row takes full width and wraps its own height.
            ll.addView(adapter.getView(i, null, null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Maps a request type to a service/action pair and starts the call. Types: 1 detail, 2 cancel,
     * 3 finish, 4 points, 5 coupon share.
     */
    private void requestData(int type) {
        final byte serviceId;
        final byte actionId;
        // Reset on every call, even for an unknown type. A caller that sends several requests must
        // raise requestCount afterwards, as showDialog and the finish-order branch of the handler
        // do.
        handlerCalls = 0;
        switch (type) {
            case 1:
                requestCount = 1;
                serviceId = ServiceIds.ORDER_SERVICE;// 获取订单详情
                actionId = Order_ActionId.GET_ORDER_DETAIL;
                requestWork(serviceId, actionId);

                break;
            case 2:// 取消订单
                requestCount = 1;
                serviceId = ServiceIds.ORDER_SERVICE;
                actionId = Order_ActionId.CANCEL_ORDER;
                requestWork(serviceId, actionId);
                break;

            case 3:// 完成订单
                requestCount = 1;
                serviceId = ServiceIds.ORDER_SERVICE;
                actionId = Order_ActionId.ORDER_FINISH;
                requestWork(serviceId, actionId);
                break;
            case 4:// 订单积分
                requestCount = 1;
                serviceId = ServiceIds.Point_SERVICE;
                actionId = 4;
                requestWork(serviceId, actionId);
                break;

            case 5:// 订单优惠分享
                requestCount = 1;
                serviceId = ServiceIds.COUPONS_SERVICE;
                actionId = 15;
                requestWork(serviceId, actionId);
                break;

            // An unknown type sends nothing, but handlerCalls is still reset.
            default:
                break;
        }

    }

    /**
     * Posts one request and converts the reply into a Message for mHandler. The literal pairs
     * tested here and in onSuccess must match the byte values requestData passes in. A pair that
     * matches no branch is posted with an empty-string body, and its reply message carries no
     * arg1/arg2 tag.
     */
    private void requestWork(final byte serviceId, final byte actionId) {
        if (mContext == null) {
            return;
        }
        // The loading dialog is shown only once, however many requests are in flight, and not
        // while the activity is finishing, since showing a dialog then would fail.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !OderDetailsActivity.this.isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // Every recognised pair replaces this default with a JSON object holding only the order
        // id.
        Object params = "";
        // These five branches build the same body, {"orderId": orderId}. If put throws, the
        // exception is printed and params is still the, possibly empty, JSON object.
        if (serviceId == 7 && actionId == 3) {
            JSONObject json = new JSONObject();
            params = json;
            try {
                json.put("orderId", orderId);// 订单唯一id
            } catch (JSONException e) {
                System.out.println(e.toString());
            }
        } else if (serviceId == 7 && actionId == 5) {
            JSONObject json = new JSONObject();
            params = json;
            try {
                json.put("orderId", orderId);// 订单唯一id
            } catch (JSONException e) {
                System.out.println(e.toString());
            }
        } else if (serviceId == 7 && actionId == 6) {
            JSONObject json = new JSONObject();
            params = json;
            try {
                json.put("orderId", orderId);// 订单唯一id
            } catch (JSONException e) {
                System.out.println(e.toString());
            }
        } else if (serviceId == 18 && actionId == 4) {
            JSONObject json = new JSONObject();
            params = json;
            try {
                json.put("orderId", orderId);// 订单唯一id
            } catch (JSONException e) {
                System.out.println(e.toString());
            }
        } else if (serviceId == 13 && actionId == 15) {
            JSONObject json = new JSONObject();
            params = json;
            try {
                json.put("orderId", orderId);// 订单唯一id
            } catch (JSONException e) {
                System.out.println(e.toString());
            }
        }

        // The reply is converted on the callback and sent to mHandler, so all UI work happens in
        // handleMessage.
        HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {// 返回格式是{}
                // The message reuses mHandler's pool. what carries the server status, where 1
                // means success, or 404/405 for a null parse result or a null response; arg1/arg2
                // tell the handler which request replied.
                Message msg = mHandler.obtainMessage();
                try {
                    if (serviceId == 7 && actionId == 3) {
                        if (response != null) {
                            Gson gson = new Gson();
                            Log.e("OrderDetailsActivity", "获取订单详情返回的JSON:" + response);
                            // Gson maps the whole reply onto OrderDetails. On status 1 the nested
                            // data object becomes msg.obj; otherwise the server's msg text does.
                            OrderDetails orderDetails = gson.fromJson(response.toString(), OrderDetails.class);
                            if (orderDetails != null) {
                                msg.arg1 = 7;
                                msg.arg2 = 3;
                                if (orderDetails.status == 1) {
                                    msg.what = orderDetails.status;
                                    msg.obj = orderDetails.data;
                                } else {
                                    msg.what = orderDetails.status;
                                    msg.obj = orderDetails.msg;
                                }
                            } else {
                                // 404 marks a reply that Gson mapped to null. The handler treats
                                // it the same as a network error.
                                msg.what = 404;
                            }
                        } else {
                            // 405 marks a null response object, which is also reported as a
                            // network error.
                            msg.what = 405;
                        }
                    } else if (serviceId == 7 && actionId == 5) {
                        if (response != null) {
                            Log.e("OrderDetailsActivity", "取消订单返回的JSON:" + response);
                            msg.arg1 = 7;
                            msg.arg2 = 5;
                            // Cancel replies are read field by field, without Gson. optInt gives 0
                            // if "status" is missing, so a reply without it is treated as a
                            // failure.
                            msg.what = response.optInt("status");
                            msg.obj = response.optString("msg");

                        } else {
                            msg.what = 405;
                        }
                    } else if (serviceId == 7 && actionId == 6) {// 完成订单
                        if (response != null) {
                            Log.e("OrderDetailsActivity", "完成订单返回的JSON:" + response);
                            msg.arg1 = 7;
                            msg.arg2 = 6;
                            // For a successful finish, msg.obj is the inner data.status as an
                            // Integer. The handler only reloads when that value is 100.
                            if (response.optInt("status") == 1) {
                                msg.what = 1;
                                msg.obj = response.optJSONObject("data").optInt("status");
                            } else {
                                msg.what = response.optInt("status");
                                msg.obj = response.optString("msg");
                            }

                        } else {
                            msg.what = 405;
                        }
                    } else if (serviceId == 18 && actionId == 4) {
                        if (response != null) {
                            Gson gson = new Gson();
                            Log.e("OrderDetailsActivity", "获取订单积分返回的JSON:" + response);
                            OrderGetInteger orderGetInteger = gson.fromJson(response.toString(), OrderGetInteger.class);
                            if (orderGetInteger != null) {
                                msg.arg1 = 18;
                                msg.arg2 = 4;
                                // On success the PointWithOrder payload goes to the handler, which
                                // toasts only when the score is above 0.
                                if (orderGetInteger.status == 1) {
                                    msg.what = 1;
                                    msg.obj = orderGetInteger.data;
                                } else {
                                    msg.what = orderGetInteger.status;
                                    msg.obj = orderGetInteger.msg;
                                }
                            } else {
                                msg.what = 404;
                            }
                        } else {
                            msg.what = 405;
                        }
                    } else if (serviceId == 13 && actionId == 15) {
                        if (response != null) {
                            Gson gson = new Gson();
                            Log.e("OrderDetailsActivity", "订单分享优惠券返回的JSON:" + response);
                            ShareCoupon shareCoupon = gson.fromJson(response.toString(), ShareCoupon.class);
                            if (shareCoupon != null) {
                                msg.arg1 = 13;
                                msg.arg2 = 15;
                                // A successful coupon reply carries a ShareCouponBean, which the
                                // handler keeps in shareCouponBean.
                                if (shareCoupon.status == 1) {
                                    msg.what = 1;
                                    msg.obj = shareCoupon.data;
                                } else {
                                    msg.what = shareCoupon.status;
                                    msg.obj = shareCoupon.msg;
                                }
                            } else {
                                msg.what = 404;
                            }
                        } else {
                            msg.what = 405;
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while parsing is passed with the message to
                    // HttpUtil.httpClientExceptionMsg, and the message is still sent on the next
                    // line.
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                // Exactly one message is sent for each successful HTTP reply, so handlerCalls
                // rises once per reply.
                mHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {

                // Both failure overloads hand the context and mHandler to
                // HttpUtil.httpClientFailedMsg. Whether that sends a message, and so counts toward
                // requestCount, is decided there.
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, e, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, responseString, e);
            }

        });
    }

    // Handler消息处理
    private void initHandler() {
        // A Handler created with no Looper argument is bound to the thread running initHandler,
        // here the main thread from onCreate. Every reply is therefore handled in order on the UI
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Counted before routing, so every message, error or not, moves the request toward
                // completion.
                handlerCalls++;
                // Network-level errors always show a toast. The spinner closes only once all
                // expected replies have come in.
                if (msg.what == 404 || msg.what == 405) {
                    // Example: during a finish-plus-points pair requestCount is 2. A 405 arriving
                    // first makes handlerCalls 1, so the spinner stays until the second reply.
                    if (handlerCalls >= requestCount) {
                        if (pullScrollview != null && pullScrollview.isRefreshing()) {
                            pullScrollview.onRefreshComplete();
                        }
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                        }
                    }
                    ToastUtil.showST(mContext, R.string.netWorkError);
                } else {
                    // Replies are routed by the arg1/arg2 tag set in onSuccess, not by msg.what.
                    if (msg.arg1 == 7 && msg.arg2 == 3) {
                        if (msg.what == 1) {
                            if (msg.obj != null) {
                                OrderDetail orderDetail = (OrderDetail) msg.obj;
                                if (orderDetail != null) {
                                    // The stored detail feeds reFreshUI and every button and
                                    // listener it installs. The layouts are shown only after they
                                    // have been filled.
                                    mOrderDetail = orderDetail;
                                    reFreshUI();
                                    order_details_status_all_ll.setVisibility(View.VISIBLE);
                                    order_details_content_all_ll.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (msg.obj != null) {
                                ToastUtil.showST(mContext, msg.obj.toString());
                            }
                        }
                    } else if (msg.arg1 == 7 && msg.arg2 == 5) {
                        // After a successful cancel, the detail is reloaded. requestData(1) resets
                        // the counters to 0 of 1, so the completion check below keeps the spinner
                        // open until the detail reply.
                        if (msg.what == 1) {
                            ToastUtil.showST(mContext, R.string.cancleordersuccess);
                            requestData(1);
                        } else {
                            ToastUtil.showST(mContext, msg.obj.toString());
                        }
                    } else if (msg.arg1 == 7 && msg.arg2 == 6) {// 完成订单
                        if (msg.what == 1) {
                            // An inner status other than 100 ends without a toast or reload.
                            if ((Integer) msg.obj == 100) {
                                ToastUtil.showST(mContext, R.string.order_compelet);
                                // Keeps replies still owed from the finish-plus-points pair,
                                // because requestData(1) resets the counters. Example: finish
                                // arrives first, with handlerCalls 1 of 2, so pending is 1. After
                                // the reset and the addition, requestCount is 2 with handlerCalls
                                // 0: the points reply and the detail reply are both awaited. If
                                // points came first, pending is 0 and only the detail reply is
                                // awaited.
                                byte pending = (byte) (requestCount - handlerCalls);
                                requestData(1);
                                requestCount += pending;
                            }
                        } else {
                            ToastUtil.showST(mContext, msg.obj.toString());
                        }
                    } else if (msg.arg1 == 18 && msg.arg2 == 4) {
                        if (msg.what == 1) {
                            if (msg.obj != null) {
                                PointWithOrder pointWithOrder = (PointWithOrder) msg.obj;
                                // Points are announced only when some were earned. The score fills
                                // the format placeholder in R.string.point_with_order.
                                if (pointWithOrder.score > 0) {
                                    int score = pointWithOrder.score;
                                    String content = String.format(mContext.getString(R.string.point_with_order), score);
                                    ToastUtil.showST(mContext, content);
                                }
                            }
                        } else if (msg.obj != null) {
                            ToastUtil.showST(mContext, msg.obj.toString());
                        }
                    } else if (msg.arg1 == 13 && msg.arg2 == 15) {
                        if (msg.what == 1) {
                            if (msg.obj != null) {
                                // The coupon payload is only stored here. Nothing in this class
                                // displays it.
                                shareCouponBean = (ShareCouponBean) msg.obj;
                            }
                        } else {
                            ToastUtil.showST(mContext, msg.obj.toString());
                        }
                    }
                    // Shared completion check for every non-error reply. With requestCount 1 it
                    // closes as soon as one reply is handled.
                    if (handlerCalls >= requestCount) {
                        if (pullScrollview != null && pullScrollview.isRefreshing()) {
                            pullScrollview.onRefreshComplete();
                        }
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                        }
                    }
                }
            }
        };
    }

    /**
     * Redraws from mOrderDetail in a fixed order: bottom buttons, status block, then order fields.
     * Each part resets its own views first, so it can run on every reload.
     */
    private void reFreshUI() {
        reFreshButton();// 底部操作
        reFreshProgress();// 状态显示
        reFreshOrderDetails();// 订单详情

    }

    /**
     * Picks the bottom buttons from orderStatus. Each visible button gets a new listener on every
     * refresh, replacing the old one. Status 7 shows only cancel, 14 shows a confirm button that
     * opens dialog type 1, 100 shows comment only when reviewStatus is 1, and 1 shows cancel plus
     * continue-pay. Any other status leaves both buttons hidden.
     */
    private void reFreshButton() {
        // Both are hidden first, so a status change between reloads cannot leave an old button
        // showing. INVISIBLE keeps their layout space.
        btn1.setVisibility(View.INVISIBLE);// 底部按钮
        btn2.setVisibility(View.INVISIBLE);// 底部按钮
        if (mOrderDetail.orderStatus == 7) {
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.INVISIBLE);
            btn1.setText(mContext.getString(R.string.order_cancel));
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(0, mContext.getResources().getString(R.string.ensureDele));
                }
            });
        } else if (mOrderDetail.orderStatus == 10 || mOrderDetail.orderStatus == 12 || mOrderDetail.orderStatus == 18 || mOrderDetail.orderStatus == 20) {

        } else if (mOrderDetail.orderStatus == 14) {
            // Dialog type 1 leads to the finish request followed by the points request.
            btn2.setVisibility(View.INVISIBLE);
            btn1.setVisibility(View.VISIBLE);
            btn1.setText(getResources().getString(R.string.order_yisongda));
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(1, mContext.getResources().getString(R.string.ensureSongda));
                }
            });
        } else if (mOrderDetail.orderStatus == 16) {

        } else if (mOrderDetail.orderStatus == 100) {
            // With status 100, any reviewStatus other than 1 leaves both buttons hidden.
            if (mOrderDetail.reviewStatus == 1) {
                btn2.setVisibility(View.INVISIBLE);
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(R.string.order_comment);
                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OrderCommentActivity.class);
                        intent.putExtra("storeId", mOrderDetail.storeId);
                        intent.putExtra("sendType", mOrderDetail.sendType);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("shopName", mOrderDetail.storeName);
                        // The comment screen shares the GOPAY request code. Returning from it
                        // always triggers a reload through onActivityResult.
                        startActivityForResult(intent, GOPAY);
                    }
                });
            }

        } else if (mOrderDetail.orderStatus == -1) {

        } else if (mOrderDetail.orderStatus == 1) {// 待付款
            btn1.setVisibility(View.VISIBLE);
            btn1.setText(R.string.order_cancel);
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(R.string.order_continue_pay);
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(0, mContext.getResources().getString(R.string.ensureDele));
                }
            });
            btn2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the fields from mOrderDetail when tapped, so a reload between drawing
                    // and tapping uses the newer values.
                    onGoPay(mOrderDetail.orderId, mOrderDetail.orderNo, mOrderDetail.price);
                }
            });
        }
    }

    /**
     * Fills the status block from progress, newest entry first. An empty or null list hides the
     * whole status block.
     */
    private void reFreshProgress() {

        List<OrderProcess> orderProcess = mOrderDetail.progress;
        if (orderProcess != null && orderProcess.size() > 0) {
            if (mOrderDetail.orderStatus == 1) {
                status_img.setImageResource(R.drawable.od_order_pay);
            } else {
                status_img.setImageResource(R.drawable.od_order_status);
            }
            // With a single entry there is no history, so both the history list and its toggle are
            // hidden.
            if (orderProcess.size() == 1) {
                OrderProcess op = orderProcess.get(0);
                new_status.setText(op.statusName);
                new_status_time.setText(op.time);
                new_status_content.setText(op.tips);
                history_statusList.setVisibility(View.GONE);
                look_status.setVisibility(View.GONE);
            } else {// 多条
                OrderProcess op = orderProcess.get(0);
                new_status.setText(op.statusName);
                new_status_time.setText(op.time);
                new_status_content.setText(op.tips);
                history_statusList.setVisibility(View.GONE);
                look_status.setVisibility(View.VISIBLE);
                look_status_txt.setText(R.string.look_more);
                look_status_img.setImageResource(R.drawable.od_lookstatus_down);
                // addAll copies references, so the next line's edit also changes the OrderProcess
                // inside mOrderDetail.progress.
                data.clear();
                data.addAll(orderProcess);
                // The second entry's tips are replaced by the newest entry's tips, then the newest
                // entry is dropped because it is already shown at the top. Example: [A(tips a),
                // B(tips b), C] becomes history [B(tips a), C].
                data.get(1).tips = op.tips;
                data.remove(0);
                historyStatusAapter.setData(data);
                historyStatusAapter.notifyDataSetChanged();
                // Rebuilds the visible rows from the adapter. The history starts collapsed, and
                // the toggle below expands it.
                setAdapter(historyStatusListView.getAdapter(), history_statusList);
                look_status.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrHiden(v);
                    }
                });
            }
        } else {
            // Hides the whole status section when the server sent no progress entries.
            findViewById(R.id.order_details_status_allinfo).setVisibility(View.GONE);
        }
    }

    private void reFreshOrderDetails() {

        // The comment section is always hidden. No reply handled here makes it visible.
        comment_info_layout.setVisibility(View.GONE);

        ImageLoader.getInstance().displayImage(mOrderDetail.storeLogo, shop_img, ImageOptions.options1);
        shop_name.setText(mOrderDetail.storeName);

        reFreshShopTells();
        // 底部订单信息
        order_price.setText(TimeStringUtil.chargeUnitChoose(mOrderDetail.currencyType) + mOrderDetail.price);
        // Concatenating with "" passes a String. TextView.setText(int) would treat a bare number
        // as a resource id.
        order_num.setText("" + mOrderDetail.counts);
        look_order_about.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, OrderMingXiActivity.class);
                intent.putExtra("orderId", mOrderDetail.orderId);
                intent.putExtra("currency_type", TimeStringUtil.chargeUnitChoose(mOrderDetail.currencyType));
                intent.putExtra("spenType", mOrderDetail.sendType);
                startActivity(intent);
            }
        });
        // 订单声明
        order_disclaimer.setVisibility(View.GONE);
        // The disclaimer was hidden on the previous line, so it only shows when the server sends
        // non-empty text.
        if (mOrderDetail.disclaimer != null && mOrderDetail.disclaimer.length() > 0) {
            order_disclaimer.setVisibility(View.VISIBLE);
            order_disclaimer.setText(mOrderDetail.disclaimer);
        }
        // 订单类型
        if (mOrderDetail.sendType == 1) {
            // sendType 1, 2 and 4 each get their own label. Any other value leaves whatever text
            // the view already had.
            order_type.setText(mContext.getString(R.string.rightnowsend));
        } else if (mOrderDetail.sendType == 2) {
            order_type.setText(mContext.getString(R.string.Self));
        } else if (mOrderDetail.sendType == 4) {
            order_type.setText(mContext.getString(R.string.send_time));
        }
        order_number.setText(mOrderDetail.orderNo);// 订单编号
        order_name.setText(mOrderDetail.name);// 订单联系人姓名
        order_phone.setText(mOrderDetail.phone);// 订单联系人电话
        order_address.setText(mOrderDetail.address);// 地址
        // 时间
        if (mOrderDetail.sendType == 1) {
            // Type 1 shows sendTime, while types 2 and 4 both show selfGetTime. Only type 2
            // switches the address heading to the self-pickup label.
            order_time_title.setText(R.string.arrived_time);
            order_time.setText(mOrderDetail.sendTime);
            details_addresstv.setText(R.string.deliveryaddress);
        } else if (mOrderDetail.sendType == 2) {
            order_time_title.setText(R.string.arrived_time2);
            order_time.setText(mOrderDetail.selfGetTime);
            details_addresstv.setText(R.string.ziquaddress);
        } else if (mOrderDetail.sendType == 4) {
            order_time_title.setText(R.string.arrived_time);
            order_time.setText(mOrderDetail.selfGetTime);
            details_addresstv.setText(R.string.deliveryaddress);
        }
        // 付款方式
        if (mOrderDetail.payType == 1) {
            // Only payType 1 and 2 set a label. Other values leave the previous text.
            order_paytype.setText(R.string.xianxiazhifu);
        } else if (mOrderDetail.payType == 2) {
            order_paytype.setText(R.string.xianshangzhifu);
        }
        Log.e("OrderlDeatailsActivity", "付款方式:" + mOrderDetail.payType);
        // 是否发票
        findViewById(R.id.order_details_isinvoice_ll).setVisibility(View.GONE);
        // The invoice and remark rows are hidden first and shown only when their data is present,
        // so they reset on each reload.
        findViewById(R.id.order_details_remark_ll).setVisibility(View.GONE);
        if (mOrderDetail.isInvoice) {// 是发票显示
            findViewById(R.id.order_details_isinvoice_ll).setVisibility(View.VISIBLE);
            order_invoice.setText(mOrderDetail.invoice);
        }
        if (mOrderDetail.userNote != null && !mOrderDetail.userNote.equals("")) {
            findViewById(R.id.order_details_remark_ll).setVisibility(View.VISIBLE);
            order_remark.setText(mOrderDetail.userNote);
        }
    }

    /**
     * Fills the shop phone pop-up from storePhone, a "#"-separated string. Example: "111#222"
     * gives two rows. split drops trailing empty strings, so "111#" gives one, while "#111" keeps
     * a blank first row. When storePhone is empty the icon is hidden but tellList keeps its
     * previous numbers.
     */
    private void reFreshShopTells() {
        shop_phone.setVisibility(View.GONE);
        if (mOrderDetail.storePhone != null && mOrderDetail.storePhone.length() > 0) {
            shop_phone.setVisibility(View.VISIBLE);
            String[] tells = mOrderDetail.storePhone.split("#");
            if (tells.length > 0) {
                tellList.clear();
                for (int i = 0; i < tells.length; i++) {
                    tellList.add(tells[i]);
                }
                tellAdapter.notifyDataSetChanged();
                Log.i("OrderDetailsActivity", "门店的 电话列表：" + tellList.toString());
            }
        }

        // 以下是是电话等监听事件
        shop_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tell_lv.getVisibility() == View.GONE) {
                    tell_lv.setVisibility(View.VISIBLE);
                    back_bg.setVisibility(View.VISIBLE);
                }
            }
        });
        // Closes the pop-up and its backdrop together, mirroring the shop_phone listener.
        tell_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tell_lv.getVisibility() == View.VISIBLE) {
                    tell_lv.setVisibility(View.GONE);
                    back_bg.setVisibility(View.GONE);
                }
            }
        });
        shopPhoneListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String phoneNumber = tellList.get(position);
                // Blank rows, such as the leading empty one from "#111", are ignored. ACTION_DIAL
                // only opens the dialer with the number filled in and does not place the call.
                if (phoneNumber.trim().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Toggles the history list and switches the toggle's text and arrow to match. Nothing happens
     * if the view is INVISIBLE.
     */
    private void showOrHiden(View v) {
        if (history_statusList.getVisibility() == View.GONE) {
            look_status_txt.setText(R.string.look_more_no);
            look_status_img.setImageResource(R.drawable.od_lookstatus_up);
            history_statusList.setVisibility(View.VISIBLE);
        } else if (history_statusList.getVisibility() == View.VISIBLE) {
            look_status_txt.setText(R.string.look_more);
            look_status_img.setImageResource(R.drawable.od_lookstatus_down);
            history_statusList.setVisibility(View.GONE);
        }
    }

    // 提示框
    private void showDialog(final int dialogType, String message) {
        // A confirm dialog. dialogType 0 cancels the order; any other value finishes it and
        // requests points.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setMessage(message);

        builder.setPositiveButton(R.string.Determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogType == 0) {
                    requestData(2);// 取消订单
                } else {
                    // Both requests run together. Their replies arrive in any order and are routed
                    // by arg1/arg2; the spinner waits for both.
                    requestData(3);// 完成订单
                    requestData(4);// 获取积分
                    // Since replies are handled later on this same thread, requestCount is already
                    // 2 when the first one is counted.
                    requestCount = 2;
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.search_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog d = builder.create();
        // The dialog can be closed only with its buttons, not by touching outside it.
        d.setCanceledOnTouchOutside(false);
        d.show();
        // The wrap-content size is applied after show(), once the dialog's window exists.
        d.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void onGoPay(long orderId, String orderNo, float price) {
        Intent intent = new Intent(mContext, OrderOnlinePayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("price", price);
        // currencyType is always 2 here, whatever the order's own currencyType is, and
        // isFromSettlement is always false.
        intent.putExtra("currencyType", 2);
        boolean isFromSettlement = false;
        intent.putExtra("isFromSettlement", isFromSettlement);
        // The result, whatever it is, reloads the order through onActivityResult.
        startActivityForResult(intent, GOPAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity triggers a detail reload, regardless of requestCode or
        // resultCode.
        startRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first. The field is set to null only in that case.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }
}
