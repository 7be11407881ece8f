/*
 * Checks WelcomeActivity's three-second wait before the next screen. On a first run the wait leads
 * to GuidePageActivity and, once the guide is finished, to MainActivity, and a later launch goes
 * straight to the main screen. Each wait is crossed with a 3100 ms idle. Leaving the welcome page
 * within the wait, by home or by back, must start nothing.
 */
package com.bravovio.wm.client.module.main;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: welcome page, then the guide on the first run and the main screen afterwards. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void firstRunGoesThroughTheGuideToTheMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome page shows the app's version.
        assertEquals("1.0", AppDriver.screenText(welcome.findViewById(R.id.welcome_version)).trim());
        // Idling for 3100 ms passes the three-second wait.
        AppDriver.idleFor(3100);
        GuidePageActivity guide = AppDriver.follow(welcome, GuidePageActivity.class);
        // The welcome page finishes as it hands over to the guide.
        assertTrue(welcome.isFinishing());
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_first)).setCurrentItem(2, false);
        // The start button is pressed after jumping to page index 2.
        AppDriver.click(guide, R.id.guide_page_start);
        MainActivity main = AppDriver.follow(guide, MainActivity.class);
        assertTrue(AppDriver.screenText(main.getWindow().getDecorView()).contains("Home"));

        // the next launch skips the guide
        AppDriver.close(main);
        // A second launch, after the guide was completed, goes straight to the main screen.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppDriver.idleFor(3100);
        AppDriver.follow(again, MainActivity.class);
    }

    @Test
    public void leavingTheWelcomePageHoldsTheNextScreenUntilTheAppComesBack() {
        // home within the three seconds: nothing starts while the app is away, and the wait runs again on return
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppDriver.idleFor(1000);
        // The page is stopped after one second, before the wait ends.
        welcome.pause().stop();
        AppDriver.idleFor(3100);
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        // Returning restarts the full wait, so the guide follows only after another 3100 ms.
        welcome.restart().start().resume();
        AppDriver.idleFor(3100);
        AppDriver.follow(welcome.get(), GuidePageActivity.class);

        // back within the three seconds: the app stays closed
        ActivityController<WelcomeActivity> again = Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppDriver.idleFor(1000);
        // Back and destroy come within the wait; the idle that follows shows nothing is started.
        again.get().onBackPressed();
        again.pause().stop().destroy();
        AppDriver.idleFor(3100);
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }
}
