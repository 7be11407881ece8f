/*
 * Drives the web screens through Robolectric, where the WebView loads nothing. A promotion opens
 * its page, reports an error and reloads, and an image promotion is shown as generated HTML. A
 * scanned QR code opens the browser, which follows a link and is left with two back presses. Each
 * page load is acted out by calling, in the order a real engine would, the WebViewClient and
 * WebChromeClient callbacks that the shadow holds.
 */
package com.bravovio.wm.client.module.more;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screens: WebViewActivity (title, page or wrapped image, error view with reload) and WebBrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTest {

    /** A camera preview frame (NV21: the luminance plane, then chroma) showing a QR code of the text. */
    private static byte[] qrFrame(String content, int size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds size*size luminance bytes followed by half as many chroma bytes: for size 240
        // that is 57600 + 28800 = 86400.
        byte[] frame = new byte[size * size * 3 / 2];
        // 128 is the neutral chroma value, so the picture has no colour; the luminance bytes are
        // all overwritten by the loop below.
        java.util.Arrays.fill(frame, (byte) 128);
        // BitMatrix.get takes the column, then the row; a set module becomes black (0) and an
        // unset one white (255), at offset y*size+x of the luminance plane.
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) frame[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
        return frame;
    }

    /** The web engine has loaded the page: full progress, and the page joins the history. */
    private static void loaded(WebView web) {
        // Full progress is reported through the chrome client the activity installed, and the last
        // loaded URL is pushed as the history entry a finished load would add.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        AppDriver.idleFor(10);
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void aPromotionOpensItsPageAnErrorOffersAReloadAndAPosterIsWrappedInAPage() {
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.main_tab_more);
        AppDriver.click(main, R.id.main_more_offers);
        MsgActivity box = AppDriver.follow(main, MsgActivity.class);
        ListView list = ((PullToRefreshListView) box.findViewById(R.id.listview)).getRefreshableView();
        // The promotions arrive from the backend asynchronously, so the click below waits until
        // the list holds six rows.
        AppDriver.waitUntil("the promotions", () -> list.getCount() == 6);

        list.performItemClick(null, 1, 1);
        WebViewActivity page = AppDriver.follow(box, WebViewActivity.class);
        WebView web = page.findViewById(R.id.webview);
        ShadowWebView engine = shadowOf(web);
        View error = page.findViewById(R.id.error_view);
        assertEquals("20% off summer drinks", AppDriver.screenText(page.findViewById(R.id.tv_title)).trim());
        assertEquals("https://www.example.com/promotions/11", engine.getLastLoadedUrl());
        // The shadow never finishes a load by itself, so the end of loading is reported by hand
        // before visibility is checked.
        engine.getWebViewClient().onPageFinished(web, engine.getLastLoadedUrl());
        assertTrue(shown(web) && !shown(error));

        // the page cannot be reached: the error view, whose button loads it again
        engine.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", engine.getLastLoadedUrl());
        engine.getWebViewClient().onPageFinished(web, engine.getLastLoadedUrl());
        assertTrue(shown(error) && !shown(web));
        assertEquals("No network connection\nTry again", AppDriver.screenText(error).trim());
        AppDriver.click(page, R.id.btn_reload);
        assertFalse(shown(error));
        // The reload clears the WebView's history before loading the same address again.
        assertTrue(engine.wasClearHistoryCalled());
        assertEquals("https://www.example.com/promotions/11", engine.getLastLoadedUrl());
        engine.getWebViewClient().onPageFinished(web, engine.getLastLoadedUrl());
        assertTrue(shown(web) && !shown(error));

        // a promotion whose address is a picture: shown full width in a page of its own
        list.performItemClick(null, 3, 3);
        WebViewActivity poster = AppDriver.follow(box, WebViewActivity.class);
        assertEquals("Second dessert half price", AppDriver.screenText(poster.findViewById(R.id.tv_title)).trim());
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) poster.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        assertEquals("text/html", data.mimeType);
        // The picture URL is not loaded directly: it is wrapped in an HTML page whose CSS gives
        // img the full width and a proportional height.
        assertTrue(data.data, data.data.contains("img{width: 100%;height:auto;}") && data.data.contains("<img src=\"https://www.example.com/promotions/9.jpg\"/>"));
    }

    @Test
    public void aScannedWebAddressOpensInTheBrowserAndBackGoesThroughItsPages() throws Exception {
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.im_scan);
        ScanQRActivity scan = AppDriver.follow(main, ScanQRActivity.class);
        // A 240 by 240 preview frame is handed to the scanner as the camera would hand it.
        scan.onFrame(qrFrame("https://www.example.com/menu", 240), 240, 240);
        WebBrowserActivity browser = AppDriver.follow(scan, WebBrowserActivity.class);
        WebView web = browser.findViewById(R.id.showWV);
        ShadowWebView engine = shadowOf(web);
        View progress = browser.findViewById(R.id.pb_progress);
        assertEquals("https://www.example.com/menu", engine.getLastLoadedUrl());
        assertTrue(shown(progress));
        loaded(web);
        assertFalse(shown(progress));

        // a link opens in the same browser
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/menu/noodles"));
        AppDriver.idleFor(10);
        assertEquals("https://www.example.com/menu/noodles", engine.getLastLoadedUrl());
        assertTrue(shown(progress));
        loaded(web);

        // back: the earlier page, then the browser closes
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Two pages are in the pushed history, so the first back press goes back inside the
        // WebView and the second, with nothing left behind it, finishes the browser.
        assertEquals(1, engine.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
    }
}
