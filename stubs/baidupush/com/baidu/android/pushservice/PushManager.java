// Stand-in for Baidu push's com.baidu.android.pushservice.PushManager: startWork answers, as Baidu's service does,
// with a bind result broadcast (ACTION_RECEIVE, METHOD_BIND) to the app's own receiver. The app id comes from the api
// key, the user id from the device and the app, the channel id from device and key. Once bound, it delivers the
// messages the app's server holds for the channel as Baidu's service does: it polls the server that the wm.srv_addr
// setting names (path /push) while the app runs and broadcasts each message (ACTION_MESSAGE) on the main thread.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

public class PushManager {
    private static volatile Context app;
    private static volatile String server, channel;
    private static Thread poller;

    public static void startWork(Context context, int loginType, String apiKey) {
        boolean hasKey = apiKey != null && !apiKey.trim().isEmpty();
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) device = android.os.Build.FINGERPRINT;
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND)
                .putExtra(PushConstants.EXTRA_ERROR_CODE, hasKey ? 0 : PushConstants.ERROR_NO_API_KEY)
                .putExtra(PushConstants.EXTRA_REQUEST_ID, Long.toString(System.currentTimeMillis()));
        if (hasKey) {
            intent.putExtra(PushConstants.EXTRA_APP_ID, Long.toString(digits(apiKey) % 100000000L))
                    .putExtra(PushConstants.EXTRA_USER_ID, Long.toString(digits(device + context.getPackageName())))
                    .putExtra(PushConstants.EXTRA_CHANNEL_ID, Long.toString(digits(device + apiKey)));
        }
        context.sendBroadcast(intent);
        if (hasKey) deliver(context, intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID));
    }

    /** Polls for the channel's messages from now on, twice a second; a server that can't be reached gives none. */
    private static synchronized void deliver(Context context, String channelId) {
        app = context.getApplicationContext();
        server = System.getProperty("wm.srv_addr", "");
        channel = channelId;
        if (poller != null) return;
        poller = new Thread(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            while (true) {
                try {
                    Thread.sleep(500);
                    Context to = app;
                    URL url = new URL(new URL(server), "/push?channelId=" + URLEncoder.encode(channel, "UTF-8"));
                    try (InputStream in = url.openStream()) {
                        JSONArray messages = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                        for (int i = 0; i < messages.length(); i++) {
                            Intent message = new Intent(PushConstants.ACTION_MESSAGE).setPackage(to.getPackageName())
                                    .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, messages.getString(i));
                            main.post(() -> to.sendBroadcast(message));
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // no server at the address (or none set): nothing to deliver this time
                }
            }
        }, "push service stand-in");
        poller.setDaemon(true);
        poller.start();
    }

    /** A stable positive number drawn from the text. */
    private static long digits(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
    }
}
