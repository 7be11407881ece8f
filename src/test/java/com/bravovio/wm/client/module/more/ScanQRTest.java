package com.bravovio.wm.client.module.more;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan icon of the home screen: a scanned coupon code is redeemed, a scanned web address opened. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRTest extends AppTest {

    /** A camera preview frame (NV21) showing the text as a QR code. */
    private static byte[] frame(String text, int size) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] yuv = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) yuv[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        return yuv;
    }

    /** The amounts the coupon rows show. */
    private static List<String> couponNames(CouponsActivity coupons) {
        ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.listview)).getRefreshableView();
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(((TextView) rows.getView(i, null, list).findViewById(R.id.tv_nameCoupon)).getText().toString());
        }
        return out;
    }

    private ScanQRActivity scanFrom(MainActivity main) {
        AppDriver.click(main, R.id.im_scan);
        return AppDriver.follow(main, ScanQRActivity.class);
    }

    @Test
    public void aScannedCouponCodeIsRedeemedAndAWebAddressOpened() throws Exception {
        AppDriver.logIn(backend, "91234567");
        MainActivity main = AppDriver.openMain();

        // a frame without a code asks for the next one; a frame with a coupon code goes to the coupons
        ScanQRActivity scan = scanFrom(main);
        scan.onFrame(new byte[240 * 240 * 3 / 2], 240, 240);
        assertTrue(!scan.isFinishing());
        scan.onFrame(frame("PIZZA30", 240), 240, 240);
        assertTrue(scan.isFinishing());
        CouponsActivity coupons = AppDriver.follow(scan, CouponsActivity.class);
        assertEquals("PIZZA30", coupons.getIntent().getStringExtra("result"));
        AppDriver.waitUntil("the redeemed coupon", () -> couponNames(coupons).contains("$30"));
        AppDriver.close(coupons);

        // a web address opens in the browser screen
        scan = scanFrom(main);
        scan.onFrame(frame("https://www.example.com/menu", 240), 240, 240);
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/menu", web.getStringExtra("result"));
    }
}
