/*
 * Drives the store menu screen under Robolectric against a local backend, from browsing and
 * delivery-time choice through attributes, the cart, set meals, combinations, descriptions and
 * favourites. Each test gets a new backend in setUp, with the stores' clock fixed at 14:00 and the
 * device placed near the stores, and stops it in tearDown. Tests reach the menu through openMenu's
 * Intent or through the home list, then act through the static helpers, which find shown views by
 * id and text, climb to rows, tap and idle, and read the latest popup. Assertions compare the
 * screen's texts, one per line in screen order, and check the backend's stock, orders and
 * favourites.
 */
package com.bravovio.wm.client.module.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.module.more.UserLoginActivity;
import com.bravovio.wm.client.view.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import backend.OrderCalls;
import backend.StoreState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store's menu: browsing, delivery mode and time, attributes, the cart, set meals, combinations, descriptions, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FoodListActivityTest {
    /**
     * Product names several tests use; they must equal the shown row texts exactly, because find
     * matches the whole text with equals, not a part of it.
     */
    static final String BUN = "Pineapple Bun with Butter", NOODLES = "Luncheon Meat & Egg Noodles", CURRY = "Curry Beef Brisket Rice";
    /**
     * A new backend for each test, so stock taken, orders placed and favourites set in one test
     * never reach the next.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // start also places the device and fixes the clock, so every test begins at the same time
        // of day.
        backend = start();
    }

    @After
    public void tearDown() {
        // Stopped after each test, even a failed one, so the next setUp can start a new backend.
        backend.stop();
    }

    /** The backend with the stores' clock at 14:00 Hong Kong time today (lunch hours, breakfast over), the device near the stores. */
    static Backend start() throws Exception {
        // Each call builds a new backend; callers own it and must stop it.
        Backend b = AppDriver.startBackend();
        AppDriver.setDevice(AppDriver.LAT, AppDriver.LNG);
        // Only the hour and minute are replaced, so the instant is today at 14:00:ss in
        // StoreState.ZONE with the current seconds kept; the assertions rely on it being after
        // breakfast hours and within lunch hours.
        StoreState.of(b.state).clock = Clock.fixed(LocalDateTime.now(StoreState.ZONE).withHour(14).withMinute(0)
                .atZone(StoreState.ZONE).toInstant(), StoreState.ZONE);
        return b;
    }

    /** Opens a store's menu with the Intent the home list builds (MainFragment.callBackItem). */
    static FoodListActivity openMenu(int storeId, Integer... deliveryTypes) {
        // Builds the Intent by hand, so each extra's key and type must match what the activity
        // reads; a renamed key would open a menu without that value.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FoodListActivity.class);
        i.putExtra("storeId", storeId);
        // The varargs become the list extra as given; openMenu(1, 1, 2, 4) opens store 1 with
        // delivery types [1, 2, 4].
        i.putIntegerArrayListExtra("deliveryTypes", new ArrayList<>(Arrays.asList(deliveryTypes)));
        i.putExtra("storePhotoPath", "");
        i.putExtra("longitude", AppDriver.LNG);
        // The same coordinates as the device set in start, so the store counts as near.
        i.putExtra("latitude", AppDriver.LAT);
        return waitMenu(AppDriver.open(FoodListActivity.class, i));
    }

    static FoodListActivity waitMenu(FoodListActivity menu) {
        // Ready once any product name shows; the 300 ms idle after it lets the remaining rows and
        // the banner finish before the first lookup.
        AppDriver.waitUntil("the menu", () -> AppDriver.shown(menu.getWindow().getDecorView(), R.id.tv_item_recyclerview_foodlistfragment_foodname) != null);
        AppDriver.idleFor(300);
        return menu;
    }

    /** The shown text view with this id (0: any) and text. */
    static View find(View root, int id, String text) {
        // A hidden view prunes its whole subtree, so rows of a tab not shown and dismissed popups
        // are never matched.
        if (root.getVisibility() != View.VISIBLE) return null;
        // With id 0 any TextView subclass with exactly this text matches, buttons included; a text
        // that only contains the wanted words does not.
        if (root instanceof TextView && (id == 0 || root.getId() == id) && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so when several views show the same text the first in
            // layout order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The nearest ancestor of the view with this text that holds a shown view with the id. */
    static View around(View root, String text, int id) {
        View v = find(root, 0, text);
        // On failure the message includes the whole screen's text, which shows what was on screen
        // instead.
        assertNotNull("nothing shows " + text + " in\n" + text(root), v);
        while (AppDriver.shown(v, id) == null) v = (View) v.getParent();
        return v;
    }

    static View row(Activity menu, String product) {
        View root = menu.getWindow().getDecorView();
        // Only product-name views count, so a cart or popup line with the same text is not taken
        // for the row.
        int name = R.id.tv_item_recyclerview_foodlistfragment_foodname;
        // a tab just chosen may still be scrolling to its rows
        if (find(root, name, product) == null) AppDriver.waitUntil("the row " + product, () -> find(root, name, product) != null);
        View v = find(root, name, product);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static String text(View v) {
        // Assertions expect each shown text followed by a newline, in screen order, as in "Lunch
        // Set\n$48\n2\n".
        return AppDriver.screenText(v);
    }

    static void tap(View root, int id) {
        View v = AppDriver.shown(root, id);
        // Fails with a message when no shown view has the id, rather than clicking a hidden one.
        assertNotNull("nothing to tap", v);
        v.performClick();
        // The 400 ms idle gives the work a click starts, such as backend calls, dialogs and
        // popups, time to finish before the next lookup.
        AppDriver.idleFor(400);
    }

    static void tapText(View root, String text) {
        View v = find(root, 0, text);
        assertNotNull("nothing shows " + text, v);
        v.performClick();
        AppDriver.idleFor(400);
    }

    static void add(Activity menu, String product, int times) {
        // The row is looked up again before each tap instead of once, so every tap goes to the row
        // as it is shown after the last one.
        for (int i = 0; i < times; i++) tap(row(menu, product), R.id.ib_add);
    }

    static void tab(FoodListActivity menu, String title) {
        // The title is matched among the texts inside getMstb's view, and the click goes to that
        // text's parent.
        tapRow(menu.getMstb(), title);
    }

    /** Taps the row (the parent) of the text. */
    static void tapRow(View root, String text) {
        ((View) find(root, 0, text).getParent()).performClick();
        AppDriver.idleFor(400);
    }

    /** The content of the popup window shown last. */
    static View popup() {
        // Robolectric keeps only the latest popup window, so after one popup opens another this
        // returns the newer one; the assertion rejects one already dismissed.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup shows", p != null && p.isShowing());
        return p.getContentView();
    }

    static void pick(View popup, int listId, int position) {
        ListView list = popup.findViewById(listId);
        // The item view is built from the adapter for that position and the position is passed
        // again as the row id, as a real tap on the list would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A shorter idle than tap's, for the popup's own list to update.
        AppDriver.idleFor(200);
    }

    static String bottomBar(Activity menu) {
        // Reads the cart bar wherever it sits; tests check that the bar is hidden through
        // AppDriver.shown, not through this text.
        return text(menu.findViewById(R.id.include_ordercart_buttom_root));
    }

    /** Hands the result of an activity opened for a result back to its opener, as the system does on finish. */
    static void giveBack(Activity opener, Activity child) {
        // Robolectric does not deliver results by itself; only a child that has called finish has
        // set its final result.
        assertTrue(child.isFinishing());
        ShadowActivity c = shadowOf(child);
        // Passes the child's own Intent with its result code and data, so the opener's result
        // handling sees what the system would hand it.
        shadowOf(opener).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
        AppDriver.idleFor(400);
    }

    @Test
    public void browseAStoresMenuFromTheHomeList() {
        MainActivity main = AppDriver.openMain();
        View list = main.findViewById(R.id.main_content);
        AppDriver.waitUntil("the home list", () -> find(list, R.id.tv_listview_mainfragment_storename, "Kam Kee Café (Tsim Sha Tsui)") != null);
        // The click goes to the wrapViewID view inside this store's item in the home list, not to
        // the store name.
        around(list, "Kam Kee Café (Tsim Sha Tsui)", R.id.wrapViewID).findViewById(R.id.wrapViewID).performClick();
        // The menu opened from the home list must match the one openMenu builds; follow takes the
        // activity the home screen started.
        FoodListActivity menu = waitMenu(AppDriver.follow(main, FoodListActivity.class));

        String screen = text(menu.getWindow().getDecorView());
        // Header from the store's data: opening hours, the $60 minimum, the $10 delivery fee and
        // the delivery time.
        assertTrue(screen, screen.startsWith("Kam Kee Café (Tsim Sha Tsui)\nAdd to favourites\nInfo\nOpening hours 00:00-23:59\n"
                + "Minimum $60\nDelivery fee $10\nAbout 40 minutes\n"));
        // the announcement banner turns between the advertising and the store's tip
        assertTrue(screen, screen.contains("\nNew: Hong Kong-style coffee\nDelivery\n") || screen.contains("\nOpen all day; free delivery over $150\nDelivery\n"));
        assertTrue(screen, screen.contains("\nDelivery\nSelf pick-up\nBooking\nRecommended\nRice & Noodles\nBreakfast\nDrinks\n"));
        // A discounted row shows the discounted price and the old one: 38 × 80% = 30.4.
        assertEquals(NOODLES + "\n$30.4\nWas $38\n", text(row(menu, NOODLES)));
        assertEquals(BUN + "\n$16\n20 left\n", text(row(menu, BUN)));
        assertEquals("Hainanese Chicken Rice\n$50\nSold out\n", text(row(menu, "Hainanese Chicken Rice")));
        // At 14:00, after breakfast hours, a breakfast item stays listed but cannot be ordered.
        assertEquals("Ham Macaroni Soup\n$28\nNot available at this time\n", text(row(menu, "Ham Macaroni Soup")));

        // the second tab's small menus on the left: tapping one lists its products on the right
        tab(menu, "Rice & Noodles");
        // Within the second tab, choosing the "Noodles" small menu lists only its products on the
        // right.
        tapRow(menu.getWindow().getDecorView(), "Noodles");
        assertEquals("Satay Beef Noodles\n$36\n", text(row(menu, "Satay Beef Noodles")));
        // A product of another small menu in the same tab is no longer shown.
        assertNull(find(menu.getWindow().getDecorView(), 0, "Baked Pork Chop Rice"));
    }

    @Test
    public void pickUpTimeClearsTheCartAndReloadsTheMenuForThatTime() {
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        View root = menu.getWindow().getDecorView();
        // A non-empty cart is what makes the later change of order type ask before emptying it.
        add(menu, BUN, 1);
        tap(root, R.id.rb_foodlist_activity_getbyself);
        View times = popup();
        ((WheelView) times.findViewById(R.id.id_date)).setCurrentItem(1);
        ((WheelView) times.findViewById(R.id.id_hours)).setCurrentItem(32);
        tap(times, R.id.btn_ok);
        // The dialog shows only because the cart holds the bun.
        assertTrue(text(AppDriver.dialogWith(R.id.confirm_btn).getWindow().getDecorView()).contains("Changing the order type will empty your cart. Continue?"));
        AppDriver.clickInDialog(R.id.confirm_btn);

        // 5/1 again with sendType 2 and tomorrow 08:00: breakfast can be ordered for that time
        AppDriver.waitUntil("the menu for 08:00 tomorrow", () -> text(row(menu, "Ham Macaroni Soup")).equals("Ham Macaroni Soup\n$28\n"));
        // LocalDate prints yyyy-MM-dd; substring(5) keeps MM-dd, the form the label uses.
        String day = LocalDate.now(StoreState.ZONE).plusDays(1).toString().substring(5);
        assertEquals("Pick-up at " + day + " 08:00", ((TextView) menu.findViewById(R.id.textViewPickUpTime)).getText().toString());
        // Choosing the pick-up time also switches the menu to send type 2.
        assertEquals(2, menu.getCurSendType());
        // The cart bar is gone, as the cart was emptied on confirm.
        assertNull(AppDriver.shown(root, R.id.include_ordercart_buttom_root));
        // The bun row is back to "20 left" with no count line.
        assertEquals(BUN + "\n$16\n20 left\n", text(row(menu, BUN)));
    }

    @Test
    public void chooseAttributesAndToppingsForEachUnit() {
        // Takes 18 units of product 1002 from store 1's stock; the stock part below expects two
        // buns left.
        StoreState.of(backend.state).takeStock(1, 1002, 18);
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        add(menu, NOODLES, 1);
        // The first add of a product with attributes opens the choices popup rather than adding at
        // once.
        View pop = popup();
        String shown = text(pop);
        assertTrue(shown, shown.startsWith(NOODLES + "\n1\nNoodles\nInstant noodles\nMacaroni\nRice vermicelli\nDemae Ramen $2.0\n"
                + "Hold\nNo spring onion\nNo bean sprouts\nLess oil\nToppings\nLuncheon meat\n+$6.0 each\nPay $0.0\n1\n"));
        tapText(pop, "Demae Ramen $2.0");
        tapText(pop, "No spring onion");
        // toppings rule 2: each default topping taken off makes one added topping free
        tap(around(pop, "Fried egg", R.id.imageButtonDelete), R.id.imageButtonDelete);
        // One default topping taken off gives one free choice.
        assertTrue(text(pop).contains("1 free choices left"));
        tap(around(pop, "Ham", R.id.imageButtonAdd), R.id.imageButtonAdd);
        // Ham is normally +$5.0 but costs $0.0, as it uses the free choice.
        assertEquals("Ham\n+$5.0 each\nPay $0.0\n1\n", text(around(pop, "Ham", R.id.imageButtonAdd)));
        tap(pop, R.id.attributes_sure);

        // The row lists each chosen attribute with its price and each topping change as -1 or +1.
        assertEquals(NOODLES + "\n$30.4\nWas $38\n1\nDemae Ramen$2.0、No spring onion$0.0\nFried egg -1;Ham +1\n", text(row(menu, NOODLES)));
        assertTrue(bottomBar(menu), bottomBar(menu).startsWith("1 items\n$32\n")); // (38 + 2) x 80%

        // stock: two buns left, the third tap is refused; a drink with no stock shows sold out without "+"
        add(menu, BUN, 3);
        // The third tap is refused, with only two buns left.
        assertEquals("Not enough stock", ShadowToast.getTextOfLatestToast());
        // The row shows 0 left with 2 in the cart.
        assertEquals(BUN + "\n$16\n0 left\n2\n", text(row(menu, BUN)));
        tab(menu, "Drinks");
        assertEquals("Red Bean Ice\n$22\nSold out\n", text(row(menu, "Red Bean Ice")));
        // A product without stock gets no add button at all.
        assertNull(AppDriver.shown(row(menu, "Red Bean Ice"), R.id.ib_add));
    }

    @Test
    public void theCartBarAndDialogLeadToCheckout() {
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        add(menu, BUN, 2);
        // 2 × $16 = $32, which is $28 short of the $60 minimum, so checkout stays disabled.
        assertEquals("2 items\n$32\nDelivery fee\n$10\n$28 more to reach the minimum\n", bottomBar(menu));
        assertFalse(menu.findViewById(R.id.tv_select_ok).isEnabled());
        tab(menu, "Rice & Noodles");
        add(menu, CURRY, 2);
        // $32 + 2 × $50 = $132 passes the minimum, and the bar shows "Checkout".
        assertEquals("4 items\n$132\nDelivery fee\n$10\nCheckout\n", bottomBar(menu));

        tap(menu.getWindow().getDecorView(), R.id.rl_include_ordercart_buttom_ball);
        View cart = menu.findViewById(R.id.rl_ordercart_dialog_root);
        assertEquals("Clear cart\n" + BUN + "\n$32\n2\n" + CURRY + "\n$100\n2\n4 items\n$132\nDelivery fee\n$10\nCheckout\n", text(cart));
        // Each tap on the bun's add button in the cart dialog raises its count by one, from 2 to
        // 4.
        tap(around(cart, BUN, R.id.ib_item_listview_ordercartdialog_add), R.id.ib_item_listview_ordercartdialog_add);
        tap(around(cart, BUN, R.id.ib_item_listview_ordercartdialog_add), R.id.ib_item_listview_ordercartdialog_add);
        // $164 reaches the $150 of the any-mode delivery discount: the $10 fee is struck through, $0 to pay
        assertEquals("Clear cart\n" + BUN + "\n$64\n4\n" + CURRY + "\n$100\n2\n6 items\n$164\nDelivery fee\n$10\n$0\nCheckout\n", text(cart));
        // One curry fewer: $164 − $50 = $114 and 5 items, below $150, so the fee is charged again.
        tap(around(cart, CURRY, R.id.ib_item_listview_ordercartdialog_delete), R.id.ib_item_listview_ordercartdialog_delete);
        assertEquals("5 items\n$114\nDelivery fee\n$10\nCheckout\n", bottomBar(menu));
        // The fourth line of the row is the count, kept in step with the cart dialog.
        assertEquals("4", text(row(menu, BUN)).split("\n")[3]);

        tap(cart, R.id.tv_submit);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), next.getComponent().getClassName());
        // 4 × $16 + $55 = $119, using the curry's price before its discount.
        assertEquals(119.0, StoreMenuService.instance.totalMoneyNoFee, 0.001); // before product discounts

        tap(menu.getWindow().getDecorView(), R.id.rl_include_ordercart_buttom_ball);
        // Clearing the cart hides the bar and removes the count line from every row.
        tap(cart, R.id.ll_dialog_ordercart_clearordercart);
        assertNull(AppDriver.shown(menu.getWindow().getDecorView(), R.id.include_ordercart_buttom_root));
        assertEquals(CURRY + "\n$50\nWas $55\n", text(row(menu, CURRY)));
    }

    @Test
    public void setMealCopiesGoIntoTheCart() {
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        add(menu, "Lunch Set", 1);
        FoodMatchActivity match = AppDriver.follow(menu, FoodMatchActivity.class);
        View m = match.getWindow().getDecorView();
        AppDriver.waitUntil("the set meal", () -> text(m).contains("Soup of the day"));
        assertEquals("Lunch Set\n1\n×\n$48\n+ Add\nMain\nBaked Pork Chop Rice\nChange\nIncluded\nSoup of the day\n1\nDrink\nChoose a drink\nChange\n"
                + "Snacks\nAdd snacks\nFried Chicken Wings\n$12.0\nFrench Fries\n$8.0\nAdd-ons\nDessert\nAdd a dessert\nChange\nConfirm\n", text(m));

        // The Change button next to the main opens a list of alternatives in a popup.
        tap(around(m, "Baked Pork Chop Rice", R.id.groupitem_cell_tv_other), R.id.groupitem_cell_tv_other);
        // Item 1 is the curry rice, which adds $5 to the set.
        pick(popup(), R.id.pop_other_lv_products, 1);
        tap(popup(), R.id.pop_other_sure);
        tap(around(m, "Choose a drink", R.id.groupitem_cell_tv_other), R.id.groupitem_cell_tv_other);
        // Item 2 is the Yuenyeung, +$2.0.
        pick(popup(), R.id.pop_other_lv_products, 2);
        tap(popup(), R.id.pop_other_sure);
        // Adding the chicken wings adds $12.
        tap(around(m, "Fried Chicken Wings", R.id.groupitem_cell_iv_plus), R.id.groupitem_cell_iv_plus);
        String copy = text(m);
        assertTrue(copy, copy.contains("Main\n" + CURRY + "\nChange\n") && copy.contains("Drink\nYuenyeung\n$2.0\n"));
        assertEquals("1\n×\n$67\n+ Add\n", text(match.findViewById(R.id.food_match_tab_content))); // 48 + 5 + 2 + 12

        // a second copy needs its own drink before the set can be confirmed
        tap(m, R.id.food_match_ll_add);
        tap(m, R.id.btn_sure);
        // The set cannot be confirmed while a copy lacks a choice, and the screen stays open.
        assertEquals("Please choose from every group", ShadowToast.getTextOfLatestToast());
        assertFalse(match.isFinishing());
        tap(around(m, "Choose a drink", R.id.groupitem_cell_tv_other), R.id.groupitem_cell_tv_other);
        // Item 0 costs nothing extra, so the second copy stays at $48.
        pick(popup(), R.id.pop_other_lv_products, 0);
        tap(popup(), R.id.pop_other_sure);
        assertEquals("1\n×\n$67\n2\n×\n$48\n+ Add\n", text(match.findViewById(R.id.food_match_tab_content)));
        tap(m, R.id.btn_sure);
        // The set screen returns the copies as its result, handed back by hand.
        giveBack(menu, match);

        assertEquals("Lunch Set\n$48\n2\n", text(row(menu, "Lunch Set")));
        // $67 + $48 = $115.
        assertTrue(bottomBar(menu), bottomBar(menu).startsWith("2 items\n$115\n"));

        // the cart dialog's edit button opens the set again with both copies (the cart lists the cheaper first)
        tap(menu.getWindow().getDecorView(), R.id.rl_include_ordercart_buttom_ball);
        View cart = menu.findViewById(R.id.rl_ordercart_dialog_root);
        // On a set meal line the cart dialog's add button opens the set screen again to edit it.
        tap(around(cart, "Lunch Set", R.id.ib_item_listview_ordercartdialog_add), R.id.ib_item_listview_ordercartdialog_add);
        FoodMatchActivity again = AppDriver.follow(menu, FoodMatchActivity.class);
        AppDriver.waitUntil("the set meal again", () -> text(again.getWindow().getDecorView()).contains("Soup of the day"));
        assertEquals("1\n×\n$48\n2\n×\n$67\n+ Add\n", text(again.findViewById(R.id.food_match_tab_content)));
        // The reopened screen gets typeId 111 in its Intent.
        assertEquals(111, again.getIntent().getIntExtra("typeId", 0));
    }

    @Test
    public void aQuickSecondTapOnASetMealMinusChangesNothingMore() {
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        add(menu, "Lunch Set", 1);
        FoodMatchActivity match = AppDriver.follow(menu, FoodMatchActivity.class);
        View m = match.getWindow().getDecorView();
        AppDriver.waitUntil("the set meal", () -> text(m).contains("Soup of the day"));
        tap(around(m, "Fried Chicken Wings", R.id.groupitem_cell_iv_plus), R.id.groupitem_cell_iv_plus);
        assertEquals("1\n×\n$60\n+ Add\n", text(match.findViewById(R.id.food_match_tab_content)));
        // Looked up once and tapped twice, so both clicks reach the same view before the screen
        // updates.
        View minus = AppDriver.shown(around(m, "Fried Chicken Wings", R.id.groupitem_cell_iv_minus), R.id.groupitem_cell_iv_minus);
        minus.performClick();
        minus.performClick(); // the second tap comes before the row shows the change
        AppDriver.idleFor(400);
        // Only one wing comes off: $60 − $12 = $48, with nothing taken below zero.
        assertEquals("1\n×\n$48\n+ Add\n", text(match.findViewById(R.id.food_match_tab_content)));
    }

    @Test
    public void setMealChoiceThatIsACombinationIsOrderedAsItsVariant() {
        // Logged in so that the order can be submitted at the end.
        AppDriver.logIn(backend, "91234567");
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        add(menu, "Lunch Set", 1);
        FoodMatchActivity match = AppDriver.follow(menu, FoodMatchActivity.class);
        View m = match.getWindow().getDecorView();
        AppDriver.waitUntil("the set meal", () -> text(m).contains("Soup of the day"));
        tap(around(m, "Choose a drink", R.id.groupitem_cell_tv_other), R.id.groupitem_cell_tv_other);
        // Item 3 is the combination coffee, so choosing it opens the combination screen instead of
        // closing the choice.
        pick(popup(), R.id.pop_other_lv_products, 3);
        tap(popup(), R.id.pop_other_sure);

        // the drink is the store's combination coffee: its screen opens to pick one variant
        FoodCombinationActivity comb = AppDriver.follow(match, FoodCombinationActivity.class);
        View c = comb.getWindow().getDecorView();
        AppDriver.waitUntil("the combination", () -> text(c).contains("Size"));
        tapText(c, "Regular");
        tapText(c, "Iced");
        tap(c, R.id.checkBoxProductIsSelect);
        tap(c, R.id.imageButtonPS);
        tapText(popup(), "Less sugar");
        tap(popup(), R.id.attributes_sure);
        tap(c, R.id.tv_rightBtn);
        // The variant goes back to the set screen first, then the set goes back to the menu.
        giveBack(match, comb);
        // The chosen Regular Iced variant adds $4 to the set.
        assertEquals("1\n×\n$52\n+ Add\n", text(match.findViewById(R.id.food_match_tab_content))); // 48 + 4
        tap(m, R.id.btn_sure);
        giveBack(menu, match);
        // One bun, so the menu also holds a product outside the set.
        add(menu, BUN, 1);

        SettlementActivity page = SettlementTest.settle(menu);
        SettlementTest.contact(page, "陳大文", "91234567", "九龍尖沙咀彌敦道100號", "12樓A室");
        tap(page.getWindow().getDecorView(), R.id.btn_submit);
        // Waits for the order to reach the backend before reading it.
        AppDriver.settle();
        String order = OrderCalls.Orders.of(backend.state).list.get(0).lines.toString();
        // The order line carries the chosen variant's own product and price, not the
        // combination's.
        assertTrue(order, order.contains("{\"pid\":1022,\"name\":\"Iced Coffee (Regular)\",\"price\":4.0,\"num\":1,"));
        assertTrue(order, order.contains("Less sugar"));
    }

    @Test
    public void combinationVariantGoesIntoTheCart() {
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        add(menu, "Hong Kong-style Coffee", 1);
        FoodCombinationActivity comb = AppDriver.follow(menu, FoodCombinationActivity.class);
        View c = comb.getWindow().getDecorView();
        AppDriver.waitUntil("the combination", () -> text(c).contains("Size"));
        assertEquals("Hong Kong-style Coffee\nConfirm\nSize\nRegular\nLarge\nTemperature\nHot\nIced\nProduct\n", text(c));
        tapText(c, "Large");
        tapText(c, "Iced");
        // Large and Iced together choose the variant "Iced Coffee (Large)" at $25.0.
        assertTrue(text(c), text(c).endsWith("Iced Coffee (Large)\n$25.0\n"));
        tap(c, R.id.checkBoxProductIsSelect);
        tap(c, R.id.imageButtonAdd);
        tap(c, R.id.imageButtonAdd);
        // Selecting gives one unit; two taps make three, the stock, and the third tap is refused.
        tap(c, R.id.imageButtonAdd); // three are left in stock
        assertEquals("Not enough stock", ShadowToast.getTextOfLatestToast());
        tap(c, R.id.tv_rightBtn);
        giveBack(menu, comb);

        // The combination row shows the variant chosen and its count.
        assertEquals("Hong Kong-style Coffee\n$18\n3\nIced Coffee (Large)\nx3\n", text(row(menu, "Hong Kong-style Coffee")));
        // 3 × $25 = $75.
        assertTrue(bottomBar(menu), bottomBar(menu).startsWith("3 items\n$75\n"));
    }

    @Test
    public void tappingAProductShowsItsDescription() {
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        // Tapping the row itself, not its add button, opens the description popup.
        row(menu, BUN).performClick();
        AppDriver.idleFor(300);
        String shown = text(popup());
        assertTrue(shown, shown.contains(BUN) && shown.contains("Fresh pineapple bun with a slab of butter"));

        // a dish shows its serving times; a dish with only a note of days, shown next, shows none of them
        tab(menu, "Rice & Noodles");
        tapRow(menu.getWindow().getDecorView(), "Noodles");
        row(menu, "Satay Beef Noodles").performClick();
        AppDriver.idleFor(300);
        assertTrue(text(popup()), text(popup()).contains("10:00"));
        // Satay's row is tapped again before the vermicelli row, whose popup must show its days
        // and not the 10:00 of the first.
        row(menu, "Satay Beef Noodles").performClick();
        row(menu, "Pork & Pickled Greens Vermicelli").performClick();
        AppDriver.idleFor(300);
        shown = text(popup());
        assertTrue(shown, shown.contains("Monday , Friday") && !shown.contains("10:00"));
    }

    @Test
    public void favouriteTheStoreAfterLoggingIn() {
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        tap(menu.getWindow().getDecorView(), R.id.ll_foodlist_activity_save);
        // Without a login the favourite button opens the login screen instead of saving.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        AppDriver.close(menu);

        AppDriver.logIn(backend, "61234567");
        FoodListActivity m = openMenu(1, 1, 2, 4);
        // A new menu is opened after logging in, so it starts from the logged-in state.
        tap(m.getWindow().getDecorView(), R.id.ll_foodlist_activity_save);
        AppDriver.waitUntil("the favourite", () -> "Remove favourite".equals(((TextView) m.findViewById(R.id.tv_foodlist_activity_savedinninghall)).getText().toString()));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // The backend records store 1 among this user's favourites.
        assertTrue(StoreState.of(backend.state).favourites(backend.state.userByPhone("61234567")).contains(1));

        // the same heart on the store page; the menu follows it when shown again
        tap(m.getWindow().getDecorView(), R.id.ll_foodlist_activity_gotodinninghall);
        ShopActivity shop = AppDriver.follow(m, ShopActivity.class);
        AppDriver.waitUntil("the store page", () -> "Remove favourite".equals(((TextView) shop.findViewById(R.id.shop_collect_tv)).getText().toString()));
        tap(shop.getWindow().getDecorView(), R.id.shop_collect_tv);
        AppDriver.waitUntil("the removal", () -> "Add to favourites".equals(((TextView) shop.findViewById(R.id.shop_collect_tv)).getText().toString()));
        assertFalse(StoreState.of(backend.state).favourites(backend.state.userByPhone("61234567")).contains(1));
        // Calls onResume directly to rerun what the menu does when shown again, without driving
        // its lifecycle, then checks that it follows the removal.
        ReflectionHelpers.callInstanceMethod(m, "onResume");
        assertEquals("Add to favourites", ((TextView) m.findViewById(R.id.tv_foodlist_activity_savedinninghall)).getText().toString());
    }
}
