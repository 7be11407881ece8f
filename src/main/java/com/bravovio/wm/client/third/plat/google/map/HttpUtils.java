/*
 * Performs a plain HTTP GET and returns the whole response body as bytes, or null when the server
 * answers with anything but 200. getInputStreams opens the connection, and getBytes drains and
 * closes the stream it hands back.
 */
package com.bravovio.wm.client.third.plat.google.map;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * 得到输入流
     *
     * @param url 访问网络的URL
     * @return
     * @throws Exception
     */
    public static InputStream getInputStreams(String url) throws Exception {

        // The body stream is returned only for HTTP 200; any other code is logged and yields null.
        // The connect and read timeouts are both 15 s.
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        }
        Log.e("HttpUtils", "http返回码  " + responseCode);
        conn.disconnect();
        return null;
    }

    /**
     * Reads up to 1024 bytes per call until read returns -1, so a 2500-byte body takes at least
     * three reads. The finally closes the input even when a read throws, and the exception still
     * reaches the caller.
     */
    public static byte[] getBytes(String url) throws Exception {
        InputStream inputStreams = getInputStreams(url);
        if (inputStreams != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            try {
                int l = inputStreams.read(b, 0, b.length);
                while (l != -1) {
                    bos.write(b, 0, l);
                    bos.flush();
                    l = inputStreams.read(b, 0, b.length);
                }
            } finally {
                inputStreams.close();
            }
            bos.close();
            return bos.toByteArray();
        }
        // Reached when getInputStreams returned null for a non-200 code; GoogleUtils turns this
        // into its fallback path.
        return null;
    }
}
