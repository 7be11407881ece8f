/*
 * Shows the details of one order: it reads an order id, currency symbol and delivery type from the
 * launching intent, posts one request to the order service, and fills a product list with a
 * header, a footer of discounts and fees, and a bottom bar holding the total. onCreate builds
 * views, wires events and then starts the request. The response is parsed with Gson into RspData
 * and converted to NewOrderDetails, then showUI sorts its discounts into three targets before
 * refreshFees writes every price. The lists handed to both adapters in initView are later cleared
 * and refilled in place rather than replaced. A loading dialog stays up from the request until
 * parserData or the handler dismisses it.
 */
package com.bravovio.wm.client.module.myorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.myorder.ProductDetailAdapter;
import com.bravovio.wm.client.adapter.myorder.ProductDetailPreferentialAdapter;
import com.bravovio.wm.client.bean.detail.NewOrderDetails;
import com.bravovio.wm.client.bean.detail.ProductDiscountNewBean;
import com.bravovio.wm.client.bean.detail.RspData;
import com.bravovio.wm.client.bean.detail.SubmitOrderCell;
import com.bravovio.wm.client.bean.request.OrderListReqBean;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.bravovio.wm.client.view.MovieLayout;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderMingXiActivity extends Activity{
    protected static final String TAG = "OrderListActivity";

    private LinearLayout ll_headerListView,ll_bottomListView,ll_bottomPrice;
    private LinearLayout ll_deliveryFee,ll_foodboxFee,ll_foodextraFee;

    private ListView mListView;
    private ProductDetailAdapter mAdapter;

    private MovieLayout preferentialList;
    private ProductDetailPreferentialAdapter prefAdapter;
    
    private Context mContext;
    private LoadingProgressDialog mProgressDialog;

    private TextView tv_allprice,tv_productNum;
    private TextView tv_totalprice, tv_deliverPrice,tv_foodboxFee,tv_foodextraFee;
    private TextView tv_deliverOldPrice,tv_deliverPriceTitle,tv_foodextrafeeTitle;

    /**
     * Server delivery fee before any discount; refreshFees subtracts deliveryCheapFee from it to
     * get the price shown.
     */
    private float deliveryFee = 0;
    private float deliveryCheapFee = 0; // discount on the delivery fee
    private float allOrderPrice; // total order price as returned by the server

    private List<SubmitOrderCell> orderList;

    /**
     * One map per displayable discount with keys "content" and "price", shown through prefAdapter
     * in the footer.
     */
    private List<HashMap<String, String>> preferentialsText;
    /**
     * Product-level discounts taken from discounts with preferentialType 2 and discountType 5,
     * handed to the product adapter.
     */
    private List<ProductDiscountNewBean> productDisList;

    private int orderId;
    private String currencyType;
    /**
     * Delivery type from the intent, 1 when absent; the value 2 leaves the delivery fee row
     * invisible.
     */
    private byte sendType;

    /**
     * Server-supplied accuracy passed to NumberFormatUtil and the product adapter; it stays 0
     * until showUI sets it.
     */
    private int accuracy;

    private NewOrderDetails newOrderDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        mContext = this;
        initView();
        initEvent();
        initData();
    }
    
    /**
     * Cleared in onStop rather than onPause, so it stays true while the screen is paused but still
     * visible.
     */
    public static boolean isOnOrderMingXiActivity; // whether this screen is currently in the foreground
    
    @Override
    protected void onResume() {
        super.onResume();
        isOnOrderMingXiActivity = true;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        isOnOrderMingXiActivity = false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Lists are emptied and set to null here; refreshFees returns early when orderList is
        // null.
        if (preferentialsText != null) {
            preferentialsText.clear();
            preferentialsText = null;
        }
        
        if (orderList != null) {
            orderList.clear();
            orderList = null;
        }
        
        if (productDisList != null) {
            productDisList.clear();
            productDisList = null;
        }
    }

    @SuppressLint("InflateParams")
	private void initView() {
        // Header and footer are inflated without a parent because ListView.addHeaderView and
        // addFooterView attach them.
        ll_headerListView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_detail_list_header,null);
        ll_bottomListView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.themenu_bottom, null);

        mListView = (ListView) findViewById(R.id.order_detail_lv_order);
        mListView.addHeaderView(ll_headerListView);
        mListView.addFooterView(ll_bottomListView);

        orderList = new ArrayList<SubmitOrderCell>();
        productDisList = new ArrayList<ProductDiscountNewBean>();
        
        // initView runs before initData, so currencyType is still null and accuracy 0 here; showUI
        // passes the real values through mAdapter.init once the response arrives.
        mAdapter = new ProductDetailAdapter(mContext, orderList, productDisList, currencyType, accuracy);
        mListView.setAdapter(mAdapter);
        mListView.setHeaderDividersEnabled(false);

        preferentialList = (MovieLayout) ll_bottomListView.findViewById(R.id.detail_pref_list);
        preferentialsText = new ArrayList<>();
        prefAdapter = new ProductDetailPreferentialAdapter(mContext, preferentialsText, ll_bottomListView.findViewById(R.id.listview_line));

        tv_totalprice = (TextView) findViewById(R.id.menu_header_totalprice);
        // delivery fee row
        ll_deliveryFee = (LinearLayout) ll_bottomListView.findViewById(R.id.delivery_fee_ll);
        tv_deliverPriceTitle = (TextView) ll_bottomListView.findViewById(R.id.deliver_prices_title);
        tv_deliverPrice = (TextView) ll_bottomListView.findViewById(R.id.menu_header_deliver_prices);
        tv_deliverOldPrice = (TextView) ll_bottomListView.findViewById(R.id.tv_oldDeliverFee);
        // The strike-through flag is OR-ed in so the paint's existing flags are kept; this label
        // shows the undiscounted delivery fee.
        tv_deliverOldPrice.getPaint().setFlags(tv_deliverOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // INVISIBLE rather than GONE keeps the row's space; refreshFees shows it only when
        // sendType is not 2.
        ll_deliveryFee.setVisibility(View.INVISIBLE);
        // food box fee row
        ll_foodboxFee = (LinearLayout) ll_bottomListView.findViewById(R.id.ll_foodbox_fee);
        tv_foodboxFee = (TextView)ll_bottomListView.findViewById(R.id.foodboxfee);
        ll_foodboxFee.setVisibility(View.GONE);
        // surcharge row
        ll_foodextraFee = (LinearLayout) ll_bottomListView.findViewById(R.id.ll_extra_fee);
        tv_foodextrafeeTitle = (TextView)ll_bottomListView.findViewById(R.id.foodextrafee_title);
        tv_foodextraFee = (TextView)ll_bottomListView.findViewById(R.id.foodextrafee);
        ll_foodextraFee.setVisibility(View.GONE);
        // The whole footer and the bottom price bar stay hidden until refreshFees fills them, so
        // no empty totals appear during loading.
        ll_bottomListView.setVisibility(View.GONE);

        // bottom bar with total price and item count
        ll_bottomPrice = (LinearLayout) findViewById(R.id.bottomlayout_order_detail);
        tv_allprice = (TextView) findViewById(R.id.order_detail_tv_money);
        tv_productNum = (TextView) findViewById(R.id.order_detail_tv_total);
        ll_bottomPrice.setVisibility(View.GONE);

        // Created here so that requestOrderDetail, called from initData, can show it.
        mProgressDialog = LoadingProgressDialog.createDialog(mContext, true);
    }

    private void initEvent() {
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back while the dialog is up dismisses it, drops the reference and closes the
                // screen; returning false leaves the key event unconsumed. Later dismiss calls
                // check for null because of this.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    finish();
                }
                return false;
            }
        });
        
        findViewById(R.id.order_detail_btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    private void initData() {
        // A missing extra gives order id 0, which is still sent to the server.
        orderId = getIntent().getIntExtra("orderId", 0);
        currencyType = getIntent().getStringExtra("currency_type");
        sendType = getIntent().getByteExtra("spenType", (byte) 1);

        Log.e("OrderDetailActivity", "\u4f20\u8fc7\u6765\u7684 \u8ba2\u5355ID: "+orderId+"  \u5e01\u7b26  "+currencyType+" \u9001\u9910\u7c7b\u578b  "+sendType);
        requestOrderDetail();
    }

    /**
     * Requests the order details from the server.
     */
    private void requestOrderDetail(){
        OrderListReqBean mReq = new OrderListReqBean();
        mReq.orderId = orderId;

        // Shown before the post; parserData dismisses it on a parsed reply, and mHandler dismisses
        // it after a success callback or a failure message.
        mProgressDialog.show();

        HttpUtil.post(OrderMingXiActivity.this, JsonUitls.Parameters(ServiceIds.ORDER_SERVICE, 4, mReq),
                new JsonHttpResponseHandler() {
                    private RspData mFDataBean;

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // The message is obtained up front so that the exception path can fill it
                        // before it is sent to mHandler.
                        Message msg = mHandler.obtainMessage();
                        try {
                            Log.e(TAG, "\u8bf7\u6c42\u8ba2\u5355\u660e\u7ec6\u8fd4\u56de\u7684json:"+ response.toString());
                            // Any exception from Gson or from parserData lands in the catch below
                            // and is reported through HttpUtil.
                            mFDataBean = new Gson().fromJson(response.toString(), RspData.class);
                            parserData(mFDataBean);
                        } catch (Exception e) {
                            HttpUtil.httpClientExceptionMsg(OrderMingXiActivity.this, msg);
                        }
                        // Sent on both the success and exception paths; mHandler only dismisses
                        // the dialog.
                        mHandler.sendMessage(msg);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Both failure overloads, for a JSON error body and for a plain-string
                        // body, report through the same helper with the handler.
                        HttpUtil.httpClientFailedMsg(OrderMingXiActivity.this, mHandler);
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        HttpUtil.httpClientFailedMsg(OrderMingXiActivity.this, mHandler);
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    protected void parserData(RspData data) {
        // Three outcomes: status 1 with a convertible payload shows the UI; any other status
        // toasts the server message; a null response or failed conversion toasts the generic
        // exception text.
        if (data != null) {
            if (data.status == 1) {
                try {
                    // A failed conversion is only printed, leaving newOrderDetails unchanged, so
                    // the null check below decides what happens.
                    newOrderDetails = data.toObject(NewOrderDetails.class);
                } catch (Exception e) {
                    System.out.println(e);
                }
                if (newOrderDetails != null) {
                    showUI();
                } else {
                    ToastUtil.showST(mContext, R.string.exception);
                }
            } else {
                ToastUtil.showST(mContext, data.msg);
            }
        } else {
            ToastUtil.showST(mContext, R.string.exception);
        }
        // Dismissed on every path, since the back key may already have set the dialog to null.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showUI() {
        // The bottom-bar total comes from the server, while refreshFees computes the header
        // subtotal from item prices, so the two can differ by fees and discounts.
        allOrderPrice = newOrderDetails.totalPrice;
        deliveryFee = newOrderDetails.deliveryFee;
        accuracy = newOrderDetails.accuracy;
        Log.e("OrderDetailActivity", "\u91d1\u989d\u51c6\u786e\u5ea6: "+accuracy);

        // discounts: product discounts go to the adapter, delivery discounts to the fee, the rest to the list
        if (newOrderDetails.discounts != null && newOrderDetails.discounts.size() > 0) {
            // Both lists are cleared only when the reply carries discounts; an empty or null list
            // keeps their previous contents.
            preferentialsText.clear();
            productDisList.clear();
            int size = newOrderDetails.discounts.size();
            for (int i = 0; i < size; i++) {
                NewOrderDetails.Discount discount = newOrderDetails.discounts.get(i);
                // Routing: type 2 with discountType 5 and a non-empty product list goes to
                // productDisList; type 5 sets the delivery discount; every other case, types 3 and
                // 4 included, falls through to the text list.
                if (discount.preferentialType == 2) {
                    if (discount.discountType == 5) {
                        List<ProductDiscountNewBean> tempList = discount.productDisList;
                        if (tempList != null && tempList.size() > 0) {
                            productDisList.addAll(tempList);
                            continue;
                        }
                    }
                } else if (discount.preferentialType == 3) {

                } else if (discount.preferentialType == 4) {
                    
                } else if (discount.preferentialType == 5) {
                    // The absolute value is stored, so a price of -2.0 gives 2.0; with several
                    // type 5 entries the last one wins.
                    deliveryCheapFee = Math.abs(discount.preferentialPrice);
                    continue;
                }

                // The price is stored as the float's string form, e.g. -3.5 becomes "-3.5".
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("content", discount.preferentialContent);
                map.put("price", discount.preferentialPrice +"");
                preferentialsText.add(map);
            }
        }

        // ordered products
        List<SubmitOrderCell> tempList = newOrderDetails.data;
        // Products are replaced only when the reply has a non-empty list, so an empty reply keeps
        // any previous items.
        if (tempList != null && tempList.size() > 0) {
            orderList.clear();
            orderList.addAll(tempList);
        }
        
        // Re-initialises the adapter with the currency and accuracy that were unset when it was
        // built in initView.
        mAdapter.init(mContext, orderList, productDisList, currencyType, accuracy);
        mAdapter.notifyDataSetChanged();

        prefAdapter.notifyDataSetChanged();
        // The preference adapter is attached only now, after its list is filled.
        preferentialList.setAdapter(prefAdapter);

        refreshFees();
    }

    private void refreshFees() {
        // showUI calls this only after its null check on newOrderDetails, which the fee rows below
        // read directly.
        if (orderList == null) {
            return;
        }
        
        // sum of product prices and item count
        double priceTemp = 0;
        int totalNum = 0;
        // Subtotal is the sum of each line's minorTotal and the count is the sum of quantities,
        // e.g. lines of 2×6.0 and 1×4.5 give 16.5 and 3 items.
        for (SubmitOrderCell cell : orderList) {
            priceTemp += cell.minorTotal;
            totalNum += cell.num;
        }
        
        // The items subtotal uses calculateFormAccuracy, while the fee rows below use
        // formatDoubleNumberByAccuracy.
        tv_totalprice.setText(currencyType+ NumberFormatUtil.isInt(NumberFormatUtil.calculateFormAccuracy(accuracy, priceTemp)));
        
        // With a delivery discount, fee 5 and discount 2 shows 3 with 5 struck through; fee 5 and
        // discount 6 falls to the "no delivery fee" text. Without one, a positive fee is shown
        // plainly, and zero shows the same text.
        if (sendType != 2) {
        	if (deliveryCheapFee > 0) {
        		if (deliveryFee - deliveryCheapFee > 0) {
        			tv_deliverPrice.setText(currencyType+ NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(accuracy, deliveryFee - deliveryCheapFee)));
        			tv_deliverOldPrice.setText(currencyType+ NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(accuracy, deliveryFee)));
        			tv_deliverPriceTitle.setVisibility(View.VISIBLE);
        			tv_deliverOldPrice.setVisibility(View.VISIBLE);
        		} else {
        			tv_deliverPrice.setText(R.string.nodeliverfee);
        			tv_deliverPriceTitle.setVisibility(View.GONE);
        			tv_deliverOldPrice.setVisibility(View.GONE);
        		}
        	} else if (deliveryFee > 0) {
        		tv_deliverPrice.setText(currencyType+ NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(accuracy, deliveryFee)));
        		tv_deliverPriceTitle.setVisibility(View.VISIBLE);
        		tv_deliverOldPrice.setVisibility(View.GONE);
        	} else {
        		tv_deliverPrice.setText(R.string.nodeliverfee);
        		tv_deliverPriceTitle.setVisibility(View.GONE);
        		tv_deliverOldPrice.setVisibility(View.GONE);
        	}
            ll_deliveryFee.setVisibility(View.VISIBLE);
        }
        
        // The box fee is passed to isInt directly, without accuracy formatting; its row stays
        // hidden when the fee is zero or less.
        if (newOrderDetails.mealFee > 0) {
            tv_foodboxFee.setText(currencyType + NumberFormatUtil.isInt(newOrderDetails.mealFee));
            ll_foodboxFee.setVisibility(View.VISIBLE);
        }
        
        if (newOrderDetails.surcharge > 0) {
            String surchargeName = newOrderDetails.surchargeName;
            String titleTemp;
            // A blank or whitespace-only server name falls back to the default surcharge title
            // resource.
            if (surchargeName != null && surchargeName.trim().length() > 0) {
                titleTemp = surchargeName+": ";
            } else {
                titleTemp = mContext.getString(R.string.foodextrafee_title);
            }
            tv_foodextrafeeTitle.setText(titleTemp);
            tv_foodextraFee.setText(currencyType + NumberFormatUtil.isInt(newOrderDetails.surcharge));
            ll_foodextraFee.setVisibility(View.VISIBLE);
        }
        
        // The item count text is the summed quantity followed by the menu_str resource.
        tv_allprice.setText(currencyType + NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(accuracy, allOrderPrice)));
        tv_productNum.setText(totalNum + mContext.getResources().getString(R.string.menu_str));
        // Only reached after a successful parse, so the footer and bottom bar appear once the
        // values are set.
        ll_bottomListView.setVisibility(View.VISIBLE);
        ll_bottomPrice.setVisibility(View.VISIBLE);
    }
    
    /**
     * Created as a field, so it uses the looper of the thread that builds the activity; its only
     * job is to close the loading dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };
}
