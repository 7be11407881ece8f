/*
 * Tests the orders tab, the order details, the breakdown and the review screen against an
 * in-process backend, on orders set up directly through the backend's call 7/1 rather than through
 * the ordering screens. setUp pins the backend's clock to noon in Hong Kong and logs in, so every
 * placed order carries the same time. Tests then move orders through the restaurant's side over
 * HTTP with store, open the list or a details screen, and read back what is shown on screen.
 * Pushed changes are checked through PushTest, and the backend's state is inspected through
 * orders(). Most helpers wait for loading to end, because replies arrive off the main thread.
 */
package com.bravovio.wm.client.module.myorder;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.PushTest;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.bravovio.wm.client.module.im.IMActivity;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.OrderNotify;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Fail;
import backend.OrderCalls;
import backend.OrderCalls.Order;
import backend.StoreState;
import backend.UserCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab and the order screens, on orders placed as setup through the backend's own 7/1. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends AppTest {
    /** Kam Kee (TST), delivery now, cash: 2 x Pork & Pickled Greens Vermicelli at $34 + $10 delivery = $78. */
    private static final String CASH = "{storeId:1,type:1,paytype:1,name:'Chan Tai Man',phone:'91234567',"
            + "address:'18 Carnarvon Road',products:[{pid:1007,num:2}]";
    /** Kam Kee (Mong Kok), pick-up at 13:00, cash. */
    private static final String PICK_UP = "{storeId:2,type:2,paytype:1,name:'Chan',phone:'91234567',"
            + "selfGetTime:'2024-05-10 13:00',products:[{pid:1007,num:1}]}";

    @Before
    public void setUp() throws Exception {
        // noon in Hong Kong, so that the stores' hours do not depend on when the tests run
        StoreState.of(backend.state).clock = Clock.fixed(Instant.parse("2024-05-10T04:00:00Z"), StoreState.ZONE);
        AppDriver.logIn(backend, "91234567");
    }

    @Test
    public void ordersTabListsTheOrdersNewestFirstRefreshesAndARowOpensItsDetails() {
        // The first order placed is later the last row, and it is orders().get(0) in the backend's
        // list.
        long first = place(CASH + "}");
        place(PICK_UP);
        MainActivity main = ordersTab();
        ListView list = orderList(main);
        String rows = AppDriver.screenText(list);
        // The newest order comes first: the pick-up order at $34 (one vermicelli, no delivery
        // fee), then the cash one at 2 x $34 + $10 = $78.
        assertTrue(rows, rows.matches("(?s)Kam Kee Café \\(Mong Kok\\)\n2024-05-10 12:00\n\\$34.0\nOrder placed\n.*"
                + "Kam Kee Café \\(Tsim Sha Tsui\\)\n2024-05-10 12:00\n\\$78.0\nOrder placed\n.*"));

        place(CASH + "}");
        // A downward drag from y 100 to 400 on the pull-to-refresh view triggers a reload, which
        // brings in the third order; the count is then 4, the three orders plus one more row.
        drag(main.findViewById(R.id.lv_orderfragment_content), 100, 100, 100, 400); // pull down
        AppDriver.waitUntil("the new order", () -> list.getCount() == 4);

        // Row 3 is the oldest of the three orders, so its intent carries the id of the first one
        // placed.
        OderDetailsActivity details = openRow(main, 3);
        assertEquals(first, details.getIntent().getLongExtra("orderId", 0));
        assertEquals(orders().get(0).orderNo, text(details, R.id.order_details_number));
    }

    @Test
    public void swipeMenuDeletesAFinishedOrderAndGreysTheOthers() throws Exception {
        long declined = place(CASH + "}");
        place(CASH + "}");
        // Only the first order is declined; the newer one stays in progress and is row 1.
        store(declined, OrderCalls.CANCELLED);
        ListView list = orderList(ordersTab());

        swipeAndTapMenu(list, 1); // the order in progress: its greyed item does nothing
        // An order still in progress gets a greyed menu item labelled with the refusal, and
        // tapping it leaves the list as it was.
        assertEquals("Cannot be deleted", ((TextView) ((ViewGroup) row(list, 1)).getChildAt(1)).getText().toString());
        AppDriver.idleFor(500);
        assertEquals(3, list.getCount());

        swipeAndTapMenu(list, 2); // the declined one
        AppDriver.waitUntil("the row removed", () -> list.getCount() == 2);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // The deleted order is the first one placed, so it is index 0 in the backend's list, and
        // the other is untouched.
        assertTrue(orders().get(0).deleted);
        assertFalse(orders().get(1).deleted);
    }

    @Test
    public void detailsShowTheOrderAndLeadToTheChatThePhonesAndTheStoreMenu() throws Exception {
        // The extra fields close CASH's object, giving the details screen an invoice title and a
        // remark to show.
        long id = place(CASH + ",isInvoice:true,invoiceDesc:'ACME Ltd',userNote:'No chilli'}");
        store(id, OrderCalls.ACCEPTED);
        OderDetailsActivity d = openRow(ordersTab(), 1);
        assertEquals("Accepted by the restaurant", text(d, R.id.order_details_new_status));
        assertEquals("Show all", text(d, R.id.order_details_lookstatus_txt));
        AppDriver.click(d, R.id.order_details_look_status);
        assertEquals("Show less", text(d, R.id.order_details_lookstatus_txt));
        assertTrue(AppDriver.screenText(d.findViewById(R.id.order_details_status_historylist)).startsWith("Order placed\n"));
        String shown = AppDriver.screenText(d.findViewById(R.id.order_details_content_all_ll));
        assertTrue(shown, shown.contains("Kam Kee Café (Tsim Sha Tsui)\n$78.0\nItems:\n2\nView items\nPictures are for reference only\n"));
        // The delivery time is the 12:00 placing time plus 40 minutes, and the order number is the
        // date followed by the id padded to six digits: for id 7, 20240510000007.
        assertTrue(shown, shown.contains("Order type\nDeliver now\nContact\nChan Tai Man\nPhone\n91234567\nDelivery time\n2024-05-10 12:40\n"
                + "Delivery address\n18 Carnarvon Road\nOrder No.\n20240510" + String.format("%06d", id) + "\nPayment\nCash on delivery\n"
                + "Invoice\nACME Ltd\nRemark\nNo chilli"));

        AppDriver.click(d, R.id.order_details_call);
        assertEquals(IMActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        AppDriver.click(d, R.id.order_details_shop_phone);
        ListView phones = d.findViewById(R.id.lv_tell);
        assertEquals("23120001\n23120002\n", AppDriver.screenText(phones));
        // Clicking the second phone row must start a dial intent for that number, the second of
        // the store's two numbers.
        phones.performItemClick(phones.getChildAt(1), 1, 1);
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:23120002", dial.getAction() + " " + dial.getData());

        AppDriver.click(d, R.id.order_details_shop_img);
        Intent menu = shadowOf(d).getNextStartedActivity();
        assertEquals(FoodListActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(1, menu.getIntExtra("storeId", 0));
        // Opening the store's menu also finishes the details screen.
        assertTrue(d.isFinishing());
    }

    @Test
    public void aPushedOrderUpdateReloadsTheShowingDetails() throws Exception {
        long id = place(CASH + "}");
        MainActivity main = ordersTab();
        OderDetailsActivity d = openRow(main, 1);
        // Closing the main activity leaves only the details screen showing, so a pushed status
        // change must reload it rather than raise a notification.
        AppDriver.close(main); // behind the details: the order list no longer shows
        PushTest.bound(backend);
        store(id, OrderCalls.ACCEPTED); // the server pushes the move to the app
        AppDriver.waitUntil("the reload", () -> "Accepted by the restaurant".equals(text(d, R.id.order_details_new_status)));
        assertEquals(0, PushTest.notifications().size());
    }

    @Test
    public void restaurantMovesARefundAndEarnedPointsArePushedToTheApp() throws Exception {
        PushTest.newProcess(); // no order screen showing
        MainActivity main = AppDriver.openMain();
        // The label is only the wait's message; the dot on the more tab shows that the new process
        // has finished its start-up work.
        AppDriver.waitUntil("the reminders (1/5)", () -> PushTest.dot(main, R.id.main_dot_more));
        PushTest.bound(backend);
        // Two orders: one paid cash on delivery, and one with online payment that is then paid
        // from the wallet.
        long cash = place(CASH + "}"), paid = place(CASH.replace("paytype:1", "paytype:2") + "}");
        String pay = "{orderId:" + paid + ",payType:0,useWallet:1,pwd:'" + UserCalls.md5("123456") + "'}";
        // The dispatch pays the second order from the wallet with the hashed password; status 1 is
        // the success code that place also checks.
        assertEquals(1, backend.dispatch(JsonUitls.Parameters(16, 15, JsonParser.parseString(pay).getAsJsonObject())).get("status").getAsInt());
        assertFalse(PushTest.dot(main, R.id.main_dot_order));
        // the home tab is in front: the order list is hidden, so the pushed move marks the orders tab
        store(cash, OrderCalls.ACCEPTED);
        AppDriver.waitUntil("the orders tab's dot", () -> PushTest.dot(main, R.id.main_dot_order));
        assertEquals(0, PushTest.notifications().size());
        // a declined order paid from the wallet: the refund is pushed too
        store(paid, OrderCalls.CANCELLED);
        AppDriver.waitUntil("the wallet's dot", () -> PushTest.dot(main, R.id.main_dot_wallet));
        // Refusing an order paid from the wallet refunds its $78 and posts a notification with
        // that amount.
        assertEquals("$78 is back in your wallet", PushTest.text(PushTest.notifications().getNotification(9901)));
        // opening the orders tab shows the list and clears its dot
        AppDriver.click(main, R.id.main_tab_order);
        AppDriver.waitUntil("the order list", () -> !PushTest.dot(main, R.id.main_dot_order));
        // the restaurant completes the cash order: its points are credited then, and pushed
        store(cash, OrderCalls.PREPARING, OrderCalls.DELIVERING, OrderCalls.DONE);
        AppDriver.waitUntil("the points' notification", () -> PushTest.notifications().getNotification(1801) != null);
        // Points equal the order's total: $78 gives 78 points.
        assertEquals("You earned 78 points with order " + orders().get(0).orderNo, PushTest.text(PushTest.notifications().getNotification(1801)));
    }

    @Test
    public void cancellingAPlacedOrderAsksThenReloadsItCancelled() {
        place(CASH + "}");
        OderDetailsActivity d = openRow(ordersTab(), 1);
        assertEquals("Cancel order", text(d, R.id.order_details_btn1));
        AppDriver.click(d, R.id.order_details_btn1);
        // The confirm dialog must ask before anything is sent; the order is cancelled only after
        // its confirm button is clicked.
        assertTrue(AppDriver.screenText(AppDriver.dialogWith(R.id.confirm_btn).getWindow().getDecorView()).contains("Cancel this order?"));
        AppDriver.clickInDialog(R.id.confirm_btn);
        AppDriver.waitUntil("the cancelled order", () -> "Cancelled".equals(text(d, R.id.order_details_new_status)));
        assertTrue(ShadowToast.showedToast("Order cancelled"));
        // Once cancelled, the order has no action left, so the first button is hidden.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.order_details_btn1).getVisibility());
        assertEquals(OrderCalls.CANCELLED, orders().get(0).status);
    }

    @Test
    public void confirmingDeliveryCompletesTheOrderAndToastsItsPoints() throws Exception {
        long id = place(CASH + "}");
        // Delivering is the status in which the customer can confirm arrival, so the first button
        // reads Arrived.
        store(id, OrderCalls.ACCEPTED, OrderCalls.PREPARING, OrderCalls.DELIVERING);
        OderDetailsActivity d = openRow(ordersTab(), 1);
        assertEquals("Arrived", text(d, R.id.order_details_btn1));
        AppDriver.click(d, R.id.order_details_btn1);
        AppDriver.clickInDialog(R.id.confirm_btn);
        AppDriver.waitUntil("the completed order", () -> "Completed".equals(text(d, R.id.order_details_new_status)));
        AppDriver.waitUntil("the points toast", () -> ShadowToast.showedToast("You earned 78 points with this order"));
        assertTrue(ShadowToast.showedToast("Order completed"));
        assertEquals("Review", text(d, R.id.order_details_btn1));
        // The loading dialog must be gone once the completion and its points have been shown.
        AppDriver.waitUntil("the spinner gone", () -> !spinnerShowing());
        assertEquals(OrderCalls.DONE, orders().get(0).status);
    }

    @Test
    public void breakdownListsLinesWithOptionsAndSetContentsDiscountsFeesAndTotal() {
        StoreState ss = StoreState.of(backend.state);
        // Product 1010, the lunch set, gets a $2 container fee; store 1 gets a 10% surcharge shown
        // under the given name.
        ss.product(1, 1010).addProperty("mealFee", 2);
        ss.store(1).addProperty("surchargeRate", 10);
        ss.store(1).addProperty("surchargeNameEn", "Service charge");
        // noodles with Demae Ramen (+$2) and no spring onion at 80%; a lunch set with curry brisket (+$5) and iced milk
        // tea (+$3); 2 curry brisket rice at $5 off each; the $10 delivery fee is waived over $150
        place(CASH.replace("[{pid:1007,num:2}]", "[{pid:1001,num:1,listRequirements:[{index:1,propertys:[{pid:4,items:[{index:4}]},"
                + "{pid:3,items:[{index:1}]}]}]},{pid:1010,num:1,isGroup:true,groups:[{mains:[{mid:1,groups:["
                + "{gid:1,type:1,name:'Main',products:[{pid:2002,num:1}]},{gid:2,type:2,name:'Drink',products:[{pid:2021,num:1,"
                + "listPropertys:[{index:1,propertys:[{pid:1,items:[{index:2}]}]}]}]}]}]}]},{pid:1004,num:2}]") + "}");
        // Row 1 is the only order placed in this test.
        OderDetailsActivity d = openRow(ordersTab(), 1);
        AppDriver.click(d, R.id.order_details_goto);
        OrderMingXiActivity b = AppDriver.follow(d, OrderMingXiActivity.class);
        AppDriver.waitUntil("the breakdown", () -> b.findViewById(R.id.bottomlayout_order_detail).getVisibility() == View.VISIBLE);
        ListView lines = b.findViewById(R.id.order_detail_lv_order);
        String shown = AppDriver.screenText(b.getWindow().getDecorView());
        // The breakdown list is longer than the screen, so its text is read once at the top and
        // again after scrolling to the last row, and both readings are joined.
        lines.setSelection(lines.getCount() - 1);
        AppDriver.idleFor(100);
        shown += AppDriver.screenText(b.getWindow().getDecorView());
        // Items total $188 = $32 noodles + $56 set + $100 for the two rice dishes.
        assertTrue(shown, shown.startsWith("Order items\nItems total\n$188\n"));
        assertTrue(shown, shown.contains("Luncheon Meat & Egg Noodles\nx\n1\n$32\nDemae Ramen $2.0") && shown.contains("No spring onion;"));
        // The noodles' unit price of $40 at 80% gives the $32 line.
        assertTrue(shown, shown.contains("Unit price\n$40\nx0.8\n"));
        assertTrue(shown, shown.contains("Lunch Set\nx\n1\n$56\n$5.0\nx1\n- Curry Beef Brisket Rice\nDrink\nx1\nMilk Tea\nIced $3.0;"));
        // $110 is the two rice dishes before the $5 each comes off: 110 - 2 x 5 = 100.
        assertTrue(shown, shown.contains("Curry Beef Brisket Rice\nx\n2\n$100\nUnit price\n$110\n-$5\n"));
        assertTrue(shown, shown.contains("Delivery\nFree\nContainer fee\n$2\nService charge:\n$20.6\n"));
        // Total $210.6 = $188 items + $0 delivery + $2 container fee + $20.6 service charge.
        assertTrue(shown, shown.endsWith("4 items\nTotal\n$210.6\n"));
        assertEquals(210.6, orders().get(0).total, 0.001);
    }

    @Test
    public void breakdownSeparatesTheChoicesOfEachOption() {
        // noodles with Demae Ramen (the noodle choice) and no spring onion (the hold choice), one item in each option; 2 vermicelli
        place(CASH.replace("[{pid:1007,num:2}]", "[{pid:1001,num:1,listRequirements:[{index:1,propertys:[{pid:4,items:[{index:4}]},"
                + "{pid:3,items:[{index:1}]}]}]},{pid:1007,num:2}]") + "}");
        OderDetailsActivity d = openRow(ordersTab(), 1);
        AppDriver.click(d, R.id.order_details_goto);
        OrderMingXiActivity b = AppDriver.follow(d, OrderMingXiActivity.class);
        AppDriver.waitUntil("the breakdown", () -> b.findViewById(R.id.bottomlayout_order_detail).getVisibility() == View.VISIBLE);
        String shown = AppDriver.screenText(b.getWindow().getDecorView());
        // The two choices come from two separate options and are joined on a single line, the
        // first followed by its price.
        assertTrue(shown, shown.contains("Luncheon Meat & Egg Noodles\nx\n1\n$32\nDemae Ramen $2.0、 No spring onion;"));
    }

    @Test
    public void reviewingACompletedOrderRefusesEmptyTextThenSendsSpeedStarsAndText() throws Exception {
        long id = place(CASH + "}");
        store(id, OrderCalls.ACCEPTED, OrderCalls.PREPARING, OrderCalls.DELIVERING, OrderCalls.DONE);
        OderDetailsActivity d = openRow(ordersTab(), 1);
        assertEquals("Review", text(d, R.id.order_details_btn1));
        AppDriver.click(d, R.id.order_details_btn1);
        // The request is kept before follow takes the started activity, so the review's result can
        // be delivered back to the details screen at the end.
        Intent request = shadowOf(d).peekNextStartedActivityForResult().intent;
        OrderCommentActivity c = AppDriver.follow(d, OrderCommentActivity.class);
        assertEquals("Kam Kee Café (Tsim Sha Tsui)", text(c, R.id.comment_shop_name));

        AppDriver.click(c, R.id.comment_submit);
        // Submitting with nothing filled in is refused, and nothing reaches the backend.
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        assertNull(orders().get(0).comment);

        ((ViewGroup) c.findViewById(R.id.comment_send_ll)).getChildAt(1).performClick(); // 30 min
        ((ViewGroup) c.findViewById(R.id.comment_food_ll)).getChildAt(2).performClick(); // all five lit: the third leaves two
        ((TextView) c.findViewById(R.id.comment_content_edit)).setText("Hot and fast");
        // The counter shows 88; those 88 plus the 12 characters of "Hot and fast" make 100.
        assertEquals("+88", text(c, R.id.comment_leng));
        AppDriver.click(c, R.id.comment_submit);
        AppDriver.waitUntil("the review sent", c::isFinishing);
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        JsonObject sent = orders().get(0).comment;
        assertEquals(4, sent.get("grade").getAsInt());
        // Clicking the second child of the delivery-speed row (30 min) is sent as speedType 2.
        assertEquals(2, sent.get("speedType").getAsInt());
        assertEquals("Hot and fast", sent.get("content").getAsString());

        // Robolectric does not deliver activity results by itself, so the review's result is
        // handed to the details screen, which reloads and hides its button for the reviewed order.
        shadowOf(d).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        AppDriver.waitUntil("the reloaded details", () -> d.findViewById(R.id.order_details_btn1).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void anUnpaidOrderOffersToContinuePaying() {
        place(CASH.replace("paytype:1", "paytype:2") + "}");
        OderDetailsActivity d = openRow(ordersTab(), 1);
        assertEquals("Awaiting payment", text(d, R.id.order_details_new_status));
        assertEquals("Online payment", text(d, R.id.order_details_paytype));
        assertEquals("Cancel order", text(d, R.id.order_details_btn1));
        assertEquals("Pay now", text(d, R.id.order_details_btn2));
        AppDriver.click(d, R.id.order_details_btn2);
        Intent pay = shadowOf(d).getNextStartedActivity();
        assertEquals(OrderOnlinePayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen is given the order id and its $78 total as a float.
        assertEquals(orders().get(0).orderId, pay.getLongExtra("orderId", 0));
        assertEquals(78f, pay.getFloatExtra("price", 0), 0.001);
    }

    // ---- rules the jobs rest on ----

    @Test
    public void statusesWithoutAnActionShowNoButtons() throws Exception {
        // Six orders, each brought to a status that offers no action; two are pick-up orders,
        // because ready and not picked up are pick-up statuses.
        long accepted = place(CASH + "}"), preparing = place(CASH + "}"), ready = place(PICK_UP), notTaken = place(PICK_UP);
        long reviewed = place(CASH + "}"), timedOut = place(CASH.replace("paytype:1", "paytype:2") + "}");
        store(accepted, OrderCalls.ACCEPTED);
        store(preparing, OrderCalls.ACCEPTED, OrderCalls.PREPARING);
        store(ready, OrderCalls.ACCEPTED, OrderCalls.PREPARING, OrderCalls.READY);
        store(notTaken, OrderCalls.ACCEPTED, OrderCalls.PREPARING, OrderCalls.READY, OrderCalls.NOT_TAKEN);
        store(reviewed, OrderCalls.ACCEPTED, OrderCalls.PREPARING, OrderCalls.DELIVERING, OrderCalls.DONE);
        // Index 4 in the backend's list is the fifth order placed, the completed one; marking it
        // as reviewed leaves it no Review button.
        orders().get(4).reviewStatus = 2;
        // Moving the clock 16 minutes on lets the unpaid online order time out.
        StoreState.of(backend.state).clock = Clock.offset(StoreState.of(backend.state).clock, Duration.ofMinutes(16)); // past the pay time
        String[] names = {"Accepted by the restaurant", "Preparing", "Ready for pick-up", "Not picked up", "Completed", "Payment timed out"};
        long[] ids = {accepted, preparing, ready, notTaken, reviewed, timedOut};
        for (int i = 0; i < ids.length; i++) {
            // Each order is opened on its own and closed after its checks, so only one details
            // screen exists at a time.
            OderDetailsActivity d = details(ids[i]);
            assertEquals(names[i], text(d, R.id.order_details_new_status));
            assertEquals(names[i], View.INVISIBLE, d.findViewById(R.id.order_details_btn1).getVisibility());
            assertEquals(names[i], View.INVISIBLE, d.findViewById(R.id.order_details_btn2).getVisibility());
            AppDriver.close(d);
        }
    }

    @Test
    public void pickUpAndBookedOrdersHaveTheirOwnLabels() {
        // Type 4 with a time of its own makes a booked delivery; the pick-up order shows the
        // store's address under its own labels.
        long pick = place(PICK_UP), booked = place(CASH.replace(",type:1,", ",type:4,") + ",selfGetTime:'2024-05-11 18:00'}");
        String shown = AppDriver.screenText(details(pick).findViewById(R.id.order_details_content_all_ll));
        assertTrue(shown, shown.contains("Order type\nSelf pick-up\n") && shown.contains("Pick-up time\n2024-05-10 13:00\nPick-up address\n"
                + "66 Sai Yeung Choi Street South, Mong Kok, Kowloon\n"));
        shown = AppDriver.screenText(details(booked).findViewById(R.id.order_details_content_all_ll));
        assertTrue(shown, shown.contains("Order type\nBooked delivery\n") && shown.contains("Delivery time\n2024-05-11 18:00\nDelivery address\n"));
    }

    @Test
    public void rowsShowTheReviewStateOfCompletedOrders() throws Exception {
        long a = place(CASH + "}"), b = place(CASH + "}");
        store(a, OrderCalls.ACCEPTED, OrderCalls.PREPARING, OrderCalls.DELIVERING, OrderCalls.DONE);
        store(b, OrderCalls.ACCEPTED, OrderCalls.PREPARING, OrderCalls.DELIVERING, OrderCalls.DONE);
        // Index 1 is the second order, shown first; the regex expects the reviewed row above the
        // not-reviewed one.
        orders().get(1).reviewStatus = 2;
        String rows = AppDriver.screenText(orderList(ordersTab()));
        assertTrue(rows, rows.matches("(?s).*Completed\n-Reviewed\nDelete\n.*Completed\n-Not reviewed\nDelete\n"));
    }

    @Test
    public void cancelIsRefusedOnceTheRestaurantHasTakenTheOrder() throws Exception {
        long id = place(CASH + "}");
        // The details are loaded while the order is still only placed, so Cancel order shows; the
        // restaurant then accepts it before the cancel is sent.
        OderDetailsActivity d = details(id);
        store(id, OrderCalls.ACCEPTED);
        AppDriver.click(d, R.id.order_details_btn1);
        AppDriver.clickInDialog(R.id.confirm_btn);
        AppDriver.waitUntil("the refusal", () -> ShadowToast.showedToast("The restaurant has taken the order: it cannot be cancelled now"));
        // The backend refuses the cancel, so the order stays accepted.
        assertEquals(OrderCalls.ACCEPTED, orders().get(0).status);
    }

    @Test
    public void theStoreLogoDoesNothingBeforeTheOrderHasLoaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OderDetailsActivity.class);
        intent.putExtra("orderId", place(CASH + "}"));
        CountDownLatch tapped = new CountDownLatch(1); // the order's reply waits for the tap
        // The handler for call 7/3 holds its reply until the tap is done (at most 10 seconds),
        // then fails, so the details never load.
        backend.on(7, 3, req -> {
            try {
                tapped.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            throw new Fail(0, "Try again later");
        });
        // AppDriver.open is used here rather than details, because details would wait for a load
        // that never comes.
        OderDetailsActivity d = AppDriver.open(OderDetailsActivity.class, intent);
        d.findViewById(R.id.order_details_shop_img).performClick();
        tapped.countDown();
        // With no order loaded, the logo starts no activity and the screen stays open.
        assertNull(shadowOf(d).getNextStartedActivity());
        assertFalse(d.isFinishing());
    }

    @Test
    public void pullUpLoadsTheNextPageAndAPushReloadStartsOverAtPageOne() {
        for (int i = 0; i < 21; i++) place(CASH + "}");
        MainActivity main = ordersTab();
        ListView list = orderList(main);
        // 21 orders, but the first page holds 20; the 21 counted rows are the list's header plus
        // those 20.
        assertEquals(21, list.getCount()); // the list's header + 20
        list.setSelection(list.getCount() - 1);
        AppDriver.idleFor(100);
        // Scrolling to the end first lets the upward drag (y 400 to 100) load page 2, which adds
        // the 21st order.
        drag(main.findViewById(R.id.lv_orderfragment_content), 100, 400, 100, 100); // pull up at the end
        AppDriver.waitUntil("page 2", () -> list.getCount() == 22);
        // A pushed status update reloads from page one, dropping the second page: back to 21 rows.
        OrderNotify.instance.receiveOrderStatusUpdate("status changed");
        AppDriver.waitUntil("the reload", () -> list.getCount() != 22);
        assertEquals(21, list.getCount());
    }

    @Test
    public void noOrdersAndLoggedOutShowTheirStates() {
        // This second number is logged in with no orders placed, so the tab shows its empty state.
        AppDriver.logIn(backend, "61234567");
        MainActivity main = ordersTab();
        AppDriver.waitUntil("the empty state", () -> AppDriver.screenText(main.findViewById(R.id.lv_orderfragment_content)).equals("No orders yet\n"));
        AppDriver.close(main);
        // Clearing the stored login before reopening the tab makes it show the logged-out message
        // instead of loading.
        UserDataMannager.getInstan(main).clearUserLoginData();
        MainActivity out = ordersTab();
        AppDriver.waitUntil("the log-in state", () -> AppDriver.screenText(out.findViewById(R.id.lv_orderfragment_content)).equals("please log in\n"));
    }

    // ---- helpers ----

    private List<Order> orders() {
        // The backend keeps orders in placing order, so index 0 is the first placed in a test.
        return OrderCalls.Orders.of(backend.state).list;
    }

    private long place(String json) {
        JsonObject reply = backend.dispatch(JsonUitls.Parameters(7, 1, JsonParser.parseString(json).getAsJsonObject()));
        assertEquals(reply.toString(), 1, reply.get("status").getAsInt());
        // Fails the test with the whole reply when the backend refuses, else returns the new
        // order's id.
        return reply.getAsJsonObject("data").get("orderId").getAsLong();
    }

    /** The restaurant's side moves the order on (the backend's own /store/order). */
    private void store(long orderId, int... statuses) throws Exception {
        for (int status : statuses) {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "store/order").openConnection();
            c.setDoOutput(true);
            // The form body names the order and the new status; writing to the stream makes the
            // request a POST.
            c.getOutputStream().write(("orderId=" + orderId + "&status=" + status).getBytes("UTF-8"));
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // reply.
            String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            assertTrue(reply, reply.startsWith("ok"));
        }
    }

    private static MainActivity ordersTab() {
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.main_tab_order);
        PullToRefreshSwipeListView pull = main.findViewById(R.id.lv_orderfragment_content);
        // The idle period lets the tab start its load before the wait for refreshing to end
        // begins.
        AppDriver.idleFor(500);
        AppDriver.waitUntil("the order list", () -> !pull.isRefreshing());
        return main;
    }

    private static ListView orderList(MainActivity main) {
        return ((PullToRefreshSwipeListView) main.findViewById(R.id.lv_orderfragment_content)).getRefreshableView();
    }

    private static View row(ListView list, int position) {
        // getChildAt indexes only the children on screen, so the first visible position is
        // subtracted: position 5 with position 3 at the top is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row at the list position (the list's header is position 0) and waits for the details. */
    private static OderDetailsActivity openRow(MainActivity main, int position) {
        ListView list = orderList(main);
        // The position is passed again as the id, which the list's click handler receives but may
        // ignore.
        list.performItemClick(row(list, position), position, 0);
        return loaded(AppDriver.follow(main, OderDetailsActivity.class));
    }

    /** The details opened with the intent the order list builds (OrderFragment: the long extra orderId). */
    private static OderDetailsActivity details(long orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OderDetailsActivity.class);
        intent.putExtra("orderId", orderId);
        return loaded(AppDriver.open(OderDetailsActivity.class, intent));
    }

    private static OderDetailsActivity loaded(OderDetailsActivity d) {
        // The details' content becomes visible once the order's reply has been shown, so this is
        // the wait for loading to end.
        AppDriver.waitUntil("the order details", () -> d.findViewById(R.id.order_details_content_all_ll).getVisibility() == View.VISIBLE);
        return d;
    }

    /** Swipes the row left to show its menu item, then taps the item. */
    private static void swipeAndTapMenu(ListView list, int position) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag runs along the row's middle, from 20 pixels inside the right edge to 20 from
        // the left.
        drag(list, list.getWidth() - 20, y, 20, y);
        // A positive scroll shows the row has slid left to expose the menu as its second child.
        assertTrue(row.getScrollX() > 0);
        ((ViewGroup) row).getChildAt(1).performClick();
        AppDriver.idleFor(100);
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Five moves, 20 ms apart, each a fifth of the way: from y 100 to 400 they pass 160, 220,
        // 280, 340 and 400, with the release at 120 ms.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static boolean spinnerShowing() {
        // Dialogs stay in ShadowDialog's list after they close, so each one's isShowing is checked
        // as well.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof LoadingProgressDialog) return true;
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
