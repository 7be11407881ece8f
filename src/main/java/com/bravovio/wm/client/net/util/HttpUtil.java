/*
 * Wraps one shared asynchronous HTTP client for the app's server calls and adds small helpers
 * around it. Each request method first resets the client's timeout to 30 seconds, then hands the
 * request and its response handler to the client, which calls the handler back when the reply
 * arrives. The JSON post sends a text body to the server address held in GlobalValues, and the
 * params post puts that address in front of a relative path. The other helpers fill Handler
 * messages with the network error text, turn a string map into name-value pairs and check whether
 * any network is connected.
 */
package com.bravovio.wm.client.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tencent.bugly.crashreport.BuglyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class HttpUtil {

    /**
     * Shared by every call, so a setting changed on it applies to all later requests. Each request
     * gets its own context over the client's one, which requests running at once would overwrite.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new SyncBasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * The timeout is set again before every request because the client is shared and a value set
     * elsewhere would stay on it. 30 * 1000 milliseconds is 30 seconds.
     */
    private static int mTimeOut = 30 * 1000;
    private static String mEncode = "UTF-8";
    private static String contentType = "application/json";

    public static void get(String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        // 设置超时时间30s
        client.setTimeout(mTimeOut);
        // The URL is used as given, so unlike the params post no server address is put in front of
        // it.
        client.get(url, params, responseHandler);
    }

    public static void get(String url,
                           AsyncHttpResponseHandler responseHandler) {
        // 设置超时时间30s
        client.setTimeout(mTimeOut);
        client.get(url, responseHandler);
    }

    public static void post(String urlString, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        // 设置超时时间30s
        client.setTimeout(mTimeOut);
        // A relative path such as "/x" becomes SRV_ADDR + "/x", and the params become the request
        // body.
        client.post(getAbsoluteUrl(urlString), params, responseHandler);
    }

    public static void post(Context context, String data,
                            JsonHttpResponseHandler responseHandler) {
        // 设置超时时间30s
        client.setTimeout(mTimeOut);
        // Only this logged copy has each '#' turned into '%'. The body sent below keeps the data
        // unchanged.
        Log.e("请求连接", GlobalValues.instans.SRV_ADDR + "?data=" + data.replace("#", "%"));
        BuglyLog.e("请求连接", GlobalValues.instans.SRV_ADDR + "?data=" + data.replace("#", "%"));
        // The whole data string is the body, encoded as UTF-8 and labelled application/json. The
        // handler is called back later with the parsed JSON reply.
        client.post(context, GlobalValues.instans.SRV_ADDR, new StringEntity(data, mEncode), contentType, responseHandler);
    }

    /**
     * Fills a message from the handler's own pool with code 405 and the network error text, then
     * queues it on that handler at once.
     */
    public static void httpClientFailedMsg(Context mContext, Handler Handler) {

        Message msg = Handler.obtainMessage();
        msg.what = 405;
        msg.obj = mContext.getResources().getString(R.string.netWorkError);
        Handler.sendMessage(msg);

    }

    /**
     * Unlike httpClientFailedMsg, this only fills the given message with code 404 and the error
     * text, and sending it is left to the caller.
     */
    public static void httpClientExceptionMsg(Context mContext, Message msg) {
        msg.what = 404;
        msg.obj = mContext.getResources().getString(R.string.netWorkError);
    }

    /**
     * 根据hanlder判断当前网络是否连接
     */
    public static final void isConnectingToInternet(Handler handler) {
        // Only the empty code 6 is sent, and no connectivity check is made here.
        handler.sendEmptyMessage(6);
    }

    /**
     * Builds one pair per map entry, in the map's own key order. A null map gives an empty list
     * rather than null.
     */
    public static List<NameValuePair> transforMation(Map<String, String> map) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        // 再将Map中key值遍历，并将与其相关联的value值，作为NameValuePair的两个参数存入
        if (map != null) {
            for (Object i : map.keySet()) {
                String key = i.toString();
                NameValuePair pair = new BasicNameValuePair(key, map.get(key));
                nameValuePair.add(pair);
            }
        }
        return nameValuePair;
    }

    /**
     * 直接判断当前网络是否联通
     */
    public static boolean isConnectingToInternet(Context mContext) {
        // A null context counts as offline instead of failing on the service lookup.
        if (mContext == null)
            return false;
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Returns true at the first listed network that is CONNECTED. No networks, or none
                // connected, gives false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The two parts are joined as plain text, so the relative part must carry any slash the server
     * address lacks.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        String url = GlobalValues.instans.SRV_ADDR + relativeUrl;
        return url;
    }

}
