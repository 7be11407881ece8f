/*
 * Drives the store page end to end against a local backend: it seeds 22 extra comments, opens the
 * store's menu, follows its dining-hall link to ShopActivity and checks the page text. It then
 * taps the phone, address, branches and comments entries in turn and checks the intent or screen
 * each opens. The backend start and the find, tap and text helpers come from FoodListActivityTest.
 * Each test gets a fresh backend, started in setUp and stopped in tearDown.
 */
package com.bravovio.wm.client.module.detail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.StoreState;

import static com.bravovio.wm.client.module.detail.FoodListActivityTest.find;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.tap;
import static com.bravovio.wm.client.module.detail.FoodListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store info: the store page from the menu, its phones, map, branches and comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ShopActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend FoodListActivityTest.start returns is kept so the test can seed
        // backend.state and tearDown can stop it.
        backend = FoodListActivityTest.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void storePageLeadsToDialingTheMapBranchesAndComments() {
        for (int i = 1; i <= 22; i++) { // 25 comments in all: two pages of the comment list
            StoreState.Comment c = new StoreState.Comment();
            c.userName = "6123****";
            c.content = "Review " + i;
            c.grade = 8;
            // Store 1's comments are seeded before the menu opens, so the count the store page
            // shows already includes them.
            StoreState.of(backend.state).addComment(1, c);
        }
        FoodListActivity menu = FoodListActivityTest.openMenu(1, 1, 2, 4);
        tap(menu.getWindow().getDecorView(), R.id.ll_foodlist_activity_gotodinninghall);
        ShopActivity shop = AppDriver.follow(menu, ShopActivity.class);
        View s = shop.getWindow().getDecorView();
        // The page fills in asynchronously; waiting for the store name keeps the text read below
        // from being taken before the store data lands.
        AppDriver.waitUntil("the store page", () -> "Kam Kee Café (Tsim Sha Tsui)".equals(((TextView) shop.findViewById(R.id.shop_name)).getText().toString()));
        String page = text(s);
        for (String part : new String[]{"Minimum order $60.0", "Delivery fee $10.0", "00:00-23:59", "23120001", "23120002",
                "G/F, 18 Carnarvon Road, Tsim Sha Tsui, Kowloon", "2 branches", "Reviews (25)", "Review 22"}) {
            assertTrue(part + " in\n" + page, page.contains(part));
        }

        // The number's own TextView may not be the clickable view, so the loop climbs parents
        // until it reaches one with a click listener.
        View phone = find(s, 0, "23120002");
        while (!phone.hasOnClickListeners()) phone = (View) phone.getParent();
        phone.performClick();
        // The click builds an ACTION_DIAL intent with a tel: URI; the shadow records it instead of
        // starting it.
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:23120002", dial.getData().toString());

        // Later taps still go to the store page's views in s, and each follow reads the activity
        // started from shop.
        tap(s, R.id.shop_addressll);
        ShopAddressMapActivity map = AppDriver.follow(shop, ShopAddressMapActivity.class);
        AppDriver.idleFor(300);
        String onMap = text(map.getWindow().getDecorView());
        // Only the " m away" suffix of the distance line is matched, not its number.
        assertTrue(onMap, onMap.contains("Kam Kee Café (Tsim Sha Tsui)\n") && onMap.contains(" m away\nG/F, 18 Carnarvon Road, Tsim Sha Tsui, Kowloon\n"));

        tap(s, R.id.shop_look_moreshop);
        ShopListActivity branches = AppDriver.follow(shop, ShopListActivity.class);
        AppDriver.waitUntil("the branches", () -> text(branches.getWindow().getDecorView()).contains("Kam Kee Café (Mong Kok)"));
        String listed = text(branches.getWindow().getDecorView());
        assertTrue(listed, listed.contains("Kam Kee Café (Tsim Sha Tsui)\nG/F, 18 Carnarvon Road, Tsim Sha Tsui, Kowloon\n")
                && listed.contains("Kam Kee Café (Mong Kok)\n66 Sai Yeung Choi Street South, Mong Kok, Kowloon\n"));

        tap(s, R.id.shop_look_more_coment_ll);
        ShopCommentListActivity comments = AppDriver.follow(shop, ShopCommentListActivity.class);
        android.widget.ListView list = comments.findViewById(R.id.commentlist_shop_list);
        // A first page holds 20 comments, so 25 leave 5 for the second page.
        AppDriver.waitUntil("the first page of comments", () -> list.getCount() == 20);
        assertTrue(text(list).startsWith("6123****"));
        // the second page (3/3, pageNow 2) comes when the list is scrolled to its end
        AppDriver.waitUntil("the second page", () -> scrollDown(list) == 25);
        // One more scroll and a short idle let the last rows bind before the oldest added comment,
        // Review 1, and a comment not among the 22 added ones are looked for.
        scrollDown(list);
        AppDriver.idleFor(300);
        assertTrue(text(list), text(list).contains("Review 1\n") && text(list).contains("餐蛋麵好味，送餐快"));
    }

    /**
     * Selecting the last row is what asks for the next page; returning the count lets waitUntil
     * repeat the scroll on each poll until the count reaches 25.
     */
    private static int scrollDown(android.widget.ListView list) {
        list.setSelection(list.getCount() - 1);
        return list.getCount();
    }
}
