/*
 * Covers the log-in screen reached from the more tab's first row, and log-out from the account
 * screen, checking both the screens and the session stored in GlobalValues and UserDataMannager.
 * MainActivity is built as an ActivityController kept in main, so tests can pause it when a screen
 * opens over it and later resume it to see the row relabel. openUserRow opens the more tab if
 * needed, taps the row, pauses main and follows to the expected screen. Tests script backend
 * replies per call with backend.on and onPath to force refusals and a reply that is not JSON. The
 * resend countdown is tested by storing earlier code times through saveCodeAndPhone.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.third.plat.baidu.notify.WalletNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import backend.Fail;
import backend.User;
import backend.UserCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in from the "more" tab by SMS code (4/59, 4/10), by password (4/11), through WeChat/Facebook; log out (4/62). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
    /**
     * Null until openMore runs; openUserRow uses this to decide whether MainActivity still has to
     * be opened.
     */
    private ActivityController<MainActivity> main;

    /** MainActivity on its "more" tab, kept as a controller so that it resumes when the screen above it closes. */
    private MainActivity openMore() {
        // Stored before setup() so MainActivity starts with this flag already saved.
        UserDataMannager.getInstan(RuntimeEnvironment.getApplication()).saveFirstOpenApp(true);
        // setup() takes the activity through create, start and resume, so its tabs can be clicked.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        AppDriver.click(main.get(), R.id.main_tab_more);
        return main.get();
    }

    /** Taps the more tab's first row: log-in or account, as the user's state has it. */
    private <T extends Activity> T openUserRow(Class<T> screen) {
        MainActivity m = main == null ? openMore() : main.get();
        AppDriver.click(m, R.id.main_more_user);
        // Pausing mimics MainActivity being covered by the next screen, so a later resume() acts
        // like returning to it.
        main.pause();
        return AppDriver.follow(m, screen);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        // Reads the TextView's own text, so button labels such as the countdown compare exactly.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void logInWithAnSmsCodeAndReturnToTheMoreTab() {
        assertEquals("Log in", text(openMore(), R.id.main_more_user));
        UserLoginActivity login = openUserRow(UserLoginActivity.class);
        type(login, R.id.edt_phoneNumer, "51234567");
        AppDriver.click(login, R.id.btn_getVerifation);
        // The countdown label appears only once the send reply has arrived, which is why the test
        // waits for it.
        AppDriver.waitUntil("the code sent", () -> "Resend in 60s".equals(text(login, R.id.btn_getVerifation)));
        assertTrue(ShadowToast.showedToast("The verification code has been sent"));
        assertFalse(login.findViewById(R.id.btn_getVerifation).isEnabled());

        // the SMS the backend "sent" to the phone
        type(login, R.id.edt_verificationNumer, UserCalls.Codes.of(backend.state).sent("51234567"));
        AppDriver.click(login, R.id.btn_userlogin);
        AppDriver.waitUntil("logged in", login::isFinishing);
        User user = backend.state.userByPhone("51234567");
        assertTrue(GlobalValues.instans.isLogin);
        // The session key saved on the device must be the one the backend issued to this user.
        assertEquals(user.secretKey, UserDataMannager.getInstan(login).getSecretKey());
        assertEquals("51234567", UserDataMannager.getInstan(login).getUserPhone());
        // Resuming lets the more tab refresh its first row, which now reads "My account".
        main.resume();
        assertEquals("My account", text(main.get(), R.id.main_more_user));
    }

    @Test
    public void logInWithThePasswordsMd5() {
        UserLoginActivity login = openUserRow(UserLoginActivity.class);
        type(login, R.id.edt_phoneNumer, "91234567");
        type(login, R.id.edt_password, "wrong-one");
        AppDriver.click(login, R.id.btn_userlogin);
        AppDriver.waitUntil("refused", () -> ShadowToast.showedToast("Wrong account or password"));
        // After a wrong password the log-in screen stays open for another try.
        assertFalse(login.isFinishing());

        type(login, R.id.edt_password, "abc12345");
        AppDriver.click(login, R.id.btn_userlogin);
        AppDriver.waitUntil("logged in", login::isFinishing);
        assertEquals(backend.state.userByPhone("91234567").secretKey, GlobalValues.instans.secretKey);
        // A password log-in also leaves the pay-password state stored as true.
        assertTrue(UserDataMannager.getInstan(login).getPayPswState());
    }

    @Test
    public void weChatAndFacebookSignInReportTheyAreUnavailableAndTheIconsComeBack() {
        UserLoginActivity login = openUserRow(UserLoginActivity.class);
        for (int icon : new int[]{R.id.iv_weixin, R.id.iv_facebook}) {
            // Toasts are reset on each pass, so showedToast sees only the current icon's messages.
            ShadowToast.reset();
            AppDriver.click(login, icon);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(AppDriver.screenText(ask.getWindow().getDecorView()).contains("to log in?"));
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.idleFor(100);
            assertTrue(ShadowToast.showedToast("Authorisation failed"));
            // The "not installed" toast must appear for the WeChat icon and must not appear for
            // the Facebook one.
            assertEquals(icon == R.id.iv_weixin, ShadowToast.showedToast("WeChat is not installed"));
            assertTrue(login.findViewById(R.id.iv_weixin).isEnabled() && login.findViewById(R.id.iv_facebook).isEnabled());
            // After the failed attempt the tapped icon is back at full opacity.
            assertEquals(1f, login.findViewById(icon).getAlpha(), 0);
        }
        assertFalse(GlobalValues.instans.isLogin);
        assertFalse(login.isFinishing());
    }

    @Test
    public void logOutClearsTheSessionAndTheNotifications() {
        AppDriver.logIn(backend, "91234567");
        String key = GlobalValues.instans.secretKey;
        // a wallet push arrived while logged in
        WalletNotify.instance.notifyReceiveUpdateWallet(RuntimeEnvironment.getApplication(), 1, "Top-up received", true);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        UserInfoActivity info = openUserRow(UserInfoActivity.class);
        // Waits until the profile has loaded, shown by the bound phone, before tapping log-out.
        AppDriver.waitUntil("profile", () -> text(info, R.id.tv_phone_bound).startsWith("91"));
        AppDriver.click(info, R.id.btn_login_out);
        AppDriver.clickInDialog(R.id.confirm_btn);
        AppDriver.waitUntil("logged out", info::isFinishing);

        // The backend no longer knows the old key, so the session was ended on the server too.
        assertNull(backend.state.userByKey(key));
        assertFalse(GlobalValues.instans.isLogin);
        // The stored key becomes an empty string rather than null.
        assertEquals("", UserDataMannager.getInstan(info).getSecretKey());
        // Log-out removes posted notifications and zeroes the wallet's unread counter.
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, WalletNotify.instance.unRead);
        main.resume();
        assertEquals("Log in", text(main.get(), R.id.main_more_user));
    }

    @Test
    public void aCodeIsSentOnlyToAnEightOrElevenDigitPhone() {
        UserLoginActivity login = openUserRow(UserLoginActivity.class);
        // Seven, nine and twelve digits are refused on the device, so the backend records no code
        // for them and sent returns null.
        for (String phone : new String[]{"9123456", "912345678", "913456789012"}) {
            ShadowToast.reset();
            type(login, R.id.edt_phoneNumer, phone);
            AppDriver.click(login, R.id.btn_getVerifation);
            assertTrue(ShadowToast.showedToast("Please enter an 8- or 11-digit phone number"));
            assertNull(UserCalls.Codes.of(backend.state).sent(phone));
        }
        // Eleven digits are accepted and a code is sent.
        type(login, R.id.edt_phoneNumer, "13912345678");
        AppDriver.click(login, R.id.btn_getVerifation);
        AppDriver.waitUntil("the code sent", () -> text(login, R.id.btn_getVerifation).startsWith("Resend"));
        assertTrue(UserCalls.Codes.of(backend.state).sent("13912345678") != null);
    }

    @Test
    public void logInNeedsTheTermsBoxAndOneWaysFields() {
        UserLoginActivity login = openUserRow(UserLoginActivity.class);
        Button go = login.findViewById(R.id.btn_userlogin);
        CheckBox terms = login.findViewById(R.id.cb_read);
        type(login, R.id.edt_phoneNumer, "91234567");
        // A phone alone leaves the button disabled; a code enables it, and it then follows the
        // terms box and the phone field.
        assertFalse(go.isEnabled());
        type(login, R.id.edt_verificationNumer, "1234");
        assertTrue(go.isEnabled());
        terms.setChecked(false);
        assertFalse(go.isEnabled());
        terms.setChecked(true);
        assertTrue(go.isEnabled());
        type(login, R.id.edt_phoneNumer, "");
        assertFalse(go.isEnabled());
    }

    @Test
    public void theResendCountdownRunsSixtySecondsFromTheLastCode() {
        openMore();
        UserDataMannager user = UserDataMannager.getInstan(RuntimeEnvironment.getApplication());
        // The last code was saved 20 seconds ago, so about 40 seconds remain. The assertion
        // accepts 21 to 40 to allow for elapsed test time.
        user.saveCodeAndPhone("91234567", new Date(new Date().getTime() - 20_000));
        UserLoginActivity login = openUserRow(UserLoginActivity.class);
        assertEquals("91234567", text(login, R.id.edt_phoneNumer));
        String shown = text(login, R.id.btn_getVerifation);
        // Strips every non-digit from the label, so "Resend in 40s" yields 40.
        int left = Integer.parseInt(shown.replaceAll("\\D", ""));
        assertTrue(shown, shown.matches("Resend in \\d+s") && left <= 40 && left > 20);
        assertFalse(login.findViewById(R.id.btn_getVerifation).isEnabled());

        // A code 61 seconds old is outside the 60-second window, so a newly opened screen offers
        // "Get code" again.
        user.saveCodeAndPhone("91234567", new Date(new Date().getTime() - 61_000));
        UserLoginActivity again = AppDriver.open(UserLoginActivity.class, new Intent(login, UserLoginActivity.class));
        assertEquals("Get code", text(again, R.id.btn_getVerifation));
        assertTrue(again.findViewById(R.id.btn_getVerifation).isEnabled());
    }

    @Test
    public void onlyACodeReplyStartsTheCountdownAndFailuresShowTheirText() {
        UserLoginActivity login = openUserRow(UserLoginActivity.class);
        type(login, R.id.edt_phoneNumer, "91234567");
        // a refused log-in with status 3 or 4 is an error, not "code sent"
        backend.on(4, 10, req -> {
            throw new Fail(4, "This account is frozen");
        });
        type(login, R.id.edt_verificationNumer, "1234");
        AppDriver.click(login, R.id.btn_userlogin);
        AppDriver.waitUntil("refused", () -> ShadowToast.showedToast("This account is frozen"));
        // The refused log-in did not start the countdown; the button still reads "Get code".
        assertEquals("Get code", text(login, R.id.btn_getVerifation));
        assertFalse(login.isFinishing());

        backend.on(4, 59, req -> {
            // Status 3 on the code request shows its message and starts no countdown.
            throw new Fail(3, "Too many codes today");
        });
        AppDriver.click(login, R.id.btn_getVerifation);
        AppDriver.waitUntil("refused code", () -> ShadowToast.showedToast("Too many codes today"));
        assertEquals("Get code", text(login, R.id.btn_getVerifation));

        // status 4 of 4/59: a code was sent a moment ago and is still good
        backend.on(4, 59, req -> {
            // Status 4 on the code request means a recent code is still good, so the countdown
            // starts as if one had just been sent.
            throw new Fail(4, "A code was sent a moment ago");
        });
        AppDriver.click(login, R.id.btn_getVerifation);
        AppDriver.waitUntil("countdown", () -> "Resend in 60s".equals(text(login, R.id.btn_getVerifation)));

        // a reply that is not JSON at all
        backend.onPath("/", (body, query) -> "<html>502 Bad Gateway</html>");
        AppDriver.click(login, R.id.btn_userlogin);
        AppDriver.waitUntil("network error", () -> ShadowToast.showedToast("Network error, please check your connection"));
        // The loading dialog must also be dismissed after the failure.
        AppDriver.waitUntil("the spinner gone", () -> AppDriver.dialogWith(R.id.iv_loading) == null);
    }
}
