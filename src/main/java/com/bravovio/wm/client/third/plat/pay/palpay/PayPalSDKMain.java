/*
 * Keeps one process-wide PayPalSDKMain holding a result listener and the most recently supplied
 * Context. paypalApp() copies five strings from a JSON object into an Intent and starts
 * PaypalActivity. That activity later calls setResult(), which passes the code to the listener and
 * finishes the given Activity. The listener must be registered before a result arrives, because
 * setResult() calls it without a null check.
 */
package com.bravovio.wm.client.third.plat.pay.palpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class PayPalSDKMain {

    /**
     * Static, so every caller shares one listener and one Context.
     */
    private static PayPalSDKMain myPaySDKMain;

    private PayResultLisenter payResultLisenter;
    private Context mContext;

    // Create new instance of PayPalSDKMain
    public static PayPalSDKMain getPaySDKMain(Context context) {
        // One instance is kept. Each call returns the same instance and points it at the caller's
        // Context.
        if (myPaySDKMain == null) {
            myPaySDKMain = new PayPalSDKMain(context);
        }
        myPaySDKMain.mContext = context;
        return myPaySDKMain;
    }

    // Normal Constructor
    private PayPalSDKMain(Context mContext) {
        this.mContext = mContext;
    }

    // Save Result
    public void setResult(Context mContext, long resultCode) {
        // The passed Context is cast to Activity, so callers must pass an Activity or a
        // ClassCastException follows.
        payResultLisenter.resultLisenter(resultCode);
        Activity activity = (Activity) mContext;
        activity.finish();
    }

    /**
     * PaypalActivity reports SUCESS, FAIL and CANCEL through setResult().
     */
    public static long RESULT_CODE_SUCESS = 1;

    public static long RESULT_CODE_FAIL = 2;

    public static long RESULT_CODE_ELSE = 3;

    public static long RESULT_CODE_CANCEL = 4;

    public static long RESULT_CODE_ERROR = 5;

    public static long RESULT_No_installation = 6;

    public void setPayResultLisenter(PayResultLisenter payResultLisenter) {
        this.payResultLisenter = payResultLisenter;
    }

    /**
     * Receives one of the RESULT_* codes.
     */
    public interface PayResultLisenter {
        void resultLisenter(long code);
    }

    // Paypal
    public void paypalApp(JSONObject jsonobject) {

        // optString returns "" for a missing key, so no extra is null; PaypalActivity parses
        // "total" with BigDecimal, so an empty or non-numeric total fails there.
        Intent intent = new Intent(mContext, PaypalActivity.class);
        intent.putExtra("total", jsonobject.optString("total"));
        intent.putExtra("detail", jsonobject.optString("detail"));
        intent.putExtra("clientId", jsonobject.optString("clientId"));
        intent.putExtra("currency", jsonobject.optString("currency"));
        intent.putExtra("transId", jsonobject.optString("transId"));
        Log.e("PaySDKMain", "后台返回的内部订单 transId 的值为  " + jsonobject.optString("transId"));
        Log.e("PaySDKMain", "后台返回的客户 clientId 的值为  " + jsonobject.optString("clientId"));
        // Starts from whichever Context the last getPaySDKMain() call supplied.
        mContext.startActivity(intent);
    }
}
