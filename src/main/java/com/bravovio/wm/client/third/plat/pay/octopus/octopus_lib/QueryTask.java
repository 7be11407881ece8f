/*
 * Posts form-encoded name/value pairs to the Octopus gateway and returns the first reply line;
 * executeQuery builds the status query and PaymentTask reuses post for the payment request.
 */
package com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 向八达通网关查询支付状态（actionType=QueryOctopusToken）。阻塞调用（不要在 UI 线程上调用），返回响应第一行，"0" 表示已支付；
 * 任何失败返回 ""。
 */
public class QueryTask {

    public static String executeQuery(String merchantId, String token, String payRef,
                                      String orderRef, String amount, String currCode, String remark) {
        return post("merchantId", merchantId, "token", token, "orderRef", orderRef, "payRef", payRef,
                "amount", amount, "currCode", currCode, "actionType", "QueryOctopusToken", "lang", "E",
                "remark", remark);
    }

    /**
     * 把成对的 名称,值 以表单编码 POST 到 RequstURL.getURL()，返回响应第一行；失败返回 ""。
     */
    static String post(String... nameValues) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Names sit at even indexes and values at odd ones; with an odd count, nameValues[i +
            // 1] throws and the catch below returns "".
            for (int i = 0; i < nameValues.length; i += 2) {
                if (i > 0) body.append('&');
                // Example: ("remark", "a b") becomes remark=a+b; a null value is sent as an empty
                // value.
                body.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
            }
            // An empty or bad address makes this throw, so post returns "".
            conn = (HttpURLConnection) new URL(RequstURL.getURL()).openConnection();
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(25 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // Only the first line is read; any later lines are ignored.
            String line = in.readLine();
            in.close();
            return line == null ? "" : line;
        } catch (Exception e) {
            Log.e("octopus_lib.QueryTask", "request failed: " + e);
            return "";
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (conn != null) conn.disconnect();
        }
    }
}
