/*
 * Robolectric tests of the store search screen opened from the home list's search bar. Typing
 * fills the list with suggestion rows, while the button runs a full search whose rows use a
 * different layout. names() reads either kind, and searching() reports a running request through
 * the disabled button. The tests wait on these helpers rather than on time, then check that a
 * result opens the store menu, that an empty answer shows the no-store text, and that an
 * unreachable server gives a toast and re-enables the button.
 */
package com.bravovio.wm.client.module.main;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching stores from the home screen's search bar: suggestions while typing, results on the button. */
@RunWith(RobolectricTestRunner.class)
public class SearchStoreTest extends AppTest {
    /**
     * The search screen started from the home screen. openSearch sets it before every other helper
     * uses it.
     */
    private SearchStoreActivity search;

    /** Opens the search screen from the home list's search bar. */
    private void openSearch() {
        MainActivity main = AppDriver.openMain();
        // The home list must show its stores before the search bar is tapped.
        AppDriver.waitUntil("the store rows", () -> AppDriver.screenText(main.findViewById(R.id.list)).contains("Kam Kee"));
        AppDriver.click(main, R.id.tooltip_searchview_temp);
        search = AppDriver.follow(main, SearchStoreActivity.class);
    }

    private ListView list() {
        // The results sit inside a pull-to-refresh wrapper; getRefreshableView gives the ListView
        // that holds the adapter.
        return ((PullToRefreshListView) search.findViewById(R.id.lv_arch_dininghall_activity_think)).getRefreshableView();
    }

    /** The names the result rows show (suggestion rows or full store rows). */
    private List<String> names() {
        // The adapter is unwrapped so that index 0 is the first result row, not a header.
        ListAdapter rows = ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list());
            TextView name = row.findViewById(R.id.tv_search_address_name);
            // A suggestion row has its own name view. When that is absent the row is read as a
            // full store row through its store-name view, so a row with neither would throw a
            // NullPointerException.
            out.add((name != null ? name : (TextView) row.findViewById(R.id.tv_listview_search_storename)).getText().toString());
        }
        return out;
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.et_earch_dininghall_activity_content)).setText(text);
    }

    private boolean searching() {
        // The search button is disabled while a request runs and enabled again after an answer or
        // a failure.
        return !search.findViewById(R.id.tv_search_dininghall_activity_handle).isEnabled();
    }

    @Test
    public void suggestsWhileTypingSearchesOnTheButtonAndOpensAResult() {
        openSearch();
        type("kam kee");
        AppDriver.waitUntil("suggestions", () -> names().size() == 2);
        // containsAll keeps the check independent of the order the two suggestions come in.
        assertTrue(names().containsAll(Arrays.asList("Kam Kee Café (Tsim Sha Tsui)", "Kam Kee Café (Mong Kok)")));
        // Position 1 of the outer, header-wrapped adapter is read to confirm the rows use the
        // suggestion layout.
        assertTrue(list().getAdapter().getView(1, null, list()).findViewById(R.id.tv_search_address_name) != null);

        // the button searches for the text and shows full store rows; test stores are found too
        type("tea station");
        AppDriver.waitUntil("the suggestion", () -> names().equals(Arrays.asList("Tea Station (Central)")));
        AppDriver.click(search, R.id.tv_search_dininghall_activity_handle);
        // Both must hold: the button enabled again, and the row at position 1 using the store-row
        // layout, since suggestions and results share one ListView.
        AppDriver.waitUntil("the result", () -> !searching()
                && list().getAdapter().getView(1, null, list()).findViewById(R.id.tv_listview_search_storename) != null);
        assertEquals(Arrays.asList("Tea Station (Central)"), names());

        // a result opens the store's menu
        list().performItemClick(list().getAdapter().getView(1, null, list()), 1, 1);
        // Clicking position 1 started the store menu with the store id and the device latitude;
        // getNextStartedActivity also takes the intent off the queue.
        Intent menu = shadowOf(search).getNextStartedActivity();
        assertEquals(FoodListActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(6, menu.getIntExtra("storeId", 0));
        assertEquals(AppDriver.LAT, menu.getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void noMatchShowsTheNoStoreTextAndAFailureAToast() {
        openSearch();
        type("zzz");
        AppDriver.click(search, R.id.tv_search_dininghall_activity_handle);
        // The no-store text must be shown and the button enabled before the text is read.
        AppDriver.waitUntil("the answer", () -> !searching() && search.findViewById(R.id.tv_no_store).isShown());
        assertEquals("No store found", ((TextView) search.findViewById(R.id.tv_no_store)).getText().toString());

        // the server cannot be reached: a toast, and the button works again
        backend.stop();
        type("sushi");
        AppDriver.click(search, R.id.tv_search_dininghall_activity_handle);
        // With the server stopped the same search fails. The test waits first for the toast and
        // then for the button, so both the message and the recovery are required.
        AppDriver.waitUntil("the failure", () -> "Network error, please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.waitUntil("the button back", () -> !searching());
    }
}
