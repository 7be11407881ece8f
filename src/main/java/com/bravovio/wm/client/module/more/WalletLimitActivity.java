/*
 * Shows and changes one daily transaction limit, either RMB (type 1) or HKD (type 2), as chosen by
 * the extras that start the screen. On creation it finds the views, applies the currency's labels
 * and icon, wires the listeners and the reply handler, then loads the current limit from the
 * wallet service. Tapping the limit row opens a MoneyLimitWindom, which reports the pick back
 * through timeHandler; that handler updates the labels and saves the new limit. Each network reply
 * becomes a Message: arg1/arg2 carry the service and action ids and what carries the status.
 * mHandler routes it on the main thread and counts replies against requestCount to know when to
 * hide the loading dialog.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.request.MoreChangcePayMoney;
import com.bravovio.wm.client.bean.result.MoreGetMoneyLimit;
import com.bravovio.wm.client.constant.More_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 交易限额界面 用于设置人民币限额与港元限额
 */
public class WalletLimitActivity extends Activity {

    private Context mContext;
    private Handler mHandler;
    private LoadingProgressDialog mLoadingProgressDialog;

    /**
     * Reused request body for saving the limit. It is created lazily on the first save and
     * refilled with the current type and monsyNum each time.
     */
    private MoreChangcePayMoney mMoreChangcePayMoney;
    /**
     * 用于适配金额
     */
    private TextView tv_limited_name, tv_rmb_xiane, tv_gy_num, tv_limited_title;
    private ImageButton btn_back;
    private ImageView iv_type;
    private LinearLayout ll_rmb_xiane;
    /**
     * 判断是港币限额还是人民币限额 1人民币,2港币
     */
    private int type = 2;
    /**
     * 判断选择界面的tag值
     */
    private int tag = 1;
    /**
     * 弹出交易限额选择窗口
     */
    private MoneyLimitWindom moneyLimitedWindom;
    /**
     * Last limit chosen in the picker, kept as text. "0" stands for the any-amount choice, and it
     * stays null until the first pick; that null is what the picker receives when it is first
     * opened.
     */
    private String monsyNum;
    /**
     * handlerCalls counts the replies handled since the last requestData call, and requestCount is
     * how many replies that call expects. The loading dialog is hidden once the first reaches the
     * second.
     */
    private byte handlerCalls, requestCount;

    /**
     * Receives callbacks from MoneyLimitWindom, which gets this handler in its constructor. what 1
     * carries the chosen limit string in obj, and what 2 asks to close the window.
     */
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {// 1选中了新的限额

                monsyNum = (String) msg.obj;
                Log.i("TradingLimitActivity", "交易限额选中的数据是：" + monsyNum);
                // When the any option is chosen, both labels show its text and the icon hides, but
                // the value sent to the server becomes "0". For example, picking 5000 keeps
                // monsyNum as "5000" and shows the icon.
                if (monsyNum.equals(mContext.getString(R.string.pay_any))) {
                    iv_type.setVisibility(View.GONE);
                    tv_rmb_xiane.setText(monsyNum);
                    tv_gy_num.setText(monsyNum);
                    monsyNum = "0";
                } else {
                    iv_type.setVisibility(View.VISIBLE);
                    tv_rmb_xiane.setText(monsyNum);
                    tv_gy_num.setText(monsyNum);
                }

                // The save is only sent when a network is available. Otherwise the labels already
                // show the new pick but nothing reaches the server.
                if (!CommonUtil.checkNetState(mContext)) {
                    ToastUtil.showST(mContext, R.string.netWorkError);
                } else {
                    requestData(1);
                }

            } else if (msg.what == 2) {// 关闭选择窗口
                moneyLimitedWindom.PopClose();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_jiaoyi_xiane);

        // 设置标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.daily_cash_red_jiaoyixiane);

        // Order matters here. initView must fill the fields before initData sets the labels, and
        // initEvent creates mHandler through initHandler before requestData(2) starts a request
        // whose callbacks post to it.
        initView();
        initData();
        initEvent();
        requestData(2);

    }

    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        ll_rmb_xiane = (LinearLayout) findViewById(R.id.ll_rmb_xiane);

        tv_rmb_xiane = (TextView) findViewById(R.id.tv_rmb_xiane);
        tv_gy_num = (TextView) findViewById(R.id.tv_gy_num);
        tv_limited_name = (TextView) findViewById(R.id.tv_limited_name);
        tv_limited_title = (TextView) findViewById(R.id.tv_limited_title);
        iv_type = (ImageView) findViewById(R.id.iv_type);

        // Created once here and reused by every request in this screen.
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
    }

    private void initData() {

        /**
         * 获取传入的限额类型
         */
        Bundle bundle = getIntent().getExtras();
        // Without extras the default type 2 (HKD) stays. With extras, an Integer under
        // "limited_type" must be present, because the cast value is unboxed into an int.
        if (null != bundle) {
            type = (Integer) bundle.get("limited_type");
        }

        // Any type other than 1 or 2 leaves the title, name and icon as the layout defines them.
        if (type == 1) {
            tv_limited_title.setText(R.string.daily_cash_money_jyxe);
            tv_limited_name.setText(R.string.daily_cash_rmb_xiane);
            iv_type.setBackgroundResource(R.drawable.rmb_out);
        } else if (type == 2) {
            tv_limited_title.setText(R.string.daily_cash_money_jyxe_gb);
            tv_limited_name.setText(R.string.daily_cash_gy_xiane);
            iv_type.setBackgroundResource(R.drawable.hkd_out);
        }

    }

    private void initEvent() {
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_rmb_xiane.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("TAG", "类型是:" + type);

                // A new window is built on every tap with the current monsyNum, type and tag, so
                // the picker can start from the last choice. The reference is kept so onDestroy
                // can close it.
                moneyLimitedWindom = new MoneyLimitWindom(mContext, timeHandler, monsyNum, type, tag);
                moneyLimitedWindom.PopShow(btn_back);
            }

        });

        initHandler();
    }

    /**
     * 请求数据
     */
    private void requestData(int type) {
        // The parameter is a request kind, not the currency: 1 saves the chosen limit and 2 loads
        // the current one, while the currency comes from the field this.type. The counter is reset
        // so each round counts its replies from zero, and both kinds expect one reply.
        handlerCalls = 0;
        switch (type) {
            case 1:// 设置人名币港币限额的数据
                requestCount = 1;
                requestWork(ServiceIds.WALLET_SERVICE, More_ActionIds.CHANGCE_PAY_MONEY);
                break;
            case 2:// 获取人名币港币限额的数据
                requestCount = 1;
                // Loading picks the action from the field: 1 asks for the RMB limit and 2 for the
                // HKD limit. Any other value sends nothing and leaves the dialog as it is.
                if (this.type == 1) {
                    requestWork(ServiceIds.WALLET_SERVICE, More_ActionIds.RMB_LIMETED);
                } else if (this.type == 2) {
                    requestWork(ServiceIds.WALLET_SERVICE, More_ActionIds.HKD_LIMETED);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the loading dialog and builds the body by matching the literal id pairs 16/10 (save),
     * 16/7 and 16/8 (load). It then posts the body through HttpUtil and turns the reply into one
     * Message for mHandler. Any other id pair sends an empty string as the body.
     */
    private void requestWork(final byte serviceId, final byte actionId) {
        if (mContext == null) {
            return;
        }

        // The dialog is shown only when it is not already visible and the activity is not
        // finishing, so it never opens over a closing screen.
        if ((mLoadingProgressDialog != null) && (!mLoadingProgressDialog.isShowing())) {
            if ((!isFinishing())) {
                mLoadingProgressDialog.show();
            }
        }

        Object obj = "";
        if ((serviceId == 16) && (actionId == 10)) {
            // 改变支付限额
            if (mMoreChangcePayMoney == null) {
                mMoreChangcePayMoney = new MoreChangcePayMoney();
            }
            // The save body carries the currency from the field and the limit string, which is "0"
            // for the any-amount choice.
            mMoreChangcePayMoney.currency = type;
            mMoreChangcePayMoney.limit = monsyNum;
            obj = mMoreChangcePayMoney;

        } else if ((serviceId == 16)
                && (actionId == 7)) {
            // 获取人名币限额
            JsonObject jsonobj = new JsonObject();
            // Both load bodies hold only the currency, so the RMB and HKD queries differ in action
            // id, not in payload.
            jsonobj.addProperty("currency", type);// 类型1：人民币、2：港币
            obj = jsonobj;

        } else if ((serviceId == 16)
                && (actionId == 8)) {
            // 获取港币限额
            JsonObject jsonobj = new JsonObject();
            jsonobj.addProperty("currency", type);// 类型1：人民币、2：港币
            obj = jsonobj;
        }

        HttpUtil.post(mContext,
                JsonUitls.Parameters(serviceId, actionId, obj),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The message comes from mHandler so it is delivered on that handler's
                        // thread. Its what is 0 if no branch below sets it.
                        Message message = mHandler.obtainMessage();
                        try {
                            if ((serviceId == 16)
                                    && (actionId == 10)) {
                                // 改变支付限额
                                if (response != null) {
                                    Log.e("TradingLimitActivity", "改变支付限额返回的JSON：" + " " + response);

                                    message.arg1 = 16;
                                    message.arg2 = 10;
                                    // Save replies pass the server status straight through as what
                                    // and the msg text as obj. mHandler then treats status 1 as
                                    // success and shows msg otherwise.
                                    message.what = response.optInt("status");
                                    message.obj = response.optString("msg");
                                } else {
                                    message.what = 405;
                                }

                            } else if ((serviceId == 16)
                                    && (actionId == 7)) {
                                // 获取人名币限额
                                if (response != null) {
                                    Log.e("TradingLimitActivity", "获取人民币余额返回的JSON：" + " "
                                            + response);

                                    // The reply is parsed with Gson into MoreGetMoneyLimit. Status
                                    // 1 becomes what 1 with the data object in obj, and any other
                                    // status keeps its value with msg in obj. 404 marks a null
                                    // parse and 405 a null response; these are the two codes
                                    // mHandler treats as network errors.
                                    MoreGetMoneyLimit limitMoney = new Gson().fromJson(response.toString(),
                                            MoreGetMoneyLimit.class);
                                    if (limitMoney != null) {
                                        message.arg1 = 16;
                                        message.arg2 = 7;
                                        if (limitMoney.status == 1) {
                                            message.what = 1;
                                            message.obj = limitMoney.data;
                                        } else {
                                            message.what = limitMoney.status;
                                            message.obj = limitMoney.msg;
                                        }

                                    } else {
                                        message.what = 404;// JSON解析错误
                                    }

                                } else {
                                    // 服务器错误
                                    message.what = 405;
                                }

                            } else if ((serviceId == 16)
                                    && (actionId == 8)) {
                                // 获取港币限额
                                if (response != null) {
                                    Log.e("TradingLimitActivity", "获取港币余额返回的JSON：" + " " + response);

                                    MoreGetMoneyLimit limitMoney = new Gson().fromJson(response.toString(),
                                            MoreGetMoneyLimit.class);
                                    if (limitMoney != null) {
                                        message.arg1 = 16;
                                        message.arg2 = 8;
                                        if (limitMoney.status == 1) {
                                            message.what = 1;
                                            message.obj = limitMoney.data;
                                        } else {
                                            message.what = limitMoney.status;
                                            message.obj = limitMoney.msg;
                                        }

                                    } else {
                                        message.what = 404;// JSON解析错误
                                    }

                                } else {
                                    // 服务器错误
                                    message.what = 405;
                                }
                            }
                        } catch (Exception e) {
                            // An exception while parsing hands the partly filled message to
                            // HttpUtil, and the message is still sent below. So each success
                            // callback posts one message.
                            HttpUtil.httpClientExceptionMsg(mContext, message);
                        }
                        mHandler.sendMessage(message);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Both failure overloads hand mHandler to HttpUtil, so failures are
                        // reported through the same counting handler rather than by touching the
                        // views here.
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });

    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Counted before any branch, so error and success replies both advance toward
                // requestCount. With requestCount 1, the first reply closes the dialog.
                handlerCalls++;
                // Codes 404 and 405 dismiss the dialog and show the network toast only once the
                // last expected reply has arrived. They return early because that dismissal is
                // already done here.
                if ((msg.what == 404) || (msg.what == 405)) {
                    if (handlerCalls >= requestCount) {
                        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                            mLoadingProgressDialog.dismiss();
                        }
                        ToastUtil.showST(mContext, R.string.netWorkError);
                    }
                    return;
                } else if ((msg.arg1 == 16)
                        && (msg.arg2 == 10)) {
                    // A successful save needs no view change, since timeHandler already updated
                    // the labels before the request.
                    if (msg.what == 1) {
                        Log.i("TradingLimitActivity", "修改后的限额数据是成功");

                    } else {
                        ToastUtil.showST(mContext, msg.obj.toString());
                    }
                } else if ((msg.arg1 == 16)
                        && (msg.arg2 == 7)) {
                    if (msg.what == 1) {
                        MoreGetMoneyLimit.Limit limitMoney = (MoreGetMoneyLimit.Limit) msg.obj;

                        // For RMB, both 0 and 99999 display as the any text with the icon hidden.
                        // For example, a limit of 3000 shows "3000" with the RMB icon.
                        if (limitMoney.limit == 0 || limitMoney.limit == 99999) {
                            tv_rmb_xiane.setText(mContext.getString(R.string.pay_any));
                            iv_type.setVisibility(View.GONE);
                        } else {
                            iv_type.setVisibility(View.VISIBLE);
                            tv_rmb_xiane.setText(limitMoney.limit + "");
                        }
                        iv_type.setBackgroundResource(R.drawable.rmb_out);

                    } else if (msg.obj != null) {
                        ToastUtil.showST(mContext, msg.obj.toString());
                    }

                } else if ((msg.arg1 == 16)
                        && (msg.arg2 == 8)) {
                    if (msg.what == 1) {
                        MoreGetMoneyLimit.Limit limitMoney = (MoreGetMoneyLimit.Limit) msg.obj;

                        // For HKD only 0 displays as the any text. The same tv_rmb_xiane label is
                        // used for both currencies.
                        if (limitMoney.limit == 0) {
                            tv_rmb_xiane.setText(mContext.getString(R.string.pay_any));
                            iv_type.setVisibility(View.GONE);
                        } else {
                            iv_type.setVisibility(View.VISIBLE);
                            tv_rmb_xiane.setText(limitMoney.limit + "");
                        }
                        iv_type.setBackgroundResource(R.drawable.hkd_out);

                    } else if (msg.obj != null) {
                        ToastUtil.showST(mContext, msg.obj.toString());
                    }
                }

                // Reached for every non-error reply, including one whose arg pair matches no
                // branch, so the dialog still closes.
                if (handlerCalls >= requestCount) {
                    if ((mLoadingProgressDialog != null) && (mLoadingProgressDialog.isShowing())) {
                        mLoadingProgressDialog.dismiss();
                    }
                }
            }

        };
    }

    @Override
    public void onDestroy() {
        // Closes the picker if it was ever opened, so its window does not outlive the activity.
        if (moneyLimitedWindom != null) {
            moneyLimitedWindom.PopClose();
        }
        // The dialog is dismissed and its reference cleared only if it is still showing; a hidden
        // dialog keeps its reference.
        if ((mLoadingProgressDialog != null) && (mLoadingProgressDialog.isShowing())) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
        super.onDestroy();
    }

}
