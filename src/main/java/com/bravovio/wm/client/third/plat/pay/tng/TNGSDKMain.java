/*
 * Opens a QR-code web page for an order by building a URL from the response's qrCode and a
 * callback link that ends in the order id, then starting an ACTION_VIEW intent. Callers reach the
 * single shared instance through getPaySDKMain, and the intent starts from whichever Context was
 * passed most recently.
 */
package com.bravovio.wm.client.third.plat.pay.tng;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bravovio.wm.client.ServerConfig;

import org.json.JSONObject;

public class TNGSDKMain {

    private Context mContext;
    //单例
    private static TNGSDKMain myTNGSDKMain = null;

    /**
     * Lazy singleton with no synchronization. Each call points it at the caller's Context.
     */
    public static TNGSDKMain getPaySDKMain(Context context) {
        if (null == myTNGSDKMain) {
            myTNGSDKMain = new TNGSDKMain(context);
        }
        myTNGSDKMain.mContext = context;
        return myTNGSDKMain;
    }

    private TNGSDKMain(Context context) {
        mContext = context;
    }

    public void TNGApp(JSONObject jsonObject, String orderID) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        StringBuffer data = new StringBuffer();
        // A SOCKET_TYPE that contains "release" selects the HTTPS host. Any other configuration
        // selects the host on a plain-HTTP port.
        if (ServerConfig.SOCKET_TYPE.contains("release")) {
            data.append("https://omi.tng.asia/omi/omi.html?qrCode=");
        } else {
            data.append("http://web.tng.asia:8100/omi.html?qrCode=");
        }
        data.append(jsonObject.optString("qrCode"));
        data.append("&");
        data.append("merchantCallback=");
        // The order id is the last path segment of the callback, so the link that comes back
        // identifies which order it belongs to.
        String appUrl = "app://merchant.example:8080/" + orderID;
        data.append(appUrl);//自定义
        intent.setData(Uri.parse(data.toString()));
        Log.e("TNGSDKMain", orderID + " request TNG: " +  data.toString());
        mContext.startActivity(intent);
    }
}
