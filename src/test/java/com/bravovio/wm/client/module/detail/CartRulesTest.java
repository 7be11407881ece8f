/*
 * Checks the prices, fees and store states the menu and cart show by driving FoodListActivity
 * against a fresh backend. FoodListActivityTest supplies the backend start, the menu opening and
 * the tapping and text helpers. Each test first changes store or product data in StoreState, then
 * reads the menu's rows and bottom bar as visible text. Most tests compare that text to exact
 * strings, with the amounts worked out in comments next to them. The tall screen qualifier gives
 * every test the same 360 by 1400 dp layout.
 */
package com.bravovio.wm.client.module.detail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.view.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.StoreState;

import static com.bravovio.wm.client.module.detail.FoodListActivityTest.BUN;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.CURRY;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.NOODLES;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.add;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.around;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.bottomBar;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.openMenu;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.popup;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.row;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.tab;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.tap;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.tapText;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the menu and cart rest on: surcharges, discounts, delivery fees, minimums, fees at checkout, store states, failures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CartRulesTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A new backend for each test; tearDown stops it again.
        backend = FoodListActivityTest.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String shown(FoodListActivity menu, int id) {
        View v = AppDriver.shown(menu.getWindow().getDecorView(), id);
        // Null when no visible view has the id, which lets tests assert that a label is hidden; a
        // visible view with the id is read as a TextView.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** A closed store opens on booking: the first time is confirmed and the menu reloads for it. */
    private static FoodListActivity bookStore3() {
        // Store 3 is closed at the stores' fixed noon clock (see busyAndClosedStores), so opening
        // it pops up the booking time window; tapping OK accepts the first time offered.
        FoodListActivity menu = openMenu(3, 1, 4);
        tap(popup(), R.id.btn_ok);
        // The reload is taken as done once a row shows a visible add button.
        AppDriver.waitUntil("the menu for the booking", () -> AppDriver.shown(row(menu, "Eel Sushi (2 pcs)"), R.id.ib_add) != null);
        return menu;
    }

    @Test
    public void toppingRuleOneSpendsRemovedToppingsOnAddedOnes() {
        FoodListActivity menu = openMenu(4, 1, 2); // a large menu: the pizzas' small menus come with 5/3
        add(menu, "Margherita Pizza", 1);
        View pop = popup();
        tapText(pop, "Cheese-stuffed $20.0");
        // Removing the Cheese topping frees $10 of credit for added toppings.
        tap(around(pop, "Cheese", R.id.imageButtonDelete), R.id.imageButtonDelete);
        assertTrue(text(pop).contains("$10.0 from removed extras covers up to 2 more"));
        tap(around(pop, "Mushroom", R.id.imageButtonAdd), R.id.imageButtonAdd);
        // Mushroom costs $8, all of it covered by the $10 credit, which leaves $2.
        assertEquals("Mushroom\n+$8.0 each\nPay $0.0\n1\n", text(around(pop, "Mushroom", R.id.imageButtonAdd)));
        tap(around(pop, "Bacon", R.id.imageButtonAdd), R.id.imageButtonAdd); // $2 left of the $10: pays $10 of $12
        assertEquals("Bacon\n+$12.0 each\nPay $10.0\n1\n", text(around(pop, "Bacon", R.id.imageButtonAdd)));
        tap(pop, R.id.attributes_sure);
        assertTrue(bottomBar(menu), bottomBar(menu).startsWith("1 items\n$118\n")); // 88 + 20 + 0 + 10
    }

    @Test
    public void productDiscountsReachOnlyTheirRemainingCount() {
        StoreState.of(backend.state).useDiscount(1, 1004, 8); // two left at $5 off
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        add(menu, NOODLES, 1);
        tap(popup(), R.id.attributes_sure);
        tab(menu, "Rice & Noodles");
        add(menu, CURRY, 3);
        // The row shows the $5-off price of $50 and warns that only two of the three get it; the
        // third is charged the full $55.
        assertEquals(CURRY + "\n$50\nWas $55\nOnly 2 at the offer price\n3\n", text(row(menu, CURRY)));
        assertTrue(bottomBar(menu), bottomBar(menu).startsWith("4 items\n$185.4\n")); // 38 x 80% + 2 x 50 + 55
    }

    @Test
    public void pricesRoundHalfUpToTheMenusAccuracy() {
        StoreState.of(backend.state).product(1, 1002).addProperty("price", 10.35); // the menu shows one decimal
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        // 10.35 is shown to one decimal as $10.4, the half rounded up, and the cart total uses the
        // same rounded price.
        assertEquals(BUN + "\n$10.4\n20 left\n", text(row(menu, BUN)));
        add(menu, BUN, 1);
        assertTrue(bottomBar(menu), bottomBar(menu).startsWith("1 items\n$10.4\n"));
    }

    @Test
    public void deliveryFeeDiscountsFollowTheDeliveryType() {
        // store 4: the $15 fee off takeaway orders from $200
        FoodListActivity pizza = openMenu(4, 1, 2);
        tab(pizza, "Sides");
        add(pizza, "Chicken Wings (6 pcs)", 4);
        // One serving of wings is $48 (5 x 48 = 240), so four come to $192, under the $200
        // threshold, and the discount line stays hidden.
        assertNull(shown(pizza, R.id.tv_aty_cheap_fee));
        add(pizza, "Chicken Wings (6 pcs)", 1);
        assertEquals("$0", shown(pizza, R.id.tv_aty_cheap_fee));
        assertTrue(bottomBar(pizza), bottomBar(pizza).startsWith("5 items\n$240\nDelivery fee\n$15\n"));
        AppDriver.close(pizza);

        // store 3: the $25 fee off booking orders from $300
        FoodListActivity sushi = bookStore3();
        add(sushi, "Scallop Sashimi", 3);
        // Three orders of sashimi stay under the $300 threshold and a fourth reaches it.
        assertNull(shown(sushi, R.id.tv_aty_cheap_fee));
        add(sushi, "Scallop Sashimi", 1);
        assertEquals("$0", shown(sushi, R.id.tv_aty_cheap_fee));
    }

    @Test
    public void minimumOrderByItemCount() {
        // Store 2 is busy by default, which hides the add buttons, so the busy flag is cleared for
        // this test.
        StoreState.of(backend.state).store(2).addProperty("busy", false);
        FoodListActivity menu = openMenu(2, 1, 2); // two items at least, free delivery
        assertEquals("About 50 minutes", shown(menu, R.id.textViewPickUpTime));
        add(menu, BUN, 1);
        // Below two items the bar counts what is still missing; at two it turns into Checkout.
        assertEquals("1 items\n$16\nFree delivery\n1 more items to order\n", bottomBar(menu));
        add(menu, BUN, 1);
        assertEquals("2 items\n$32\nFree delivery\nCheckout\n", bottomBar(menu));
    }

    @Test
    public void mealBoxFeeAndSurchargeGoToCheckout() {
        FoodListActivity menu = bookStore3();
        // Each add opens the attribute popup, which must be confirmed before the next add.
        for (int i = 0; i < 2; i++) {
            add(menu, "Salmon & Roe Rice Bowl", 1);
            tap(popup(), R.id.attributes_sure);
        }
        tap(menu.getWindow().getDecorView(), R.id.tv_select_ok);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6.0, next.getDoubleExtra("mealFee", 0), 0.001); // $3 a box
        assertEquals(19.6, next.getDoubleExtra("exterFee", 0), 0.001); // 10% of $196
        assertEquals("Service charge", next.getStringExtra("exterFeeName"));
        assertEquals(4, StoreMenuService.instance.selfType);
    }

    @Test
    public void busyAndClosedStores() {
        FoodListActivity busy = openMenu(2, 1, 2);
        assertEquals("Busy", shown(busy, R.id.tv_foodlist_activity_busy));
        assertEquals("The restaurant is busy, orders may take longer", shown(busy, R.id.tv_busy_servicetime));
        // On a busy store the rows show no add button.
        assertNull(AppDriver.shown(row(busy, BUN), R.id.ib_add));
        AppDriver.close(busy);

        FoodListActivity closed = openMenu(3, 1, 4);
        assertEquals("Closed now", shown(closed, R.id.tv_foodlist_activity_timeout));
        assertEquals("The restaurant is closed now", shown(closed, R.id.tv_busy_servicetime));
        // only booking is left: its time window opens at once, and cancelling it leaves the store
        tap(popup(), R.id.btn_no);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void cancellingTheTimeWindowKeepsTheModeAndCart() {
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        add(menu, BUN, 1);
        tap(menu.getWindow().getDecorView(), R.id.rb_foodlist_activity_book);
        // Choosing booking opens its time window; cancelling it leaves send type 1 and the one bun
        // in the cart.
        tap(popup(), R.id.btn_no);
        assertEquals(1, menu.getCurSendType());
        assertTrue(bottomBar(menu).startsWith("1 items\n$16\n"));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void cartDialogAttributeEditKeepsTheOptionsWhenTheWindowIsDismissed() {
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        add(menu, NOODLES, 1);
        tap(popup(), R.id.attributes_sure);
        tap(menu.getWindow().getDecorView(), R.id.rl_include_ordercart_buttom_ball);
        View cart = menu.findViewById(R.id.rl_ordercart_dialog_root);
        String before = text(cart);
        tap(around(cart, NOODLES, R.id.ib_item_listview_ordercartdialog_innerpage), R.id.ib_item_listview_ordercartdialog_innerpage);
        // The latest popup window is dismissed as a tap outside it would dismiss it; 300 ms of
        // idle lets any work from the dismissal run.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // a tap outside
        AppDriver.idleFor(300);
        assertEquals(before, text(cart));
        assertTrue(before, before.contains("* Instant noodles\n"));
    }

    @Test
    public void failedFavouriteChangeOnlyToasts() {
        AppDriver.logIn(backend, "61234567");
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        // The server ends the session the app holds, while the app still keeps its key.
        backend.state.logOut(GlobalValues.instans.secretKey); // the session ends on the server
        tap(menu.getWindow().getDecorView(), R.id.ll_foodlist_activity_save);
        // String.valueOf turns "no toast yet" into the text "null", so the loop simply keeps
        // waiting.
        AppDriver.waitUntil("the refusal", () -> "please log in".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(menu.isFinishing());
        assertEquals("Add to favourites", shown(menu, R.id.tv_foodlist_activity_savedinninghall));
    }

    @Test
    public void combinationRefusedByTheServerClosesItsScreen() {
        FoodListActivity menu = openMenu(1, 1, 2, 4);
        StoreState.of(backend.state).store(1).addProperty("test", true); // the store stops taking orders
        add(menu, "Hong Kong-style Coffee", 1);
        // Adding this item opens the combination screen instead of adding to the cart; follow
        // fails if any other screen starts.
        FoodCombinationActivity comb = AppDriver.follow(menu, FoodCombinationActivity.class);
        // The screen finishes on its own once the server refuses.
        AppDriver.waitUntil("the refusal", comb::isFinishing);
        assertEquals("This restaurant does not take orders yet", ShadowToast.getTextOfLatestToast());
    }
}
