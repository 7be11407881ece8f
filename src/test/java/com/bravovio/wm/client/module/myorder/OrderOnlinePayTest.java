package com.bravovio.wm.client.module.myorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.third.plat.pay.octopus.OctopusPayActivity;
import com.bravovio.wm.client.third.plat.pay.octopus.OctopusSDKMain;
import com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib.PayDetails;
import com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib.PaymentActivity;
import com.bravovio.wm.client.third.plat.pay.palpay.PayPalSDKMain;
import com.bravovio.wm.client.third.plat.pay.palpay.PaypalActivity;
import com.bravovio.wm.client.third.plat.pay.tng.TNGSDKMain;
import com.bravovio.wm.client.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;

import backend.OrderCalls;
import backend.PayCalls;
import backend.StoreState;
import backend.User;
import backend.Wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order online: OrderOnlinePayActivity and the payment services behind it. */
@RunWith(RobolectricTestRunner.class)
// the WeChat SDK's classes come without the stack map frames the JVM verifier wants; Robolectric's instrumentation adds them
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class OrderOnlinePayTest extends AppTest {
    /** Seeded users: one with pay password 123456, $200 in the wallet and $30 of red packets; one with nothing. */
    private static final String PHONE = "91234567", EMPTY = "61234567";
    private String phone;
    private ActivityController<OrderOnlinePayActivity> payController;

    @Before
    public void setUp() throws Exception {
        // a new process: no payment SDK holder (each keeps the first Context it is given), no remembered Octopus payment
        for (Field f : new Field[]{PayPalSDKMain.class.getDeclaredField("myPaySDKMain"), OctopusSDKMain.class.getDeclaredField("myOctopusSDKMain"),
                TNGSDKMain.class.getDeclaredField("myTNGSDKMain"), OctopusPayActivity.class.getDeclaredField("transId_51WM")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        PayDetails.mInstance = null;
        // the restaurants' clock at noon, so the pick-up orders placed below fall in the opening hours
        StoreState.of(backend.state).clock = Clock.fixed(LocalDate.now(StoreState.ZONE).atTime(LocalTime.NOON)
                .atZone(StoreState.ZONE).toInstant(), StoreState.ZONE);
    }

    @Test
    public void payScreenFromSettlementShowsFeeBalancesAndPreselection() {
        logIn(PHONE);
        JsonObject order = order(1003, 5); // 5 × $52 = $260: more than red packets ($30) and wallet ($200) together
        OrderOnlinePayActivity pay = payScreen(order, true);
        String shown = AppDriver.screenText(pay.getWindow().getDecorView());
        assertTrue(shown, shown.contains(order.get("orderNo").getAsString()));
        assertTrue(shown, shown.contains("$260.0"));
        assertEquals("$200.0", text(pay, R.id.wallet_pay_surplus_money));
        assertEquals("$30.0", text(pay, R.id.redpack_pay_surplusmoney));
        assertEquals("PayPal charges a handling fee of 3%", text(pay, R.id.pal_pay_hint));
        // both balances are taken, PayPal pays the rest: $30 and its 3% fee
        assertTrue(selected(pay, R.id.redpack_pay_select_img) && selected(pay, R.id.wallet_pay_select_img) && selected(pay, R.id.online_pay_pal_select));
        assertEquals("$30.0", text(pay, R.id.surplus_order_price));
        assertEquals("$0.90", text(pay, R.id.counter_fee_price));
        assertTrue(AppDriver.shown(pay.getWindow().getDecorView(), R.id.online_pay_inputPSW) != null);
    }

    @Test
    public void payWithRedPacketAndWalletFromOrderDetails() {
        logIn(PHONE);
        JsonObject order = order(1003, 2); // $104: $30 red packets, $74 from the wallet
        OderDetailsActivity details = details(order);
        assertEquals("Pay now", text(details, R.id.order_details_btn2));
        AppDriver.click(details, R.id.order_details_btn2);
        OrderOnlinePayActivity pay = AppDriver.follow(details, OrderOnlinePayActivity.class);
        AppDriver.waitUntil("the balances", () -> text(pay, R.id.order_id).length() > 0);
        ((EditText) pay.findViewById(R.id.online_pay_inputPSW)).setText("123456");
        AppDriver.click(pay, R.id.online_pay_submit);
        AppDriver.waitUntil("the pay result", () -> AppDriver.dialogWith(R.id.confirm_btn) != null);
        assertEquals("Payment succeeded", dialogText());
        AppDriver.clickInDialog(R.id.confirm_btn);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        User u = backend.state.userByPhone(PHONE);
        assertEquals(0, Wallets.of(backend.state).of(u).red, 0.001);
        assertEquals(126, Wallets.of(backend.state).of(u).balance, 0.001);
        // the details reload on the pay screen's result and show the paid order
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppDriver.waitUntil("the reloaded order", () -> text(details, R.id.order_details_new_status).equals("Order placed"));
        assertEquals(OrderCalls.PLACED, OrderCalls.Orders.of(backend.state).list.get(0).status);
    }

    @Test
    public void payTheRestWithPayPal() throws Exception {
        logIn(EMPTY);
        OrderOnlinePayActivity pay = payScreen(order(1003, 1), true);
        assertEquals("$52.0", text(pay, R.id.surplus_order_price)); // no balances: PayPal, preselected, pays it all
        AppDriver.click(pay, R.id.online_pay_submit);
        PaypalActivity paypal = followWhenStarted(pay, PaypalActivity.class);
        assertEquals("53.56", paypal.getIntent().getStringExtra("total")); // with PayPal's 3% fee
        assertEquals("com.paypal.android.sdk.payments.PayPalService", shadowOf(paypal).getNextStartedService().getComponent().getClassName());
        Intent sdk = shadowOf(paypal).getNextStartedActivityForResult().intent;
        assertEquals("com.paypal.android.sdk.payments.PaymentActivity", sdk.getComponent().getClassName());

        // the PayPal SDK confirms the payment (set by the test: PayPal reaches no one here)
        shadowOf(paypal).receiveResult(sdk, Activity.RESULT_OK, payPalConfirmation(sdk, "PAY-7788"));
        assertTrue(paypal.isFinishing());
        assertEquals("Payment succeeded", dialogText());
        // the app told the server (16/19); the server records it, but only PayPal could mark the order paid
        PayCalls.Payment p = PayCalls.Payments.of(backend.state).list.get(0);
        AppDriver.waitUntil("the PayPal notice", () -> "PAY-7788".equals(p.payId));
        assertEquals(OrderCalls.UNPAID, OrderCalls.Orders.of(backend.state).list.get(0).status);
    }

    @Test
    public void payWithOctopusThroughTheGateway() {
        AppDriver.installOctopusApp();
        logIn(EMPTY);
        OrderOnlinePayActivity pay = payScreen(order(1003, 1), false);
        AppDriver.click(pay, R.id.layout_badapay_all);
        AppDriver.click(pay, R.id.online_pay_submit);
        OctopusPayActivity octopus = followWhenStarted(pay, OctopusPayActivity.class);
        PaymentActivity gateway = AppDriver.follow(octopus, PaymentActivity.class);
        // the gateway gives a token and the library opens the Octopus app with it
        Intent app = followWhenStarted(gateway, null);
        assertTrue(app.getDataString(), app.getDataString().startsWith("octopus://payment?token="));
        shadowOf(gateway).receiveResult(app, Activity.RESULT_OK, null); // the Octopus app returns
        assertTrue(gateway.isFinishing());
        shadowOf(octopus).receiveResult(gateway.getIntent(), shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        // the library queries the gateway off the main thread, which goes on at once; the gateway answers unpaid
        assertNull("the main thread waited for the gateway", AppDriver.dialogWith(R.id.confirm_btn));
        AppDriver.waitUntil("the gateway's answer", () -> AppDriver.dialogWith(R.id.confirm_btn) != null);
        assertEquals("Payment not completed", dialogText());
        AppDriver.clickInDialog(R.id.confirm_btn);
        assertTrue(pay.isFinishing());
        assertEquals(OrderCalls.UNPAID, OrderCalls.Orders.of(backend.state).list.get(0).status);
    }

    @Test
    public void payWithTngInTheBrowserAndReturn() {
        logIn(EMPTY);
        JsonObject order = order(1003, 1);
        OrderOnlinePayActivity pay = payScreen(order, true);
        AppDriver.click(pay, R.id.layout_tng_all);
        AppDriver.click(pay, R.id.online_pay_submit);
        Intent browser = followWhenStarted(pay, null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().matches(
                "https://omi\\.tng\\.asia/omi/omi\\.html\\?qrCode=\\w{32}&merchantCallback=app://merchant\\.example:8080/OrderOnlinePayActivity"));
        // TNG's page calls the app back; the pay screen (singleTop) gets the callback
        payController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://merchant.example:8080/OrderOnlinePayActivity")));
        AppDriver.idleFor(800);
        assertEquals("TNG payment finished, checking the result", dialogText());
        AppDriver.clickInDialog(R.id.confirm_btn);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(OderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.get("orderId").getAsLong(), next.getLongExtra("orderId", 0));
    }

    @Test
    public void payWithAlipay() {
        logIn(EMPTY);
        OrderOnlinePayActivity pay = payScreen(order(1003, 1), false);
        AppDriver.click(pay, R.id.layout_alipay_all);
        AppDriver.click(pay, R.id.online_pay_submit);
        // the real Alipay SDK pays off the UI thread; it reaches no one here: the payment fails and the screen goes back
        AppDriver.waitUntil("the Alipay result", () -> pay.isFinishing());
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderCalls.UNPAID, OrderCalls.Orders.of(backend.state).list.get(0).status);
    }

    @Test
    public void payWithWeChatAndReturnToTheOrder() {
        logIn(EMPTY);
        OrderOnlinePayActivity pay = payScreen(order(1003, 1), false);
        AppDriver.click(pay, R.id.layout_wechat_all);
        AppDriver.click(pay, R.id.online_pay_submit);
        AppDriver.waitUntil("the WeChat check", () -> ShadowToast.getLatestToast() != null);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner is gone
        // WeChat reports the payment to its result screen (the test plays WeChat), which sends the pay screen back to the order
        WXPayEntryActivity result = AppDriver.open(WXPayEntryActivity.class, weChatPayResult(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertTrue(result.isFinishing());
        assertEquals("Payment closed", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void amountsSplitBetweenRedPacketsWalletAndTheRest() {
        logIn(PHONE);
        User u = backend.state.userByPhone(PHONE);
        Wallets.of(backend.state).of(u).red = 60;
        // red packets alone cover $52: only they are offered, nothing is left to pay
        OrderOnlinePayActivity pay = payScreen(order(1003, 1), false);
        assertTrue(selected(pay, R.id.redpack_pay_select_img));
        assertNull(AppDriver.shown(pay.getWindow().getDecorView(), R.id.wallet_pay_all_ll));
        assertNull(AppDriver.shown(pay.getWindow().getDecorView(), R.id.layout_pay));
        pay(pay, "123456");
        assertEquals("Payment succeeded", dialogText());
        AppDriver.clickInDialog(R.id.confirm_btn);
        assertEquals(8, Wallets.of(backend.state).of(u).red, 0.001);
        assertEquals(200, Wallets.of(backend.state).of(u).balance, 0.001);

        // $260 with $8 red packets and $200 wallet: each one taken off or put back moves the rest and PayPal's 3% fee
        pay = payScreen(order(1003, 5), false);
        assertEquals("$52.0", text(pay, R.id.surplus_order_price));
        AppDriver.click(pay, R.id.wallet_pay_all_ll);
        assertEquals("$252.0", text(pay, R.id.surplus_order_price));
        assertEquals("$7.56", text(pay, R.id.counter_fee_price));
        assertTrue(selected(pay, R.id.online_pay_pal_select));
        AppDriver.click(pay, R.id.online_pay_redpack_pay_ll);
        assertEquals("$260.0", text(pay, R.id.surplus_order_price));
        assertNull(AppDriver.shown(pay.getWindow().getDecorView(), R.id.online_pay_psw_ll)); // no balance used: no password
        AppDriver.click(pay, R.id.wallet_pay_all_ll);
        assertEquals("$60.0", text(pay, R.id.surplus_order_price));
        assertEquals("$1.80", text(pay, R.id.counter_fee_price));
        // the wallet pays $200, PayPal the $60 left (with its fee)
        PaypalActivity paypal = pay(pay, "123456");
        assertEquals("61.8", paypal.getIntent().getStringExtra("total"));
        assertEquals(0, Wallets.of(backend.state).of(u).balance, 0.001);
        assertEquals(8, Wallets.of(backend.state).of(u).red, 0.001);
    }

    @Test
    public void payPasswordRules() {
        logIn(PHONE);
        User u = backend.state.userByPhone(PHONE);
        OrderOnlinePayActivity pay = payScreen(order(1003, 1), false);
        EditText pw = pay.findViewById(R.id.online_pay_inputPSW);
        pw.setText("1234567");
        assertEquals("", pw.getText().toString()); // more than 6 digits are refused
        assertEquals("The payment password has at most 6 digits", ShadowToast.getTextOfLatestToast());
        pw.setText("12a4");
        assertEquals("", pw.getText().toString()); // only digits go in
        assertEquals("The payment password has only digits", ShadowToast.getTextOfLatestToast());
        pay(pay, "12345");
        assertEquals("The payment password has 6 digits", ShadowToast.getTextOfLatestToast()); // refused on the screen
        pay(pay, "654321");
        assertEquals("Wrong pay password", ShadowToast.getTextOfLatestToast()); // the server's msg
        assertEquals(200, Wallets.of(backend.state).of(u).balance, 0.001);
        assertEquals(OrderCalls.UNPAID, OrderCalls.Orders.of(backend.state).list.get(0).status);

        // a wallet without a pay password: the hint instead of the password box
        logIn(EMPTY);
        Wallets.of(backend.state).of(backend.state.userByPhone(EMPTY)).balance = 100;
        pay = payScreen(order(1003, 1), false);
        assertEquals("No payment password set yet", text(pay, R.id.online_pay_no_passwd));
        assertTrue(AppDriver.shown(pay.getWindow().getDecorView(), R.id.online_pay_no_passwd) != null);
        assertNull(AppDriver.shown(pay.getWindow().getDecorView(), R.id.online_pay_inputPSW));
    }

    @Test
    public void resultBranchesOfPayPalAndStrayCallbacks() throws Exception {
        logIn(EMPTY);
        JsonObject order = order(1003, 1);
        OrderOnlinePayActivity pay = payScreen(order, false);
        // a browser callback while no TNG payment runs shows nothing
        payController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://merchant.example:8080/OrderOnlinePayActivity")));
        AppDriver.idleFor(800);
        assertNull(AppDriver.dialogWith(R.id.confirm_btn));
        int[] results = {Activity.RESULT_CANCELED, 2};
        String[] shown = {"Payment closed", "Payment failed"};
        for (int i = 0; i < results.length; i++) {
            AppDriver.click(pay, R.id.online_pay_submit);
            PaypalActivity paypal = followWhenStarted(pay, PaypalActivity.class);
            shadowOf(paypal).receiveResult(shadowOf(paypal).getNextStartedActivity(), results[i], null); // PayPal's screen returns
            assertEquals(shown[i], dialogText());
            AppDriver.clickInDialog(R.id.confirm_btn);
            assertTrue(pay.isFinishing());
            pay = payScreen(order, false);
        }
    }

    @Test
    public void octopusWithoutItsApp() {
        logIn(EMPTY);
        OrderOnlinePayActivity pay = payScreen(order(1003, 1), false);
        AppDriver.click(pay, R.id.layout_badapay_all);
        AppDriver.click(pay, R.id.online_pay_submit);
        OctopusPayActivity octopus = followWhenStarted(pay, OctopusPayActivity.class);
        PaymentActivity gateway = AppDriver.follow(octopus, PaymentActivity.class);
        AppDriver.waitUntil("the gateway", () -> AppDriver.dialogWith(android.R.id.button2) != null);
        assertTrue(AppDriver.screenText(AppDriver.dialogWith(android.R.id.button2).getWindow().getDecorView())
                .contains("The Octopus app was not found. Install it now?"));
        AppDriver.clickInDialog(android.R.id.button2); // "No"
        assertTrue(gateway.isFinishing());
        shadowOf(octopus).receiveResult(gateway.getIntent(), shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        assertEquals("Octopus is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    // ---- helpers

    private void logIn(String phone) {
        this.phone = phone;
        AppDriver.logIn(backend, phone);
    }

    /** Places an online-pay pick-up order at store 1 through the backend's 7/1 (placing it through the screens is the settlement job's). */
    private JsonObject order(int pid, int num) {
        JsonObject p = new JsonObject(), c = new JsonObject();
        p.addProperty("pid", pid);
        p.addProperty("num", num);
        JsonArray products = new JsonArray();
        products.add(p);
        c.addProperty("storeId", 1);
        c.addProperty("type", 2);
        c.addProperty("paytype", 2);
        c.addProperty("name", "Tai Man");
        c.addProperty("phone", phone);
        c.addProperty("selfGetTime", StoreState.of(backend.state).now().plusHours(2).format(StoreState.MINUTE));
        c.add("products", products);
        JsonObject env = new JsonObject();
        env.addProperty("serviceId", 7);
        env.addProperty("actionId", 1);
        env.addProperty("langType", 2);
        env.addProperty("secretKey", backend.state.userByPhone(phone).secretKey);
        env.addProperty("content", c.toString());
        JsonObject reply = backend.dispatch(env.toString());
        assertEquals(reply.toString(), 1, reply.get("status").getAsInt());
        return reply.getAsJsonObject("data");
    }

    /** The pay screen opened with the intent SettlementActivity.parserData builds after an online-pay order. */
    private OrderOnlinePayActivity payScreen(JsonObject order, boolean fromSettlement) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderOnlinePayActivity.class);
        intent.putExtra("orderId", order.get("orderId").getAsLong());
        intent.putExtra("price", Float.parseFloat(order.get("totalPrice").getAsString()));
        intent.putExtra("orderNo", order.get("orderNo").getAsString());
        intent.putExtra("currencyType", 2);
        intent.putExtra("isFromSettlement", fromSettlement);
        payController = Robolectric.buildActivity(OrderOnlinePayActivity.class, intent).setup();
        OrderOnlinePayActivity pay = payController.get();
        AppDriver.waitUntil("the balances", () -> text(pay, R.id.order_id).length() > 0);
        return pay;
    }

    /** The order details opened with the intent the order list (OrderFragment) builds for a row. */
    private OderDetailsActivity details(JsonObject order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OderDetailsActivity.class);
        intent.putExtra("orderId", order.get("orderId").getAsLong());
        OderDetailsActivity d = AppDriver.open(OderDetailsActivity.class, intent);
        AppDriver.waitUntil("the order", () -> text(d, R.id.order_details_new_status).length() > 0);
        return d;
    }

    /** What the PayPal SDK's payment screen returns for a confirmed payment. */
    private static Intent payPalConfirmation(Intent sdk, String payId) throws Exception {
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
        Constructor<PaymentConfirmation> conf = PaymentConfirmation.class.getDeclaredConstructor(String.class, PayPalPayment.class, ProofOfPayment.class);
        proof.setAccessible(true);
        conf.setAccessible(true);
        return new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", conf.newInstance("live",
                sdk.getParcelableExtra("com.paypal.android.sdk.payment"), proof.newInstance("approved", payId, "2024-01-01T12:00:00Z", "sale", "")));
    }

    /** Types the pay password and presses "pay"; returns the PayPal screen when the rest goes to PayPal. */
    private static PaypalActivity pay(OrderOnlinePayActivity pay, String password) {
        ((EditText) pay.findViewById(R.id.online_pay_inputPSW)).setText(password);
        int toasts = ShadowToast.shownToastCount(), dialogs = ShadowDialog.getShownDialogs().size();
        AppDriver.click(pay, R.id.online_pay_submit);
        AppDriver.waitUntil("the answer", () -> shadowOf(pay).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts
                || ShadowDialog.getShownDialogs().size() > dialogs + 1); // + the spinner
        return shadowOf(pay).peekNextStartedActivity() != null ? AppDriver.follow(pay, PaypalActivity.class) : null;
    }

    /** What WeChat starts the app's result screen with after a payment. */
    private static Intent weChatPayResult(int errCode) {
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int sdk = Build.SDK_INT;
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, pkg))
                .putExtra("_wxapi_command_type", 5);
    }

    private static boolean selected(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.p_box;
    }

    /** Waits for the activity the given one starts next and builds it; with null, returns the intent of whatever it starts. */
    @SuppressWarnings("unchecked")
    private static <T> T followWhenStarted(Activity from, Class<? extends Activity> type) {
        AppDriver.waitUntil("a started activity", () -> shadowOf(from).peekNextStartedActivity() != null);
        return type == null ? (T) shadowOf(from).getNextStartedActivity() : (T) AppDriver.follow(from, type);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return ((TextView) AppDriver.dialogWith(R.id.confirm_btn).findViewById(R.id.message)).getText().toString();
    }
}
