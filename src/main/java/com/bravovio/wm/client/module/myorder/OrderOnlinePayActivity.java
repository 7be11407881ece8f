/*
 * Runs the online payment screen for one order. It loads a fee rate and then the user's balances
 * from the server, lets the user pay with the red-envelope and wallet balances plus one
 * third-party channel, and submits the order payment. initData calls requestData(1). The fee-rate
 * reply stores the rate and calls requestData(2), and the balance reply fills mWalletData and
 * calls refreshUI, which ticks the balances and, when they fall short, preselects PayPal. Every
 * HTTP reply goes from requestWork's callback into mHandler as a Message tagged by arg1/arg2. The
 * pay reply is handed to the chosen channel's SDK, whose results come back through setPayResult,
 * onNewIntent, the Alipay worker thread or the finish broadcast and end in a toast or a dialog,
 * with goBack closing the screen.
 */
package com.bravovio.wm.client.module.myorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.AlipayResult;
import com.bravovio.wm.client.bean.result.OnlinePayFee;
import com.bravovio.wm.client.bean.result.OnlinePaySubmit;
import com.bravovio.wm.client.bean.result.OnlinePayUserMoneys;
import com.bravovio.wm.client.constant.ConstConfig;
import com.bravovio.wm.client.constant.More_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.pay.octopus.OctopusPayActivity;
import com.bravovio.wm.client.third.plat.pay.octopus.OctopusSDKMain;
import com.bravovio.wm.client.third.plat.pay.palpay.PayPalSDKMain;
import com.bravovio.wm.client.third.plat.pay.palpay.PaypalActivity;
import com.bravovio.wm.client.third.plat.pay.tng.TNGSDKMain;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.util.alipay.OrderInfoUtil2_0;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.bravovio.wm.client.view.PasswordInputView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOnlinePayActivity extends Activity {

    private ImageButton back;
    private Button pay_submit;
    private TextView order_No, order_price;

    /**
     * Balance and password rows start hidden in initView; refreshUI shows a balance row only when
     * that balance is positive, and PSWLayoutState controls the password rows.
     */
    private LinearLayout wallet_pay_ll, redpack_pay_ll, psw_edit_ll, pay_psw_ll;
    /**
     * True while the matching balance counts toward payMoney; the click handlers flip a flag and
     * add or subtract that balance in the same step, so the two must always change together.
     */
    private boolean isUseWallet, isUseRedPack;
    private ImageView wallet_pay_select, redpack_pay_select;
    private TextView wallet_pay_surplusMoney, redpack_pay_surplusmoney;
    private TextView no_passwd;
    private PasswordInputView pay_inputPSW;

    private LinearLayout layout_paypal;//Pal支付
    private TextView palPayShouXuFee_tv, palPayShouXuLv_tv;//Pal支付

    private LinearLayout linearLayoutAlipayHK;
    private LinearLayout linearLayoutAlipay;//支付宝
    private LinearLayout linearLayoutWeChat;//微信支付

    private LinearLayout layout_badapay_all;//八达通支付
    private ImageView bada_pay_select;//八达通支付

    private LinearLayout layout_tng_all;//TNG支付
    private ImageView tng_pay_select;//TNG支付
    private ImageView palPay_select;//Pal支付
    private ImageView imageViewAlipay;//支付宝支付
    private ImageView imageViewWeChat;//微信支付

    private ImageView imageViewAlipayHK;
    private LinearLayout pay_ll;
    private LinearLayout pay_layout_ll;
    private TextView pay_fee_tv;
    private LoadingProgressDialog mLoadingProgressDialog;

    /**
     * After any channel click, balance click or refreshUI, at most one of these six flags is true;
     * submit checks them in a fixed order and the first true one decides payType.
     */
    private boolean isUsePalPay, isUseBaDaT, isUseTNG,isUseAlipayHK,isUseAlipay,isUseWeChat;

    /**
     * Values sent with the pay request: useEnvelope and useWallet are 0 or 1, and payType is 0
     * when balances alone pay, otherwise 9, 15, 16, 19 or 6 as set in submit. payType keeps its
     * value after submit, so setPayResult and onNewIntent can tell which channel is running.
     */
    private int useEnvelope, useWallet,payType;
    /**
     * Currency code from the currencyType extra, sent only with the fee-rate request; it stays 0
     * if the Intent has no extras at all.
     */
    private int currency;

    /**
     * price is the order total, walletMoney and redpackMoney are the balances from mWalletData,
     * and payMoney is the sum of the balances currently ticked, so price - payMoney is what a
     * third-party channel must cover. Example: price 50 with a ticked red envelope of 20 and an
     * unticked wallet gives payMoney 20 and 30 still owed.
     */
    private float redpackMoney, walletMoney, payMoney, price;

    //初始数据
    private long orderId;
    private String orderNo;
    private boolean isFromSettlement;
    /**
     * Prefix shown before every amount; it is fixed at index 2 and is not changed from currency
     * anywhere in this class.
     */
    private String currencyTag = ConstConfig.MONEY_SYMBOL[2];

    /**
     * Registered in initData and unregistered in onDestroy; any broadcast with this action closes
     * the screen through goBack.
     */
    private OrderPayFinishBroadcastReceiver orderPayFinishBroadcastReceiver = new OrderPayFinishBroadcastReceiver();
    private IntentFilter intentFilter = new IntentFilter(ACTION_ORDER_PAY_FINISH);
    public static final String ACTION_ORDER_PAY_FINISH = "ACTION_ORDER_PAY_FINISH";

    private Context mContext;

    /**
     * Balance data from the 16/1 reply, null until that reply arrives; refreshUI and
     * PSWLayoutState dereference it, so neither may run before it is set.
     */
    private OnlinePayUserMoneys.WalletData mWalletData;
    /**
     * One request body reused for every pay attempt; requestWork overwrites each field it sends
     * before each pay request.
     */
    private OnlinePaySubmit mOnlinePaySubmit;
    private Handler mHandler;

    /**
     * Fee rate as a whole percentage from the 16/13 reply; threePayState multiplies it by 0.01, so
     * 3 means 3 percent. It stays 0 until that reply arrives.
     */
    private int palPayShouXuLv;

    /**
     * Holds the hashed password, or an empty string when no balance is ticked; submit resets it at
     * the start of every attempt.
     */
    private String pay_pwd = "";

    /**
     * Order matters here: initView binds the views that initEvent wires up, and initEvent creates
     * mHandler before initData sends the first request, whose reply is posted to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_pay);
        mContext = this;
        initView();
        initEvent();
        initData();
    }

    /**
     * The TNG channel returns to this activity through a new Intent. After an 800 ms delay, if
     * payType is still 16, the fixed TNG status text is passed to setPayResult, whose payType 16
     * branch shows it in a dialog whatever the -1 code; the Intent's data is only logged.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        Log.e("OrderOnlinePayActivity", "====onNewIntent====");
        super.onNewIntent(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("OrderOnlinePayActivity", "TNG支付回调： " + (intent == null ? "intent： null" : intent.getDataString()));
                if (payType == 16) setPayResult(-1, mContext.getString(R.string.tngpaystatus));
            }
        }, 800);
    }

    /**
     * Every balance, password and third-party row starts hidden, and refreshUI reveals the ones
     * that apply once balances load. The loading dialog is created here so that requestWork can
     * show it.
     */
    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.onlinepay);
        back = (ImageButton) findViewById(R.id.btn_back);
        order_No = (TextView) findViewById(R.id.order_id);
        order_price = (TextView) findViewById(R.id.order_price);


        wallet_pay_ll = (LinearLayout) findViewById(R.id.wallet_pay_all_ll);
        wallet_pay_ll.setVisibility(View.GONE);
        wallet_pay_select = (ImageView) findViewById(R.id.wallet_pay_select_img);
        wallet_pay_surplusMoney = (TextView) findViewById(R.id.wallet_pay_surplus_money);

        redpack_pay_ll = (LinearLayout) findViewById(R.id.online_pay_redpack_pay_ll);
        redpack_pay_ll.setVisibility(View.GONE);
        redpack_pay_select = (ImageView) findViewById(R.id.redpack_pay_select_img);
        redpack_pay_surplusmoney = (TextView) findViewById(R.id.redpack_pay_surplusmoney);

        pay_psw_ll = (LinearLayout) findViewById(R.id.online_pay_psw_ll);
        pay_psw_ll.setVisibility(View.GONE);
        psw_edit_ll = (LinearLayout) findViewById(R.id.online_pay_psw_edit_ll);
        pay_inputPSW = (PasswordInputView) findViewById(R.id.online_pay_inputPSW);
        psw_edit_ll.setVisibility(View.GONE);
        no_passwd = (TextView) findViewById(R.id.online_pay_no_passwd);
        no_passwd.setVisibility(View.GONE);

        pay_ll = (LinearLayout) findViewById(R.id.layout_pay);
        pay_fee_tv = (TextView) findViewById(R.id.surplus_order_price);
        pay_layout_ll = (LinearLayout) findViewById(R.id.layout_pal_hint);
        palPayShouXuLv_tv = (TextView) findViewById(R.id.pal_pay_hint);
        palPayShouXuFee_tv = (TextView) findViewById(R.id.counter_fee_price);
        layout_paypal = (LinearLayout) findViewById(R.id.layout_paypal);
        palPay_select = (ImageView) findViewById(R.id.online_pay_pal_select);

        layout_badapay_all = (LinearLayout) findViewById(R.id.layout_badapay_all);
        bada_pay_select = (ImageView) findViewById(R.id.bada_pay_select);

        layout_tng_all = (LinearLayout) findViewById(R.id.layout_tng_all);
        tng_pay_select = (ImageView) findViewById(R.id.tng_pay_select);
        // The whole third-party block stays hidden until threePayState is called with isVisible
        // true.
        pay_ll.setVisibility(View.GONE);

        pay_submit = (Button) findViewById(R.id.online_pay_submit);

        linearLayoutAlipayHK = (LinearLayout)findViewById(R.id.layout_alipay_hk_all);
        imageViewAlipayHK = (ImageView)findViewById(R.id.alipay_pay_hk_select);

        linearLayoutAlipay = (LinearLayout)findViewById(R.id.layout_alipay_all);
        imageViewAlipay = (ImageView)findViewById(R.id.alipay_pay_select);

        linearLayoutWeChat = (LinearLayout)findViewById(R.id.layout_wechat_all);
        imageViewWeChat = (ImageView)findViewById(R.id.wechat_select);

        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        // The handler has to exist before any request goes out, because onSuccess posts its
        // Message to it.
        initHandler();
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(isFromSettlement);
            }
        });

        // Reachable only after refreshUI makes this row visible. A tap adds or removes the wallet
        // balance from payMoney. If the ticked balances then cover the price, all channel flags
        // are cleared and the block is hidden; otherwise PayPal is selected again and the
        // shortfall is shown. Example: price 50, red envelope 20 ticked, wallet 40 unticked: a tap
        // makes payMoney 60, and 60 >= 50 hides the block; a second tap brings it back to 20 and
        // shows PayPal with 30.
        wallet_pay_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isUseWallet = !isUseWallet;
                if (isUseWallet) {
                    payMoney += walletMoney;
                } else {
                    payMoney -= walletMoney;
                }
                if (payMoney >= price) {
                    //使用前置判断条件
                    isUsePalPay = false;
                    isUseBaDaT = false;
                    isUseTNG = false;
                    isUseAlipayHK=false;
                    isUseAlipay=false;
                    isUseWeChat=false;
                    changeSelectOfWalletOrRedpack(isUseWallet, wallet_pay_select, false, 0.0f);
                } else {
                    isUsePalPay = true;
                    isUseBaDaT = false;
                    isUseTNG = false;
                    isUseAlipayHK=false;
                    isUseAlipay=false;
                    isUseWeChat=false;
                    changeSelectOfWalletOrRedpack(isUseWallet, wallet_pay_select, true, (price - payMoney));
                }
            }
        });


        // Same logic as the wallet row, using the red-envelope balance. In both handlers any
        // channel chosen earlier is replaced by PayPal whenever a shortfall remains.
        redpack_pay_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isUseRedPack = !isUseRedPack;
                if (isUseRedPack) {
                    payMoney += redpackMoney;
                } else {
                    payMoney -= redpackMoney;
                }
                if (payMoney >= price) {
                    //使用前置判断条件
                    isUsePalPay = false;
                    isUseBaDaT = false;
                    isUseTNG = false;
                    isUseAlipayHK=false;
                    isUseAlipay=false;
                    isUseWeChat=false;
                    changeSelectOfWalletOrRedpack(isUseRedPack, redpack_pay_select, false, 0.0f);
                } else {
                    isUsePalPay = true;
                    isUseBaDaT = false;
                    isUseTNG = false;
                    isUseAlipayHK=false;
                    isUseAlipay=false;
                    isUseWeChat=false;
                    changeSelectOfWalletOrRedpack(isUseRedPack, redpack_pay_select, true, (price - payMoney));
                }
            }
        });

        //Pal支付
        layout_paypal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the channel that is already selected does nothing, so a channel can
                // only be replaced, never deselected. Otherwise this flag becomes true and the
                // other five false. threePayState gets money 0, which leaves the amount and fee
                // texts as they were.
                if (isUsePalPay) {
                    return;
                }
                isUsePalPay = !isUsePalPay;
                isUseBaDaT = !isUsePalPay;
                isUseTNG = !isUsePalPay;
                isUseAlipayHK = !isUsePalPay;
                isUseAlipay= !isUsePalPay;
                isUseWeChat= !isUsePalPay;
                threePayState(true, isUsePalPay, isUseBaDaT, isUseTNG, isUseAlipayHK, isUseAlipay, isUseWeChat, 0.0f);
            }
        });

        //八达通支付
        layout_badapay_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern for isUseBaDaT: it becomes the only channel flag set, and the
                // amount text is left untouched.
                if (isUseBaDaT) {
                    return;
                }
                isUseBaDaT = !isUseBaDaT;
                isUsePalPay = !isUseBaDaT;
                isUseTNG = !isUseBaDaT;
                isUseAlipayHK = !isUseBaDaT;
                isUseAlipay= !isUseBaDaT;
                isUseWeChat= !isUseBaDaT;
                threePayState(true, isUsePalPay, isUseBaDaT, isUseTNG, isUseAlipayHK, isUseAlipay, isUseWeChat, 0.0f);
            }
        });

        //TNG支付
        layout_tng_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern for isUseTNG; the outcome of this channel later arrives through
                // onNewIntent.
                if (isUseTNG) {
                    return;
                }
                isUseTNG = !isUseTNG;
                isUsePalPay = !isUseTNG;
                isUseBaDaT = !isUseTNG;
                isUseAlipayHK = !isUseTNG;
                isUseAlipay= !isUseTNG;
                isUseWeChat= !isUseTNG;
                threePayState(true, isUsePalPay, isUseBaDaT, isUseTNG, isUseAlipayHK, isUseAlipay, isUseWeChat, 0.0f);
            }
        });

        linearLayoutAlipayHK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Alipay HK shares payType 19 with the plain Alipay row; requestWork tells the two
                // apart only by the paymentInst value it sends.
                if (isUseAlipayHK) {
                    return;
                }
                isUseAlipayHK = !isUseAlipayHK;
                isUseTNG = !isUseAlipayHK;
                isUsePalPay = !isUseAlipayHK;
                isUseBaDaT = !isUseAlipayHK;
                isUseAlipay = !isUseAlipayHK;
                isUseWeChat = !isUseAlipayHK;
                threePayState(true, isUsePalPay, isUseBaDaT, isUseTNG, isUseAlipayHK, isUseAlipay, isUseWeChat, 0.0f);
            }
        });

        linearLayoutAlipay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plain Alipay row; requestWork sends paymentInst "CN" when this flag is set.
                if (isUseAlipay) {
                    return;
                }
                isUseAlipay = !isUseAlipay;
                isUseTNG = !isUseAlipay;
                isUsePalPay = !isUseAlipay;
                isUseBaDaT = !isUseAlipay;
                isUseAlipayHK = !isUseAlipay;
                isUseWeChat = !isUseAlipay;
                threePayState(true, isUsePalPay, isUseBaDaT, isUseTNG, isUseAlipayHK, isUseAlipay, isUseWeChat, 0.0f);
            }
        });

        linearLayoutWeChat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // WeChat row; submit maps this flag to payType 6.
                if (isUseWeChat) {
                    return;
                }
                isUseWeChat = !isUseWeChat;
                isUseAlipay = !isUseWeChat;
                isUseTNG = !isUseWeChat;
                isUsePalPay = !isUseWeChat;
                isUseBaDaT = !isUseWeChat;
                isUseAlipayHK = !isUseWeChat;
                threePayState(true, isUsePalPay, isUseBaDaT, isUseTNG, isUseAlipayHK, isUseAlipay, isUseWeChat, 0.0f);
            }
        });

        // Limits the password to six digits. The length test adds the whole existing text to the
        // inserted text, so typing over a selection is counted against the full current length. A
        // deletion arrives as an empty s, fails the regex and returns an empty string, which lets
        // the deletion go ahead with no toast.
        pay_inputPSW.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence s, int start, int end, Spanned dest, int dstart, int dend) {
                if ((s.length() + dest.length()) > 6) {
                    ToastUtil.showST(mContext, mContext.getString(R.string.pay_pwdoutleng));
                    return "";
                }
                // Matches one or more digits only, so a paste that mixes digits with other
                // characters is refused as a whole and a toast is shown.
                String regEx = "^[0-9]\\d*$";
                final Pattern pat = Pattern.compile(regEx);
                final Matcher mat = pat.matcher(s);
                if (mat.matches()) {
                    return s;
                }
                if (s != null && !s.equals("")) {
                    ToastUtil.showST(mContext, mContext.getString(R.string.order_pay_psw));
                }
                return "";
            }
        }});

        pay_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Without any extras the fields keep Java defaults: isFromSettlement false, orderId 0,
        // orderNo null, price 0 and currency 0. The fallback values given to the getters apply
        // only when extras exist but lack a key.
        if (intent.getExtras() != null) {
            isFromSettlement = intent.getBooleanExtra("isFromSettlement", true);
            orderId = intent.getLongExtra("orderId", 0L);
            orderNo = intent.getStringExtra("orderNo");
            price = intent.getFloatExtra("price", 0.0f);
            currency = intent.getIntExtra("currencyType", 2);
        }
        // Starts the loading chain: the fee-rate reply calls requestData(2), and that balance
        // reply calls refreshUI.
        requestData(1);

        // Registered after the first request is sent; onDestroy unregisters it.
        registerReceiver(orderPayFinishBroadcastReceiver, intentFilter);
    }

    //根据接口刷新页面
    private void refreshUI() {
        // Ticks the red envelope first, then the wallet, adding each to payMoney, and returns as
        // soon as the ticked total covers the price, which leaves the third-party block hidden.
        // Example: price 50, red envelope 20, wallet 40: 20 falls short, 20 + 40 = 60 covers it,
        // so the method returns. With no red envelope and a wallet of 10, PayPal is preselected
        // for the 40 still owed.
        order_No.setText(orderNo);
        order_price.setText(currencyTag + price);
        // payMoney is rebuilt from zero on each call, so the balances are not added twice.
        payMoney = 0.0f;
        walletMoney = mWalletData.hkdBalance;
        redpackMoney = mWalletData.redEnvelopeHkd;
        if (redpackMoney > 0.0f) {
            redpack_pay_ll.setVisibility(View.VISIBLE);
            redpack_pay_surplusmoney.setText(currencyTag + mWalletData.redEnvelopeHkd);
            redpack_pay_select.setImageResource(R.drawable.p_box);
            isUseRedPack = true;
            PSWLayoutState(true);
            payMoney += redpackMoney;
            //使用前置判断条件
            float surplusMoney = redpackMoney - Math.abs(price);
            if (surplusMoney >= 0.0f) {
                submitButtonState(true);
                return;
            }
        }
        if (walletMoney > 0.0f) {
            wallet_pay_ll.setVisibility(View.VISIBLE);
            wallet_pay_surplusMoney.setText(currencyTag + mWalletData.hkdBalance);
            wallet_pay_select.setImageResource(R.drawable.p_box);
            isUseWallet = true;
            PSWLayoutState(true);
            payMoney += walletMoney;
            //使用前置判断条件
            float surplusMoney = payMoney - Math.abs(price);
            if (surplusMoney >= 0.0f) {
                submitButtonState(true);
                return;
            }
        }
        // Reached when neither balance covers the price: PayPal becomes the default channel, and
        // the shortfall price - payMoney is shown together with its fee.
        isUsePalPay = true;
        isUseBaDaT = false;
        isUseTNG = false;
        isUseAlipayHK=false;
        isUseAlipay=false;
        isUseWeChat=false;
        threePayState(true, isUsePalPay, isUseBaDaT, isUseTNG, isUseAlipayHK, isUseAlipay, isUseWeChat, (price - payMoney));
        // The submit button is enabled on every path out of this method.
        submitButtonState(true);
    }

    /**
     * 切换状态
     *
     * @param isUseThis
     *            点击的按钮状态
     * @param selectIV
     *            哪个按钮
     * @param isRefPay
     *            三方显示状态
     * @param money
     *            三方支付的钱
     */
    private void changeSelectOfWalletOrRedpack(boolean isUseThis, ImageView selectIV, boolean isRefPay, float money) {
        // Updates the tapped tick box, shows the password row while either balance is ticked, and
        // redraws the channel block: isRefPay false hides it, and true shows it with money as the
        // amount still owed. Both callers set the channel flags before calling.
        if (isUseThis) {
            selectIV.setImageResource(R.drawable.p_box);
        } else {
            selectIV.setImageResource(R.drawable.p_box_dark);
        }
        if (!isUseRedPack && !isUseWallet) {
            PSWLayoutState(false);
        } else {
            PSWLayoutState(true);
        }
        threePayState(isRefPay, isUsePalPay, isUseBaDaT, isUseTNG, isUseAlipayHK, isUseAlipay, isUseWeChat, money);
        submitButtonState(true);
    }

    /**
     * Needs mWalletData. With havePayPasswd the input row is shown and the no-password hint
     * hidden; without it the hint is shown instead. The last line shows the outer row in both
     * cases, so the GONE set in the else branch does not last.
     */
    private void PSWLayoutState(boolean isVisible) {
        if (isVisible) {
            if (mWalletData.havePayPasswd) {// 有密码
                psw_edit_ll.setVisibility(View.VISIBLE);
                no_passwd.setVisibility(View.GONE);
            } else {// 没密码
                pay_psw_ll.setVisibility(View.GONE);
                no_passwd.setVisibility(View.VISIBLE);
            }
            pay_psw_ll.setVisibility(View.VISIBLE);
        } else {
            pay_psw_ll.setVisibility(View.GONE);

        }
    }

    /**
     * 三方支付状态
     *
     * @param ispalpay
     *            是否选中Pal支付,
     */
    private void threePayState(boolean isVisible, boolean ispalpay, boolean isbadapay, boolean istngpay,
                               boolean isAlipayhk, boolean isAlipay, boolean isWeChat, float money) {
        // With isVisible false only the whole block is hidden, and the flags and money are
        // ignored.
        if (isVisible) {
            if (money > 0.0f) {
                // money is rounded through formatPriceForString and parsed back, so the shown
                // amount and the fee below come from the same rounded value.
                money = Float.parseFloat(NumberFormatUtil.formatPriceForString(money));
                pay_fee_tv.setText(currencyTag + money);
            }
            if (ispalpay) {
                // Fee = amount × rate × 0.01, formatted by formatPriceForString; for example 40
                // owed at rate 3 gives 1.2 before formatting. When money is 0, as on channel
                // clicks, the old fee text stays.
                if (money > 0.0f) {
                    palPayShouXuFee_tv.setText(currencyTag
                            + NumberFormatUtil.formatPriceForString(money * (palPayShouXuLv * 0.01f)));
                }
                // The rate hint row is visible only while PayPal is the selected channel.
                pay_layout_ll.setVisibility(View.VISIBLE);
                palPay_select.setImageResource(R.drawable.p_box);
            } else {
                pay_layout_ll.setVisibility(View.GONE);
                palPay_select.setImageResource(R.drawable.p_box_dark);
            }
            if (isbadapay) {
                bada_pay_select.setImageResource(R.drawable.p_box);
            } else {
                bada_pay_select.setImageResource(R.drawable.p_box_dark);
            }
            if (istngpay) {
                tng_pay_select.setImageResource(R.drawable.p_box);
            } else {
                tng_pay_select.setImageResource(R.drawable.p_box_dark);
            }
            if (isAlipayhk) {
                imageViewAlipayHK.setImageResource(R.drawable.p_box);
            } else {
                imageViewAlipayHK.setImageResource(R.drawable.p_box_dark);
            }
            if (isAlipay) {
                imageViewAlipay.setImageResource(R.drawable.p_box);
            } else {
                imageViewAlipay.setImageResource(R.drawable.p_box_dark);
            }
            if (isWeChat) {
                imageViewWeChat.setImageResource(R.drawable.p_box);
            } else {
                imageViewWeChat.setImageResource(R.drawable.p_box_dark);
            }
            pay_ll.setVisibility(View.VISIBLE);
        } else {
            pay_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Background and enabled state are switched together, so the button's look always matches
     * whether taps are accepted.
     */
    private void submitButtonState(boolean istrue) {
        if (istrue) {
            pay_submit.setBackgroundResource(R.drawable.orangebtn_p);
            pay_submit.setEnabled(true);
        } else {
            pay_submit.setBackgroundResource(R.drawable.orangebtn_d);
            pay_submit.setEnabled(false);
        }
    }

    /**
     * 付款
     */
    private void submit() {
        // The password is checked only when a balance is ticked. After that the method picks
        // payType and the balance flags and calls requestData(3), which sends them in the pay
        // request.
        pay_pwd ="";//支付密码
        if (isUseRedPack || isUseWallet) {
            pay_pwd = pay_inputPSW.getText().toString();
            int length = pay_pwd.trim().length();
            Log.e("OrderpayActivity", " 密码长度 " + length);
            // The trimmed length must be exactly 6; the input filter caps the length but does not
            // make the user reach it.
            if (length != 6) {
                ToastUtil.showST(mContext, mContext.getResources().getString(R.string.pay_passwdleng));
                return;
            }
            // Only the NumberFormatUtil.md5 result is kept in pay_pwd and sent in the request.
            pay_pwd = NumberFormatUtil.md5(pay_pwd);
        }
        // money starts as the full price and becomes the balance left over, or the shortfall if
        // negative, as each ticked balance is applied.
        float money = price;
        //payType：6:微信APP，9:PAL支付,15:八达通支付,16:TNG支付,19:支付宝;
        payType=0;
        // All three are reset so that values from an earlier attempt don't carry into this one.
        useEnvelope=0;
        useWallet=0;
        if (isUseRedPack) {
            useEnvelope=1;
            // Zero or positive means the red envelope alone covers the price and payType stays 0;
            // otherwise money is the negative shortfall, for example 20 - 50 = -30.
            money = redpackMoney - Math.abs(money);
            if (money >= 0.0f) {
                Log.e("OrderPayActivity","支付方式: 使用胃食钱");
                requestData(3);
                return;
            }
        }
        if (isUseWallet) {
            useWallet=1;
            // 扣除胃食钱后剩余的金额
            money = walletMoney - Math.abs(money);
            if (money >= 0.0f) {
                Log.e("OrderPayActivity","支付方式: 使用钱包");
                requestData(3);
                return;
            }
        }
        // Channel flags are checked in this fixed order and the first true one wins. useEnvelope
        // and useWallet keep the values set above, so a partial balance payment and a channel go
        // in the same request.
        if (isUsePalPay) {
            payType=9;
            Log.e("OrderPayActivity","支付方式: 使用Pal支付");
            requestData(3);
            return;
        }
        if (isUseBaDaT) {
            payType=15;
            Log.e("OrderPayActivity","支付方式: 使用八达通支付");
            requestData(3);
            return;
        }
        if (isUseTNG) {
            payType=16;
            Log.e("OrderPayActivity","支付方式: 使用TNG支付");
            requestData(3);
            return;
        }
        // Both Alipay flags send payType 19; requestWork tells them apart through paymentInst.
        if (isUseAlipayHK) {
            payType=19;
            Log.e("OrderPayActivity","支付方式: 使用支付宝HK支付");
            requestData(3);
            return;
        }
        if (isUseAlipay) {
            payType=19;
            Log.e("OrderPayActivity","支付方式: 使用支付宝支付");
            requestData(3);
            return;
        }
        if (isUseWeChat) {
            payType=6;
            Log.e("OrderPayActivity","支付方式: 使用微信支付");
            requestData(3);
            return;
        }
        // Reached only when no channel is selected. A negative money means the ticked balances
        // fell short; a non-negative one means no balance was ticked.
        if (money < 0.0f) {
            ToastUtil.showST(mContext, mContext.getResources().getString(R.string.pay_no));
        } else {
            ToastUtil.showST(mContext, mContext.getResources().getString(R.string.pay_type));
        }
    }

    /*** 提交订单处理 ***/
    private byte handlerCalls;
    /**
     * handlerCalls counts messages handled since the last requestData, and the loading dialog is
     * dismissed once it reaches requestCount. Each case sets requestCount to 1, so the first reply
     * after a request dismisses it.
     */
    private byte requestCount;

    /**
     * Resets the reply counter before each request; indexes other than 1, 2 and 3 send nothing.
     */
    private void requestData(int index) {
        handlerCalls = 0;
        switch (index) {
            case 1:
                // 手续费率
                requestCount = 1;
                requestWork(ServiceIds.WALLET_SERVICE, More_ActionIds.PAY_FEE);
                break;
            case 2:
                // 钱包胃食钱等等信息
                requestCount = 1;
                requestWork(ServiceIds.WALLET_SERVICE, (byte) 1);
                break;
            case 3:
                // 支付订单
                requestCount = 1;
                requestWork(ServiceIds.WALLET_SERVICE, More_ActionIds.ORDERPAY);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the body for one service/action pair, shows the loading dialog and posts the request.
     * onSuccess turns the reply into a Message for mHandler with arg1/arg2 set to the pair. what
     * is 1 on status 1, the server status otherwise, 404 when Gson returns null and 405 for a null
     * response.
     */
    private void requestWork(final byte serviceId, final byte actionId) {
        if (mContext == null) {
            return;
        }
        // The isFinishing check keeps a dialog from being shown on an activity that is already
        // closing.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // Pairs other than the three below keep the empty-string body.
        Object paramObject = "";
        if (serviceId == 16 && actionId == 1) {
            paramObject = "";
        } else if (serviceId == 16 && actionId == 13) {
            JSONObject child = new JSONObject();
            try {
                child.put("currency", currency);
            } catch (JSONException e) {
                System.out.println(e.toString());
            }
            paramObject = child;
        } else if (serviceId == 16 && actionId == 15) {
            // paymentInst is cleared first so that an earlier Alipay choice is not sent along with
            // a different channel.
            if (mOnlinePaySubmit == null) {
                mOnlinePaySubmit = new OnlinePaySubmit();
            }
            mOnlinePaySubmit.payType = payType;
            mOnlinePaySubmit.orderId = orderId;
            mOnlinePaySubmit.useEnvelope = useEnvelope;
            mOnlinePaySubmit.useWallet = useWallet;
            mOnlinePaySubmit.pwd=pay_pwd;
            mOnlinePaySubmit.paymentInst = null;
            if (isUseAlipay)
                mOnlinePaySubmit.paymentInst = "CN";
            else if (isUseAlipayHK)
                mOnlinePaySubmit.paymentInst = "HK";

            paramObject = mOnlinePaySubmit;
        }

        // JsonUitls.Parameters wraps the pair and the body; the handler object below receives the
        // reply.
        HttpUtil.post(
                mContext,
                JsonUitls.Parameters(serviceId, actionId, paramObject),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Message msg = mHandler.obtainMessage();

                        try {
                            // The balance reply is parsed with Gson into OnlinePayUserMoneys. On
                            // status 1 msg.obj carries the WalletData; otherwise it carries the
                            // server's message text.
                            if (serviceId == 16 && actionId == 1) {
                                if (response != null) {
                                    Gson gson = new Gson();
                                    Log.e("PayActivity", "返回用户钱包胃食钱等等信息的JSON:" + response);
                                    OnlinePayUserMoneys bean = gson.fromJson(response.toString(),
                                            OnlinePayUserMoneys.class);
                                    if (bean != null) {
                                        msg.arg1 = 16;
                                        msg.arg2 = 1;
                                        if (bean.status == 1) {
                                            msg.what = 1;
                                            msg.obj = bean.data;
                                        } else {
                                            msg.what = bean.status;
                                            msg.obj = bean.msg;
                                        }
                                    } else {
                                        msg.what = 404;
                                    }
                                } else {
                                    msg.what = 405;
                                }
                            }

                            // The fee-rate reply has the same shape and is parsed into
                            // OnlinePayFee, with its PayFee as msg.obj on success.
                            if (serviceId == 16 && actionId == 13) {
                                if (response != null) {
                                    Gson gson = new Gson();
                                    Log.e("PayActivity", "返回pal平台支付手续费的JSON:" + response);
                                    OnlinePayFee bean = gson.fromJson(response.toString(), OnlinePayFee.class);
                                    if (bean != null) {
                                        msg.arg1 = 16;
                                        msg.arg2 = 13;
                                        if (bean.status == 1) {
                                            msg.what = 1;
                                            msg.obj = bean.data;
                                        } else {
                                            msg.what = bean.status;
                                            msg.obj = bean.msg;
                                        }
                                    } else {
                                        msg.what = 404;
                                    }
                                } else {
                                    msg.what = 405;
                                }
                            } else if (serviceId == 16 && actionId == 15) {
                                if (response != null) {
                                    Log.e("PayActivity", "订单支付返回的JSON:" + response);
                                    msg.arg1 = 16;
                                    msg.arg2 = 15;
                                    if (response.optInt("status") == 1) {
                                        msg.what = 1;
                                        msg.obj = response.optString("data", null);
                                    }else{
                                        msg.what = response.optInt("status");
                                        msg.obj =response.optString("msg");
                                    }
                                } else {
                                    msg.what = 405;
                                }
                            }
                        } catch (Exception ee) {
                            // On any parse error the Message goes to httpClientExceptionMsg and is
                            // still sent afterwards.
                            HttpUtil.httpClientExceptionMsg(mContext, msg);
                        }
                        mHandler.sendMessage(msg);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Both failure callbacks report through HttpUtil.httpClientFailedMsg with
                        // this activity's handler.
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, s, throwable);
                    }
                });
    }

    /*** handler实现 ***/
    private void initHandler() {
        // Created during onCreate on the main thread, so handleMessage runs there and may touch
        // views.
        mHandler = new Handler() {

            public void handleMessage(Message msg) {
                handlerCalls++;
                // 404 and 405 are the codes onSuccess sets for a null bean or a null response;
                // they show the network-error toast and skip the dispatch below.
                if (msg.what == 404 || msg.what == 405) {
                    if (handlerCalls >= requestCount && mLoadingProgressDialog != null
                            && mLoadingProgressDialog.isShowing()) {
                        mLoadingProgressDialog.dismiss();
                    }
                    ToastUtil.showST(mContext, R.string.netWorkError);
                } else {
                    // Balance reply: on success mWalletData is stored and the screen is built; a
                    // null body or any status other than 1 shows a toast and closes the activity.
                    if (msg.arg1 == 16 && msg.arg2 == 1) {
                        if (msg.what == 1) {
                            if (msg.obj != null) {
                                mWalletData = (OnlinePayUserMoneys.WalletData) msg.obj;
                                refreshUI();
                            } else {
                                ToastUtil.showST(mContext, R.string.netWorkError);
                                finish();
                            }
                        } else {
                            ToastUtil.showST(mContext, msg.obj != null ? msg.obj.toString() : mContext.getString(R.string.netWorkError));
                            finish();
                        }
                    } else if (msg.arg1 == 16 && msg.arg2 == 13) {
                        if (msg.what == 1) {
                            if (msg.obj != null) {
                                OnlinePayFee.PayFee feeData = (OnlinePayFee.PayFee) msg.obj;
                                // fee is kept as a whole percentage and put into the hint text
                                // with a percent sign, so 3 is shown as "3%".
                                palPayShouXuLv = feeData.fee;

                                String paypal_hint = OrderOnlinePayActivity.this.getString(R.string.name_paypal_hint);
                                String paypal_hint_realy = String.format(paypal_hint, palPayShouXuLv + "%");
                                palPayShouXuLv_tv.setText(paypal_hint_realy);
                                // 钱包胃食钱等等信息
                                requestData(2);
                            } else {
                                ToastUtil.showST(mContext, R.string.netWorkError);
                                finish();
                            }
                        } else {
                            ToastUtil.showST(mContext, msg.obj != null ? msg.obj.toString() : mContext.getString(R.string.netWorkError));
                            finish();
                        }
                    } else if (msg.arg1 == 16 && msg.arg2 == 15) {
                        if (msg.what == 1) {
                            // The channel hand-off runs only for a non-zero payType with data.
                            // payType 0, meaning balances alone, and null data go to the else
                            // branch, which reports success directly.
                            if (msg.obj != null && payType != 0) {// 红包/钱包付清(payType 0)即已付款
                                if (payType == 9) {//PAL支付
                                    // The PayPal result code comes back through this listener to
                                    // setPayResult. If the data string isn't valid JSON, the error
                                    // is only printed and the loading dialog is still dismissed at
                                    // the end of handleMessage.
                                    PayPalSDKMain paySDKMain = PayPalSDKMain.getPaySDKMain(mContext);
                                    paySDKMain.setPayResultLisenter(new PayPalSDKMain.PayResultLisenter() {
                                        @Override
                                        public void resultLisenter(long resultCode) {
                                            setPayResult(resultCode, "");
                                        }
                                    });
                                    try {
                                        paySDKMain.paypalApp(new JSONObject((String)msg.obj));
                                    } catch (JSONException e) {
                                        System.out.println(e.toString());
                                    }
                                } else if (payType == 15) {//八达通
                                    // This listener passes both a code and a message;
                                    // setPayResult's payType 15 branch uses both.
                                    OctopusSDKMain paySDKMain = OctopusSDKMain.getPaySDKMain(mContext);
                                    paySDKMain.setPayResultLisenter(new OctopusSDKMain.OctopusPayResultLisenter() {
                                        @Override
                                        public void resultLisenter(int resultCode, String err_mess) {
                                            setPayResult(resultCode, err_mess);
                                        }
                                    });
                                    try {
                                        paySDKMain.OctopusApp(new JSONObject((String)msg.obj));
                                    } catch (JSONException e) {
                                        System.out.println(e.toString());
                                    }
                                } else if (payType == 16) {//TNG
                                    try {
                                        // TNGSDKMain receives this activity's simple class name.
                                        // Its outcome is handled in onNewIntent, not through a
                                        // listener.
                                        TNGSDKMain paySDKMain = TNGSDKMain.getPaySDKMain(mContext);
                                        paySDKMain.TNGApp(new JSONObject((String)msg.obj),mContext.getClass().getSimpleName());
                                    } catch (JSONException e) {
                                        System.out.println(e.toString());
                                    }
                                } else if (payType == 19) {//支付宝
                                    try {
                                        // msg.obj is parsed into AlipayResult and turned into a
                                        // signed order string by OrderInfoUtil2_0.getSignOrder.
                                        AlipayResult alipayResult = new Gson().fromJson((String)msg.obj, AlipayResult.class);
                                        //完整的符合支付宝参数规范的订单信息
                                        final String createLink = OrderInfoUtil2_0.getSignOrder(alipayResult);
                                        Runnable payRunnable = new Runnable() {

                                            @Override
                                            public void run() {
                                                // 构造PayTask 对象
                                                PayTask alipay = new PayTask(OrderOnlinePayActivity.this);
                                                // 调用支付接口，获取支付结果
                                                final String result = alipay.pay(createLink, true);

                                                // The result string is checked on the UI thread: the
                                                // codes tested select the success, closed or fail
                                                // toast, and every outcome then closes the screen
                                                // through goBack.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (result.contains("9000"))
                                                            Toast.makeText(OrderOnlinePayActivity.this,R.string.pay_success,Toast.LENGTH_LONG).show();
                                                        else if (result.contains("6001"))
                                                            Toast.makeText(OrderOnlinePayActivity.this,getString(R.string.pay_closed),Toast.LENGTH_LONG).show();
                                                        else
                                                            Toast.makeText(OrderOnlinePayActivity.this,getString(R.string.pay_fail),Toast.LENGTH_LONG).show();
                                                        goBack(isFromSettlement);
                                                    }
                                                });
                                            }
                                        };
                                        // 必须异步调用
                                        Thread payThread = new Thread(payRunnable);
                                        // handleMessage returns right after starting the thread,
                                        // so the loading dialog is dismissed while the payment UI
                                        // is still open.
                                        payThread.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if(payType == 6){//微信支付
                                    try {
                                        //微信支付用的是WXAPIFactory  注意上下文
                                        IWXAPI wxapi = WXAPIFactory.createWXAPI(OrderOnlinePayActivity.this, null);

                                        // Returning here skips the dismiss at the end of
                                        // handleMessage, which is why the dialog is dismissed
                                        // explicitly first.
                                        if (!wxapi.isWXAppInstalled()) {
                                            mLoadingProgressDialog.dismiss();
                                            ToastUtil.showLT(OrderOnlinePayActivity.this,R.string.auth_error1);
                                            return;
                                        }
                                        PayReq req = new PayReq();  //创建一个消息对象
                                        String info = (String)msg.obj;

                                        JSONObject wechatpayreq = new JSONObject(info);
                                        // The app id from the reply is stored in the shared
                                        // GlobalValues instance, and registerApp runs with it
                                        // before sendReq, as the WeChat SDK requires.
                                        GlobalValues.instans.weChatAppId = wechatpayreq.getString("appid");

                                        wxapi.registerApp(GlobalValues.instans.weChatAppId);

                                        req.appId = GlobalValues.instans.weChatAppId;  //获取微信APPID ,与后台appid一致
                                        // getString throws JSONException for a missing key; it is
                                        // caught below, and then no request reaches WeChat.
                                        req.partnerId = wechatpayreq.getString("partnerid");  //商家partnerid
                                        req.prepayId = wechatpayreq.getString("prepayid");  //交易会话ID
                                        req.packageValue = wechatpayreq.getString("package");
                                        req.nonceStr = wechatpayreq.getString("noncestr"); //随机字符串
                                        req.timeStamp = wechatpayreq.getString("timestamp"); //时间戳
                                        req.sign = wechatpayreq.getString("sign"); //签名
                                        wxapi.sendReq(req);  //发送调用微信的请求
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Reports the balance-only payment, or empty data, with
                                // PayPalSDKMain's success code; setPayResult routes it by the
                                // current payType.
                                setPayResult(PayPalSDKMain.RESULT_CODE_SUCESS, "");
                            }
                        } else {
                            // Server refusal: the reply's msg text is shown and the screen stays
                            // open for another try.
                            ToastUtil.showST(mContext, msg.obj.toString());
                        }
                    }
                    // Runs after every message that isn't a network error, failures included, once
                    // handlerCalls reaches requestCount.
                    if (handlerCalls >= requestCount && mLoadingProgressDialog != null
                            && mLoadingProgressDialog.isShowing()) {
                        mLoadingProgressDialog.dismiss();
                    }
                }
            }
        };
    }


    /**
     * 支付结果
     *
     * @param message
     */
    public void setPayResult(long paystate, String message) {

        // Public so the SDK listeners and onNewIntent can report back. The branch is chosen by
        // payType from the last submit, not by the code. For payType 15 only PAY_ERROR (a toast)
        // and PAY_OK (a dialog) show anything, and payType 16 always shows the given message.
        // Every other payType checks the code against PayPalSDKMain's constants and replaces
        // message with a matching string.
        if(mContext == null){
            return;
        }

        if(payType==15){//八达通
            if(paystate==OctopusPayActivity.PAY_ERROR){//通讯提示
                ToastUtil.showST(mContext, message);
            }else if(paystate==OctopusPayActivity.PAY_OK){//是否支付成功服务确定的
                onPayStateDialog(message);
            }

        }else if(payType==16){//TNG
            onPayStateDialog(message);

        }else if (paystate == PayPalSDKMain.RESULT_No_installation) {// PayPal没有安装
            ToastUtil.showST(mContext, mContext.getString(R.string.auth_error2));
        } else {
            if (paystate == PayPalSDKMain.RESULT_CODE_SUCESS) {// 成功
                // paypal服务处理
                PaypalActivity.onStopPaypalService(mContext, true);
                message = mContext.getString(R.string.pay_success);
            } else if (paystate == PayPalSDKMain.RESULT_CODE_ELSE) {// 等待
                message = mContext.getString(R.string.pay_ensureing);
            } else if (paystate == PayPalSDKMain.RESULT_CODE_FAIL) {// 失败
                message = mContext.getString(R.string.pay_fail);
            } else if (paystate == PayPalSDKMain.RESULT_CODE_CANCEL) {// 取消
                message = mContext.getString(R.string.pay_closed);
            } else if (paystate == PayPalSDKMain.RESULT_CODE_ERROR){// 错误
                message = mContext.getString(R.string.pay_error);
            } else {// 其他情况
                // Codes that match no constant get the same error text as RESULT_CODE_ERROR.
                message = mContext.getString(R.string.pay_error);
            }
            onPayStateDialog(message);
        }

    }

    /**
     * 支付结果弹出框
     * @param message
     */
    private void onPayStateDialog(String message){

        // A null or empty message shows nothing and leaves the screen open. Otherwise the dialog's
        // confirm button dismisses it and calls goBack.
        if(message == null || message.equals("")){
            return;
        }

        final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goBack(isFromSettlement);
            }
        });
        builder.create().show();

    }

    /**
     * 返回到订单详情页面，否则返回上个页面
     *
     * @param isFromPay 是否从结算页面跳转过来
     */
    public void goBack(boolean isFromPay) {
        // When the screen was opened from settlement, it hands OderDetailsActivity this context
        // and opens the order details for orderId; otherwise it returns RESULT_OK to the caller.
        // Both paths finish this activity.
        if (isFromPay) {
            OderDetailsActivity.setLastContext(mContext);
            Intent intent = new Intent(mContext, OderDetailsActivity.class);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onStop() {
        // Dismissing here keeps the loading dialog from staying up while the activity is stopped;
        // requestWork shows it again for the next request.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(orderPayFinishBroadcastReceiver);
        super.onDestroy();
        Log.e("OrderOnlinePayActivity", "============在线支付结束(onDestroy),返回上个页面=========");
        Log.e("", "");
    }

    /**
     * 收到支付结束广播时关闭支付页面并返回
     */
    public class OrderPayFinishBroadcastReceiver extends BroadcastReceiver {

        /**
         * A matching broadcast closes the screen the same way a finished payment does, with
         * isFromSettlement choosing where it goes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            goBack(isFromSettlement);
        }
    }

}
