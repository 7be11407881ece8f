package com.bravovio.wm.client.util;

import com.google.gson.Gson;

/**
 * One shared Gson for the beans passed between screens as JSON.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
