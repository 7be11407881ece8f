/*
 * Brings the app up from its launcher against a fresh backend, checks each hand-over between
 * screens and dumps their text to standard output. AppDriver supplies the state reset, fixed store
 * clock, device position and looper control, so every step here runs on the main looper in virtual
 * time. The one run needs a native graphics mode so that the final screen can be drawn into a
 * bitmap and saved as a PNG.
 */
package com.bravovio.wm.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravovio.wm.client.module.main.GuidePageActivity;
import com.bravovio.wm.client.module.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start: runs the backend replacement, gives the device a position, launches the app at its launcher
 * (WelcomeActivity), follows it through the guide pages to MainActivity, prints what the screens show and writes
 * target/start.png. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must come before any activity is built: it resets the app's static singletons and points
        // the app at the backend's address, so the first requests reach this backend.
        Backend backend = AppDriver.startBackend();
        try {
            AppDriver.setDevice(AppDriver.LAT, AppDriver.LNG);
            // Built straight through Robolectric rather than AppDriver.open, so this activity is
            // not in AppDriver's controller map and AppDriver.close cannot be used on it.
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            show("WelcomeActivity", welcome);
            // After 3.1 s of looper time the welcome screen must already have started
            // GuidePageActivity, or follow below fails with "no activity started".
            AppDriver.idleFor(3100);
            GuidePageActivity guide = AppDriver.follow(welcome, GuidePageActivity.class);
            ViewPager pager = guide.findViewById(R.id.vp_first);
            // Index 2 with no smooth scroll, so the pager is already on the page with the start
            // button when it is clicked.
            pager.setCurrentItem(2, false);
            AppDriver.idleFor(100);
            show("GuidePageActivity, last page", guide);
            AppDriver.click(guide, R.id.guide_page_start);
            MainActivity main = AppDriver.follow(guide, MainActivity.class);
            // The question comes only after the first location fix is handled; waitUntil fails the
            // test after 30 s of real time.
            AppDriver.waitUntil("the located address", () -> AppDriver.dialogWith(R.id.confirm_btn) != null);
            System.out.println("==== located: the app asks ====");
            System.out.println(AppDriver.screenText(AppDriver.dialogWith(R.id.confirm_btn).getWindow().getDecorView()));
            AppDriver.clickInDialog(R.id.confirm_btn);
            final View list = main.findViewById(R.id.main_content);
            // a store row shows its distance, e.g. "350.0m" or "1.2km"
            AppDriver.waitUntil("the home store list", () -> AppDriver.screenText(list).matches("(?s).*\\d(km|m)\n.*"));
            AppDriver.idleFor(500);
            show("MainActivity", main);
            screenshot(main, new File("target/start.png"));
            System.out.println("screenshot: target/start.png");
        } finally {
            // Stopped even when an assertion fails, so a failed run does not leave the backend
            // running.
            backend.stop();
        }
    }

    private static void show(String title, Activity a) {
        System.out.println("==== " + title + " ====");
        System.out.println(AppDriver.screenText(a.getWindow().getDecorView()));
    }

    private static void screenshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        // An exact 1080 by 1920 size gives the PNG the same dimensions whatever screen Robolectric
        // is set to; measure and layout must both run before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result of mkdirs is not checked, so an existing target directory is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
