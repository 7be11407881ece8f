/*
 * Drives the home screen's store list in MainActivity against the test backend. The list is read
 * through its wrapped adapter, with rows built fresh by getView, and is driven by synthetic drags,
 * banner page lookups and the header's filter menus. openHome opens the main screen and waits out
 * the reload that confirming the location triggers. waitForRows waits for a given row count with
 * no refresh running, which is how each step knows a query has landed. The tests cover rows and
 * banners opening the right pages with the right extras, filters narrowing and then emptying the
 * results, paging by pull-up and pull-down, and recovery from a failed load once a new backend is
 * started.
 */
package com.bravovio.wm.client.module.main;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.bravovio.wm.client.module.more.WebViewActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.StoreState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's store list: banners, nearby stores, filter menus, paging, empty and error states. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest extends AppTest {
    /**
     * Set by openHome; every helper reads its views from this activity, so openHome must run
     * first.
     */
    private MainActivity main;

    /** Opens the home screen (AppDriver.openMain confirms the located address). */
    private void openHome() {
        main = AppDriver.openMain();
        AppDriver.idleFor(500); // confirming the located address reloads the list 400 ms later
    }

    private ListView list() {
        return ((PullToRefreshListView) main.findViewById(R.id.list)).getRefreshableView();
    }

    private ListAdapter rows() {
        // Unwrapping the header adapter makes index 0 the first store, with the header rows left
        // out.
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    /** The store names the rows show, in order. */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        // Each row is built fresh, so stores not on screen are read too.
        for (int i = 0; i < rows().getCount(); i++) out.add(rowText(i, R.id.tv_listview_mainfragment_storename));
        return out;
    }

    private String rowText(int i, int id) {
        // A null convertView gives a new row view from the adapter's current data.
        return ((TextView) rows().getView(i, null, list()).findViewById(id)).getText().toString();
    }

    private void waitForRows(int count) {
        AppDriver.settle();
        // The refreshing check keeps a matching count from an earlier load from passing while a
        // new load is still running.
        AppDriver.waitUntil(count + " rows", () -> rows().getCount() == count && !refreshing());
    }

    private boolean refreshing() {
        return ((PullToRefreshListView) main.findViewById(R.id.list)).isRefreshing();
    }

    /** Drags the list by dy pixels (down > 0 pulls from the top, up < 0 from the end). */
    private void drag(float dy) {
        View v = main.findViewById(R.id.list);
        long t = SystemClock.uptimeMillis();
        // A pull-down starts near the top at y = 20 and a pull-up lower at y = 300, so drag(-200)
        // moves from 300 to 100 and drag(200) from 20 to 220.
        float y = dy > 0 ? 20 : 300;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // There is one move straight to the end point, then the up 20 ms later at the same spot.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    private void pullUp() {
        // The list must sit at its end for an upward drag to pull up; the 100 ms idle lets the
        // selection lay out.
        list().setSelection(list().getCount() - 1);
        AppDriver.idleFor(100);
        drag(-200);
    }

    /** The banner page at the position, as the pager shows it. */
    private View bannerPage(int position) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Passing false skips the smooth scroll, so after a short idle the pager is already at the
        // page.
        pager.setCurrentItem(position, false);
        AppDriver.idleFor(20);
        // Pages lie side by side; the page shown is the child whose left edge equals the pager's
        // scroll offset. If no child matches, the test fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no banner page " + position);
    }

    /** Opens a filter menu of the list header and picks its item. */
    private void filter(View menu, int item) {
        menu.performClick();
        AppDriver.idleFor(300);
        // The 300 ms idle lets the menu appear; its item list is the first child of the
        // float_menu_items container.
        ListView items = (ListView) ((ViewGroup) main.findViewById(R.id.float_menu_items)).getChildAt(0);
        // The clicked view is built by the adapter for that item, and the position doubles as the
        // id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        // Half a second lets the requery go out before the caller waits for rows.
        AppDriver.idleFor(500);
    }

    @Test
    public void storesAndBannersOpenTheirPages() {
        openHome();
        waitForRows(5);
        // the stores that deliver here, the test store left out
        assertTrue(names().containsAll(Arrays.asList("Kam Kee Café (Tsim Sha Tsui)", "Kam Kee Café (Mong Kok)",
                "Yamato Sushi (Central)", "Pizza Workshop (Mong Kok)", "Sweet Soup House (Jordan)")));
        // The header shows the located address that openMain confirmed.
        assertEquals("22 Austin Road, Tsim Sha Tsui", ((TextView) main.findViewById(R.id.location_address_tv)).getText().toString());

        // a row opens the store's menu with its id, delivery modes, photo and the user's position
        int yamato = names().indexOf("Yamato Sushi (Central)");
        rows().getView(yamato, null, list()).findViewById(R.id.wrapViewID).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(FoodListActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(3, menu.getIntExtra("storeId", 0));
        // Yamato's delivery modes, 1 and 4, come through as an integer list.
        assertEquals(Arrays.asList(1, 4), menu.getIntegerArrayListExtra("deliveryTypes"));
        assertTrue(menu.hasExtra("storePhotoPath"));
        assertEquals(AppDriver.LAT, menu.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(AppDriver.LNG, menu.getDoubleExtra("longitude", 0), 1e-9);

        // the offer icons (惠, 券, 付) sit in a row, the first flush left
        ViewGroup icons = rows().getView(names().indexOf("Kam Kee Café (Tsim Sha Tsui)"), null, list()).findViewById(R.id.ll_listview_mainfragment_icons);
        // Kam Kee's row has three icons, the first with no left margin and the third with a
        // positive one.
        assertEquals(3, icons.getChildCount());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) icons.getChildAt(0).getLayoutParams()).leftMargin);
        assertTrue(((ViewGroup.MarginLayoutParams) icons.getChildAt(2).getLayoutParams()).leftMargin > 0);

        // a row's offer strip expands its details
        AppDriver.waitUntil("an offer strip", () -> AppDriver.shown(list(), R.id.rl_listview_mainfragment_detail) != null);
        View strip = AppDriver.shown(list(), R.id.rl_listview_mainfragment_detail);
        View details = ((View) strip.getParent()).findViewById(R.id.ll_listview_mainfragment_detail);
        // The details are collapsed at height 0; after the click and 300 ms the height is
        // positive.
        assertEquals(0, details.getLayoutParams().height);
        strip.performClick();
        AppDriver.idleFor(300);
        assertTrue(details.getLayoutParams().height > 0);

        // banners: the ads by weight, then the favoured stores nearest first (a dot per page)
        ViewGroup dots = main.findViewById(R.id.layout_viewpager_indicator);
        // There are five dots, one per banner page.
        AppDriver.waitUntil("the banners", () -> dots.getChildCount() == 5);
        // Page 0 is an ad and opens WebViewActivity with its title and URL.
        bannerPage(0).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("New user first-order offer", ad.getStringExtra("title"));
        assertEquals("https://www.example.com/first-order", ad.getStringExtra("url"));
        // Page 2 is a favoured store and opens FoodListActivity for store 1 with its delivery
        // modes.
        bannerPage(2).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(FoodListActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(1, store.getIntExtra("storeId", 0));
        assertEquals(Arrays.asList(1, 2, 4), store.getIntegerArrayListExtra("deliveryTypes"));
        // the user's position, not the store's
        assertEquals(AppDriver.LAT, store.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(AppDriver.LNG, store.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void filterMenusRequeryAndAnEmptyResultShowsTheEmptyState() {
        openHome();
        waitForRows(5);
        View taste = main.findViewById(R.id.tooltip_alltype_temp);
        View business = main.findViewById(R.id.tooltip_allyewu_temp);
        View sort = main.findViewById(R.id.tooltip_tell_temp);

        // Item 1 of the sort menu is Nearest, and the menu header then shows the chosen label.
        filter(sort, 1); // Nearest
        waitForRows(5);
        assertEquals("Nearest", ((TextView) main.findViewById(R.id.tooltip_tell_tv)).getText().toString());
        List<Integer> metres = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Distances are shown in metres or kilometres, and both are turned into whole metres
            // so they compare on one scale: "1.2km" gives 1200 and "850m" gives 850.
            String d = rowText(i, R.id.tv_listview_mainfragment_distance);
            metres.add(d.endsWith("km") ? (int) (Double.parseDouble(d.replace("km", "")) * 1000) : Integer.parseInt(d.replace("m", "")));
        }
        List<Integer> sorted = new ArrayList<>(metres);
        sorted.sort(null);
        // The rows must already be in ascending order of distance.
        assertEquals(sorted, metres);

        filter(business, 3); // Booking
        // Booking leaves two stores.
        waitForRows(2);
        assertEquals(Arrays.asList("Kam Kee Café (Tsim Sha Tsui)", "Yamato Sushi (Central)"), names());

        filter(taste, 3); // Japanese and Korean, still booking
        waitForRows(1);
        assertEquals(Arrays.asList("Yamato Sushi (Central)"), names());
        // With one store left, the empty state's reload button is not shown.
        assertNull(AppDriver.shown(list(), R.id.btn_reload));

        filter(taste, 4); // Drinks: only a test store, which the home list leaves out
        waitForRows(0);
        // Zero rows show the empty state with its reload button.
        assertNotNull(AppDriver.shown(list(), R.id.btn_reload));
    }

    @Test
    public void pullUpAppendsTheNextPageAndPullDownStartsAgain() {
        StoreState stores = StoreState.of(backend.state);
        // Sixteen copies of the first store, with ids 100 to 115 and distinct names, make 21
        // stores: one more than the 20 of a first page.
        for (int i = 0; i < 16; i++) {
            JsonObject s = stores.stores.get(0).deepCopy();
            s.addProperty("storeId", 100 + i);
            s.addProperty("nameEn", "Branch " + i);
            stores.stores.add(s);
        }
        openHome();
        waitForRows(20);
        pullUp();
        // Pulling up appends the 21st store.
        waitForRows(21);
        // the next page is empty: pulling up again asks for nothing more
        pullUp();
        AppDriver.waitUntil("the empty page", () -> !refreshing());
        pullUp();
        // A further pull-up starts no refresh, and the count stays at 21.
        assertFalse(refreshing());
        assertEquals(21, rows().getCount());
        // pull-down loads page 1 again, replacing the rows
        list().setSelection(0);
        AppDriver.idleFor(100);
        // The pull-down needs the list at its top; reloading page 1 replaces the 21 rows with 20.
        drag(200);
        waitForRows(20);
    }

    @Test
    public void aFailedLoadShowsTheErrorStateAndReloadTriesAgain() throws Exception {
        // With the backend stopped, the first load fails, so the error state and a network toast
        // appear.
        backend.stop();
        openHome();
        AppDriver.waitUntil("the error state", () -> AppDriver.shown(list(), R.id.btn_reload) != null);
        assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().getCount());

        backend = Backend.start(0);
        // The new backend has its own URL, so SRV_ADDR is pointed at it before the reload.
        GlobalValues.instans.SRV_ADDR = backend.url();
        // Reload queries again; the five stores come back and the error view goes.
        AppDriver.click(main, R.id.btn_reload);
        waitForRows(5);
        AppDriver.waitUntil("the error state gone", () -> AppDriver.shown(list(), R.id.btn_reload) == null);
    }
}
