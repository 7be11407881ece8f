/*
 * Exercises the coupon screens reached from the more tab against the backend stub: the list, its
 * details dialog, redeeming typed and scanned codes, and the history. openCoupons logs in a phone
 * and opens CouponsActivity, list unwraps the pull-to-refresh container, and row, text and
 * dialogText read rendered text so assertions match what the user sees. A redeemed code answers
 * with a details dialog holding tv_nameCoupon or a message dialog holding message, and a success
 * also makes the list reload with one more entry. Scanning is simulated by opening ScanQRActivity
 * with the intent the coupons screen launched, feeding it a frame built by qrFrame, and handing
 * its result back by hand.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My coupons (13/4), their details, redeeming a typed or scanned code (13/2), and the coupon history (13/5). */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends AppTest {

    /**
     * Logging in before MainActivity opens means the coupons screen loads that phone's coupons
     * from the backend.
     */
    private CouponsActivity openCoupons(String phone) {
        AppDriver.logIn(backend, phone);
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.main_tab_more);
        AppDriver.click(main, R.id.main_more_coupons);
        return AppDriver.follow(main, CouponsActivity.class);
    }

    private static ListView list(Activity a) {
        // getRefreshableView returns the inner ListView, whose adapter count and child rows the
        // tests inspect.
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    /** The shown list row whose texts contain the given text. */
    static View row(AbsListView list, String part) {
        // Only children currently laid out are searched, so a row scrolled off screen is not
        // found. The failure message includes all shown text.
        for (int i = 0; i < list.getChildCount(); i++) if (text(list.getChildAt(i)).contains(part)) return list.getChildAt(i);
        throw new AssertionError("no row with " + part + " in\n" + text(list));
    }

    private static String text(View v) {
        return AppDriver.screenText(v);
    }

    private static String dialogText(int id) {
        // dialogWith finds the showing dialog that contains the id, and its decor view yields
        // every text in that dialog.
        return text(AppDriver.dialogWith(id).getWindow().getDecorView());
    }

    /** A camera preview frame (NV21: the luminance plane, then chroma) showing a QR code of the text. */
    private static byte[] qrFrame(String content, int size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds a full-resolution luminance plane followed by chroma at half the size. So 240
        // by 240 needs 57600 + 28800 = 86400 bytes.
        byte[] frame = new byte[size * size * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour; the luminance bytes are overwritten
        // next.
        java.util.Arrays.fill(frame, (byte) 128);
        // Dark modules become luminance 0 and light ones 255. BitMatrix.get takes x before y,
        // while the frame is row-major at index y * size + x.
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) frame[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
        return frame;
    }

    private static void redeem(CouponsActivity coupons, String code) {
        ((EditText) coupons.findViewById(R.id.et_coupons)).setText(code);
        AppDriver.click(coupons, R.id.btn_coupons);
    }

    @Test
    public void myCouponsShowDetailsAndRedeemTypedAndScannedCodes() throws Exception {
        CouponsActivity coupons = openCoupons("91234567");
        ListView list = list(coupons);
        // The list fills from a server reply, so the test waits for the adapter count instead of
        // asserting at once.
        AppDriver.waitUntil("coupon list", () -> list.getAdapter().getCount() == 3);
        String rows = text(list);
        // A row reads as separate lines: amount, expiry, where it applies, and the minimum spend.
        assertTrue(rows, rows.contains("$10\nValid until 2030-12-31 23:59\nSelected restaurants\n$50"));
        assertTrue(rows, rows.contains("$20\nValid until 2030-12-31 23:59\nAll restaurants\n$100"));

        // a row opens its details
        row(list, "$20").findViewById(R.id.ll_contentCoupon).performClick();
        // The dialog is kept so the test can check afterwards that tapping its layout dismissed
        // it.
        android.app.Dialog details = AppDriver.dialogWith(R.id.tv_nameCoupon);
        String shown = dialogText(R.id.tv_nameCoupon);
        assertTrue(shown, shown.contains("$20") && shown.contains("Spend at least $100") && shown.contains("All restaurants"));
        AppDriver.clickInDialog(R.id.dialog_layout);
        assertFalse(details.isShowing());

        // a typed code
        redeem(coupons, "PIZZA30");
        AppDriver.waitUntil("redeemed coupon", () -> AppDriver.dialogWith(R.id.tv_nameCoupon) != null);
        assertTrue(dialogText(R.id.tv_nameCoupon).contains("$30"));
        AppDriver.clickInDialog(R.id.dialog_layout);
        // A successful redeem makes the screen reload its list, taking the count from 3 to 4.
        AppDriver.waitUntil("list with the new coupon", () -> list.getAdapter().getCount() == 4);
        // The redeem button is enabled again once the reply has been handled.
        assertTrue(coupons.findViewById(R.id.btn_coupons).isEnabled());

        // a scanned code: the scanner opened for a result hands the decoded text back
        AppDriver.click(coupons, R.id.btn_sm);
        // Opening the scanner with the intent the coupons screen itself started lets its result be
        // matched back to that request.
        Intent scanIntent = shadowOf(coupons).getNextStartedActivityForResult().intent;
        ScanQRActivity scan = AppDriver.open(ScanQRActivity.class, scanIntent);
        // The frame is passed straight to onFrame with its width and height, so no camera is
        // involved; decoding it finishes the scanner.
        scan.onFrame(qrFrame("HELLO8", 240), 240, 240);
        assertTrue(scan.isFinishing());
        // Robolectric does not deliver activity results by itself, so the scanner's result code
        // and intent are handed to the coupons screen here.
        shadowOf(coupons).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        AppDriver.waitUntil("scanned coupon", () -> AppDriver.dialogWith(R.id.tv_nameCoupon) != null);
        assertTrue(dialogText(R.id.tv_nameCoupon).contains("$8"));
        AppDriver.waitUntil("list with the scanned coupon", () -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void aCodeIsLettersAndDigitsOnly() {
        CouponsActivity coupons = openCoupons("91234567");
        ListView list = list(coupons);
        AppDriver.waitUntil("coupon list", () -> list.getAdapter().getCount() == 3);
        EditText code = (EditText) coupons.findViewById(R.id.et_coupons);

        // A blank code and one containing a hyphen are each refused on the device with their own
        // toast; the invalid code is also cleared from the field.
        redeem(coupons, "  ");
        assertEquals("Please enter a coupon code", ShadowToast.getTextOfLatestToast());
        redeem(coupons, "HELLO-8");
        assertEquals("A coupon code has only letters and digits", ShadowToast.getTextOfLatestToast());
        assertEquals("", code.getText().toString());
        // neither was sent: no answer comes
        try {
            // The real sleep gives any background request time to return, and the idle then runs
            // work posted to the main looper. Only after both can the absence of dialogs be
            // trusted.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        AppDriver.idleFor(100);
        assertTrue(AppDriver.dialogWith(R.id.message) == null && AppDriver.dialogWith(R.id.tv_nameCoupon) == null);

        // letters in either case and digits are sent
        redeem(coupons, "hello8");
        AppDriver.waitUntil("redeemed coupon", () -> AppDriver.dialogWith(R.id.tv_nameCoupon) != null);
        assertTrue(dialogText(R.id.tv_nameCoupon).contains("$8"));
        assertTrue(coupons.findViewById(R.id.btn_coupons).isEnabled());
    }

    @Test
    public void aRefusedCodeShowsTheReason() {
        CouponsActivity coupons = openCoupons("61234567");
        ListView list = list(coupons);
        // This phone's list is not awaited first; the refusal dialog shows the server's reason
        // text.
        redeem(coupons, "NOSUCH1");
        AppDriver.waitUntil("refusal", () -> AppDriver.dialogWith(R.id.message) != null);
        assertTrue(dialogText(R.id.message).contains("No such coupon code"));
        AppDriver.clickInDialog(R.id.confirm_btn);

        // a code redeems once per user
        redeem(coupons, "PIZZA30");
        // After the first PIZZA30 the list reloads to three entries. The details dialog it opened
        // is dismissed on the next line before the second try.
        AppDriver.waitUntil("list with the coupon", () -> list.getAdapter().getCount() == 3);
        AppDriver.clickInDialog(R.id.dialog_layout);
        // The same code again is refused by the server, because a code redeems once per user.
        redeem(coupons, "PIZZA30");
        AppDriver.waitUntil("refusal", () -> AppDriver.dialogWith(R.id.message) != null);
        assertTrue(dialogText(R.id.message).contains("You have redeemed this code already"));
        assertTrue(coupons.findViewById(R.id.btn_coupons).isEnabled());
        AppDriver.clickInDialog(R.id.confirm_btn);
        // A refused redeem leaves the list count unchanged.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void leavingTheHistoryBeforeItLoadsClosesIt() {
        CouponsActivity coupons = openCoupons("91234567");
        // Settling first lets the coupons screen finish its own loading, so the history reply is
        // the only one still pending.
        AppDriver.settle();
        AppDriver.click(coupons, R.id.find_history);
        CouponsHActicity history = AppDriver.follow(coupons, CouponsHActicity.class);
        // back before 13/5 answers: the screen closes, and the late answer is dropped
        AppDriver.close(history);
        AppDriver.settle();
        // The screen is destroyed even though its request was still outstanding when it closed.
        assertTrue(history.isDestroyed());
    }

    @Test
    public void historyListsUsedAndExpiredCoupons() {
        CouponsActivity coupons = openCoupons("91234567");
        AppDriver.click(coupons, R.id.find_history);
        CouponsHActicity history = AppDriver.follow(coupons, CouponsHActicity.class);
        ListView list = (ListView) history.findViewById(R.id.listview_historycoupon);
        // The history opens on the used tab, and this account has one used coupon.
        AppDriver.waitUntil("used coupons", () -> list.getChildCount() == 1);
        // a used free-item coupon names its item
        String used = text(list);
        assertTrue(used, used.startsWith("Pineapple Bun with Butter x1\nValid until 2030-12-31 23:59\nSelected restaurants\n$30"));

        // Tapping the expired tab marks its first child selected and swaps the list to expired
        // coupons.
        AppDriver.click(history, R.id.ll_outTime);
        assertTrue(((android.view.ViewGroup) history.findViewById(R.id.ll_outTime)).getChildAt(0).isSelected());
        String expired = text(list);
        assertTrue(expired, expired.startsWith("$15\nValid until 2024-03-31 23:59\nAll restaurants\n$80"));
        // performItemClick on the first shown row opens the same details dialog the coupons list
        // uses.
        list.performItemClick(list.getChildAt(0), 0, 0);
        String details = dialogText(R.id.tv_nameCoupon);
        assertTrue(details, details.contains("$15") && details.contains("Spend at least $80"));

        // Switching back to the used tab shows the used list again.
        AppDriver.click(history, R.id.ll_used);
        assertTrue(text(list).startsWith("Pineapple Bun"));
    }
}
