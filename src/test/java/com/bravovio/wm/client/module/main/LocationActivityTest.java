/*
 * Robolectric tests of LocationActivity's ways of choosing a delivery point: a region, district
 * and area picker, keyword search that keeps a short history, a draggable map, and the logged-in
 * user's saved addresses. Most tests open the screen with openPicker, switch panels with clicks,
 * act through the list helpers, and then read the address and coordinates the screen returns
 * through result(). The helpers build every row view fresh from its adapter, so checks see all the
 * adapter's data, not only the rows laid out. One test starts from the home screen instead, hands
 * the result back to it, and checks that the store list reloads.
 */
package com.bravovio.wm.client.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.module.more.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the delivery location: area picker, keyword search with its history, map, saved addresses. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest extends AppTest {
    /**
     * The address screen under test. openPicker sets it, except in the first test, where it is
     * followed from the home screen; result() and searchList() read it.
     */
    private LocationActivity pick;

    /** Opens the address screen with the Intent MainFragment.toAddressSet(false) builds for a known address. */
    private void openPicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class);
        // With isFailure false the screen opens as for a known address, given the label text and
        // the device position to start from.
        intent.putExtra("isFailure", false);
        intent.putExtra("loactionAddress", "22 Austin Road, Tsim Sha Tsui");
        intent.putExtra("lat", AppDriver.LAT);
        intent.putExtra("lng", AppDriver.LNG);
        pick = AppDriver.open(LocationActivity.class, intent);
    }

    /** The address, latitude and longitude the screen hands back; it must have closed with RESULT_OK. */
    private List<String> result() {
        // The wait for the finish comes first, so the result code and intent are read only after
        // the screen has set them. The coordinates come back as strings, hence the three string
        // extras.
        AppDriver.waitUntil("the address screen to close", pick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent data = shadowOf(pick).getResultIntent();
        return Arrays.asList(data.getStringExtra("address"), data.getStringExtra("latitude"), data.getStringExtra("longitude"));
    }

    /** The texts of the rows of a list or grid, headers left out. */
    private static List<String> rows(AdapterView<?> list) {
        // A list with headers gets a HeaderViewListAdapter; its wrapped adapter is read instead,
        // so count and positions cover data rows only.
        Adapter a = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<String> out = new ArrayList<>();
        // A null convertView makes the adapter build a new row each time, so rows outside the
        // visible area are read too. Trimming keeps padding whitespace out of comparisons.
        for (int i = 0; i < a.getCount(); i++) out.add(AppDriver.screenText(a.getView(i, null, list)).trim());
        return out;
    }

    /** Taps the first row of a list or grid whose texts contain the text. */
    private static void tapRow(AdapterView<?> list, String text) {
        // Unlike rows(), this keeps the list's own adapter, so the index given to performItemClick
        // is the position the list itself uses, headers included.
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            // Disabled positions are skipped, and the match is by containment, so "Central" would
            // also match a row reading "Central and Western". The first match wins.
            if (!a.isEnabled(i) || !AppDriver.screenText(row).contains(text)) continue;
            list.performItemClick(row, i, a.getItemId(i));
            // A short idle lets the click's posted work run before the caller goes on.
            AppDriver.idleFor(10);
            return;
        }
        // Reached only when no enabled row matched.
        fail("no row with " + text);
    }

    /** Taps the shown text view with exactly this text. */
    private static void tapText(View root, String text) {
        // Matches the exact text, not a substring as tapRow does.
        View v = find(root, text);
        assertNotNull("no " + text, v);
        v.performClick();
        AppDriver.idleFor(10);
    }

    private static View find(View v, String text) {
        // An invisible or gone view hides its whole subtree, so its children are never visited.
        // The walk is depth-first in child order and returns the first match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, which makes them one gesture. Move and up follow
        // 20 and 40 ms later, and up is at the same point as the move.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppDriver.idleFor(10);
    }

    private void searchFor(String key) {
        ((EditText) pick.findViewById(R.id.location_editbar_edittv)).setText(key);
        // The 600 ms idle lets time pass for any delayed work the typing triggers. The wait then
        // needs at least one result row.
        AppDriver.idleFor(600);
        AppDriver.waitUntil("places for " + key, () -> rows(searchList()).size() > 0);
    }

    private ListView searchList() {
        return pick.findViewById(R.id.location_editbar_searchlist);
    }

    @Test
    public void anAreaChosenFromTheAddressBarReloadsTheHomeList() {
        // The same first-open flag openMain in LocateMeTest sets.
        UserDataMannager.getInstan(RuntimeEnvironment.getApplication()).saveFirstOpenApp(true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Waits for the dialog with a confirm button, which the next line confirms.
        AppDriver.waitUntil("the located address", () -> AppDriver.dialogWith(R.id.confirm_btn) != null);
        AppDriver.clickInDialog(R.id.confirm_btn);
        // The store list is kept so that its reload can be watched after the new area comes back.
        ListView stores = ((PullToRefreshListView) main.findViewById(R.id.list)).getRefreshableView();
        AppDriver.waitUntil("the store rows", () -> rows(stores).size() == 5);

        AppDriver.click(main, R.id.location_goto);
        home.pause();
        pick = AppDriver.follow(main, LocationActivity.class);
        assertEquals("22 Austin Road, Tsim Sha Tsui", ((TextView) pick.findViewById(R.id.location_pop_address)).getText().toString());
        // Region, then district, then area: each tap fills the next list, and only the area row
        // closes the screen.
        AppDriver.click(pick, R.id.location_pop_raselect);
        tapRow(pick.findViewById(R.id.location_select_one_gridview), "Hong Kong Island");
        tapText(pick.findViewById(R.id.location_select_two_recyclerView), "Central and Western");
        AppDriver.waitUntil("the areas", () -> rows(pick.findViewById(R.id.location_listview)).contains("Central"));
        tapRow(pick.findViewById(R.id.location_listview), "Central");
        List<String> chosen = result();
        // The chosen area's name becomes the returned address.
        assertEquals("Central", chosen.get(0));

        // The result reaches the home screen before it resumes, as in LocateMeTest.
        shadowOf(main).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        AppDriver.close(pick);
        home.resume();
        assertEquals("Central", ((TextView) main.findViewById(R.id.location_address_tv)).getText().toString());
        // the list is asked again for the new point: the Central store is now close by
        AppDriver.waitUntil("the stores near Central", () -> {
            // The regex needs a line of its own holding only digits and "m", such as "350m"; a
            // distance like "1.2km" does not match. It is checked on the row of the Central store.
            for (String row : rows(stores)) if (row.contains("Yamato Sushi (Central)") && row.matches("(?s).*\n\\d+m\n.*")) return true;
            return false;
        });
    }

    @Test
    public void keywordSearchPicksAPlaceAndKeepsTheLastFive() {
        // Six places, one more than the history keeps, so the first one searched must drop out.
        String[] places = {"Harbour City", "Times Square", "IFC Mall", "Langham Place", "Festival Walk", "Pacific Place"};
        // Each round opens a fresh screen and completes a pick, which is what records the place in
        // the history.
        for (String place : places) {
            openPicker();
            AppDriver.click(pick, R.id.location_pop_raselect);
            AppDriver.click(pick, R.id.location_bar_edit);
            searchFor(place);
            // The loading text must be hidden once results are listed.
            assertTrue(pick.findViewById(R.id.location_editbar_loadtv).getVisibility() != View.VISIBLE);
            tapRow(searchList(), place);
            // result() also asserts that each pick closed with RESULT_OK.
            result();
            AppDriver.close(pick);
        }
        openPicker();
        AppDriver.click(pick, R.id.location_pop_raselect);
        AppDriver.click(pick, R.id.location_bar_edit);
        ListView history = pick.findViewById(R.id.location_editbar_hisrotylist);
        // Newest first: the last five places in reverse order, with the first one gone. Each
        // expected string is the row's district, street and place texts as read together.
        assertEquals(Arrays.asList("Central and Western District88 Queensway, AdmiraltyPacific Place",
                "Sham Shui Po District80 Tat Chee Avenue, Kowloon TongFestival Walk",
                "Yau Tsim Mong District8 Argyle Street, Mong KokLangham Place",
                "Central and Western District8 Finance Street, CentralIFC Mall",
                "Wan Chai District1 Matheson Street, Causeway BayTimes Square"), rows(history));

        // the same place again moves to the front; a tap on a history row hands it back
        searchFor("IFC");
        // A place already in the history is picked again; the checks below show it moves to the
        // front, the count stays five, and the previous newest becomes second.
        tapRow(searchList(), "IFC Mall");
        assertEquals("Central and Western District8 Finance Street, CentralIFC Mall", result().get(0));
        AppDriver.close(pick);
        openPicker();
        AppDriver.click(pick, R.id.location_pop_raselect);
        AppDriver.click(pick, R.id.location_bar_edit);
        history = pick.findViewById(R.id.location_editbar_hisrotylist);
        assertEquals(5, rows(history).size());
        assertTrue(rows(history).get(0).endsWith("IFC Mall"));
        assertTrue(rows(history).get(1).endsWith("Pacific Place"));
        // A tapped history row is returned directly, its latitude and longitude as strings.
        tapRow(history, "Times Square");
        assertEquals(Arrays.asList("Wan Chai District1 Matheson Street, Causeway BayTimes Square", "22.275537", "114.18713"), result());
    }

    @Test
    public void theMapSavesTheAddressAtItsCentre() {
        openPicker();
        AppDriver.click(pick, R.id.location_pop_ramap);
        // the map opens at the default point, with no place within 200 m
        AppDriver.click(pick, R.id.location_map_save);
        assertEquals("No address found here", ShadowToast.getTextOfLatestToast());
        assertTrue(!pick.isFinishing());
        // dragged towards Kowloon Park
        View map = ((ViewGroup) pick.findViewById(R.id.map)).getChildAt(0);
        // One drag gesture on the map's first child view, 331 px right and 126 px up from (200,
        // 200), moves the centre before the next save.
        drag(map, 200, 200, 331, -126);
        AppDriver.click(pick, R.id.location_map_save);
        List<String> chosen = result();
        assertEquals("22 Austin Road, Tsim Sha Tsui", chosen.get(0));
        // The coordinates are parsed from strings and compared within 0.0005 degrees, since a
        // pixel drag cannot land on an exact point.
        assertEquals(22.29805, Double.parseDouble(chosen.get(1)), 0.0005);
        assertEquals(114.17526, Double.parseDouble(chosen.get(2)), 0.0005);
    }

    @Test
    public void theAreaListComesInPagesOfTen() {
        openPicker();
        AppDriver.click(pick, R.id.location_pop_raselect);
        tapRow(pick.findViewById(R.id.location_select_one_gridview), "Kowloon");
        tapText(pick.findViewById(R.id.location_select_two_recyclerView), "Yau Tsim Mong");
        ListView areas = pick.findViewById(R.id.location_listview);
        // A district's first page fills exactly ten rows.
        AppDriver.waitUntil("page 1", () -> rows(areas).size() == 10);
        PullToRefreshScrollView scroll = pick.findViewById(R.id.location_select_scrollview);
        // Scrolling the inner view by its child's full height puts it at the bottom, so the upward
        // drag below pulls for more instead of scrolling.
        scroll.getRefreshableView().scrollTo(0, scroll.getRefreshableView().getChildAt(0).getHeight());
        AppDriver.idleFor(50);
        drag(scroll, 100, 300, 0, -200);
        // The next page adds one row, so the list grows to 11 and the new row sits at index 10,
        // after the first ten.
        AppDriver.waitUntil("page 2", () -> rows(areas).size() == 11);
        assertEquals("Prince Edward", rows(areas).get(10));
        // another district starts again at page 1
        tapText(pick.findViewById(R.id.location_select_two_recyclerView), "Kowloon City");
        // Another district replaces the rows instead of adding to them: the list equals that
        // district's four areas in order.
        AppDriver.waitUntil("Kowloon City's areas", () -> rows(areas).equals(Arrays.asList("Hung Hom", "Ho Man Tin", "To Kwa Wan", "Kowloon City")));
        tapRow(areas, "Ho Man Tin");
        assertEquals("Ho Man Tin", result().get(0));
    }

    @Test
    public void savedAddressesNeedALogin() {
        openPicker();
        AppDriver.click(pick, R.id.location_pop_raddress);
        // Without a login the saved-address panel shows the empty layout with a login link.
        assertTrue(pick.findViewById(R.id.no_address_layout).isShown());
        AppDriver.click(pick, R.id.ll_login);
        // The link starts the login screen, checked by component name only; that screen is not
        // run.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
        AppDriver.close(pick);

        AppDriver.logIn(backend, "91234567");
        openPicker();
        AppDriver.click(pick, R.id.location_pop_raddress);
        ListView saved = pick.findViewById(R.id.location_addressbar_address);
        // Once logged in, a newly opened screen lists the user's single saved address.
        AppDriver.waitUntil("the saved addresses", () -> rows(saved).size() == 1);
        tapRow(saved, "彌敦道100號");
        // The row was found by part of its text; the result carries the full address and both
        // coordinates as strings.
        assertEquals(Arrays.asList("九龍尖沙咀彌敦道100號", "22.2988", "114.1722"), result());
    }
}
