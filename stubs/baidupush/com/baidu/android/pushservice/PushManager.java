// Stand-in for Baidu push's com.baidu.android.pushservice.PushManager: startWork answers, as Baidu's service does,
// with a bind result broadcast (ACTION_RECEIVE, METHOD_BIND) to the app's own receiver. The app id comes from the api
// key, the user id from the device and the app, the channel id from device and key.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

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
    }

    /** A stable positive number drawn from the text. */
    private static long digits(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
    }
}
