/*
 * Exercises the points store reached from the "more" tab: the gift grid with its sort and filter,
 * each gift's details and exchange button, the exchange with an address picked from the address
 * book, and the exchange history with its detail popups. openStore logs in when given a phone,
 * opens My points and then the store, and keeps the points screen in a field so spendPoints can
 * open the store again after it closes. Gifts are found by reading every grid item as one
 * bar-separated line. Some tests edit the backend's seed gifts before the store first loads them.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points store (18/2), a gift's details (18/6), the exchange (18/3) and the exchange history (18/5). */
@RunWith(RobolectricTestRunner.class)
public class PointStoreTest extends AppTest {
    /**
     * The My points screen opened by openStore; spendPoints taps its button, so openStore must run
     * first in each test.
     */
    private PointActivity points;

    /** More tab, My points, then "spend points": the store. */
    private PointStroeActivity openStore(String phone) {
        if (phone != null) AppDriver.logIn(backend, phone);
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.main_tab_more);
        AppDriver.click(main, R.id.main_more_points);
        points = AppDriver.follow(main, PointActivity.class);
        // A guest has no balance to wait for, so with a null phone the condition holds at once;
        // otherwise it waits until the balance text is longer than one character.
        AppDriver.waitUntil("points", () -> phone == null || text(points.findViewById(R.id.tv_point_value)).length() > 1);
        return spendPoints();
    }

    private PointStroeActivity spendPoints() {
        AppDriver.click(points, R.id.spend_point);
        PointStroeActivity store = AppDriver.follow(points, PointStroeActivity.class);
        // The store counts as ready only once its adapter holds at least one gift.
        AppDriver.waitUntil("gifts", () -> grid(store).getAdapter().getCount() > 0);
        return store;
    }

    static String text(View v) {
        return AppDriver.screenText(v).trim();
    }

    static GridView grid(Activity store) {
        // The pull-to-refresh wrapper holds the grid that owns the adapter; the cast to its
        // generic type is unchecked.
        return ((PullToRefreshBase<GridView>) store.findViewById(R.id.gridview_pointstore)).getRefreshableView();
    }

    /** What each item of the list or grid shows, one item per line, in order. */
    static String items(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each position, so items
            // off screen are read too.
            View v = ((Adapter) list.getAdapter()).getView(i, null, list);
            // Line breaks inside an item become bars, so each item fills one line, such as
            // "Coupon|$25-off coupon|200 points|480 left".
            sb.append(AppDriver.screenText(v).trim().replace('\n', '|')).append('\n');
        }
        return sb.toString();
    }

    /** Taps the gift whose name is given and opens its details screen. */
    private PointExchangeActivity openGift(PointStroeActivity store, String name) {
        GridView grid = grid(store);
        String[] rows = items(grid).split("\n");
        for (int i = 0; i < rows.length; i++) {
            // A bar on each side matches the name as a whole field between the category and the
            // points, not as part of some other text.
            if (rows[i].contains("|" + name + "|")) {
                grid.performItemClick(null, i, i);
                // The store starts the details screen for a result; the test takes that intent
                // from the shadow and builds the screen from it.
                Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
                PointExchangeActivity gift = AppDriver.open(PointExchangeActivity.class, intent);
                // The details screen shows a loading dialog while it asks for the gift, so the
                // wait ends only when no such dialog is on screen.
                AppDriver.waitUntil("the gift's answers", () -> !loading());
                return gift;
            }
        }
        throw new AssertionError("no gift " + name + " in\n" + items(grid));
    }

    private static boolean loading() {
        // Shown dialogs are filtered by isShowing and by type, so only a loading dialog still on
        // screen counts.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof com.bravovio.wm.client.view.LoadingProgressDialog) return true;
        }
        return false;
    }

    private static String button(PointExchangeActivity gift) {
        return text(gift.findViewById(R.id.btn_quickExchange));
    }

    /** Confirms the exchange, waits for the server's answer and returns what it says. */
    private static String confirmExchange(PointExchangeActivity gift) {
        AppDriver.click(gift, R.id.btn_quickExchange);
        // The first tap on the exchange button opens a confirm dialog; that dialog's confirm
        // button sends the exchange.
        AppDriver.clickInDialog(R.id.confirm_btn);
        // The server's answer arrives in a dialog that holds a message view, which can take a
        // while.
        AppDriver.waitUntil("exchange answer", () -> AppDriver.dialogWith(R.id.message) != null);
        String answer = text(AppDriver.dialogWith(R.id.message).findViewById(R.id.message));
        // Dismisses the answer dialog; after a completed exchange the details screen is finishing,
        // as the first test checks.
        AppDriver.clickInDialog(R.id.confirm_btn);
        return answer;
    }

    /** The seed's gift, changed before the app first asks for the store. */
    private JsonObject seedGift(int pid) {
        // Returns the object held in the seed, so edits to it change what the backend serves; they
        // must be made before openStore for the store to show them.
        for (JsonElement e : backend.state.seed.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("pid").getAsInt() == pid) return e.getAsJsonObject();
        }
        throw new AssertionError("no gift " + pid);
    }

    /** The shown popup window holding a shown view with the id. */
    private static View popupWith(int id) {
        List<View> roots = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        // Walks the window roots from the last one down, so the most recently added window holding
        // the id is the one returned.
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (AppDriver.shown(roots.get(i), id) != null) return roots.get(i);
        }
        return null;
    }

    /** Drags the list or grid up past its end, as a user asks for the next page. */
    private static void pullUp(PullToRefreshBase<?> view) {
        AbsListView list = (AbsListView) view.getRefreshableView();
        // Selects the last item so the drag begins at the end of the list or grid.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppDriver.idleFor(100);
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from y 400 up to y 100, 300 pixels, sent as three events that all carry the same
        // time.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            MotionEvent m = MotionEvent.obtain(t, t, e[0], 100, e[1], 0);
            view.dispatchTouchEvent(m);
            // Each event is recycled once dispatched, since it came from the pool through obtain.
            m.recycle();
        }
    }

    @Test
    public void exchangeAPostedGiftToAnAddressFromTheBook() {
        PointStroeActivity store = openStore("91234567");
        // The account starts with 1200 points.
        AppDriver.waitUntil("the balance", () -> "1200".equals(text(store.findViewById(R.id.tv_point))));
        assertEquals("Coupon|$25-off coupon|200 points|480 left\nFree shipping|Thermal mug|800 points|20 left\n"
                + "Virtual gift|$50 supermarket e-voucher|500 points|30 left\nPick-up|Tote bag|300 points|60 left\n"
                + "Shipping not included|Folding umbrella|1500 points|5 left\nFree shipping|Coaster|100 points|Out of stock\n", items(grid(store)));

        PointExchangeActivity gift = openGift(store, "Thermal mug");
        assertEquals("Exchange now", button(gift));
        AppDriver.click(gift, R.id.address_to);
        // Choosing an address opens the address book for a result; the test builds the book from
        // that intent.
        Intent bookIntent = shadowOf(gift).getNextStartedActivityForResult().intent;
        AddressBookActivity book = AppDriver.open(AddressBookActivity.class, bookIntent);
        ListView addresses = (ListView) book.findViewById(R.id.list_address);
        AppDriver.waitUntil("addresses", () -> addresses.getChildCount() > 0 && text(addresses).contains("陳大文"));
        // Tapping the content of the first shown address picks that address.
        AppDriver.shown(addresses, R.id.layout_content).performClick();
        // Results do not pass between separately built screens, so the book's result code and
        // intent are handed to the gift screen by hand.
        shadowOf(gift).receiveResult(bookIntent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertTrue(text(gift.findViewById(R.id.address_info)).startsWith("陳大文  91234567"));

        assertEquals("Exchange completed", confirmExchange(gift));
        assertTrue(gift.isFinishing());

        // the store opened again shows the balance and the stock gone down
        AppDriver.close(store);
        PointStroeActivity again = spendPoints();
        // The balance drops from 1200 by the mug's 800 points to 400, and its stock from 20 to 19.
        AppDriver.waitUntil("new balance", () -> text(again.findViewById(R.id.tv_point)).equals("400"));
        assertTrue(items(grid(again)).contains("Free shipping|Thermal mug|800 points|19 left"));
    }

    @Test
    public void exchangeHistoryShowsWhatEachExchangeGave() {
        PointStroeActivity store = openStore("91234567");
        // Two exchanges, the tote bag for 300 points and the coupon for 200, together 500 of the
        // 1200.
        assertEquals("Exchange completed", confirmExchange(openGift(store, "Tote bag")));
        assertEquals("Exchange completed", confirmExchange(openGift(store, "$25-off coupon")));

        AppDriver.click(store, R.id.tv_rightBtn);
        PointExchangeHActivity history = AppDriver.follow(store, PointExchangeHActivity.class);
        ListView list = ((PullToRefreshBase<ListView>) history.findViewById(R.id.listview)).getRefreshableView();
        // The adapter holds three items for the two exchanges.
        AppDriver.waitUntil("exchanges", () -> list.getAdapter().getCount() == 3);
        // Newest first; substring drops the first character, which the assertion needs to be the
        // line break left by a first item that shows no text.
        assertEquals("$25-off coupon|Coupon|200 points\nTote bag|Pick-up|300 points\n", items(list).substring(1));

        // the pick-up exchange tells where, when and with which code
        CouponsTest.row(list, "Tote bag").findViewById(R.id.ll_detail).performClick();
        View popup = popupWith(R.id.ll_ziqu);
        String shown = text(popup);
        assertTrue(shown, shown.contains("G/F, 18 Carnarvon Road, Tsim Sha Tsui, Kowloon") && shown.contains("2024-01-01 - 2030-12-31")
                && shown.matches("(?s).*Pick-up code: \\d{6}.*"));
        // The pick-up popup is closed first, so the next lookup finds the coupon's popup.
        AppDriver.shown(popup, R.id.more_exchangeHistory_cancel).performClick();
        CouponsTest.row(list, "$25-off coupon").findViewById(R.id.ll_detail).performClick();
        assertNotNull(popupWith(R.id.ll_coupon));
        // The coupon's popup hides its pick-up section.
        assertEquals(View.GONE, popupWith(R.id.ll_coupon).findViewById(R.id.ll_ziqu).getVisibility());
    }

    @Test
    public void theExchangeButtonSaysWhyAGiftCannotBeHad() {
        // Gift 1 gets no stock and gift 3 an end time already past, both set before the store
        // first loads.
        seedGift(1).addProperty("surplus", 0);
        seedGift(3).addProperty("endTime", "2024-12-31 23:59:59");
        PointStroeActivity store = openStore("91234567");
        // The umbrella case follows from the numbers: 1500 points asked against a balance of 1200
        // leaves 300 more needed.
        String[][] cases = {{"Coaster", "Unavailable"}, {"$50 supermarket e-voucher", "Expired"},
                {"Thermal mug", "Not enough stock"}, {"Folding umbrella", "300 more points needed"}, {"Tote bag", "Exchange now"}};
        for (String[] c : cases) {
            PointExchangeActivity gift = openGift(store, c[0]);
            assertEquals(c[0], c[1], button(gift));
            // the button takes no taps unless the gift can be had
            assertEquals(c[0], c[1].equals("Exchange now"), gift.findViewById(R.id.btn_quickExchange).isClickable());
            // Closing the details screen returns to the store for the next case.
            AppDriver.close(gift);
        }
    }

    @Test
    public void postedGiftsAskForAnAddressAndOthersDoNot() {
        PointStroeActivity store = openStore("91234567");
        PointExchangeActivity mug = openGift(store, "Thermal mug");
        assertEquals("Free shipping", text(mug.findViewById(R.id.exchange_mode)));
        assertEquals("No limit", text(mug.findViewById(R.id.textViewLimit)));
        assertTrue(mug.findViewById(R.id.address_to).isShown());
        assertFalse(mug.findViewById(R.id.address_info).isShown());
        AppDriver.click(mug, R.id.btn_quickExchange);
        // Without an address the exchange stops at a toast, and no confirm dialog appears.
        assertEquals("Please choose a delivery address", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.dialogWith(R.id.confirm_btn));

        PointExchangeActivity umbrella = openGift(store, "Folding umbrella");
        assertEquals("Postage paid by you", text(umbrella.findViewById(R.id.exchange_mode)));
        assertTrue(umbrella.findViewById(R.id.address_to).isShown());

        PointExchangeActivity tote = openGift(store, "Tote bag");
        assertEquals("Pick up at the restaurant", text(tote.findViewById(R.id.exchange_mode)));
        assertEquals("1 per month", text(tote.findViewById(R.id.textViewLimit)));
        assertFalse(tote.findViewById(R.id.address_to).isShown());
        assertEquals("Pick-up address: G/F, 18 Carnarvon Road, Tsim Sha Tsui, Kowloon\nPick-up time: 2024-01-01 ~ 2030-12-31",
                text(tote.findViewById(R.id.address_info)).replaceAll("\nNote:.*", ""));

        PointExchangeActivity card = openGift(store, "$50 supermarket e-voucher");
        // A virtual gift shows no exchange mode, no address picker and no pick-up address.
        assertFalse(card.findViewById(R.id.exchange_mode).isShown());
        assertFalse(card.findViewById(R.id.address_to).isShown() || card.findViewById(R.id.address_info).isShown());
        assertEquals("Once per person", text(card.findViewById(R.id.textViewLimit)));

        // a coupon gift shows the coupon (18/6)
        PointExchangeActivity coupon = openGift(store, "$25-off coupon");
        // The coupon's details arrive in a later answer than the gift's, so the test waits for
        // them.
        AppDriver.waitUntil("coupon details", () -> text(coupon.findViewById(R.id.textViewCouponWay)).length() > 0);
        assertEquals("Save $25.0", text(coupon.findViewById(R.id.textViewCouponWay)));
        assertEquals("Min. spend $120.0", text(coupon.findViewById(R.id.textViewCondition)));
        assertEquals("2030-12-31 23:59:59", text(coupon.findViewById(R.id.textViewAvailableTime)));
        assertFalse(coupon.findViewById(R.id.address_to).isShown() || coupon.findViewById(R.id.address_info).isShown());
    }

    @Test
    public void guestsAreAskedToLogIn() {
        PointStroeActivity store = openStore(null);
        // A guest sees a log-in prompt in place of the balance.
        assertTrue(store.findViewById(R.id.tv_no_login).isShown());
        assertFalse(store.findViewById(R.id.tv_point).isShown());
        AppDriver.click(store, R.id.tv_no_login);
        // Log-in is started for a result, here from the store and below from the gift's button.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(store).getNextStartedActivityForResult().intent.getComponent().getClassName());

        PointExchangeActivity gift = openGift(store, "Tote bag");
        assertEquals("Log in to exchange", button(gift));
        AppDriver.click(gift, R.id.btn_quickExchange);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(gift).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void sortAndFilterStartFromTheFirstPage() {
        for (int i = 0; i < 20; i++) {
            // Copies of gift 1, with ids 100 to 119 and names Mug A to Mug T, bring the store from
            // 6 gifts to 26.
            JsonObject extra = seedGift(1).deepCopy();
            extra.addProperty("pid", 100 + i);
            extra.addProperty("nameEn", "Mug " + (char) ('A' + i));
            backend.state.seed.getAsJsonArray("gifts").add(extra);
        }
        PointStroeActivity store = openStore("91234567");
        GridView grid = grid(store);
        // The first page holds 20 gifts; the pull-up below loads the other 6, making 26.
        assertEquals(20, grid.getAdapter().getCount());
        pullUp((PullToRefreshBase<?>) store.findViewById(R.id.gridview_pointstore));
        AppDriver.waitUntil("second page", () -> grid.getAdapter().getCount() == 26);

        AppDriver.click(store, R.id.textViewSort);
        AppDriver.click(store, R.id.relativeLayoutSortFormLowToHeight);
        // A new sort reloads from the first page, so the count falls back to 20.
        AppDriver.waitUntil("sorted", () -> grid.getAdapter().getCount() == 20);
        // Lowest price first: 100 points, then 200, then the 300-point tote bag.
        assertTrue(items(grid).startsWith("Free shipping|Coaster|100 points|Out of stock\nCoupon|$25-off coupon|200 points|480 left\nPick-up|Tote bag|"));
        pullUp((PullToRefreshBase<?>) store.findViewById(R.id.gridview_pointstore));
        AppDriver.waitUntil("second page", () -> grid.getAdapter().getCount() == 26);

        // virtual gifts and coupons that the user can get now, still sorted
        AppDriver.click(store, R.id.textViewFilter);
        AppDriver.click(store, R.id.textViewFilterVirtual);
        AppDriver.click(store, R.id.textViewFilterCoupon);
        AppDriver.click(store, R.id.textViewFilterCanGet);
        AppDriver.click(store, R.id.textViewPointStoreFilterYes);
        // The filters leave two gifts, still in rising price order.
        AppDriver.waitUntil("filtered", () -> grid.getAdapter().getCount() == 2);
        assertEquals("Coupon|$25-off coupon|200 points|480 left\nVirtual gift|$50 supermarket e-voucher|500 points|30 left\n", items(grid));
    }
}
