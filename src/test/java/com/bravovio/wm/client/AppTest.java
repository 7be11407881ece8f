package com.bravovio.wm.client;

import org.junit.After;
import org.junit.Before;

import backend.Backend;

/** Each test runs against a fresh backend replacement, on a device near the seeded stores. */
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startApp() throws Exception {
        backend = AppDriver.startBackend();
        AppDriver.setDevice(AppDriver.LAT, AppDriver.LNG);
    }

    @After
    public void stopApp() throws InterruptedException {
        AppDriver.awaitReplies();
        backend.stop();
    }
}
