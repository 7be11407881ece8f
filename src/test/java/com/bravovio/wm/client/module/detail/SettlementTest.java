/*
 * Robolectric tests that drive the checkout page through the app's own screens, against a backend
 * started fresh for each test. Each test reaches SettlementActivity through checkout, or through
 * openStore, add and settle. It then taps views, waits for the loading spinner to go away and
 * reads the shown total or the backend's stored orders. Setup edits backend state directly (seed
 * JSON, stock, the store clock, granted coupons) before the screens load it. The helpers at the
 * end walk view trees by id and visible text, scroll lists until a target shows, and pass a
 * finished child screen's result back by hand. Login must come before the store is opened, and
 * waitReplies follows each action that calls the server.
 */
package com.bravovio.wm.client.module.detail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.module.more.CouponsActivity;
import com.bravovio.wm.client.module.myorder.OderDetailsActivity;
import com.bravovio.wm.client.module.myorder.OrderOnlinePayActivity;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.List;

import backend.Backend;
import backend.CouponCalls;
import backend.OrderCalls;
import backend.StoreState;
import backend.UserCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settlement page reached as a user does (home → store → + → OK): offers, coupons, codes, contact, submit. */
@RunWith(RobolectricTestRunner.class)
public class SettlementTest {
    /**
     * Visible names the tests search for on the store list and the menu; withText matches by
     * substring, so each name only has to be contained in a row's text.
     */
    private static final String KAM_KEE = "Kam Kee Café (Tsim Sha Tsui)", CURRY = "Curry Beef Brisket Rice", PORK = "Baked Pork Chop Rice",
            BUN = "Pineapple Bun with Butter";
    /**
     * A new backend for each test, created in setUp and stopped in tearDown, so seed edits and
     * placed orders never carry over between tests.
     */
    private Backend server;

    @Before
    public void setUp() throws Exception {
        // The backend has to be running before any screen opens, because each helper below expects
        // its replies.
        server = AppDriver.startBackend();
        // Fixes the device location that the app reads, so the store list it loads comes out the
        // same in every test.
        AppDriver.setDevice(AppDriver.LAT, AppDriver.LNG);
        // Each test starts at 15:00 store time; the pick-up test relies on this, expecting the
        // first slot at 15:15.
        clockAt(15, 0);
    }

    @After
    public void tearDown() {
        // Stops the backend so that the next test's startBackend gets a fresh one.
        server.stop();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void pageShowsPayChoiceInvoiceContactFeesAndTotal() {
        // The cart is one curry and one pork chop, which together cost $107 of food; the curry is
        // $55 and the pork $52, as the guest test's three curries at $165 show.
        SettlementActivity page = checkout("91234567", KAM_KEE, CURRY, PORK);
        // $107 of food, $5 off the curry, $10 off over $100 (chosen by the server), $10 delivery
        assertEquals("$102", total(page));
        // Two different products count as "2 items"; a product added several times would still
        // count once per line.
        assertEquals("2 items", ((TextView) page.findViewById(R.id.tv_num)).getText().toString());
        String screen = text(page);
        assertTrue(screen, screen.contains("Deliver now\nOnline payment\n"));
        // Cash is the preselected payment, so the offer that needs online payment is flagged under
        // the online choice.
        assertTrue(page.findViewById(R.id.iv_pay_off).isSelected());
        // an offer needs online payment: the page says so under the online choice
        assertNotNull(shown(page, R.id.pre_remind_payon));
        // Switching payment makes the page ask the server to reprice, so the test waits for
        // replies before reading the selection.
        AppDriver.click(page, R.id.ll_pay_on);
        waitReplies();
        assertTrue(page.findViewById(R.id.iv_pay_on).isSelected());
        assertFalse(page.findViewById(R.id.iv_pay_off).isSelected());
        // Once online payment is chosen, the reminder about needing online payment goes away.
        assertNull(shown(page, R.id.pre_remind_payon));
        // contact fields of a logged-in user, the guest form hidden
        for (int id : new int[]{R.id.send_name, R.id.send_phone, R.id.send_address, R.id.send_app_address}) assertNotNull(shown(page, id));
        // A logged-in user gets the individual contact fields; the guest block with phone and SMS
        // code stays hidden.
        assertNull(shown(page, R.id.ll_settlement_activity_editaddressanduser));
        assertNull(shown(page, R.id.invoice_header));
        // The invoice title field shows only after the "need invoice" choice is ticked.
        AppDriver.click(page, R.id.activity_settlement_rb_need);
        assertNotNull(shown(page, R.id.invoice_header));
        AppDriver.click(page, R.id.textViewOpenPayDetail);
        // The fee detail panel opens with an animation, so the test idles 400 ms before reading
        // its text.
        AppDriver.idleFor(400);
        assertEquals("Close\nDelivery fee\n$10\n", AppDriver.screenText(page.findViewById(R.id.relativeLayoutPayDetail)));
    }

    /**
     * Offers are chosen on the page, but each choice goes to the server, which sends back the new
     * total.
     */
    @Test
    public void offersAreChosenAndRepricedByTheServer() {
        // the store also runs a cash-only offer of several items, one of them always applied
        server.state.seed.getAsJsonArray("offers").add(JsonParser.parseString("{pid: 590, storeIds: [1], title: '現金優惠', titleEng: 'Cash bonus',"
                + " selectType: 1, isCompatible: true, payType: 2, items: [{index: 1, needConsumeMoney: 0, price: 2, content: '', contentEng: '$2 off every order', isForceChoice: true},"
                + " {index: 2, needConsumeMoney: 50, price: 3, content: '', contentEng: '$3 off over $50'}]}"));
        // The extra offer is compatible and cash-only, and its $2 item is marked isForceChoice, so
        // the user can't switch it off.
        SettlementActivity page = checkout("91234567", KAM_KEE, CURRY, PORK);
        // first offers: the server picks the best of each: 102 - 10 - 2 - 3 + 10
        assertEquals("$97", total(page));
        assertNull("an offer the cart does not reach cannot be chosen", offerIcon(page, "$25 off orders over $200"));
        // Deselecting the $3 item adds $3 back: 97 + 3 = 100.
        tapOffer(page, "$3 off over $50");
        assertEquals("$100", total(page));
        // The forced $2 item ignores the tap, so the total stays at $100.
        tapOffer(page, "$2 off every order");
        assertEquals("$100", total(page));

        AppDriver.click(page, R.id.ll_pay_on);
        waitReplies();
        // Online payment drops the cash-only offer completely, $2 included: 100 + 2 = 102.
        assertEquals("$102", total(page));
        assertNotNull("the cash-only offer is named under cash", shown(page, R.id.pre_remind_payoff));
        tapOffer(page, "$8 off when paying online over $60");
        // The online offer isn't compatible, so choosing it asks first and then replaces every
        // other offer.
        assertEquals("Only Pay online and save can be used; other offers will be removed. Continue?", dialogMessage());
        AppDriver.clickInDialog(R.id.buttonConfirm);
        waitReplies();
        // Only the $8 online offer is left: 107 - 5 - 8 + 10 = 104.
        assertEquals("$104", total(page));
        tapOffer(page, "$10 off orders over $100");
        assertEquals("Pay online and save will no longer apply. Continue?", dialogMessage());
        AppDriver.clickInDialog(R.id.buttonConfirm);
        waitReplies();
        // Going back to the $10 offer removes the $8 one: 107 - 5 - 10 + 10 = 102.
        assertEquals("$102", total(page));
    }

    @Test
    public void couponPickedOnTheCouponsPageIsPricedIn() {
        // Adding a $16 bun gives 123 of food; 123 - 5 - 10 + 10 = 118, since the delivery fee is
        // still charged below $150.
        SettlementActivity page = checkout("91234567", KAM_KEE, CURRY, PORK, BUN);
        assertEquals("$118", total(page));
        assertEquals("No coupon used", ((TextView) page.findViewById(R.id.tv_coupons_use)).getText().toString());
        AppDriver.click(page, R.id.ll_coupons_layout);
        // The coupons screen opens from the page and lists the user's coupons after its own server
        // reply.
        CouponsActivity coupons = AppDriver.follow(page, CouponsActivity.class);
        waitReplies();
        assertNotNull(withText(coupons.getWindow().getDecorView(), R.id.tv_nameCoupon, "$20"));
        // a code redeemed here is for this order (13/12) and joins the list
        ((EditText) coupons.findViewById(R.id.et_coupons)).setText("HELLO8");
        AppDriver.click(coupons, R.id.btn_coupons);
        waitReplies();
        // Redeeming is asynchronous, so the test polls until the new $8 coupon appears in the
        // list.
        AppDriver.waitUntil("the redeemed coupon", () -> withText(coupons.getWindow().getDecorView(), R.id.tv_nameCoupon, "$8") != null);
        tapCoupon(coupons, "$20");
        // Picking a coupon finishes the coupons screen; giveBack delivers its result, and the page
        // then prices the coupon in.
        giveBack(page, coupons);
        assertEquals("- $20", ((TextView) page.findViewById(R.id.tv_coupons_use)).getText().toString());
        // The $20 coupon comes off the earlier total: 118 - 20 = 98.
        assertEquals("$98", total(page));
    }

    @Test
    public void couponCodeShowsItsDiscountOrWhyNot() {
        SettlementActivity page = checkout("91234567", KAM_KEE, CURRY, PORK);
        TextView tip = page.findViewById(R.id.textViewSubmitCodeResultTip);
        // A code is checked by the server, which returns a message, a colour for the tip and the
        // amount taken off.
        code(page, "WELCOME10");
        assertEquals("Code accepted: $10 off for new customers", tip.getText().toString());
        assertEquals(page.getResources().getColor(R.color.code_tip_correct), tip.getCurrentTextColor());
        assertEquals("-$10", ((TextView) page.findViewById(R.id.textViewCouponCodePrice)).getText().toString());
        // 102 - 10 = 92, so the accepted code stacks on top of the chosen offers.
        assertEquals("$92", total(page));
        // A rejected code replaces the accepted one: the tip turns red, the price line hides and
        // the total goes back to $102.
        code(page, "FREESHIP");
        assertEquals("This code is for online payment only", tip.getText().toString());
        assertEquals(page.getResources().getColor(R.color.code_tip_error), tip.getCurrentTextColor());
        assertNull(shown(page, R.id.linearLayoutCouponCodePrice));
        assertEquals("$102", total(page));
    }

    @Test
    public void guestLogsInWithAnSmsCodeAndGetsOffers() {
        // A null phone means nobody logs in, so the page opens for a guest.
        SettlementActivity page = checkout(null, KAM_KEE, CURRY, CURRY, CURRY);
        assertNotNull(shown(page, R.id.ll_settlement_activity_editaddressanduser));
        // A guest gets no link to saved contact details; it shows up only after the SMS login.
        assertNull(shown(page, R.id.textViewToTakeFoodInfo));
        // a guest gets no offers: $165 of food, the $10 delivery fee waived over $150
        assertEquals("$165", total(page));
        ((EditText) page.findViewById(R.id.et_ettlement_activity_phone)).setText("61234567");
        // Requesting a code starts a 60-second countdown on the button, which can't be clicked
        // while it runs.
        AppDriver.click(page, R.id.bt_ettlement_activity_getgkcode);
        waitReplies();
        assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast());
        TextView getCode = page.findViewById(R.id.bt_ettlement_activity_getgkcode);
        assertEquals("Resend in 60s", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        ((EditText) page.findViewById(R.id.et_ettlement_activity_gkcode)).setText(UserCalls.Codes.of(server.state).sent("61234567"));
        // Login makes the page reload its offers, so the test waits until the offer list shows the
        // "Spend and save" offer.
        AppDriver.waitUntil("the offers", () -> shown(page, R.id.movieLayout_list) != null && text(page).contains("Spend and save"));
        waitReplies();
        // The backend now holds a user for this phone with a session key.
        assertNotNull(server.state.userByPhone("61234567").secretKey);
        assertNotNull(shown(page, R.id.textViewToTakeFoodInfo));
        // Once logged in, the offers apply: 165 - 15 of curry discount - 10 = 140, still with free
        // delivery.
        assertEquals("$140", total(page));
    }

    @Test
    public void contactFormGivesASavedAddressOrATypedOne() {
        SettlementActivity page = checkout("91234567", KAM_KEE, CURRY, PORK);
        AppDriver.click(page, R.id.textViewToTakeFoodInfo);
        // The contact form opens from the page; its list of saved addresses loads from the server.
        TakeFoodInfoActivity form = AppDriver.follow(page, TakeFoodInfoActivity.class);
        waitReplies();
        ListView saved = form.findViewById(R.id.activity_takefoodinfo_listview_addr);
        assertTrue(AppDriver.screenText(saved).contains("九龍尖沙咀彌敦道100號"));
        // Tapping the first saved address picks it and closes the form.
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        giveBack(page, form);
        // All four fields are filled from the saved address, the detailed part included.
        assertEquals("陳大文|91234567|九龍尖沙咀彌敦道100號|12樓A室", fields(page, R.id.send_name, R.id.send_phone, R.id.send_address, R.id.send_app_address));

        AppDriver.click(page, R.id.textViewToTakeFoodInfo);
        form = AppDriver.follow(page, TakeFoodInfoActivity.class);
        waitReplies();
        ((EditText) form.findViewById(R.id.activity_takefoodinfo_et_username)).setText("Mary Wong");
        // A 7-digit and a 12-digit phone are both refused: the form stays open and shows a
        // non-empty toast.
        for (String phone : new String[]{"6123456", "612345678901"}) {
            ((EditText) form.findViewById(R.id.activity_takefoodinfo_et_phone)).setText(phone);
            AppDriver.click(form, R.id.btn_save);
            assertFalse(phone + " is refused", form.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        }
        ((EditText) form.findViewById(R.id.activity_takefoodinfo_et_phone)).setText("61234567");
        ((EditText) form.findViewById(R.id.activity_takefoodinfo_et_addr)).setText("1 Nathan Road");
        // A valid 8-digit phone saves. The typed address replaces the main address line, and the
        // detailed line keeps its previous value.
        AppDriver.click(form, R.id.btn_save);
        giveBack(page, form);
        assertEquals("Mary Wong|61234567|1 Nathan Road|12樓A室", fields(page, R.id.send_name, R.id.send_phone, R.id.send_address, R.id.send_app_address));
    }

    @Test
    public void cashOrderIsPlacedAndItsDetailsOpen() {
        SettlementActivity page = checkout("91234567", KAM_KEE, CURRY, PORK);
        contact(page, "陳大文", "91234567", "九龍尖沙咀彌敦道100號", "12樓A室");
        // The invoice is requested so that the submitted title can be checked on the stored order.
        AppDriver.click(page, R.id.activity_settlement_rb_need);
        ((EditText) page.findViewById(R.id.invoice_header)).setText("Kam Kee Ltd");
        AppDriver.click(page, R.id.btn_submit);
        // Submitting calls the server; the order read afterwards shows what the server actually
        // stored.
        waitReplies();
        OrderCalls.Order order = onlyOrder();
        assertEquals("Kam Kee Ltd", order.invoice);
        assertEquals(OrderCalls.PLACED, order.status);
        assertEquals(102, order.total, 0);
        // The server stores the main and the detailed address joined by a space.
        assertEquals("九龍尖沙咀彌敦道100號 12樓A室", order.address);
        OderDetailsActivity details = AppDriver.follow(page, OderDetailsActivity.class);
        assertEquals(order.orderId, details.getIntent().getLongExtra("orderId", 0));
        // A cash order opens its details screen with the new order id and closes the checkout
        // page.
        assertTrue(page.isFinishing());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void bookingTotalTakesItsDeliveryDiscountBoxFeeAndSurchargeRoundedLikeTheServer() {
        // The menu and product settings are edited in the seed before login and before the store
        // opens, so the menu loads with them.
        StoreState ss = StoreState.of(server.state);
        ss.menu(3).addProperty("accuracy", 0);
        // A 1.6 box fee on each of the 4 scallops adds 6.4 to the order.
        ss.product(3, 3005).addProperty("mealFee", 1.6);
        AppDriver.logIn(server, "91234567");
        FoodListActivity menu = openStore("Yamato Sushi (Central)");
        // Booking mode pops up a time window, which chooseTime confirms at its first slot.
        AppDriver.click(menu, R.id.rb_foodlist_activity_book);
        chooseTime();
        tab(menu, "Sashimi");
        add(menu, "Scallop Sashimi", 4);
        SettlementActivity page = settle(menu);
        // 312 of food + 25 delivery - 25 booking discount over $300 + 6.4 box fee + 31.2 service charge, whole dollars
        assertEquals("$350", total(page));
        AppDriver.click(page, R.id.textViewOpenPayDetail);
        AppDriver.idleFor(400);
        // The panel shows each part rounded on its own, $6 and $31, while the total is rounded
        // only once.
        assertEquals("Close\nDelivery fee\n$25\n$0\nBox fee\n$6\nService charge:\n$31\n", AppDriver.screenText(page.findViewById(R.id.relativeLayoutPayDetail)));
        // This booking can't be paid in cash, so the page has no cash choice.
        assertNull("online payment only", shown(page, R.id.ll_pay_off));
        contact(page, "陳大文", "91234567", "香港中環威靈頓街1號", "3樓");
        AppDriver.click(page, R.id.btn_submit);
        waitReplies();
        OrderCalls.Order order = onlyOrder();
        assertEquals(350, order.total, 0);
        // An online order is stored as unpaid, and the app then goes to the payment screen with
        // the same amount.
        assertEquals(OrderCalls.UNPAID, order.status);
        // At the fixed 15:00 clock, the first slot the booking window offers is 11:30.
        assertTrue(order.selfGetTime.endsWith(" 11:30"));
        OrderOnlinePayActivity pay = AppDriver.follow(page, OrderOnlinePayActivity.class);
        assertEquals(350f, pay.getIntent().getFloatExtra("price", 0), 0);
    }

    @Test
    public void couponAndCodePartsComeOffAsTheServerCharges() {
        // Three curries: 165 - 15 = 150 of food, which is just enough for free delivery.
        SettlementActivity page = checkout("91234567", KAM_KEE, CURRY, CURRY, CURRY);
        AppDriver.click(page, R.id.ll_pay_on);
        waitReplies();
        // 150 after the curry discount, $10 off over $100, delivery waived over $150
        assertEquals("$140", total(page));
        AppDriver.click(page, R.id.ll_coupons_layout);
        CouponsActivity coupons = AppDriver.follow(page, CouponsActivity.class);
        waitReplies();
        tapCoupon(coupons, "$20");
        giveBack(page, coupons);
        // The $20 coupon comes off the $140: 120.
        assertEquals("$120", total(page));
        // a free-delivery code takes off no more than the delivery fee left: nothing here
        code(page, "FREESHIP");
        assertEquals("Code accepted: Free delivery", ((TextView) page.findViewById(R.id.textViewSubmitCodeResultTip)).getText().toString());
        // The delivery fee was already waived, so the free-delivery code takes off $0.
        assertEquals("-$0", ((TextView) page.findViewById(R.id.textViewCouponCodePrice)).getText().toString());
        assertEquals("$120", total(page));
        code(page, "WELCOME10");
        // The second code replaces FREESHIP: 120 - 10 = 110.
        assertEquals("$110", total(page));
        contact(page, "陳大文", "91234567", "九龍尖沙咀彌敦道100號", "12樓A室");
        AppDriver.click(page, R.id.btn_submit);
        waitReplies();
        OrderCalls.Order order = onlyOrder();
        assertEquals(110, order.total, 0);
        assertEquals("WELCOME10", order.code);
        // The stored order keeps the coupon amount and the code apart from its total.
        assertEquals(20, order.coupon, 0);
        assertEquals(110f, AppDriver.follow(page, OrderOnlinePayActivity.class).getIntent().getFloatExtra("price", 0), 0);
    }

    @Test
    public void couponThatGoesWithNoOfferAndAnOfferExcludeEachOther() {
        // Coupon 7 is granted before checkout, so it appears in the coupons list.
        CouponCalls.grant(server.state, server.state.userByPhone("91234567"), 7); // $25 off over $120, not with offers
        SettlementActivity page = checkout("91234567", KAM_KEE, CURRY, CURRY, CURRY);
        assertEquals("$140", total(page));
        AppDriver.click(page, R.id.ll_coupons_layout);
        CouponsActivity coupons = AppDriver.follow(page, CouponsActivity.class);
        waitReplies();
        tapCoupon(coupons, "$25");
        // Choosing this coupon asks whether to drop the offers; confirming it drops them before
        // the page prices the coupon in.
        AppDriver.clickInDialog(R.id.buttonConfirm);
        giveBack(page, coupons);
        // giveBack has already waited, but repricing after the offers are dropped can send a later
        // request, so the test waits again.
        waitReplies();
        // the offers are dropped: 150 - 25
        assertEquals("$125", total(page));
        tapOffer(page, "$10 off orders over $100");
        assertEquals("This offer cannot be used with your coupon. Remove the coupon?", dialogMessage());
        // Confirming removes the coupon and puts the offer back: the total returns to $140.
        AppDriver.clickInDialog(R.id.buttonConfirm);
        waitReplies();
        assertEquals("No coupon used", ((TextView) page.findViewById(R.id.tv_coupons_use)).getText().toString());
        assertEquals("$140", total(page));
    }

    @Test
    public void pickUpCouponWorthMoreThanTheFoodLeavesTheBoxFeeAsTheServerCharges() {
        // A $50 coupon with no minimum and no store limit, which can be combined with offers.
        server.state.seed.getAsJsonArray("coupons").add(JsonParser.parseString("{cid: 8, name: '減$50', nameEn: '$50 off', offsetType: 0, offsetMoney: 50, minMoney: 0,"
                + " startTime: '2024-01-01 00:00:00', endTime: '2030-12-31 23:59:59', storeIds: [], canUseWithPre: true, explain: '', explainEn: ''}"));
        CouponCalls.grant(server.state, server.state.userByPhone("91234567"), 8);
        // A $2 box fee on the bun, to show that the coupon does not cover it.
        StoreState.of(server.state).product(1, 1002).addProperty("mealFee", 2);
        AppDriver.logIn(server, "91234567");
        FoodListActivity menu = openStore(KAM_KEE);
        // The pick-up choice opens the time window as well.
        AppDriver.click(menu, R.id.rb_foodlist_activity_getbyself);
        chooseTime();
        add(menu, BUN, 1);
        SettlementActivity page = settle(menu);
        // 16 for the bun + 2 box fee = 18; pick-up has no delivery fee.
        assertEquals("$18", total(page));
        AppDriver.click(page, R.id.ll_coupons_layout);
        CouponsActivity coupons = AppDriver.follow(page, CouponsActivity.class);
        waitReplies();
        tapCoupon(coupons, "$50");
        giveBack(page, coupons);
        assertEquals("- $50", ((TextView) page.findViewById(R.id.tv_coupons_use)).getText().toString());
        // the coupon covers the $16 bun, not its $2 box fee
        assertEquals("$2", total(page));
        // Null address fields: the pick-up page has its address field disabled anyway, and contact
        // skips disabled fields.
        contact(page, "陳大文", "91234567", null, null);
        AppDriver.click(page, R.id.btn_submit);
        waitReplies();
        // The server charges the same $2, so the rounding and coverage rules match on both sides.
        assertEquals(2, onlyOrder().total, 0);
    }

    @Test
    public void pickUpTimePassedWhileOnThePageIsMovedWhenTheUserAgrees() {
        AppDriver.logIn(server, "91234567");
        FoodListActivity menu = openStore("Sweet Soup House (Jordan)");
        // No pick-up button is tapped here: with this store, the time window is already up when
        // the menu opens.
        chooseTime(); // a pick-up-only store asks for the time at once
        add(menu, "Mango Pomelo Sago", 2);
        SettlementActivity page = settle(menu);
        String screen = text(page);
        // substring(5) drops the "yyyy-" prefix of the ISO date, leaving month-day; 15:15 is 15
        // minutes after the fixed 15:00 clock.
        assertTrue(screen, screen.contains("Pick-up details\nEdit\nPick-up address\n45 Parkes Street, Jordan, Kowloon\nPick-up time "
                + LocalDateTime.now(clock()).toLocalDate().toString().substring(5) + " 15:15\n"));
        assertFalse(page.findViewById(R.id.send_address).isEnabled());
        assertNotNull("cash only", shown(page, R.id.tv_pay_unsupply));
        contact(page, "陳大文", "91234567", null, null);
        // Moving the store clock while the page is open makes the chosen time too early at submit.
        clockAt(16, 0);
        AppDriver.click(page, R.id.btn_submit);
        waitReplies();
        String later = LocalDateTime.now(clock()).toLocalDate() + " 16:15";
        // The server proposes 16:00 + 15 = 16:15 today and asks before placing anything, so no
        // order exists yet.
        assertEquals("The earliest pick-up time is now " + later + ". Submit with this time?", dialogMessage());
        assertTrue(OrderCalls.Orders.of(server.state).list.isEmpty());
        AppDriver.clickInDialog(R.id.buttonConfirm);
        waitReplies();
        OrderCalls.Order order = onlyOrder();
        // With the user's consent, the order is placed with the proposed time and the store's
        // address.
        assertEquals(later, order.selfGetTime);
        assertEquals("45 Parkes Street, Jordan, Kowloon", order.address);
        AppDriver.follow(page, OderDetailsActivity.class);
    }

    @Test
    public void itemsShortOfStockAreShownAndTheMenuOpensAgain() {
        SettlementActivity page = checkout("91234567", KAM_KEE, CURRY, BUN, BUN, BUN);
        contact(page, "陳大文", "91234567", "九龍尖沙咀彌敦道100號", "12樓A室");
        // 19 buns are taken from stock while the page is open; the three in the cart are now more
        // than the one left.
        StoreState.of(server.state).takeStock(1, 1002, 19); // others bought the buns meanwhile: one is left
        AppDriver.click(page, R.id.btn_submit);
        waitReplies();
        Dialog shortage = AppDriver.dialogWith(R.id.lv_understock);
        assertNotNull(shortage);
        // The regex cuts everything after the first "x3" line, so only the product name and the
        // quantity asked for are compared.
        assertEquals("Pineapple Bun with Butter\nx3\n", AppDriver.screenText(((ListView) shortage.findViewById(R.id.lv_understock)).getChildAt(0)).replaceAll("(?s)x3\n.*", "x3\n"));
        // The shortage dialog's button reopens the store's menu and closes the page, and no order
        // is placed.
        AppDriver.clickInDialog(R.id.btn_submit);
        FoodListActivity again = AppDriver.follow(page, FoodListActivity.class);
        assertEquals(1, again.getIntent().getIntExtra("storeId", 0));
        assertTrue(page.isFinishing());
        assertTrue(OrderCalls.Orders.of(server.state).list.isEmpty());
    }

    @Test
    public void submitIsRefusedForMissingDetailsOrByTheServer() {
        SettlementActivity page = checkout("91234567", KAM_KEE, CURRY, PORK);
        // The client checks each missing or bad field before calling the server; each refusal is a
        // toast, and the submit button stays usable.
        submitRefused(page, "Please complete the delivery details");
        contact(page, "陳大文", "91234567", null, null);
        submitRefused(page, "Please complete the delivery details");
        contact(page, "陳大文", "91234567", "ab", null);
        // "ab" counts as too short, which the toast names apart from missing details.
        submitRefused(page, "The address is too short");
        contact(page, "陳大文", "91234567", "九龍尖沙咀彌敦道100號", null);
        AppDriver.click(page, R.id.btn_submit);
        // A missing detailed address is asked about in a dialog instead of a toast, and confirming
        // it doesn't submit.
        assertEquals("Please fill in your detailed address", dialogMessage());
        AppDriver.clickInDialog(R.id.buttonConfirm);
        contact(page, "陳大文", "91234567", "九龍尖沙咀彌敦道100號", "12樓A室");
        AppDriver.click(page, R.id.activity_settlement_rb_need);
        submitRefused(page, "Please enter the invoice title");
        assertTrue(OrderCalls.Orders.of(server.state).list.isEmpty());
        // any other refusal of the server is shown as it says
        ((EditText) page.findViewById(R.id.invoice_header)).setText("Kam Kee Ltd");
        // Closing the store in the backend makes the server refuse the next submit.
        StoreState.of(server.state).store(1).addProperty("closed", true);
        // The toast log is cleared so that an earlier toast can't pass for the server's message.
        ShadowToast.reset();
        AppDriver.click(page, R.id.btn_submit);
        waitReplies();
        // The toast is posted after the reply is handled, so the test idles a little more before
        // reading it.
        AppDriver.idleFor(100);
        assertEquals("The restaurant is closed now", ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.btn_submit).isEnabled());
        assertTrue(OrderCalls.Orders.of(server.state).list.isEmpty());
    }

    // ---------------------------------------------------------------- a user's way there and around

    /** Home → the store → + on each product → OK; logged in with the phone first (null: a guest). */
    private SettlementActivity checkout(String phone, String store, String... products) {
        // Logging in has to happen before the store opens, so the menu and offers load for this
        // user.
        if (phone != null) AppDriver.logIn(server, phone);
        FoodListActivity menu = openStore(store);
        // Each product is added once per appearance, so a name given three times puts three in the
        // cart.
        for (String p : products) add(menu, p, 1);
        return settle(menu);
    }

    private FoodListActivity openStore(String store) {
        // The store list sits inside the main screen's content; the first ListView found under it
        // is taken to be the list.
        MainActivity main = AppDriver.openMain();
        View list = main.findViewById(R.id.main_content);
        ListView stores = find(list, ListView.class);
        // Waits until more than five stores have loaded, before searching the list for a name.
        AppDriver.waitUntil("the store list", () -> stores.getAdapter() != null && stores.getAdapter().getCount() > 5);
        AppDriver.waitUntil("the store " + store, () -> {
            if (withText(list, R.id.tv_listview_mainfragment_storename, store) != null) return true;
            // Each poll that misses the name scrolls 300 px down, so rows further down get bound
            // to views.
            stores.scrollListBy(300);
            return false;
        });
        View row = withText(list, R.id.tv_listview_mainfragment_storename, store);
        while (row.getId() != R.id.wrapViewID) row = (View) row.getParent();
        row.performClick();
        FoodListActivity menu = AppDriver.follow(main, FoodListActivity.class);
        // The menu counts as ready once a product name is on screen.
        AppDriver.waitUntil("the menu", () -> AppDriver.shown(menu.getWindow().getDecorView(), R.id.tv_item_recyclerview_foodlistfragment_foodname) != null);
        return menu;
    }

    private static void add(Activity menu, String product, int times) {
        View root = menu.getWindow().getDecorView();
        // Scrolls the product lists until the product's name is visible.
        AppDriver.waitUntil(product + " on the menu", () -> {
            if (withText(root, R.id.tv_item_recyclerview_foodlistfragment_foodname, product) != null) return true;
            scrollLists(root);
            return false;
        });
        for (int i = 0; i < times; i++) {
            // The name is looked up again on each pass, because a click can make the list rebind
            // its rows.
            View v = withText(root, R.id.tv_item_recyclerview_foodlistfragment_foodname, product);
            while (AppDriver.shown(v, R.id.ib_add) == null) v = (View) v.getParent();
            AppDriver.shown(v, R.id.ib_add).performClick();
            // Gives the cart update and any animation time to finish before the next click.
            AppDriver.idleFor(400);
        }
    }

    /** Scrolls the menu's product lists down a little, as a finger would. */
    private static void scrollLists(View v) {
        // Only RecyclerViews that currently show product names are scrolled, by 200 px per call;
        // other lists stay where they are.
        if (v instanceof android.support.v7.widget.RecyclerView && AppDriver.shown(v, R.id.tv_item_recyclerview_foodlistfragment_foodname) != null) v.scrollBy(0, 200);
        // Visits every descendant, so nested lists are scrolled as well.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollLists(((ViewGroup) v).getChildAt(i));
    }

    private static void tab(FoodListActivity menu, String title) {
        ((View) withText(menu.getMstb(), 0, title).getParent()).performClick();
        AppDriver.idleFor(400);
    }

    /** Confirms the first time the menu's time window offers (pick-up or booking). */
    private static void chooseTime() {
        // Robolectric keeps the latest popup window shown in the application, which here is the
        // time window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the time window shows", pop != null && pop.isShowing());
        // OK confirms the first time the window offers, then the app's reply and any animation are
        // waited for.
        pop.getContentView().findViewById(R.id.btn_ok).performClick();
        waitReplies();
        AppDriver.idleFor(400);
    }

    /**
     * Package-visible, so other tests in this package can reach the page the same way.
     */
    static SettlementActivity settle(FoodListActivity menu) {
        // OK on the menu opens the page, which loads its prices straight away; the method returns
        // only after that reply.
        AppDriver.click(menu, R.id.tv_select_ok);
        SettlementActivity page = AppDriver.follow(menu, SettlementActivity.class);
        waitReplies();
        return page;
    }

    private static void tapOffer(Activity page, String offer) {
        View icon = offerIcon(page, offer);
        assertNotNull("no choice for " + offer, icon);
        icon.performClick();
        // A tap can open a dialog or start a server repricing; the short idle lets it begin before
        // waitReplies checks the spinner.
        AppDriver.idleFor(100);
        waitReplies();
    }

    private static View offerIcon(Activity page, String offer) {
        // The title's parent is the offer row, whose select icon is hidden for offers the cart
        // does not reach.
        View row = (View) withText(page.findViewById(R.id.movieLayout_list), R.id.preferential_item_tv_title, offer).getParent();
        // Returns null when the row shows no select icon, which is how an offer that can't be
        // chosen is recognized.
        return AppDriver.shown(row, R.id.preferential_item_iv_select);
    }

    private static void tapCoupon(Activity coupons, String name) {
        View root = coupons.getWindow().getDecorView();
        // Scrolls the coupon list 200 px on each poll until the named coupon shows.
        AppDriver.waitUntil("the coupon " + name, () -> {
            if (withText(root, R.id.tv_nameCoupon, name) != null) return true;
            find(root, ListView.class).scrollListBy(200);
            return false;
        });
        View v = withText(root, R.id.tv_nameCoupon, name);
        while (v.getId() != R.id.ll_contentCoupon) v = (View) v.getParent();
        v.performClick();
        AppDriver.idleFor(100);
    }

    private static void code(Activity page, String code) {
        ((EditText) page.findViewById(R.id.editTextCouponCode)).setText(code);
        // Submitting sends the code to the server; the tip, the code price line and the total
        // change only after the reply.
        AppDriver.click(page, R.id.buttonSubmitCode);
        waitReplies();
    }

    /** Types the logged-in user's contact fields (null leaves a field empty). */
    static void contact(Activity page, String name, String phone, String address, String more) {
        // Fields in page order; the value at the same index goes into each one.
        int[] ids = {R.id.send_name, R.id.send_phone, R.id.send_address, R.id.send_app_address};
        String[] values = {name, phone, address, more};
        // Disabled fields, such as the pick-up address, are left as they are; a null value empties
        // an enabled field.
        for (int i = 0; i < ids.length; i++) if (page.findViewById(ids[i]).isEnabled()) ((EditText) page.findViewById(ids[i])).setText(values[i] == null ? "" : values[i]);
    }

    private static void submitRefused(Activity page, String toast) {
        // Clears earlier toasts so that the check reads the one this submit produces.
        ShadowToast.reset();
        AppDriver.click(page, R.id.btn_submit);
        // The refusal comes from the client, without a server reply, so the toast is already there
        // right after the click.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.btn_submit).isEnabled());
    }

    private OrderCalls.Order onlyOrder() {
        List<OrderCalls.Order> orders = OrderCalls.Orders.of(server.state).list;
        // Exactly one stored order must exist; zero or two fail here.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** Hands a closed screen's result back to the page that opened it, as the system does. */
    private static void giveBack(Activity opener, Activity child) {
        // The child must have called finish, otherwise no result is ready.
        assertTrue(child.isFinishing());
        // Robolectric does not deliver results by itself. receiveResult matches the child's
        // starting intent to the request it was started for and calls the opener's result handler.
        shadowOf(opener).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.idleFor(100);
        // The opener often calls the server on getting the result, so the test waits for that
        // reply.
        waitReplies();
    }

    /** The stores' clock at this Hong Kong time today. */
    private void clockAt(int hour, int minute) {
        // The clock is fixed at today's date in the stores' zone at hour:minute:00, so it stands
        // still during the test; e.g. clockAt(16, 0) gives 16:00 today.
        StoreState.of(server.state).clock = Clock.fixed(LocalDateTime.now(StoreState.ZONE).withHour(hour).withMinute(minute).withSecond(0)
                .atZone(StoreState.ZONE).toInstant(), StoreState.ZONE);
    }

    private Clock clock() {
        // The same clock the backend uses, so the dates the tests build match its own.
        return StoreState.of(server.state).clock;
    }

    /** Waits until the app's loading spinner is gone (every reply handled). */
    private static void waitReplies() {
        AppDriver.waitUntil("the replies", () -> {
            // Any showing loading dialog means a reply is still pending; once none shows, the poll
            // ends.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoadingProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    private static String dialogMessage() {
        // Any dialog with a confirm button counts as the question; its message text is returned.
        Dialog d = AppDriver.dialogWith(R.id.buttonConfirm);
        assertNotNull("no question asked", d);
        return ((TextView) d.findViewById(R.id.textViewMessage)).getText().toString();
    }

    private static String total(Activity page) {
        // The page's total as it is shown, e.g. "$102".
        return ((TextView) page.findViewById(R.id.tv_order_price)).getText().toString();
    }

    private static String fields(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Joins the fields' texts with "|", e.g. name, phone, address and detail become "a|b|c|d".
        for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        return sb.toString();
    }

    private static View shown(Activity a, int id) {
        // Returns the view only if AppDriver treats it as shown under the window's decor view.
        return AppDriver.shown(a.getWindow().getDecorView(), id);
    }

    private static String text(Activity a) {
        // The visible text of the whole window, one line per text view, as the contains checks
        // above expect.
        return AppDriver.screenText(a.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself can match, and the first match found is
        // returned.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        // Null when no view of the type exists in the tree.
        return null;
    }

    /** The shown text view with the id (0: any) whose text contains the given one. */
    private static View withText(View root, int id, String text) {
        // A view that isn't VISIBLE, whether invisible or gone, hides its whole subtree from the
        // search.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Id 0 matches any TextView. Otherwise the view with the id is cast to TextView, and a
        // match needs only a substring, e.g. "$20" matches "$20 off".
        if ((id == 0 ? root instanceof TextView : root.getId() == id) && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched in order, so the first matching row on screen wins.
                View v = withText(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) return v;
            }
        }
        // Null when no visible view matches.
        return null;
    }
}
