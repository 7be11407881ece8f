/*
 * Builds the order string that PayTask.pay takes from server-signed Alipay fields; no signing is
 * done here.
 */
package com.bravovio.wm.client.util.alipay;

import com.bravovio.wm.client.bean.result.AlipayResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 把服务端返回（并已签名）的支付宝参数拼成 PayTask.pay 需要的订单串：
 * 按参数名排序的 key=URLEncode(value)，以 &amp; 连接，最后追加 sign。空参数不参与。
 */
public class OrderInfoUtil2_0 {

    public static String getSignOrder(AlipayResult result) {
        // The TreeMap sorts keys by name, so the output order does not depend on the order of the
        // put calls.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_id", result.appId);
        params.put("biz_content", result.bizContent);
        params.put("charset", result.charset);
        params.put("method", result.method);
        params.put("notify_url", result.notifyUrl);
        params.put("sign_type", result.signType);
        params.put("timestamp", result.timestamp);
        params.put("version", result.version);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null or empty values are left out, key and all; every pair that is kept ends with &,
            // so sign follows directly.
            if (e.getValue() != null && e.getValue().length() > 0) {
                sb.append(e.getKey()).append('=').append(encode(e.getValue())).append('&');
            }
        }
        // Example: app_id a b and method m give app_id=a+b&method=m&sign=..., with sign always
        // last.
        return sb.append("sign=").append(encode(result.sign)).toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this wraps a checked exception that should not happen.
            throw new IllegalStateException(e);
        }
    }
}
