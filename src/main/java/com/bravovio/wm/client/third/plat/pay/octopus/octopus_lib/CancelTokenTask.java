/*
 * Sends a CancelOctopusToken request to the endpoint from RequstURL and returns the first line of
 * the reply. execute gathers nine fields as name/value pairs, getQuery joins them into a UTF-8
 * form-encoded body, and execute POSTs that body and reads the reply on the calling thread. Every
 * exception is caught and printed, so a failed request yields an empty string rather than an
 * error.
 */
package com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CancelTokenTask {
    Context context;

    String resultQuery = "";
    /**
     * Read once, when the class is initialised, so a later change to the URL from
     * RequstURL.getURL() does not reach this class.
     */
    private static String baseUrl = RequstURL.getURL();

    /**
     * Blocks until the reply arrives or a timeout fires, so it must not be called from a thread
     * that cannot wait.
     */
    @SuppressLint("NewApi")
    public static String execute(String sCode, String tokenValue, String sPayRef,
                                 String sOrderRef, String sAmount, String sCurrCode, String sRemark) {
        // Both policies apply beyond this call: the thread policy covers the calling thread, and
        // the VM policy covers the whole process. A detected leaked closable is only logged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build());

        String result = "";
        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedWriter writer = null;
        BufferedReader in = null;
        // 产生NameValuePair对象
        NameValuePair MerchantID = new BasicNameValuePair("merchantId", sCode);
        NameValuePair PayRef = new BasicNameValuePair("payRef", sPayRef);
        NameValuePair Amount = new BasicNameValuePair("amount", sAmount);
        NameValuePair OrderRef = new BasicNameValuePair("orderRef", sOrderRef);
        NameValuePair CurrCode = new BasicNameValuePair("currCode", sCurrCode);
        NameValuePair ActionType = new BasicNameValuePair("actionType", "CancelOctopusToken");
        NameValuePair Lang = new BasicNameValuePair("lang", "E");
        NameValuePair Token = new BasicNameValuePair("token", tokenValue);
        NameValuePair Remark = new BasicNameValuePair("remark", sRemark);
        // The order of additions here is the order of fields in the body, starting with
        // merchantId, token and orderRef.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(MerchantID);
        params.add(Token);
        params.add(OrderRef);
        params.add(PayRef);
        params.add(Amount);
        params.add(CurrCode);
        params.add(ActionType);
        params.add(Lang);
        params.add(Remark);
        try {

            URL url = new URL(baseUrl);
            conn = (HttpURLConnection) url.openConnection();
            // The read timeout of 30 s is five seconds longer than the connect timeout of 25 s.
            conn.setReadTimeout(30 * 1000); /* milliseconds */
            conn.setConnectTimeout(25 * 1000); /* milliseconds */
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            out = conn.getOutputStream();
            writer = new BufferedWriter(
                    new OutputStreamWriter(out,
                            "UTF-8"));

            // If any value is null, URLEncoder.encode throws a NullPointerException inside
            // getQuery; the outer catch prints it and nothing is sent.
            writer.write(getQuery(params));
            writer.flush();
            // The body is complete once these closes run; getInputStream below then sends it and
            // waits for the status.
            writer.close();
            out.close();

            // HttpURLConnection throws an IOException here for an error status, which skips the
            // reading below and leaves result empty.
            InputStream is = conn.getInputStream();
            try {

                in = new BufferedReader(
                        new InputStreamReader(is));

                // Only the first line of the reply is kept; any later lines are ignored.
                String buffer = in.readLine();
                if (buffer != null) {
                    result += buffer;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection and reader are closed here whether or not reading succeeded, so
                // the outer finally meets a connection that is already disconnected.
                try {
                    if (conn != null)
                        conn.disconnect();
                    if (in != null)
                        in.close();
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("octopus_lib.CancelToken", "请求结束,关闭结果读取流,释放内存");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (conn != null)
                    conn.disconnect();
                if (writer != null)
                    writer.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("octopus_lib.CancelToken", "请求结束,关闭请求写入流,释放内存");
        }

        // Empty when the connection, the status or the read failed, or when the reply had no line.
        return result;
    }

    /**
     * Joins the pairs as name=value with '&' between them, for example merchantId=M1&token=a%2Bb,
     * where '+' in a value becomes %2B and a space becomes '+'.
     */
    private static String getQuery(List<NameValuePair> params)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        String returnResult = result.toString();
        // The query carries the payment token, so only the endpoint is logged
        Log.e("QueryTaskq", "取消订单Token请求  " + baseUrl);
        return returnResult;
    }

}
