/*
 * Handler that only stores the Context it is given; message handling comes from subclasses
 * overriding handleMessage.
 */
package com.bravovio.wm.client.module.main;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

    Context context;

    public CycleViewPagerHandler(Context context) {
        this.context = context;
    }
}
