/*
 * Robolectric tests of the wallet screens reached from the main screen's "more" tab, each logging
 * a seeded user into the backend fixture, driving WalletActivity and the screens it opens through
 * AppDriver, and checking both what they show and the balances, limits and pay passwords held in
 * the fixture's Wallets and WalletCalls state. Before each test, static payment holders and the
 * remembered payment are cleared by reflection and WalletNotify gets a new instance, so nothing
 * from an earlier test's Context or payment carries over. The helpers at the end read the
 * transaction rows, type into fields as a user would, drag the pull-to-refresh list, and choose
 * amounts in wheel popups by reading the wheel's rows reflectively. Server answers arrive
 * asynchronously, so most checks wait with waitUntil.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.third.plat.baidu.notify.WalletNotify;
import com.bravovio.wm.client.third.plat.pay.octopus.OctopusPayActivity;
import com.bravovio.wm.client.third.plat.pay.octopus.OctopusSDKMain;
import com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib.PayDetails;
import com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib.PaymentActivity;
import com.bravovio.wm.client.third.plat.pay.palpay.PayPalSDKMain;
import com.bravovio.wm.client.third.plat.pay.tng.TNGSDKMain;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.view.wheelview.AbstractWheelTextAdapter;
import com.bravovio.wm.client.view.wheelview.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.User;
import backend.UserCalls;
import backend.WalletCalls;
import backend.Wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, from the "more" tab's wallet row: balance and transactions, top-up, withdrawal, limit, pay password. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTest {
    /** Seeded users: one with pay password 123456 and $200 in the wallet; one with nothing and no pay password. */
    private static final String PHONE = "91234567", EMPTY = "61234567";

    @Before
    public void setUp() throws Exception {
        // a new process: no payment SDK holder (each keeps the first Context it is given), no remembered Octopus payment
        for (Field f : new Field[]{PayPalSDKMain.class.getDeclaredField("myPaySDKMain"), OctopusSDKMain.class.getDeclaredField("myOctopusSDKMain"),
                TNGSDKMain.class.getDeclaredField("myTNGSDKMain"), OctopusPayActivity.class.getDeclaredField("transId_51WM")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // PayDetails.mInstance is reachable directly, so it needs no reflection.
        PayDetails.mInstance = null;
        WalletNotify.instance = new WalletNotify();
    }

    @Test
    public void walletShowsBalanceAndTransactions() {
        AppDriver.logIn(backend, PHONE);
        User u = backend.state.userByPhone(PHONE);
        // The seeded $200 less a 52 payment plus a 20 refund gives 168, shown as the double 168.0.
        Wallets.of(backend.state).wallet(u, -52, Wallets.ORDER_PAY);
        Wallets.of(backend.state).wallet(u, 20, Wallets.REFUND);
        WalletActivity wallet = openWallet();
        assertEquals("168.0", text(wallet, R.id.tv_gy_yue));
        // Rows come newest first, so the refund, recorded after the payment, is row 0. Each row
        // reads kind, a line starting with a date, then the signed amount with two decimals.
        AppDriver.waitUntil("the transactions", () -> rows(wallet).size() == 2);
        List<String> rows = rows(wallet);
        assertTrue(rows.get(0), rows.get(0).matches("Refund\n\\d{4}-\\d\\d-\\d\\d.*\n\\+20\\.00\n"));
        assertTrue(rows.get(1), rows.get(1).matches("Order payment\n.*\n-52\\.00\n"));
    }

    @Test
    public void topUpWithOctopusLeavesTheBalance() throws Exception {
        AppDriver.installOctopusApp();
        AppDriver.logIn(backend, PHONE);
        WalletActivity wallet = openWallet();
        AppDriver.click(wallet, R.id.ll_chongzhiqianbao);
        WalletFillActivity fill = AppDriver.follow(wallet, WalletFillActivity.class);
        // The hint ends in "3%" once the fee rate has arrived; 3% of the preset 100 is $3.00, and
        // after picking 200 it becomes $6.00.
        AppDriver.waitUntil("the fee", () -> text(fill, R.id.tv_paypal_hint).endsWith("3%"));
        assertEquals("$3.00", text(fill, R.id.counter_fee_price)); // 3% of the preset $100
        AppDriver.click(fill, R.id.ll_cz_jine_select);
        // pick both returns the wheel's entries and chooses 200 among them.
        assertEquals(Arrays.asList("100", "200", "300", "400", "500"), pick("200"));
        assertEquals("200.0", text(fill, R.id.tv_cz_num_y).trim());
        assertEquals("$6.00", text(fill, R.id.counter_fee_price));
        AppDriver.click(fill, R.id.layout_badat);
        AppDriver.click(fill, R.id.btn_ensure_chongzhi);
        // 16/4 hands the payment to the Octopus library, which gets a token from the gateway and opens the Octopus app
        AppDriver.waitUntil("Octopus", () -> shadowOf(fill).peekNextStartedActivity() != null);
        // The hand-off runs through three activities: the top-up screen starts OctopusPayActivity,
        // that starts PaymentActivity, and that starts the external app. Robolectric delivers no
        // results between them by itself, so below the app's result is given to the gateway, and
        // the gateway's result code and intent are passed back to its caller.
        OctopusPayActivity octopus = AppDriver.follow(fill, OctopusPayActivity.class);
        PaymentActivity gateway = AppDriver.follow(octopus, PaymentActivity.class);
        AppDriver.waitUntil("the Octopus app", () -> shadowOf(gateway).peekNextStartedActivity() != null);
        Intent app = shadowOf(gateway).getNextStartedActivity();
        shadowOf(gateway).receiveResult(app, Activity.RESULT_OK, null); // the Octopus app returns
        shadowOf(octopus).receiveResult(gateway.getIntent(), shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        AppDriver.waitUntil("the gateway's answer", () -> AppDriver.dialogWith(R.id.confirm_btn) != null);
        // The fixture's gateway reports the payment unpaid; confirming its dialog finishes the
        // top-up screen and the balance stays at the seeded 200.
        assertEquals("Payment not completed", dialogText()); // the gateway answers unpaid
        AppDriver.clickInDialog(R.id.confirm_btn);
        assertTrue(fill.isFinishing());
        assertEquals(200, Wallets.of(backend.state).of(backend.state.userByPhone(PHONE)).balance, 0.001);
    }

    @Test
    public void withdrawLowersTheBalance() {
        AppDriver.logIn(backend, PHONE);
        WalletActivity wallet = openWallet();
        AppDriver.click(wallet, R.id.ll_yuetixian);
        WalletTakeActivity take = AppDriver.follow(wallet, WalletTakeActivity.class);
        // 200 seeded, 50 withdrawn with the user's pay password, leaves 150 in the fixture.
        assertEquals("200.0", text(take, R.id.tv_yue_num));
        type(take, R.id.edt_tixianjine, "50");
        type(take, R.id.inputPSW, "123456");
        AppDriver.click(take, R.id.btn_tijiao_shenqin);
        AppDriver.waitUntil("the withdrawal", () -> AppDriver.screenText(take.getWindow().getDecorView()).contains("Withdrawal succeeded"));
        assertEquals(150, Wallets.of(backend.state).of(backend.state.userByPhone(PHONE)).balance, 0.001);
    }

    @Test
    public void setTheTransactionLimit() throws Exception {
        AppDriver.logIn(backend, PHONE);
        WalletActivity wallet = openWallet();
        AppDriver.click(wallet, R.id.ll_jiaoyixiane);
        WalletLimitActivity limit = AppDriver.follow(wallet, WalletLimitActivity.class);
        // The fixture starts with no limit, shown as "Any amount"; after 300 is picked the
        // server's HKD limit for the user must become 300.
        AppDriver.waitUntil("the limit", () -> text(limit, R.id.tv_rmb_xiane).equals("Any amount"));
        AppDriver.click(limit, R.id.ll_rmb_xiane);
        assertEquals(Arrays.asList("100", "200", "300", "400", "500", "Any amount"), pick("300"));
        User u = backend.state.userByPhone(PHONE);
        AppDriver.waitUntil("the new limit", () -> WalletCalls.limit(backend.state, u, Wallets.HKD) == 300);
        assertEquals("300", text(limit, R.id.tv_rmb_xiane));
        // The screen is closed and opened again to show the limit is read from the server, not
        // kept on the first screen.
        AppDriver.close(limit);
        // opened again, the screen reads the limit back
        AppDriver.click(wallet, R.id.ll_jiaoyixiane);
        WalletLimitActivity again = AppDriver.follow(wallet, WalletLimitActivity.class);
        AppDriver.waitUntil("the limit", () -> text(again, R.id.tv_rmb_xiane).equals("300"));
    }

    @Test
    public void setChangeAndResetThePayPassword() {
        AppDriver.logIn(backend, EMPTY);
        User u = backend.state.userByPhone(EMPTY);
        Wallets ws = Wallets.of(backend.state);
        WalletActivity wallet = openWallet();
        AppDriver.click(wallet, R.id.ll_zhifumima);
        WalletPayPwInitActivity init = AppDriver.follow(wallet, WalletPayPwInitActivity.class);
        // The prompt masks the phone: of the eight digits of 61234567 the first three and the last
        // stay, giving 612****7.
        assertTrue(text(init, R.id.phone_prompt).contains(" 612****7 "));
        typePasswords(init, "111111", "111111");
        AppDriver.click(init, R.id.btn_submit);
        AppDriver.waitUntil("the first pay password", () -> init.isFinishing());
        // The server keeps the MD5 of the pay password, so payPasswordOk is given the MD5 of the
        // typed digits.
        assertTrue(ws.payPasswordOk(u, NumberFormatUtil.md5("111111")));
        // the wallet opens again, now knowing the password: its row changes the password
        WalletActivity wallet2 = AppDriver.follow(init, WalletActivity.class);
        AppDriver.click(wallet2, R.id.ll_zhifumima);
        WalletPayPwSetActivity change = AppDriver.follow(wallet2, WalletPayPwSetActivity.class);
        // The change screen takes the old password, then the new one twice.
        typePasswords(change, "111111", "222222", "222222");
        AppDriver.click(change, R.id.btn_submit);
        AppDriver.waitUntil("the changed pay password", () -> change.isFinishing());
        assertTrue(ws.payPasswordOk(u, NumberFormatUtil.md5("222222")));
        // forgotten: reset by SMS from the change screen
        AppDriver.click(wallet2, R.id.ll_zhifumima);
        WalletPayPwSetActivity change2 = AppDriver.follow(wallet2, WalletPayPwSetActivity.class);
        // The change screen's right button leads to the SMS reset for a forgotten password.
        AppDriver.click(change2, R.id.tv_rightBtn);
        WalletPayPwResetActivity reset = AppDriver.follow(change2, WalletPayPwResetActivity.class);
        AppDriver.click(reset, R.id.btn_getsVerification);
        AppDriver.waitUntil("the SMS", () -> UserCalls.Codes.of(backend.state).sent(EMPTY) != null);
        // The code the fixture recorded as sent to the phone is typed back as the user would copy
        // it from the SMS.
        type(reset, R.id.edt_msgNumer, UserCalls.Codes.of(backend.state).sent(EMPTY));
        typePasswords(reset, "333333", "333333");
        AppDriver.click(reset, R.id.btn_submit);
        AppDriver.waitUntil("the reset pay password", () -> reset.isFinishing());
        assertTrue(ws.payPasswordOk(u, NumberFormatUtil.md5("333333")));
    }

    @Test
    public void withdrawalChecksAmountBalanceAndPassword() {
        AppDriver.logIn(backend, PHONE);
        User u = backend.state.userByPhone(PHONE);
        // A 100 HKD limit is stored straight in the fixture, keyed by user id and currency, so an
        // amount within the 200 balance can still be refused by the limit.
        backend.state.part(WalletCalls.Limits.class, WalletCalls.Limits::new).limit.put(u.id + "/" + Wallets.HKD, 100);
        WalletActivity wallet = openWallet();
        AppDriver.click(wallet, R.id.ll_yuetixian);
        WalletTakeActivity take = AppDriver.follow(wallet, WalletTakeActivity.class);
        // Each case is amount, password, expected toast: "." is not a number, 0 is refused as
        // empty, 250 exceeds the 200 balance, 150 exceeds the 100 limit, and 654321 is refused by
        // the server.
        String[][] cases = {{"", "", "Please enter an amount"}, {".", "123456", "Please enter an amount"}, {"0", "", "The amount cannot be empty"},
                {"50", "", "Please enter your payment password"}, {"250", "123456", "Not enough balance"},
                {"150", "123456", "above your transaction limit of $100"}, {"50", "654321", "wrong pay password"}};
        for (String[] c : cases) {
            // Toasts are reset per case so a toast left from an earlier case cannot satisfy the
            // wait.
            ShadowToast.reset();
            type(take, R.id.edt_tixianjine, c[0]);
            type(take, R.id.inputPSW, c[1]);
            AppDriver.click(take, R.id.btn_tijiao_shenqin);
            AppDriver.waitUntil(c[2], () -> ShadowToast.showedToast(c[2])); // (the home screen below toasts its address too)
        }
        // The last case's refused password leaves the field empty, and since every case was
        // refused the balance is still 200.
        assertEquals("", text(take, R.id.inputPSW)); // a refused password is cleared
        assertEquals(200, Wallets.of(backend.state).of(u).balance, 0.001);
    }

    @Test
    public void payPasswordsNeedSixDigitsTwiceAlike() {
        AppDriver.logIn(backend, EMPTY);
        User u = backend.state.userByPhone(EMPTY);
        WalletActivity wallet = openWallet();
        AppDriver.click(wallet, R.id.ll_zhifumima);
        WalletPayPwInitActivity init = AppDriver.follow(wallet, WalletPayPwInitActivity.class);
        // A five-digit password and two different ones are each refused with a toast that clears
        // the first field, so the screen stays open and the server never gets a password.
        String[][] cases = {{"12345", "12345", "Please enter a 6-digit password"}, {"111111", "111112", "The two passwords do not match"}};
        for (String[] c : cases) {
            typePasswords(init, c[0], c[1]);
            AppDriver.click(init, R.id.btn_submit);
            assertTrue(c[2], ShadowToast.showedToast(c[2]));
            assertEquals("", text(init, R.id.password_text1));
        }
        assertFalse(init.isFinishing());
        assertNull(Wallets.of(backend.state).of(u).payPasswordMd5);
        // changing needs the old password, and the two new ones alike
        Wallets.of(backend.state).of(u).payPasswordMd5 = NumberFormatUtil.md5("111111");
        Intent intent = new Intent(wallet, WalletPayPwSetActivity.class).putExtra("phone", EMPTY); // as the wallet's row opens it
        WalletPayPwSetActivity change = AppDriver.open(WalletPayPwSetActivity.class, intent);
        typePasswords(change, "111111", "222222", "222223");
        AppDriver.click(change, R.id.btn_submit);
        assertTrue(ShadowToast.showedToast("The two passwords do not match"));
        typePasswords(change, "000000", "222222", "222222");
        AppDriver.click(change, R.id.btn_submit);
        // The two new passwords match, so the request reaches the server, which refuses the wrong
        // old one and keeps the stored password.
        AppDriver.waitUntil("the server", () -> ShadowToast.showedToast("the old pay password is wrong"));
        assertTrue(Wallets.of(backend.state).payPasswordOk(u, NumberFormatUtil.md5("111111")));
    }

    @Test
    public void amountChoicesFollowTheCurrency() throws Exception {
        AppDriver.logIn(backend, PHONE);
        User u = backend.state.userByPhone(PHONE);
        WalletActivity wallet = openWallet();
        // the RMB settings of the code (the wallet itself opens them with its HKD type): limit and top-up
        WalletLimitActivity limit = AppDriver.open(WalletLimitActivity.class, new Intent(wallet, WalletLimitActivity.class).putExtra("limited_type", 1));
        AppDriver.waitUntil("the RMB limit", () -> text(limit, R.id.tv_rmb_xiane).equals("Any amount"));
        AppDriver.click(limit, R.id.ll_rmb_xiane);
        assertEquals("Set RMB limit", popupTitle());
        assertEquals(Arrays.asList("Any amount", "50", "80", "100", "150", "200"), pick("80"));
        AppDriver.waitUntil("the new RMB limit", () -> WalletCalls.limit(backend.state, u, 1) == 80);
        // Setting the RMB limit leaves the HKD limit at 0, so the two currencies are kept apart.
        assertEquals(0, WalletCalls.limit(backend.state, u, Wallets.HKD));
        Bundle type = new Bundle();
        type.putInt("type", 1);
        // With type 1 the top-up screen starts at 50.0, the first of its RMB amounts.
        WalletFillActivity fill = AppDriver.open(WalletFillActivity.class, new Intent(wallet, WalletFillActivity.class).putExtras(type));
        AppDriver.waitUntil("the fee", () -> text(fill, R.id.tv_cz_num_y).trim().equals("50.0"));
        AppDriver.click(fill, R.id.ll_cz_jine_select);
        assertEquals("Choose top-up amount", popupTitle());
        assertEquals(Arrays.asList("50", "80", "100", "150", "200"), pick("150"));
        assertEquals("150.0", text(fill, R.id.tv_cz_num_y).trim());
    }

    @Test
    public void transactionsPageAndReload() {
        AppDriver.logIn(backend, PHONE);
        User u = backend.state.userByPhone(PHONE);
        // Fifteen payments of 1 to 15 fill one page; the balance becomes 200 less 120, that is 80,
        // and the later refund of 30 makes it 110.
        for (int i = 1; i <= 15; i++) Wallets.of(backend.state).wallet(u, -i, Wallets.ORDER_PAY); // one full page
        WalletActivity wallet = openWallet();
        PullToRefreshListView pull = wallet.findViewById(R.id.listView_mingxi);
        AppDriver.waitUntil("the first page", () -> rows(wallet).size() == 15);
        // The second page is empty, so the list still holds 15 rows once the refresh ends.
        pullUp(pull); // page 2 is empty
        AppDriver.waitUntil("the second page", () -> !pull.isRefreshing());
        assertEquals(15, rows(wallet).size());
        // With no page left to ask for, the second pull ends at once without a refresh.
        pullUp(pull); // nothing more to ask for: the pull ends
        assertFalse(pull.isRefreshing());
        // a wallet push while the wallet shows reloads it from the first page
        Wallets.of(backend.state).wallet(u, 30, Wallets.REFUND);
        // The push reloads from the first page: the new +30 row is on top, so the oldest payment
        // of 1 moves off the page and row 14 is the payment of 2.
        WalletNotify.instance.notifyReceiveUpdateWallet(wallet, 1, "Refund", true);
        AppDriver.waitUntil("the reload", () -> rows(wallet).get(0).endsWith("+30.00\n") && text(wallet, R.id.tv_gy_yue).equals("110.0"));
        List<String> rows = rows(wallet);
        assertEquals(15, rows.size());
        assertTrue(rows.get(14), rows.get(14).endsWith("-2.00\n"));
    }

    @Test
    public void walletFromItsNotificationKnowsThePayPassword() {
        AppDriver.logIn(backend, PHONE);
        AppDriver.openMain();
        WalletNotify.instance.notifyReceiveUpdateWallet(RuntimeEnvironment.getApplication(), 1, "Refund", true);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is unwrapped to the intent it would start; it carries
        // no extras.
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertNull(tapped.getExtras());
        // Even without extras, the wallet opened from the notification learns the user's phone and
        // pay password, so its row opens the change screen with the masked 91234567.
        WalletActivity wallet = AppDriver.open(WalletActivity.class, tapped);
        AppDriver.waitUntil("the wallet", () -> text(wallet, R.id.tv_gy_yue).equals("200.0"));
        AppDriver.click(wallet, R.id.ll_zhifumima);
        WalletPayPwSetActivity change = AppDriver.follow(wallet, WalletPayPwSetActivity.class);
        assertTrue(text(change, R.id.phone_prompt).contains(" 912****7 "));
    }

    // ---- helpers

    /** From the main screen's "more" tab, the wallet row; waits for the balance. */
    private static WalletActivity openWallet() {
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.main_tab_more);
        AppDriver.click(main, R.id.main_more_wallet);
        WalletActivity wallet = AppDriver.follow(main, WalletActivity.class);
        // The wait ends once the balance label no longer reads "0".
        AppDriver.waitUntil("the wallet", () -> !text(wallet, R.id.tv_gy_yue).equals("0"));
        return wallet;
    }

    /** The transaction rows of the wallet's list, as each row shows. */
    private static List<String> rows(WalletActivity wallet) {
        ListView list = ((PullToRefreshListView) wallet.findViewById(R.id.listView_mingxi)).getRefreshableView();
        List<String> rows = new ArrayList<>();
        // The ListView's adapter counts header views too, so indexing starts after the headers and
        // the same full adapter index is used for getView.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) rows.add(AppDriver.screenText(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /** A user's drag upwards at the end of the list. */
    private static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // The list is scrolled to its last row first, so the upward drag reads as a pull at the
        // end rather than a scroll.
        list.setSelection(list.getCount() - 1);
        AppDriver.idleFor(100);
        long t = SystemClock.uptimeMillis();
        // The drag starts 20 px above the bottom in the middle: down at once, then a move and the
        // release 300 px higher and 300 ms later.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 20;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], x, y - e[1], 0));
        }
        AppDriver.idleFor(10);
    }

    private static String popupTitle() {
        // The title of the latest popup window, which names the amount being chosen.
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_yingye)).getText().toString();
    }

    /** In the amount wheel that shows: picks the entry and confirms; returns the entries offered (the wheel's rows). */
    private static List<String> pick(String entry) throws Exception {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View content = pop.getContentView();
        WheelView wheel = content.findViewById(R.id.id_hours);
        // The wheel exposes neither its adapter nor the row texts, so the private adapter field
        // and the getItemText method are reached by reflection.
        Field f = WheelView.class.getDeclaredField("adapter");
        Method row = AbstractWheelTextAdapter.class.getDeclaredMethod("getItemText", int.class);
        f.setAccessible(true);
        row.setAccessible(true);
        AbstractWheelTextAdapter rows = (AbstractWheelTextAdapter) f.get(wheel);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < rows.getItemsCount(); i++) entries.add(row.invoke(rows, i).toString());
        // The wanted entry must be among the rows read above; its index is set and the popup's OK
        // button confirms it.
        wheel.setCurrentItem(entries.indexOf(entry));
        content.findViewById(R.id.btn_ok).performClick();
        AppDriver.idleFor(10);
        return entries;
    }

    private static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.requestFocus(); // the user taps the field
        // requestFocus alone does not make the shadow activity report the field as focused, so
        // setCurrentFocus is set too, as after a real tap.
        shadowOf(a).setCurrentFocus(e);
        e.setText(text);
    }

    private static void typePasswords(Activity a, String... pw) {
        // At most three passwords can be typed, into the first, second and third password fields
        // in that order; a fourth has no field.
        int[] ids = {R.id.password_text1, R.id.password_text2, R.id.password_text3};
        for (int i = 0; i < pw.length; i++) type(a, ids[i], pw[i]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        // The message of the dialog that has a confirm button.
        return ((TextView) AppDriver.dialogWith(R.id.confirm_btn).findViewById(R.id.message)).getText().toString();
    }
}
