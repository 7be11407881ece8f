/*
 * Drives the "more" tab's feedback and join rows under Robolectric, and checks both the on-screen
 * messages and what the backend stub recorded. Each test reaches SubmitAdviceActivity through
 * open(), fills fields with type(), reads them back with text(), and inspects submissions through
 * received(). Logged-in tests wait for the prefilled phone before typing, because the user's
 * details come from a server reply. Guest tests idle instead, so any pending work has run before
 * they assert. The tests treat the first recorded item as the one their own submit produced, and
 * assert the list is empty when nothing should have been sent.
 */
package com.bravovio.wm.client.module.more;

import android.widget.EditText;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.UserCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback (fromType 1: 4/41 prefill, 4/57) and restaurant join (fromType 2: 4/70) from the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest extends AppTest {

    /**
     * Taps the more tab and then the given row, and returns the SubmitAdviceActivity that
     * MainActivity started. Both the feedback row and the join row lead to this same class, so the
     * row id passed in is what selects the form.
     */
    private static SubmitAdviceActivity open(int row) {
        MainActivity main = AppDriver.openMain();
        AppDriver.click(main, R.id.main_tab_more);
        AppDriver.click(main, row);
        return AppDriver.follow(main, SubmitAdviceActivity.class);
    }

    private static void type(SubmitAdviceActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(SubmitAdviceActivity a, int id) {
        return AppDriver.screenText(a.findViewById(id)).trim();
    }

    /**
     * Reads the JSON bodies the backend's Feedback part has collected. Passing Feedback::new lets
     * the lookup yield a part even before any call was made, so the empty checks below see an
     * empty list rather than a missing part.
     */
    private List<JsonObject> received() {
        return backend.state.part(UserCalls.Feedback.class, UserCalls.Feedback::new).items;
    }

    @Test
    public void feedbackIsPrefilledAndSent() {
        AppDriver.logIn(backend, "91234567");
        SubmitAdviceActivity advice = open(R.id.main_more_advice);
        assertEquals("Feedback", text(advice, R.id.tv_title));
        // The phone field is filled only after the details reply arrives, so asserting the email
        // and city before this wait could see empty fields.
        AppDriver.waitUntil("the user's details (4/41)", () -> text(advice, R.id.tv_advice_phone).equals("91234567"));
        assertEquals("taiman.chan@example.com", text(advice, R.id.edt_advice_emailAddress));
        assertEquals("香港", text(advice, R.id.tv_advice_city));

        type(advice, R.id.edt_advice_name, "Chan Tai Man");
        type(advice, R.id.edt_advice_qus, "Please add more vegetarian dishes");
        AppDriver.click(advice, R.id.tv_rightBtn);
        AppDriver.waitUntil("the thanks", () -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(advice.isFinishing());
        JsonObject sent = received().get(0);
        assertEquals("advice", sent.get("kind").getAsString());
        // Joins the five sent values with "|" so that one assertion shows every field at once on
        // failure; canContract is expected to be 1 although the test never touches it.
        assertEquals("Chan Tai Man|91234567|taiman.chan@example.com|Please add more vegetarian dishes|1", sent.get("userName").getAsString() + "|"
                + sent.get("phone").getAsString() + "|" + sent.get("email").getAsString() + "|" + sent.get("desc").getAsString() + "|" + sent.get("canContract").getAsInt());
    }

    @Test
    public void feedbackNeedsANameAndADescription() {
        SubmitAdviceActivity advice = open(R.id.main_more_advice);
        // Idling gives the guest screen's start-up work time to finish before fields are typed.
        AppDriver.idleFor(500);
        type(advice, R.id.edt_advice_qus, "The app is slow");
        AppDriver.click(advice, R.id.tv_rightBtn);
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        type(advice, R.id.edt_advice_name, "Mary");
        // A description of only spaces is refused like an empty one, so the form's check ignores
        // surrounding whitespace.
        type(advice, R.id.edt_advice_qus, "   ");
        AppDriver.click(advice, R.id.tv_rightBtn);
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        // The wait gives a wrongly sent request time to reach the backend, so the empty check that
        // follows is meaningful.
        AppDriver.idleFor(500);
        assertTrue(received().isEmpty());
        assertFalse(advice.isFinishing());
    }

    @Test
    public void aRestaurantAppliesToJoin() {
        AppDriver.logIn(backend, "61234567");
        SubmitAdviceActivity join = open(R.id.main_more_join);
        assertEquals("Join us", text(join, R.id.tv_title));
        AppDriver.waitUntil("the user's details (4/41)", () -> text(join, R.id.tv_advice_phone).equals("61234567"));
        type(join, R.id.edt_advice_name, "Mary Wong");
        type(join, R.id.more_join_store_edt, "Mary's Noodles");
        type(join, R.id.more_join_sendaddress_edt, "12 Nathan Road");
        type(join, R.id.more_join_remark_edt, "Open 11:00-22:00");
        AppDriver.click(join, R.id.tv_rightBtn);
        AppDriver.waitUntil("the answer", () -> "Application sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(join.isFinishing());
        JsonObject sent = received().get(0);
        // The join body uses its own keys, kind "join" with name, restaurantName,
        // restaurantAddress and memo, rather than the feedback keys.
        assertEquals("join|Mary Wong|61234567|Mary's Noodles|12 Nathan Road|Open 11:00-22:00", sent.get("kind").getAsString() + "|" + sent.get("name").getAsString() + "|"
                + sent.get("phone").getAsString() + "|" + sent.get("restaurantName").getAsString() + "|" + sent.get("restaurantAddress").getAsString() + "|" + sent.get("memo").getAsString());
    }

    @Test
    public void aJoinNeedsEveryFieldAndTheServerWantsAPhone() {
        // a guest: nothing is prefilled
        SubmitAdviceActivity join = open(R.id.main_more_join);
        AppDriver.idleFor(500);
        // Each pass of the outer loop blanks exactly one of the four fields and fills the rest
        // with "x". For example, the second pass leaves only the store name empty, and every pass
        // must give the same toast.
        int[] fields = {R.id.edt_advice_name, R.id.more_join_store_edt, R.id.more_join_sendaddress_edt, R.id.more_join_remark_edt};
        for (int missing : fields) {
            for (int f : fields) type(join, f, f == missing ? "" : "x");
            AppDriver.click(join, R.id.tv_rightBtn);
            assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        }
        // every field but the phone: the server refuses, the form stays for another try
        for (int f : fields) type(join, f, "x");
        // All four fields are filled but a guest has no phone, so this request reaches the server
        // and is refused there rather than by the form.
        AppDriver.click(join, R.id.tv_rightBtn);
        AppDriver.waitUntil("the refusal", () -> "Application failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(join.isFinishing());
        assertTrue(received().isEmpty());
    }
}
