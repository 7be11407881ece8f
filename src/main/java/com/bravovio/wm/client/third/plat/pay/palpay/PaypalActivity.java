/*
 * Reads amount, currency, detail, transId and clientId from its launching Intent, builds a
 * PayPalConfiguration, starts PayPalService and at once opens the PayPal SDK PaymentActivity.
 * onActivityResult maps the SDK outcome to PayPalSDKMain result codes and then finishes. On a
 * confirmed payment it also posts the PayPal payment id with the internal transId to the backend
 * through HttpUtil. Response callbacks turn the reply into a Message for mHandler. config and the
 * client id are static, set in onCreate and reused by the other launch methods.
 */
package com.bravovio.wm.client.third.plat.pay.palpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bravovio.wm.client.bean.result.MorePaypal;
import com.bravovio.wm.client.constant.More_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalOAuthScopes;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PaypalActivity extends Activity {

    /**
     * Overwritten in every onCreate from the clientId extra.
     */
    private static String CONFIG_CLIENT_ID;

    /**
     * Set to this in onCreate; NotifyTask() and setResult() use it.
     */
    private static Context mContext;

    /**
     * onActivityResult only acts on REQUEST_CODE_PAYMENT; the other two codes fall through to
     * finish().
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    private static final int REQUEST_CODE_PROFILE_SHARING = 3;


    // Set to PayPalConfiguration.ENVIRONMENT_SANDBOX to test payment processing without being
    // charged real money. Set to PayPalConfiguration.ENVIRONMENT_NO_NETWORK for simulated payments
    private static final String CONFIG_ENVIRONMENT = "live";

    private static final String TAG = "paymentExample";

    private Handler mHandler;

    /**
     * Null until onCreate builds it; the launch methods pass this same object to the SDK.
     */
    private static PayPalConfiguration config = null;

    private Intent serviceIntent;

    /**
     * Taken from the confirmation's "response.id" and sent to the backend with mTransId.
     */
    private String mPayId;
    private MorePaypal.PayPalRequest mPayPalRequest;
    private String mTransId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // 初始化事件
        initEvent();

        // 启动支付
        serviceIntent = new Intent(this, PayPalService.class);

        String strTotal = getIntent().getStringExtra("total");
        String strCurrency = getIntent().getStringExtra("currency");
        String strDetail = getIntent().getStringExtra("detail");
        mTransId = getIntent().getStringExtra("transId");
        CONFIG_CLIENT_ID = getIntent().getStringExtra("clientId");

        // The same configuration goes to both the service and the payment screen so they use one
        // client id and environment.
        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(CONFIG_CLIENT_ID)
                .merchantName("51wm")
                .merchantPrivacyPolicyUri(Uri.parse("https://www.example.com/privacy"))
                .acceptCreditCards(false)
                .merchantUserAgreementUri(Uri.parse("https://www.example.com/legal"));

        // The service is started before onBuyPressed() launches the payment screen.
        serviceIntent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        startService(serviceIntent);

        Log.e("PaypalActivity", "开启PayPal服务...");

        // 开始支付
        onBuyPressed(strTotal, strCurrency, strDetail);
    }

    private void initEvent() {
        // Created in onCreate on the main thread, so handleMessage runs there; it logs statuses
        // 404 and 405 and ignores all others.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // 405 is what onSuccess sets for a null response body.
                if (msg.what == 404 || msg.what == 405) {
                    Log.e("PaypalActivity", "paypal支付通知服务器出现网络问题");
                }
            }
        };
    }

    /*
     * PayPalPayment : 用支付净值和货币代码实现的PayPaypayment，的代表样品支付。
     * Intent: 应该启动一种处理支付进程的意图活动-该方法的一个例子是PayPalPayment的预授权。
    */
    public void onBuyPressed(String total, String currency, String detail) { //支付方法

        Log.e("PaypalActivity", "开始调用 Paypal APP 进行支付.....");

        // new BigDecimal throws NumberFormatException for an empty or non-numeric total; "12.50"
        // becomes 12.50 with scale 2, "sale" is the payment intent.
        PayPalPayment thingsToBuy = new PayPalPayment(new BigDecimal(total), currency, detail, "sale");
        Intent intent = new Intent(PaypalActivity.this, PaymentActivity.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        intent.putExtra("com.paypal.android.sdk.payment", thingsToBuy);
        // The result comes back to onActivityResult under REQUEST_CODE_PAYMENT.
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    public void onFuturePaymentPressed(View pressed) {
        Log.e("PaypalActivity", "onFuturePaymentPressed.....");
        // Its result is not examined; onActivityResult just finishes.
        Intent intent = new Intent(PaypalActivity.this, PayPalFuturePaymentActivity.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
    }

    public void onProfileSharingPressed(View pressed) {
        Log.e("PaypalActivity", "onProfileSharingPressed.....");
        Intent intent = new Intent(PaypalActivity.this, PayPalProfileSharingActivity.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        // Requests the scopes built by getOauthScopes().
        intent.putExtra("com.paypal.android.sdk.requested_scopes", getOauthScopes());
        startActivityForResult(intent, REQUEST_CODE_PROFILE_SHARING);
    }

    /*
     * 由于将被授权,Paypal的OAuth 2.0授权代码范围支持
    */
    private PayPalOAuthScopes getOauthScopes() {
        // 创建一组要请求的权限
        Set<String> scopes = new HashSet<String>(
                Arrays.asList(PayPalOAuthScopes.PAYPAL_SCOPE_EMAIL,
                        PayPalOAuthScopes.PAYPAL_SCOPE_ADDRESS));
        // Two scopes: email and address.
        return new PayPalOAuthScopes(scopes);
    }

    // 从这里提交结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This call also points the shared PayPalSDKMain's context at this activity.
        PayPalSDKMain paySDKMain = PayPalSDKMain.getPaySDKMain(this);
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                // With no confirmation, no result code reaches the listener; the activity only
                // finishes.
                if (confirm != null) {
                    try {
                        JSONObject jsonObject = confirm.toJSONObject().optJSONObject("response");
                        // getString throws JSONException when "id" is missing, sending the flow to
                        // RESULT_CODE_FAIL.
                        mPayId = jsonObject.getString("id");
                        // 通知后台
                        NotifyTask();
                        // The backend post runs asynchronously, so success is reported without
                        // waiting for the server reply.
                        paySDKMain.setResult(mContext, PayPalSDKMain.RESULT_CODE_SUCESS);

                    } catch (JSONException e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                        paySDKMain.setResult(mContext, PayPalSDKMain.RESULT_CODE_FAIL);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("paymentExample", "The user canceled.");
                paySDKMain.setResult(mContext, PayPalSDKMain.RESULT_CODE_CANCEL);
            } else if (resultCode == 2) {
                paySDKMain.setResult(mContext, PayPalSDKMain.RESULT_CODE_FAIL);
                Log.e("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }

        // Runs for every request and result code, so this activity never stays open after a
        // result.
        finish();

    }

    public void onFuturePaymentPurchasePressed(View pressed) {
        // Get the Client Metadata ID from the SDK
        String metadataId = PayPalConfiguration.getClientMetadataId(this);

        Log.e("FuturePaymentExample", "onFuturePaymentPurchasePressed>>Client Metadata ID: " + metadataId);
        Toast.makeText(getApplicationContext(), "Client Metadata Id received from SDK", Toast.LENGTH_LONG).show();

    }

    /**
     * 发送内部订单id和paypalid到后台
     */
    private void NotifyTask() {

        // mContext is null only before onCreate has run, since onCreate sets it.
        if (mContext == null) {
            Log.e("PaypalActivity", "NotifyTask() mContext==null");
            return;
        }

        if (mPayPalRequest == null) {
            // PayPalRequest is an inner class, so it needs an outer MorePaypal instance to be
            // created.
            mPayPalRequest = (new MorePaypal()).new PayPalRequest();
        }
        // 支付完成后 返回通知 给后台服务器 告知 是 哪一笔 品牌订单 在 Paypal中支付完成
        mPayPalRequest.payId = mPayId;           // Paypal内部支付 id
        mPayPalRequest.transId = mTransId;       // 品牌订单id
        Log.e("", "Paypal支付完成 并通知后台,开始发送:" + " 内部订单 mTransId " + mTransId + " 支付 mPayId " + mPayId);

        // Posts asynchronously; callbacks feed mHandler rather than returning a value.
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.WALLET_SERVICE, More_ActionIds.PAYPAL_CALLBACK, mPayPalRequest), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message message = mHandler.obtainMessage();
                try {
                    Log.e("PaypalActivity", "paypal支付通知服务器返回的JSON:" + response);
                    if (response != null) {
                        // The backend "status" becomes message.what, so only 404 or 405 statuses
                        // cause a log.
                        message.what = response.optInt("status");
                        message.obj = response.optString("msg");
                    } else {
                        message.what = 405;
                    }
                } catch (Exception ex) {
                    // Lets HttpUtil fill the message when reading the response throws.
                    HttpUtil.httpClientExceptionMsg(mContext, message);
                }
                mHandler.sendMessage(message);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads hand the handler to HttpUtil.httpClientFailedMsg.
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

    /*
     * 暂停PayPalService
    */
    public static void onStopPaypalService(Context context, boolean logEnable) {
        // Static and identifies the service by class, so any Context can stop it whether or not
        // this activity is alive.
        Intent serviceIntent = new Intent(context, PayPalService.class);
        context.stopService(serviceIntent);
        if (logEnable) {
            Log.e("PaypalActivity", "也关闭或尝试关闭PayPal支付服务");
        }
    }
}
