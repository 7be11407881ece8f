/*
 * Builds and posts a banner click report. sendBannerClickNum fills a MoreBannerSend.RequestParams
 * with the app version, a device IPv4 address, the clicked item ids and a local timestamp, then
 * posts it through HttpUtil with service APP_COMMON_SERVICE and action id 6. The private helpers
 * exist only to feed that request. Gson parses the JSON reply, and its status reaches the caller's
 * Handler as msg.what, while transport failures go to HttpUtil.httpClientFailedMsg with the same
 * Handler. One shared instance is kept in a static field, built from the Context passed on the
 * first getInstance call.
 */
package com.bravovio.wm.client.module.more;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.bravovio.wm.client.bean.request.MoreBannerSend;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.http.Header;
import org.json.JSONObject;

public class AdBannerService {

    private static AdBannerService instance;
    private Context mContext;

    private AdBannerService(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Creates the single instance lazily and without synchronization, so the Context from the
     * first call is kept and the argument of any later call is ignored.
     */
    public static AdBannerService getInstance(Context mContext) {
        if (instance == null) {
            instance = new AdBannerService(mContext);
        }
        return instance;
    }

    /**
     * 获取当前时间
     */
    private String getCurrentTime() {
        Date date = new Date();
        // Uses the default locale and time zone and a 24-hour clock, giving a 19-character
        // "yyyy-MM-dd HH:mm:ss" string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 获取应用版本名，后缀 "(android)"
     */
    private String getAppVerSionCode() {
        String versionName = "";
        PackageManager pm = mContext.getPackageManager();
        try {
            // Flag 0 asks for no extra package details and only versionName is read, so "2.1"
            // becomes "2.1(android)", while a failed lookup leaves the empty string.
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionName += "(android)";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 得到Ip(MobileIp)
     */
    private String getIp() {
        String ip = "";
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // A zero address from WifiInfo means Wi-Fi has no usable address, so the interface
            // scan is used instead, just as it is when Wi-Fi is off.
            ip = ipAddress != 0 ? intToIp(ipAddress) : getLocalIpAddress();
        } else {
            ip = getLocalIpAddress();
        }
        return ip;
    }

    private String intToIp(int i) {
        // WifiInfo packs the first octet into the low byte, so each shift-and-mask takes out one
        // octet in turn: 0x0100A8C0 yields 192.168.0.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    // Returns the first non-loopback IPv4 address in interface order and skips
                    // IPv6 addresses; if nothing matches or an exception is thrown, the result is
                    // the empty string.
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                        return ia.getHostAddress();// 得到Ip
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return "";
    }
    ///////////////////////////////广告点击数请求/////////////////////////////////////
    public void sendBannerClickNum(int item, int itemId, final Handler mHandler) {
        if (mContext == null) return;
        MoreBannerSend bannerSend = new MoreBannerSend();
        MoreBannerSend.RequestParams params = bannerSend.new RequestParams();
        params.versionNo = getAppVerSionCode();
        params.ip = getIp();
        params.item = item;
        params.itemId = itemId;
        params.createTime = getCurrentTime();
        // mHandler is dereferenced in every callback below, so the caller must pass a non-null
        // Handler to receive the result.
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.APP_COMMON_SERVICE, (byte) 6, params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message msg = mHandler.obtainMessage();

                try {
                    Gson gson = new Gson();
                    MoreBannerSend bannerSend = gson.fromJson(response.toString(), MoreBannerSend.class);
                    if (bannerSend != null) {
                        // If Gson yields null, msg.what keeps the default 0 that obtainMessage
                        // gives it.
                        msg.what = bannerSend.status;
                    }
                } catch (Exception e) {
                    // On a parse error the message is handed to HttpUtil.httpClientExceptionMsg
                    // and is still sent below.
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }

                mHandler.sendMessage(msg);

                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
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
}
