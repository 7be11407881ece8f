/*
 * Runs one Octopus payment: it reads the order from its launching Intent, has PayInit build the
 * payment Intent and starts it for a result. It then reports the outcome through OctopusSDKMain,
 * whose setResult calls the registered listener and finishes this activity. The order and partner
 * IDs stay in static fields across instances, so a new launch with the same pair counts as a retry
 * and uses genIntentRetry instead of genIntent. A successful return is checked by querying the
 * payment on a background thread before it is reported.
 */
package com.bravovio.wm.client.third.plat.pay.octopus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib.PayInit;
import com.bravovio.wm.client.third.plat.pay.palpay.PaypalActivity;
import com.bravovio.wm.client.util.NumberFormatUtil;

public class OctopusPayActivity extends Activity {
    /**
     * Request code for the payment Intent; onActivityResult ignores any other request code.
     */
    private static final int REQPAY_CODE = 1;
    /**
     * Result codes sent to the listener through onBack; PAY_OK means the flow returned normally,
     * not that the payment went through.
     */
    public static final int PAY_OK = 0;
    public static final int PAY_ERROR = -1;
    private static final int OPEN_NFC = 2;
    /**
     * Static so they last across activity instances in the same process; onIntent compares a new
     * launch against them and then overwrites them.
     */
    private static String transId_51WM;
    private static String partner_51WM;
    private PayInit payment;
    private Context content;
    /**
     * Starts empty for each activity; with RESULT_OK but no data it is reported still empty.
     */
    private String rePayMsg = "";
    private String currency_51WM;
    private String money_51WM;
    private String remark_51WM;
    /**
     * Only onIntent sets this, and only to true; otherwise it stays false.
     */
    private boolean isRePay; //是否重新支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("", " ");
        Log.e("OctopusPayActivity", "=======八达通支付服务开始========");
        content = this;
        // onIntent has to come first because onStartPay reads the fields it fills.
        onIntent();
        onStartPay();
    }

    /**
     * 获取intent中传值
     */
    private void onIntent() {

        Intent mIntent = getIntent();
        currency_51WM = mIntent.getStringExtra("currency");
        money_51WM = mIntent.getStringExtra("money");
        //需转化金额格式为整数
        double doubleNumberByAccuracy = NumberFormatUtil.formatDoubleNumberByAccuracy(1, Double.parseDouble(money_51WM));
        money_51WM = NumberFormatUtil.isInt(doubleNumberByAccuracy);
        remark_51WM = mIntent.getStringExtra("remark");
        String partner = mIntent.getStringExtra("partner");
        String transId = mIntent.getStringExtra("transId");
        //若本地缓存的商户ID和订单号与取到的一样,就是重新支付
        if (transId.equals(transId_51WM) && partner.equals(partner_51WM)) {
            isRePay = true;
        }
        // Stored after the comparison so the next launch is checked against this order.
        transId_51WM = transId;
        partner_51WM = partner;
        Log.e("OctopusPayActivity", "接收后台传来的参数: " + "货币符: " + currency_51WM + " 金额: " + money_51WM + " 备注:" + remark_51WM + "  商家ID: " + partner + " 订单号: " + transId + " 是否重新支付: " + isRePay);
    }

    /**
     * 开始调取八达通支付服务
     */
    private void onStartPay() {
        onPay(partner_51WM,
                currency_51WM,
                money_51WM,
                transId_51WM,
                remark_51WM);
    }

    /**
     * 发起八达通支付
     */
    private void onPay(String partner, String currency, String money, String transId, String remark) {
        payment = new PayInit(OctopusPayActivity.this, partner,
                currency,
                money,
                transId,
                remark);

        // If genIntentRetry returns null, the result listener gets PAY_ERROR and the activity
        // finishes.
        if (isRePay) {
            Intent i = payment.genIntentRetry();
            if (i != null) {
                // The result returns to onActivityResult under REQPAY_CODE.
                startActivityForResult(i, REQPAY_CODE);
            } else {
                onBack(PAY_ERROR, content.getString(R.string.octopus_payNo));
                finish();
            }
        } else {
            startActivityForResult(payment.genIntent(), REQPAY_CODE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQPAY_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The query waits on the gateway, so it runs off the UI thread and its answer
                    // is handled back on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Queries only when data came back; with no data, ref is empty and the
                            // message is left unchanged.
                            final String ref = data != null ? payment.query() : "";
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (data != null) {
                                        // A query answer of "0" takes the success branch; any
                                        // other answer sets the failure message.
                                        if (ref.equals("0")) {
                                            //支付成功的操作
                                            PaypalActivity.onStopPaypalService(OctopusPayActivity.this, true);
                                            rePayMsg = content.getString(R.string.octopus_payOK);
                                        } else {
                                            //支付失败的操作
                                            rePayMsg = content.getString(R.string.octopus_payNo);
                                        }
                                    }
                                    Log.e("OctopusPayActivity", "支付正常操作返回,回馈msg: " + rePayMsg);
                                    // PAY_OK is sent for both branches; the listener tells success
                                    // from failure only by the message.
                                    onBack(PAY_OK, rePayMsg);
                                }
                            });
                        }
                    }).start();
                } else if (resultCode == Activity.RESULT_CANCELED) { //支付环境出错直接返回失败.
                    if (data != null) {
                        rePayMsg = data.getStringExtra("pay_errMsg");
                    } else {
                        rePayMsg = content.getString(R.string.octopus_payNo);
                    }
                    Log.e("OctopusPayActivity", "支付环境失败返回,回馈msg: " + rePayMsg);
                    onBack(PAY_ERROR, rePayMsg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 写入回馈结果给融合支付
     *
     * @param code    支付结果码
     * @param backMsg 回馈信息
     */

    private void onBack(int code, String backMsg) {
        // setResult calls the listener and then finishes this activity, so every onBack ends it;
        // getPaySDKMain also points the singleton's context at this activity.
        OctopusSDKMain.getPaySDKMain(content).setResult(content, code, backMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("OctopusPayActivity", "=======八达通支付服务结束========");
        Log.e("", " ");
    }
}
