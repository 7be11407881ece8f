/*
 * Drives the user profile and the screens it opens against the test backend: user id and nickname,
 * binding and unbinding, changing the bound phone, setting and changing passwords, and entering an
 * invitation code. openProfile logs in, opens the profile and keeps it as a controller along with
 * the backend's user record. Later steps can then pause and resume the profile to make it reload,
 * and read through seed what the backend stored. Each screen the profile starts is built from the
 * intent it started. The failure test swaps backend handlers to return chosen statuses.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Fail;
import backend.User;
import backend.UserCalls;

import static com.bravovio.wm.client.module.more.LoginTest.text;
import static com.bravovio.wm.client.module.more.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile (4/41): user id (4/42), nickname (4/43), bindings (4/19, 4/23), phone (4/30, 4/39, 4/32), passwords (4/61, 4/15, 4/27, 4/18), invitation code (4/71). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {
    /**
     * The backend's record of the logged-in user; its seed and phone show what the app's requests
     * changed.
     */
    private User user;
    /**
     * Kept as a controller so backToProfile and the failure test can pause and resume the profile.
     */
    private ActivityController<UserInfoActivity> profile;

    /** Logged in with the phone, the "more" tab's account row opens the profile; waits for it to load. */
    private UserInfoActivity openProfile(String phone) {
        AppDriver.logIn(backend, phone);
        user = backend.state.userByPhone(phone);
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.main_tab_more);
        AppDriver.click(main, R.id.main_more_user);
        profile = next(main, UserInfoActivity.class);
        UserInfoActivity info = profile.get();
        // The password row's text is filled in only once the profile has loaded.
        AppDriver.waitUntil("profile", () -> text(info, R.id.tv_xiugai).length() > 0);
        return info;
    }

    /** Builds the screen the given one started last, kept as a controller. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the started screen is of another class, before anything is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back on the profile after a screen above it closed: it reloads. */
    private void backToProfile(Activity closed, String what, java.util.function.BooleanSupplier loaded) {
        assertTrue(closed.isFinishing());
        // Pausing and then resuming is how coming back to the profile is played here, and it makes
        // the profile reload.
        profile.pause().resume();
        AppDriver.waitUntil(what, loaded);
    }

    /** Lets the screens and the network run for about a second of real time. */
    private static void settle() {
        // Thirty rounds of 100 ms idling and a 30 ms sleep; the sleeps add up to 0.9 s of real
        // time for work off the main thread.
        for (int i = 0; i < 30; i++) {
            AppDriver.idleFor(100);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, which fails the test.
                throw new RuntimeException(e);
            }
        }
    }

    private String seed(String key) {
        // A missing key reads as an empty string, so unset and cleared fields compare the same.
        return user.seed.has(key) ? user.seed.get(key).getAsString() : "";
    }

    @Test
    public void theProfileSetsTheUserIdAndNicknameAndHandlesBindingsAndItsRows() {
        UserInfoActivity info = openProfile("91234567");
        assertEquals("TaiMan", text(info, R.id.tv_weixin_bound));
        assertEquals("Not bound", text(info, R.id.tv_facebook_bound));
        // The phone is masked to its first two and last two digits, with four stars between.
        assertEquals("91****67", text(info, R.id.tv_phone_bound));
        assertEquals("大文", text(info, R.id.edt_personalInfo_nicheng));
        assertEquals("Not entered", text(info, R.id.tv_invitation_bound));

        type(info, R.id.edt_personalInfo_nameID, "taiman01");
        AppDriver.click(info, R.id.xuanzhong1);
        // The user id can be set only once: its field is disabled after the backend takes it.
        AppDriver.waitUntil("user id set once", () -> !info.findViewById(R.id.edt_personalInfo_nameID).isEnabled());
        assertEquals("taiman01", text(info, R.id.edt_personalInfo_nameID));
        assertEquals("taiman01", seed("userName"));

        type(info, R.id.edt_personalInfo_nicheng, "Big Man");
        AppDriver.click(info, R.id.xuanzhong2);
        AppDriver.waitUntil("nickname", () -> "Big Man".equals(seed("nickName")));

        // unbind WeChat after confirming
        AppDriver.click(info, R.id.ll_weixin_bound);
        AppDriver.clickInDialog(R.id.confirm_btn);
        AppDriver.waitUntil("unbound", () -> "Not bound".equals(text(info, R.id.tv_weixin_bound)));
        // Unbinding clears the stored key.
        assertEquals("", seed("weixinKey"));

        // binding Facebook goes through the sign-in stand-in, which is not available
        AppDriver.click(info, R.id.ll_facebook_bound);
        AppDriver.idleFor(100);
        assertTrue(ShadowToast.showedToast("Authorisation failed"));
        // The failed sign-in leaves both binding rows enabled.
        assertTrue(info.findViewById(R.id.ll_facebook_bound).isEnabled() && info.findViewById(R.id.ll_weixin_bound).isEnabled());

        // a set password can be changed two ways
        assertEquals("Change", text(info, R.id.tv_xiugai));
        AppDriver.click(info, R.id.ll_psw_xiugai);
        Dialog ways = AppDriver.dialogWith(R.id.confirm_btn);
        String asked = AppDriver.screenText(ways.getWindow().getDecorView());
        assertTrue(asked, asked.contains("By old password") && asked.contains("By SMS code"));
        // Confirm picks the old-password way; the next test's cancel picks the SMS way.
        AppDriver.clickInDialog(R.id.confirm_btn);
        assertEquals(UsetPwByOldAcitity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        AppDriver.click(info, R.id.ll_invitation_bound);
        assertEquals(UInviteCodeActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeTheBoundPhoneWithACode() {
        UserInfoActivity info = openProfile("61234567");
        assertEquals("61****67", text(info, R.id.tv_phone_bound));
        AppDriver.click(info, R.id.ll_phone_bound);
        UPhoneBoundActivity bound = next(info, UPhoneBoundActivity.class).get();
        assertEquals("Change phone", text(bound, R.id.tv_title));
        type(bound, R.id.edt_phoneNumer, "52345678");
        AppDriver.click(bound, R.id.btn_getsVerification);
        AppDriver.waitUntil("code sent", () -> ShadowToast.showedToast("Verification code sent"));
        // Types the code the backend recorded as sent to the new number.
        type(bound, R.id.edt_verificationNumer, UserCalls.Codes.of(backend.state).sent("52345678"));
        AppDriver.click(bound, R.id.btn_login_out);
        AppDriver.waitUntil("bound", bound::isFinishing);
        // The backend's record holds the new number even before the profile reloads.
        assertEquals("52345678", user.phone);
        backToProfile(bound, "new phone", () -> "52****78".equals(text(info, R.id.tv_phone_bound)));
    }

    @Test
    public void setTheFirstPasswordThenChangeItWithTheOldOneAndBySms() {
        UserInfoActivity info = openProfile("61234567");
        assertEquals("Not set", text(info, R.id.tv_xiugai));
        AppDriver.click(info, R.id.ll_psw_xiugai);
        USetLoginPwActivity first = next(info, USetLoginPwActivity.class).get();
        type(first, R.id.edt_new_psw, "secret88");
        AppDriver.click(first, R.id.btn_submit);
        AppDriver.waitUntil("password set", first::isFinishing);
        assertTrue(ShadowToast.showedToast("Password set"));
        // The backend stores the password's MD5, not the password.
        assertEquals(UserCalls.md5("secret88"), seed("passwordMd5"));
        backToProfile(first, "can change", () -> "Change".equals(text(info, R.id.tv_xiugai)));

        AppDriver.click(info, R.id.ll_psw_xiugai);
        AppDriver.clickInDialog(R.id.confirm_btn);
        UsetPwByOldAcitity byOld = next(info, UsetPwByOldAcitity.class).get();
        type(byOld, R.id.edt_old_psw, "secret88");
        type(byOld, R.id.edt_new_psw, "better99");
        AppDriver.click(byOld, R.id.btn_submit);
        AppDriver.waitUntil("changed with the old one", byOld::isFinishing);
        assertEquals(UserCalls.md5("better99"), seed("passwordMd5"));

        AppDriver.click(info, R.id.ll_psw_xiugai);
        // Cancel in the same choice picks the SMS way.
        AppDriver.clickInDialog(R.id.cancel_btn);
        USetPwByCodeActivity bySms = next(info, USetPwByCodeActivity.class).get();
        AppDriver.click(bySms, R.id.btn_getsVerification);
        // The code exists only once the backend has sent it.
        AppDriver.waitUntil("code sent", () -> UserCalls.Codes.of(backend.state).sent("61234567") != null);
        type(bySms, R.id.edt_msgNumer, UserCalls.Codes.of(backend.state).sent("61234567"));
        type(bySms, R.id.edt_new_psw, "best1234");
        AppDriver.click(bySms, R.id.btn_submit);
        AppDriver.waitUntil("changed by SMS", bySms::isFinishing);
        assertEquals(UserCalls.md5("best1234"), seed("passwordMd5"));
    }

    @Test
    public void enterAnInvitationCodeOnce() {
        UserInfoActivity info = openProfile("61234567");
        AppDriver.click(info, R.id.ll_invitation_bound);
        UInviteCodeActivity invite = next(info, UInviteCodeActivity.class).get();
        type(invite, R.id.edt_invitation, "MW5678");
        AppDriver.click(invite, R.id.tv_rightBtn);
        // The typed code is this account's own, so it is refused and the screen stays open.
        AppDriver.waitUntil("own code refused", () -> ShadowToast.showedToast("This is your own invitation code"));
        assertFalse(invite.isFinishing());
        // The spaces around the code are dropped before it is stored.
        type(invite, R.id.edt_invitation, " TM1234 ");
        AppDriver.click(invite, R.id.tv_rightBtn);
        AppDriver.waitUntil("accepted", invite::isFinishing);
        assertEquals("TM1234", seed("invitationedCode"));
        backToProfile(invite, "entered", () -> "Entered".equals(text(info, R.id.tv_invitation_bound)));
    }

    @Test
    public void aUserIdHas5To24CharactersWithALetter() {
        UserInfoActivity info = openProfile("91234567");
        // 3 characters is too short, 25 is too long, and six digits lack a letter.
        String[][] refused = {{"ab1", "The user ID must be 5 to 24 characters"}, {"abcdefghijklmnopqrstuvwxy", "The user ID must be 5 to 24 characters"},
                {"123456", "The user ID must contain a letter"}};
        for (String[] r : refused) {
            // Toasts are reset so each case checks only its own message.
            ShadowToast.reset();
            type(info, R.id.edt_personalInfo_nameID, r[0]);
            AppDriver.click(info, R.id.xuanzhong1);
            assertTrue(r[0], ShadowToast.showedToast(r[1]));
        }
        // After the refusals nothing was stored, and the field can still be edited.
        AppDriver.idleFor(500);
        assertEquals("", seed("userName"));
        assertTrue(info.findViewById(R.id.edt_personalInfo_nameID).isEnabled());
    }

    @Test
    public void aPasswordHas6To16CharactersAndTheClearButtonsFollowTheText() {
        UserInfoActivity info = openProfile("61234567");
        AppDriver.click(info, R.id.ll_psw_xiugai);
        USetLoginPwActivity set = next(info, USetLoginPwActivity.class).get();
        // 5 characters is one under the minimum and 17 one over the maximum.
        for (String pw : new String[]{"12345", "12345678901234567"}) {
            ShadowToast.reset();
            type(set, R.id.edt_new_psw, pw);
            AppDriver.click(set, R.id.btn_submit);
            assertTrue(pw, ShadowToast.showedToast("The password must be 6 to 16 characters"));
        }
        AppDriver.idleFor(500);
        assertEquals("", seed("passwordMd5"));
        // A clear button hides once its field is empty.
        AppDriver.click(set, R.id.btn_clear2);
        assertFalse(set.findViewById(R.id.btn_clear2).isShown());

        // the change screen's two clear buttons (opened as the profile's password choice opens it)
        UsetPwByOldAcitity byOld = AppDriver.open(UsetPwByOldAcitity.class, new Intent(info, UsetPwByOldAcitity.class));
        type(byOld, R.id.edt_old_psw, "x");
        type(byOld, R.id.edt_new_psw, "y");
        assertTrue(byOld.findViewById(R.id.btn_clear1).isShown() && byOld.findViewById(R.id.btn_clear2).isShown());
        AppDriver.click(byOld, R.id.btn_clear1);
        AppDriver.click(byOld, R.id.btn_clear2);
        assertFalse(byOld.findViewById(R.id.btn_clear1).isShown() || byOld.findViewById(R.id.btn_clear2).isShown());
    }

    @Test
    public void phoneBindingWaitsForTheBindAnswerAndChecksTheNumber() {
        UserInfoActivity info = openProfile("61234567");
        AppDriver.click(info, R.id.ll_phone_bound);
        UPhoneBoundActivity bound = next(info, UPhoneBoundActivity.class).get();
        // Seven digits are refused on the screen, before any code is sent.
        type(bound, R.id.edt_phoneNumer, "5234567");
        AppDriver.click(bound, R.id.btn_getsVerification);
        assertTrue(ShadowToast.showedToast("Please enter an 8- or 11-digit phone number"));

        // another account's phone: 4/39 refuses
        type(bound, R.id.edt_phoneNumer, "91234567");
        // This code is never checked, since 4/39 refuses the number first.
        type(bound, R.id.edt_verificationNumer, "1234");
        AppDriver.click(bound, R.id.btn_login_out);
        AppDriver.waitUntil("refused", () -> ShadowToast.showedToast("This phone is bound to another account"));
        assertFalse(bound.isFinishing());

        // 4/39 passes, 4/32 refuses the code: the screen stays and says so
        type(bound, R.id.edt_phoneNumer, "52345678");
        AppDriver.click(bound, R.id.btn_getsVerification);
        AppDriver.waitUntil("code sent", () -> UserCalls.Codes.of(backend.state).sent("52345678") != null);
        // Picks a code that differs from the one sent.
        String wrong = UserCalls.Codes.of(backend.state).sent("52345678").equals("0000") ? "1111" : "0000";
        type(bound, R.id.edt_verificationNumer, wrong);
        ((CheckBox) bound.findViewById(R.id.cb_read)).setChecked(false);
        // With the agreement box unchecked the submit button is disabled; the box is checked again
        // before submitting.
        assertFalse(bound.findViewById(R.id.btn_login_out).isEnabled());
        ((CheckBox) bound.findViewById(R.id.cb_read)).setChecked(true);
        AppDriver.click(bound, R.id.btn_login_out);
        AppDriver.waitUntil("wrong code", () -> ShadowToast.showedToast("Wrong verification code"));
        assertFalse(bound.isFinishing());
        // The refused code leaves the bound phone unchanged.
        assertEquals("61234567", user.phone);
    }

    @Test
    public void failureStatusesShowTheirTextInsteadOfTakingTheScreensOwnBranches() {
        UserInfoActivity info = openProfile("91234567");
        // status 10 is the profile's own "logged out" code
        backend.on(4, 43, req -> {
            throw new Fail(10, "Nicknames are under review");
        });
        type(info, R.id.edt_personalInfo_nicheng, "Big Man");
        AppDriver.click(info, R.id.xuanzhong2);
        AppDriver.waitUntil("refused", () -> ShadowToast.showedToast("Nicknames are under review"));
        // The status neither logged the user out nor closed the profile.
        assertTrue(GlobalValues.instans.isLogin);
        assertFalse(info.isFinishing());

        // status 5 is its own "reload" code: a failing 4/41 is asked once
        AtomicInteger asked = new AtomicInteger();
        // Counts each 4/41 request while failing every one with status 5.
        backend.on(4, 41, req -> {
            asked.incrementAndGet();
            throw new Fail(5, "Profile unavailable");
        });
        profile.pause().resume();
        AppDriver.waitUntil("refused", () -> ShadowToast.showedToast("Profile unavailable"));
        // The count after the first refusal is kept and compared again after about a second more
        // of running.
        int n = asked.get();
        settle();
        assertEquals("asked again and again", n, asked.get());

        // status 4 is the SMS password screen's own "changed" code
        backend.on(4, 27, req -> {
            throw new Fail(4, "Try again tomorrow");
        });
        // opened with the Intent the profile's "By SMS code" choice builds
        USetPwByCodeActivity bySms = AppDriver.open(USetPwByCodeActivity.class, new Intent(info, USetPwByCodeActivity.class).putExtra("phone", "91234567"));
        AppDriver.click(bySms, R.id.btn_getsVerification);
        AppDriver.waitUntil("refused", () -> ShadowToast.showedToast("Try again tomorrow"));
        assertFalse(bySms.isFinishing());

        // log-out without an answer from the server
        GlobalValues.instans.SRV_ADDR = "http://127.0.0.1:1/";
        AppDriver.click(info, R.id.btn_login_out);
        AppDriver.clickInDialog(R.id.confirm_btn);
        AppDriver.waitUntil("network error", () -> ShadowToast.showedToast("Network error, please check your connection"));
        // Without an answer the user stays logged in and the profile stays open.
        assertTrue(GlobalValues.instans.isLogin);
        assertFalse(info.isFinishing());
    }
}
