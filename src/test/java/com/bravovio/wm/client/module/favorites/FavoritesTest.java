/*
 * Exercises the favourites tab of MainActivity against the test backend with the store clock fixed
 * at noon Hong Kong time, so one favourite store is open and one is closed. Each test logs in or
 * stays logged out, then opens the tab through favouritesTab, which waits until the tab's whole
 * text matches a regex. Rows are read through row, which scrolls a position into view before
 * returning its child view. The tests cover the two sections and an expanding offer strip, taps
 * that open a store's menu or only toast, a swipe-to-delete that also changes the backend's
 * favourites, and the logged-out and empty states.
 */
package com.bravovio.wm.client.module.favorites;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.bravovio.wm.client.module.more.UserLoginActivity;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;

import backend.StoreState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites tab: the user's favourite stores (4/41 then 3/53), opening one, removing one (4/69). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTest {
    /** A list that shows Kam Kee (TST), some 90 m from the device. */
    private static final String NEAR = ".*Kam Kee Café \\(Tsim Sha Tsui\\)\n.*\\dm\n.*";

    @Before
    public void setUp() throws Exception {
        // noon in Hong Kong: Kam Kee (TST) is open, Yamato Sushi is closed today
        StoreState.of(backend.state).clock = Clock.fixed(Instant.parse("2024-05-10T04:00:00Z"), StoreState.ZONE);
    }

    @Test
    public void favouritesShowInTwoSectionsAndARowExpandsItsOffers() {
        AppDriver.logIn(backend, "91234567");
        ListView list = list(favouritesTab(NEAR));
        String shown = AppDriver.screenText(list);
        // The text begins with the open section's header; the list's own header adds no text.
        assertTrue(shown, shown.startsWith("Available now\nKam Kee Café (Tsim Sha Tsui)\nTaste\nSpeed\nSales\nHigh\nCompletion\nHigh\n"
                + "Min. order\n$60\nDelivery fee\n$10\n"));
        assertTrue(shown, shown.contains("Not available now\nClosed\nDelivery and booking\nYamato Sushi (Central)\n"));

        // Position 2 is Kam Kee: 0 is the list's own header and 1 the "Available now" section
        // header.
        View store = row(list, 2);
        View details = store.findViewById(R.id.ll_listview_favorites_detail);
        ViewGroup icons = store.findViewById(R.id.ll_listview_favorites_icons);
        // The details start collapsed at height 0 while the strip shows three offer icons; after
        // the tap, the 300 ms idle lets the expansion run, which opens the height and hides the
        // icons.
        assertEquals(0, details.getLayoutParams().height);
        assertEquals(3, icons.getChildCount());
        store.findViewById(R.id.rl_listview_favorites_detail).performClick();
        AppDriver.idleFor(300);
        assertTrue(details.getLayoutParams().height > 0);
        assertEquals(View.GONE, icons.getChildAt(0).getVisibility());
        assertEquals(".$10 off delivery over $150\n.20% off Luncheon Meat & Egg Noodles\n.$5 off Curry Beef Brisket Rice\n"
                + "Coupons accepted\nOnline payment accepted\n", AppDriver.screenText(details));
    }

    @Test
    public void aRowOpensTheStoresMenuAndAStoreThatIsDownOnlyToasts() {
        AppDriver.logIn(backend, "91234567");
        // Sent straight to the backend before the tab opens, so the tab's first load already
        // reflects it.
        backend.dispatch(JsonUitls.Parameters(4, 69, JsonParser.parseString("{storeId:6,operate:1}").getAsJsonObject())); // a store that takes no orders
        MainActivity main = favouritesTab(NEAR);
        ListView list = list(main);
        // Six rows are the list header, two section headers and three stores, with store 6 last at
        // position 5.
        assertEquals(6, list.getCount());
        assertTrue(AppDriver.screenText(row(list, 5)).contains("Tea Station (Central)"));
        row(list, 5).findViewById(R.id.relativeLayoutBackground).performClick();
        assertEquals("This restaurant is closed down", ShadowToast.getTextOfLatestToast());
        // Nothing started shows the tap on a closed-down store stops at the toast.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Kam Kee opens FoodListActivity with its id and its delivery modes [1, 2, 4] as an
        // integer list.
        row(list, 2).findViewById(R.id.relativeLayoutBackground).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(FoodListActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(1, menu.getIntExtra("storeId", 0));
        assertEquals("[1, 2, 4]", menu.getIntegerArrayListExtra("deliveryTypes").toString());
    }

    @Test
    public void swipeMenuDeleteDropsTheFavourite() {
        AppDriver.logIn(backend, "91234567");
        ListView list = list(favouritesTab(NEAR));
        View store = row(list, 2);
        // The drag runs along the row's vertical middle, from 20 px inside the right edge to x =
        // 20, which scrolls the row sideways to expose its menu.
        float y = store.getTop() + store.getHeight() / 2f;
        drag(list, list.getWidth() - 20, y, 20, y);
        assertTrue(store.getScrollX() > 0);
        ((ViewGroup) store).getChildAt(1).performClick();
        // The removal takes a backend round trip, so the test polls until the row's text is gone.
        AppDriver.waitUntil("the row removed", () -> !AppDriver.screenText(list).contains("Kam Kee"));
        assertFalse(StoreState.of(backend.state).favourites(backend.state.userByPhone("91234567")).contains(1));
        // With its only store gone, the whole "Available now" section goes, so the text now begins
        // with the closed section.
        assertTrue(AppDriver.screenText(list).startsWith("Not available now\nClosed\nDelivery and booking\nYamato Sushi (Central)\n"));
    }

    // ---- rules ----

    @Test
    public void loggedOutShowsTheLogInStateAndNoFavouritesTheEmptyState() {
        // Logged out, the tab shows a log-in prompt whose button is the btn_reload view; tapping
        // it starts UserLoginActivity.
        MainActivity main = favouritesTab("Log in to see your favourites\nLog in\n");
        View tab = main.findViewById(R.id.lv_arealist);
        tab.findViewById(R.id.btn_reload).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppDriver.logIn(backend, "61234567"); // as if logged in there; showing the tab again reloads it
        AppDriver.click(main, R.id.main_tab_home);
        // Going to home and back shows the tab again, which reloads it; user 61234567 has no
        // favourites, so the empty state appears.
        AppDriver.click(main, R.id.main_tab_favorites);
        AppDriver.waitUntil("the empty state", () -> AppDriver.screenText(tab).equals("No favourites yet\n"));
    }

    @Test
    public void offerIconsStartFlushAndAreSpacedApart() {
        AppDriver.logIn(backend, "91234567");
        ViewGroup icons = row(list(favouritesTab(NEAR)), 2).findViewById(R.id.ll_listview_favorites_icons);
        // The first icon has no left margin and each later one has a positive margin, so the icons
        // start flush and are spaced apart.
        assertEquals(0, ((LinearLayout.LayoutParams) icons.getChildAt(0).getLayoutParams()).leftMargin);
        assertTrue(((LinearLayout.LayoutParams) icons.getChildAt(1).getLayoutParams()).leftMargin > 0);
        assertTrue(((LinearLayout.LayoutParams) icons.getChildAt(2).getLayoutParams()).leftMargin > 0);
    }

    /** Opens the app (AppDriver.openMain confirms the located address), then shows the favourites tab until it shows the pattern. */
    private static MainActivity favouritesTab(String shows) {
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.main_tab_favorites);
        View tab = main.findViewById(R.id.lv_arealist);
        AppDriver.idleFor(500);
        // The half-second idle lets the first load go out. The pattern is prefixed with (?s) so
        // '.' spans lines, and matches needs the whole text to fit; NEAR's \dm, for example, needs
        // a distance ending in a digit and "m" on its own line.
        AppDriver.waitUntil("the favourites", () -> AppDriver.screenText(tab).matches("(?s)" + shows));
        // the list is also loaded on resume, while hidden: let that load land too
        AppDriver.settle();
        return main;
    }

    private static ListView list(MainActivity main) {
        // The pull-to-refresh wrapper holds the real ListView, which getRefreshableView returns.
        return ((PullToRefreshSwipeListView) main.findViewById(R.id.lv_arealist)).getRefreshableView();
    }

    /** The list row at the position (the list's own header is 0, then each section's header and its stores). */
    private static View row(ListView list, int position) {
        // A position outside the visible range is first selected and given 100 ms to lay out.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            AppDriver.idleFor(100);
        }
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted: position 5 with first visible 3 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // All events share one down time t and are spaced 20 ms apart.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves interpolate linearly, the fifth landing on (x1, y1); from x0 = 340 to x1
            // = 20, for example, each step moves 64 px left.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        // The up at t + 120 ends the gesture at the final point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
