/*
 * Robolectric tests of the settings screen reached from the main screen's "more" tab, run against
 * the backend fixture that AppTest supplies. Each test opens the main screen through AppDriver,
 * clicks into SetActivity, then changes the fixture's seed data or feeds clicks, touches, dialogs
 * and permission results, and checks the screens, toasts, started intents and global state that
 * follow. The locale is recorded before each test and restored after it, because the language test
 * changes the JVM-wide default locale, which would otherwise carry into later tests. The static
 * helpers read trimmed screen text and find the update dialog among all dialogs shown so far.
 */
package com.bravovio.wm.client.module.more;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.PushTest;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.module.main.LocationService;
import com.bravovio.wm.client.module.main.WelcomeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the "more" tab: version check (1/1), language, push and location switches, about and FAQ. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
    /**
     * The default locale as it was before the test; tearDown puts it back.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        PushTest.newProcess();
    }

    @After
    public void tearDown() {
        // a language switch sets the process's default locale
        Locale.setDefault(locale);
    }

    /**
     * The "more" tab is clicked first because the settings row sits in that tab's panel; follow
     * then picks up the SetActivity that the row's click started from main.
     */
    private static SetActivity openSettings(MainActivity main) {
        AppDriver.click(main, R.id.main_tab_more);
        AppDriver.click(main, R.id.main_more_set);
        return AppDriver.follow(main, SetActivity.class);
    }

    /**
     * Trimmed, so padding or line breaks around a label's text do not break the equality checks.
     */
    private static String text(android.app.Activity a, int id) {
        return AppDriver.screenText(a.findViewById(id)).trim();
    }

    /** The showing update dialog (the home screen may show a dialog of its own meanwhile). */
    private static Dialog updateDialog() {
        // Dialogs are scanned newest first, so after several checks the dialog of the latest click
        // is found rather than an earlier one; a dialog counts only while it is showing and its
        // text starts with the "New version" line. Null when none matches, which the waitUntil
        // calls poll on.
        java.util.List<Dialog> all = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            Dialog d = all.get(i);
            if (d.isShowing() && AppDriver.screenText(d.getWindow().getDecorView()).startsWith("New version\n")) return d;
        }
        return null;
    }

    private static String message(Dialog d) {
        return AppDriver.screenText(d.findViewById(R.id.message)).trim();
    }

    private static void click(Dialog d, int id) {
        // The 10 ms idle lets the work the button posts (starting the store, finishing the screen)
        // run before the next assertion.
        d.findViewById(id).performClick();
        AppDriver.idleFor(10);
    }

    /**
     * Three server states in turn on one SetActivity: the same version gives a toast, a higher
     * versionCode an optional update, and mandatoryBelow a forced one. The seed JSON is changed in
     * place, so each click's request gets the newest answer.
     */
    @Test
    public void theVersionCheckSaysUpToDateOffersAnUpdateOrDemandsIt() {
        SetActivity set = openSettings(AppDriver.openMain());
        assertEquals("Version 1.0", text(set, R.id.tv_version));
        AppDriver.click(set, R.id.line_setting_update);
        AppDriver.waitUntil("the answer", () -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()));

        // the server has a newer version the app may skip: its notes, then the store
        JsonObject version = backend.state.seed.getAsJsonObject("version");
        // A versionCode above the app's own makes the next check offer an update instead of the
        // toast.
        version.addProperty("versionCode", 2);
        AppDriver.click(set, R.id.line_setting_update);
        AppDriver.waitUntil("the update dialog", () -> updateDialog() != null);
        assertEquals("Bug fixes and performance improvements\nUpdate now?", message(updateDialog()));
        click(updateDialog(), R.id.confirm_btn);
        Intent store = shadowOf(set).getNextStartedActivity();
        // Action and data are compared as one string, so a failure shows both.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.bravovio.wm.client", store.getAction() + " " + store.getData());
        // Confirming an optional update opens the store but keeps the settings screen.
        assertFalse(set.isFinishing());

        // this version is no longer supported: the dialog cannot be dismissed, and closing it leaves the screen
        version.addProperty("mandatoryBelow", 2);
        // versionCode stays 2 from the previous step; with mandatoryBelow also 2 the app's version
        // falls under the supported floor, so the dialog's second line changes.
        AppDriver.click(set, R.id.line_setting_update);
        AppDriver.waitUntil("the mandatory dialog", () -> updateDialog() != null);
        Dialog mandatory = updateDialog();
        assertEquals("Bug fixes and performance improvements\nThis version is no longer supported; please update.", message(mandatory));
        // Back must not close a forced update dialog; only its cancel button ends it, and that
        // finishes the settings screen too.
        mandatory.onBackPressed();
        assertTrue(mandatory.isShowing());
        click(mandatory, R.id.cancel_btn);
        assertTrue(set.isFinishing());
    }

    @Test
    public void aNewLanguageRestartsIntoTheMainScreenWithTheSameSessionAndTheServersAnswersInIt() {
        AppDriver.logIn(backend, "91234567");
        SetActivity set = openSettings(AppDriver.openMain());
        assertEquals("English", text(set, R.id.tv_language));
        AppDriver.click(set, R.id.line_setting_language);
        // The wheel is taken from the language dialog; the 100 ms idle lets it lay out before it
        // gets touches.
        View wheel = AppDriver.dialogWith(R.id.wheel_min).findViewById(R.id.wheel_min);
        AppDriver.idleFor(100);
        // drag the wheel one row down, from English to 繁體中文
        float row = 44 * set.getResources().getDisplayMetrics().density, y = row * 1.5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 10; i++) wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, y + row * i / 10, 0));
        // A last move at the same place 300 ms later, just before the release, leaves the drag
        // with almost no speed, so the wheel settles one row down instead of flinging further.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 50, y + row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 810, MotionEvent.ACTION_UP, 50, y + row, 0));
        AppDriver.idleFor(1000);
        // The secret key is read before confirming so it can be compared after the globals are
        // replaced below.
        String key = GlobalValues.instans.secretKey;
        AppDriver.clickInDialog(R.id.tv_confirm);

        // the app saves its globals, starts the main screen in a new task and ends its process
        Application app = RuntimeEnvironment.getApplication();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("changeLanguageRestart", false));
        // The flags are compared exactly: the restart must carry new-task and clear-task and no
        // other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // Robolectric's ShadowProcess only records the kill, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // the new process starts with fresh globals; the main screen reads back the saved ones and shows the "more" tab
        GlobalValues.instans = new GlobalValues();
        com.bravovio.wm.client.WMApplication.lunboLayout = null;
        MainActivity main = AppDriver.open(MainActivity.class, restart);
        // 1 is the row chosen on the wheel, the one below English.
        assertEquals(1, GlobalValues.instans.langType);
        assertTrue(GlobalValues.instans.isLogin);
        assertEquals(key, GlobalValues.instans.secretKey);
        // The restored SRV_ADDR must still point at the fixture, or the promotion request below
        // would go elsewhere.
        assertEquals(backend.url(), GlobalValues.instans.SRV_ADDR);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_more_panel).getVisibility());
        assertEquals("我的帳戶", text(main, R.id.main_more_user));
        assertEquals("繁體中文", text(openSettings(main), R.id.tv_language));

        // requests carry langType 1: the server's promotions come in Chinese
        AppDriver.click(main, R.id.main_more_offers);
        MsgActivity box = AppDriver.follow(main, MsgActivity.class);
        // The Chinese rows come from the server only if the request carried the restored langType.
        AppDriver.waitUntil("the promotions", () -> AppDriver.screenText(box.findViewById(R.id.listview)).contains("\n夏日飲品8折\n凍飲全線8折\n"));
    }

    @Test
    public void theSwitchesAreSavedAndHonoured() {
        AppDriver.logIn(backend, "61234567");
        MainActivity main = AppDriver.openMain();
        // The test waits for a located address first so there is a place for the GPS switch to
        // keep.
        AppDriver.waitUntil("a located address", () -> LocationInfo.instan.getAddress() != null && !LocationInfo.instan.getAddress().isEmpty());
        String located = LocationInfo.instan.getAddress();
        SetActivity set = openSettings(main);
        CheckBox push = set.findViewById(R.id.cb_seetingMessage), gps = set.findViewById(R.id.cb_seetingLocate);
        // Both switches start on for this user.
        assertTrue(push.isChecked() && gps.isChecked());

        // push off: a pushed coupon posts no notification, but the dot still tells of it
        push.performClick();
        // With push off the coupon push must still reach the app: no notification is posted, yet
        // the coupon tab's dot is set.
        PushTest.push(backend, 4, 1, "You got a coupon");
        assertEquals(0, PushTest.notifications().size());
        assertTrue(PushTest.dot(main, R.id.main_dot_coupons));

        // GPS off: leaving the screen keeps the located place for the next start
        gps.performClick();
        // Closing the screen is where the switches are stored; the fresh SetActivity shows both
        // unchecked, which proves they were saved.
        AppDriver.close(set);
        SetActivity again = openSettings(main);
        assertFalse(((CheckBox) again.findViewById(R.id.cb_seetingMessage)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_seetingLocate)).isChecked());

        // the next start (a new process), on which the app asks for the location permission: the kept place is used, no fix is sought
        LocationService.instance.locationBean = new com.bravovio.wm.client.bean.result.LocationBean();
        // The device is moved, so a new fix would give a different address than the kept one.
        AppDriver.setDevice(22.3193, 114.1694); // the phone is elsewhere now (Mong Kok)
        Application app = RuntimeEnvironment.getApplication();
        // Denied while WelcomeActivity starts, so the screen asks; the grant and its result are
        // then delivered by hand, since no permission dialog appears under Robolectric.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WelcomeActivity welcome = AppDriver.open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        welcome.onRequestPermissionsResult(1005, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The kept address is used and isLoacting stays false: no fix is started.
        assertEquals(located, LocationService.instance.locationBean.address);
        assertFalse(LocationService.instance.isLoacting);
    }

    @Test
    public void aboutShowsTheVersionTermsStoreAndTheQuestionsAndAnswers() {
        SetActivity set = openSettings(AppDriver.openMain());
        AppDriver.click(set, R.id.line_setting_aboutUs);
        SetAboutUsActivity about = AppDriver.follow(set, SetAboutUsActivity.class);
        assertEquals("About us", text(about, R.id.tv_title));
        assertEquals("版本：1.0", text(about, R.id.tv_version));

        AppDriver.click(about, R.id.ll_tiaokuan);
        WebViewActivity terms = AppDriver.follow(about, WebViewActivity.class);
        assertEquals("Terms and privacy", text(terms, R.id.tv_title));
        // The terms page loads the privacy page bundled in the app's assets; the shadow reports
        // the last URL the WebView was given.
        assertEquals("file:///android_asset/privacy.html", shadowOf((android.webkit.WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

        // rating needs an app store on the phone
        AppDriver.click(about, R.id.line_setting_score);
        // Nothing on the device resolves the store intent yet, so the first click only toasts.
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bravovio.wm.client"));
        // A resolver is registered for exactly this market intent, naming a store app's package
        // and activity, so the second click finds somewhere to go.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(rate, store);
        AppDriver.click(about, R.id.line_setting_score);
        Intent opened = shadowOf(about).getNextStartedActivity();
        // filterEquals compares action, data, type, class, package and categories but not flags,
        // so the new-task flag is checked on its own with a mask that lets other flags be set.
        assertTrue(opened.filterEquals(rate));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AppDriver.click(about, R.id.line_setting_faq);
        SetFaqActivity faq = AppDriver.follow(about, SetFaqActivity.class);
        // The whole FAQ screen as text: the title, then each question followed by its answer, each
        // on its own line.
        String shown = AppDriver.screenText(faq.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("FAQ\nHow do I place an order?\nChoose a restaurant, add dishes to the cart"));
        assertTrue(shown, shown.contains("Which areas do you deliver to?\n"));
        assertTrue(shown, shown.contains("How do I contact you?\nUse Feedback in the More tab to send us your comments or questions.\n"));
    }
}
