/*
 * Checks the two balance screens under the "more" tab, logged in before each test. My points shows
 * its balance, its records and a page that explains points. Red packets shows the same three
 * parts, plus a button that goes back to the main screen. Record rows are read through
 * PointStoreTest.items, one bar-separated line per item.
 */
package com.bravovio.wm.client.module.more;

import android.widget.ListView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My points: the balance (4/41), the records (18/1) and the page that explains points; red packets (19/1) likewise. */
@RunWith(RobolectricTestRunner.class)
public class PointTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so both tests start logged in with this account.
        AppDriver.logIn(backend, "91234567");
    }

    private static String text(android.view.View v) {
        return AppDriver.screenText(v).trim();
    }

    private static MainActivity moreTab() {
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.main_tab_more);
        return main;
    }

    @Test
    public void myPointsShowTheBalanceTheRecordsAndTheExplanation() {
        MainActivity main = moreTab();
        AppDriver.click(main, R.id.main_more_points);
        PointActivity points = AppDriver.follow(main, PointActivity.class);
        ListView list = ((PullToRefreshBase<ListView>) points.findViewById(R.id.listView_point)).getRefreshableView();
        // The adapter holds four items for the two records compared below.
        AppDriver.waitUntil("records", () -> list.getAdapter().getCount() == 4);
        AppDriver.waitUntil("the balance", () -> "1200".equals(text(points.findViewById(R.id.tv_point_value))));
        // Trimming drops the empty lines at the end, and the pattern, with no multiline flag,
        // removes only the first line, which leaves the two records newest first.
        assertEquals("Invitation reward|2024-05-02 12:00:00|+200\nSign-up bonus|2024-04-01 09:00:00|+1000", PointStoreTest.items(list).trim().replaceAll("^.*\n", ""));

        AppDriver.click(points, R.id.point_shuoming);
        PointDescActivity desc = AppDriver.follow(points, PointDescActivity.class);
        assertEquals("About points", text(desc.findViewById(R.id.tv_title)));
        assertTrue(text(desc.findViewById(R.id.tv_desc)).contains("You earn points when an order is completed"));
    }

    @Test
    public void redPacketsShowTheBalanceTheRecordsAndTheExplanation() {
        MainActivity main = moreTab();
        AppDriver.click(main, R.id.main_more_red);
        RedActivity red = AppDriver.follow(main, RedActivity.class);
        ListView list = ((PullToRefreshBase<ListView>) red.findViewById(R.id.listView_red)).getRefreshableView();
        AppDriver.waitUntil("records", () -> list.getAdapter().getCount() == 4);
        // The red-packet balance is shown with one decimal place.
        assertEquals("30.0", text(red.findViewById(R.id.tv_rmb_yue)));
        String rows = PointStoreTest.items(list);
        // Each record shows its amount with a sign and one decimal place.
        assertTrue(rows, rows.contains("Sharing red packet") && rows.contains("$  +10.0") && rows.contains("Invitation red packet"));

        AppDriver.click(red, R.id.red_shuoming);
        RedDescActivity desc = AppDriver.follow(red, RedDescActivity.class);
        assertEquals("About red packets", text(desc.findViewById(R.id.tv_title)));
        // Closes the explanation so the next tap reaches the red-packet screen.
        AppDriver.close(desc);

        // "spend" goes back to the main screen (one MainActivity: it is singleTask)
        AppDriver.click(red, R.id.spend_red);
        // The intent is only read from the shadow; no second main screen is built.
        assertEquals(MainActivity.class.getName(), shadowOf(red).getNextStartedActivity().getComponent().getClassName());
    }
}
