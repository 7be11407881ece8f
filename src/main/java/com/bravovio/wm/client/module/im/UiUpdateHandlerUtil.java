package com.bravovio.wm.client.module.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

/**
 * UI update messages on the main looper: notifiers send a what (1-16), and the screen that
 * registered for that what handles it. One callback per what; a later registration replaces the
 * earlier one (screens register on each create and never unregister).
 */
public class UiUpdateHandlerUtil {

    public static Handler updateHandler;

    private static final SparseArray<Handler.Callback> callbacks = new SparseArray<Handler.Callback>();

    public static void init() {
        callbacks.clear();
        updateHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Handler.Callback callback = callbacks.get(msg.what);
                return callback != null && callback.handleMessage(msg);
            }
        });
    }

    public static void registerCallback(int what, Handler.Callback callback) {
        callbacks.put(what, callback);
    }
}
