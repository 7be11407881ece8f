/*
 * Entry point for Octopus payments: a process-wide singleton that launches OctopusPayActivity with
 * order fields taken from JSON and passes its outcome to one registered listener.
 * setPayResultLisenter must be called before a payment ends, because setResult calls the listener
 * directly. getPaySDKMain points the context at whatever it was last given, and OctopusApp starts
 * the activity from that context.
 */
package com.bravovio.wm.client.third.plat.pay.octopus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class OctopusSDKMain {
    private Context mContext;
    /**
     * The singleton is created on first use. Each call points it at the Context it is given.
     */
    private static OctopusSDKMain myOctopusSDKMain;
    private OctopusPayResultLisenter octopusPayResultLisenter;

    public interface OctopusPayResultLisenter {
        public void resultLisenter(int code, String backMsg);
    }

    public static OctopusSDKMain getPaySDKMain(Context context) {

        if (myOctopusSDKMain == null) {
            myOctopusSDKMain = new OctopusSDKMain(context);
        }
        myOctopusSDKMain.mContext = context;
        return myOctopusSDKMain;
    }

    private OctopusSDKMain(Context context) {
        this.mContext = context;
    }

    /**
     * payActitity must be an Activity because of the cast; the listener is called before the
     * activity finishes.
     */
    public void setResult(Context payActitity, int code, String backMsg) {
        octopusPayResultLisenter.resultLisenter(code, backMsg);
        ((Activity) payActitity).finish();
    }

    public void setPayResultLisenter(OctopusPayResultLisenter octopusPayResultLisenter) {
        this.octopusPayResultLisenter = octopusPayResultLisenter;
    }

    /**
     * optString gives "" for absent keys, so missing fields arrive as empty strings; the JSON
     * "body" is sent as the remark extra.
     */
    public void OctopusApp(JSONObject jsonObject) {
        Intent priceIntent = new Intent(mContext, OctopusPayActivity.class);
        priceIntent.putExtra("currency", jsonObject.optString("currency"));
        priceIntent.putExtra("money", jsonObject.optString("money"));
        priceIntent.putExtra("partner", jsonObject.optString("partner"));
        priceIntent.putExtra("transId", jsonObject.optString("transId"));
        priceIntent.putExtra("remark", jsonObject.optString("body"));
        Log.e("", " ");
        Log.e("OctopusSDKMain", "后台返回的51wm注册商家ID partner 的值为  " + jsonObject.optString("partner"));
        Log.e("OctopusSDKMain", "后台返回的订单号 transId 的值为  " + jsonObject.optString("transId"));
        mContext.startActivity(priceIntent);
    }
}
