/*
 * Drives the message box screens, reached from the app's "more" tab, against the test backend,
 * logged in before each test. The promotions list is checked page by page through simulated
 * pull-up drags. A tap on one promotion is checked twice: in the click count the backend keeps,
 * and in the web page the tap opens. The notices screen is checked for its empty state. Helpers
 * count rows without header views and ask the backend directly for click counts.
 */
package com.bravovio.wm.client.module.more;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message box from the "more" tab: promotions (14/1, 5 a page; a tap counts 1/6 and opens the page) and notices. */
@RunWith(RobolectricTestRunner.class)
public class MsgBoxTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test here starts logged in with this account.
        AppDriver.logIn(backend, "91234567");
    }

    private static MsgActivity openFromMore(MainActivity main, int row) {
        // Taps the row on the main screen, then builds the activity that tap started.
        AppDriver.click(main, row);
        return AppDriver.follow(main, MsgActivity.class);
    }

    private static int rows(ListView list) {
        // getCount includes header views, so they are subtracted to count the promotions alone;
        // the page sizes checked below, 5 and 10, are counted this way.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** Drags the list up from its end, as a pull-up for the next page. */
    private static void pullUp(PullToRefreshListView v) {
        ListView list = v.getRefreshableView();
        // Selects the last row so the list sits at its end before the drag begins.
        list.setSelection(list.getCount() - 1);
        AppDriver.idleFor(10);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // Five moves of 60 pixels each take the finger from y 400 to 340, 280, 220, 160 and 100, a
        // 300-pixel upward drag over 100 ms.
        for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 400 - i * 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The clicks the backend has counted for a promotion (its 14/1 rows carry them). */
    private int clicks(int broadId) {
        // Asks the backend itself, not the app, for page 1 with a size of 20 so every promotion
        // fits on one page; the content field is JSON text inside JSON, hence the doubled escapes.
        JsonObject page = backend.dispatch("{\"serviceId\":14,\"actionId\":1,\"content\":\"{\\\"pageNow\\\":1,\\\"pageSize\\\":20}\"}");
        for (JsonElement e : page.getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("broadId").getAsInt() == broadId) return e.getAsJsonObject().get("clicks").getAsInt();
        }
        throw new AssertionError("no promotion " + broadId);
    }

    @Test
    public void promotionsArePagedNewestFirstAndATapOpensItsPageWhileNoticesAreEmpty() {
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.main_tab_more);
        MsgActivity box = openFromMore(main, R.id.main_more_offers);
        assertEquals("Announcements", AppDriver.screenText(box.findViewById(R.id.text_title)).trim());
        PullToRefreshListView refresh = (PullToRefreshListView) box.findViewById(R.id.listview);
        ListView list = refresh.getRefreshableView();
        // Page 1 holds five rows once it has loaded.
        AppDriver.waitUntil("page 1", () -> rows(list) == 5);
        String shown = AppDriver.screenText(list);
        assertTrue(shown, shown.startsWith("2025-02-01 10:00:00\n20% off summer drinks\n20% off every cold drink\n"
                + "2025-01-01 10:00:00\nNow open: Kam Kee Café (Mong Kok)\n"));

        pullUp(refresh);
        // Waiting for the refresh to end as well keeps the next pull-up from landing on a list
        // that is still refreshing.
        AppDriver.waitUntil("page 2", () -> rows(list) == 10 && !refresh.isRefreshing());
        // page 2 was full: page 3 is empty (the one opening in 2099 is not out), and a pull-up after it ends at once
        pullUp(refresh);
        AppDriver.waitUntil("the empty page 3", () -> !refresh.isRefreshing());
        pullUp(refresh);
        assertFalse(refresh.isRefreshing());
        // The empty page added nothing, so the count is still two full pages of five.
        assertEquals(10, rows(list));
        assertTrue(AppDriver.screenText(list.getChildAt(list.getChildCount() - 1)).contains("New users: $20 off the first order"));

        int before = clicks(1);
        // Position 10 is expected to be the promotion with id 1, the one whose title the opened
        // page shows below.
        list.performItemClick(null, 10, 10);
        // The backend counts the click asynchronously, so its count is polled rather than read
        // once.
        AppDriver.waitUntil("the click counted (1/6)", () -> clicks(1) == before + 1);
        WebViewActivity page = AppDriver.follow(box, WebViewActivity.class);
        assertEquals("New users: $20 off the first order", AppDriver.screenText(page.findViewById(R.id.tv_title)).trim());
        // The shadow WebView records the last URL the view was asked to load.
        assertEquals("https://www.example.com/promotions/1", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // the notices have no source: their empty state
        MsgActivity notices = openFromMore(main, R.id.main_more_msg);
        assertEquals("Notices", AppDriver.screenText(notices.findViewById(R.id.text_title)).trim());
        assertEquals("No messages", AppDriver.screenText(notices.findViewById(R.id.tv_error)).trim());
    }
}
