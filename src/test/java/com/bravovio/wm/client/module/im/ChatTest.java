/*
 * Tests the chat screen IMActivity against the test backend. Questions are put into the service's
 * conversation by ask, which sends a 6/2 request straight to the backend, and the app's unread
 * dot, push notification, message list and send states are then checked. setUp clears the user
 * data and the notifier's resumed flag, then logs in, so each test starts with a fresh session.
 * Rows are counted without the list's header views, and last builds the final row directly from
 * the adapter so a state change shows before the next layout.
 */
package com.bravovio.wm.client.module.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.PushTest;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.bean.request.SendImOutReqBean;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.IMNotify;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with the service (IMActivity): 6/3 unread, 6/1 history a page at a time, 6/2 send; its notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // the chat notifier is a singleton: start it as a new process would
        UserDataMannager.getInstan(RuntimeEnvironment.getApplication()).backAppClearUserData();
        IMNotify.instance.imResumed = false;
        AppDriver.logIn(backend, "91234567");
    }

    /** The user's message reaches the service (6/2 in the app's session, e.g. from another phone); the service answers. */
    private void ask(String text) {
        SendImOutReqBean bean = new SendImOutReqBean();
        bean.content = text;
        // The backend's answer must carry status 1; otherwise the question did not reach the
        // conversation and the test stops here.
        assertEquals(1, backend.dispatch(JsonUitls.Parameters(6, 2, bean)).get("status").getAsInt());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static ListView list(IMActivity im) {
        return ((PullToRefreshListView) im.findViewById(R.id.lv_im_messages)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // Header views are subtracted, so only messages are counted.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** The last row as the list shows it (drawn now, without waiting for the next layout). */
    private static String last(ListView list) {
        // A null convertView makes the adapter build a new row from its current data.
        return AppDriver.screenText(list.getAdapter().getView(list.getCount() - 1, null, list));
    }

    private static void send(IMActivity im, String text) {
        ((EditText) im.findViewById(R.id.et_im_input)).setText(text);
        // the reply waits on the main looper until the test lets it run: the sending state shows meanwhile
        im.findViewById(R.id.btn_im_send).performClick();
    }

    /** As OderDetailsActivity's chat icon opens it. */
    private static IMActivity openChat() {
        return AppDriver.open(IMActivity.class, new Intent(RuntimeEnvironment.getApplication(), IMActivity.class));
    }

    @Test
    public void theServicesAnswerIsNotifiedAndTheChatGoesOn() {
        // The question is asked before the app opens, so its answer waits unread and the main
        // screen shows the order tab's dot.
        ask("How much is in my wallet?");
        MainActivity main = AppDriver.openMain();
        AppDriver.waitUntil("the unread answer's dot (1/5)", () -> main.findViewById(R.id.main_dot_order).getVisibility() == View.VISIBLE);

        // once the app's push client is bound, the service's answers come by push
        PushTest.bound(backend);
        // Once the push client is bound, the answer arrives by push and raises notification 601.
        ask("How many points do I have?");
        AppDriver.waitUntil("the pushed answer's notification", () -> notifications().getNotification(601) != null);
        Notification n = notifications().getNotification(601);
        // Opening the chat with the notification's own saved intent follows the path a tap on it
        // would take.
        IMActivity im = AppDriver.open(IMActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        ListView list = list(im);
        // Four rows are the two questions and their two answers.
        AppDriver.waitUntil("the conversation", () -> rows(list) == 4);
        AppDriver.idleFor(50);
        String shown = AppDriver.screenText(list);
        assertTrue(shown, shown.contains("How much is in my wallet?\n") && shown.contains("\nYour wallet balance is $200 and your red packets are $30."));
        assertTrue(shown, shown.contains("\nYou have 1200 points."));
        // Showing the chat sets the resumed flag, cancels notification 601 and hides the main
        // screen's dot.
        assertTrue(IMNotify.instance.imResumed);
        assertNull(notifications().getNotification(601));
        assertEquals(View.GONE, main.findViewById(R.id.main_dot_order).getVisibility());

        send(im, "Where is my order?");
        // Sending clears the input at once, and the new row shows the sending state before the
        // reply runs.
        assertEquals("", ((EditText) im.findViewById(R.id.et_im_input)).getText().toString());
        assertEquals("Sending…\nWhere is my order?\n", last(list));
        // The reply adds the service's answer, six rows in all.
        AppDriver.waitUntil("the answer", () -> rows(list) == 6);
        assertTrue(last(list).endsWith("You have no orders yet.\n"));

        // while the chat shows, a pushed answer reloads it instead of a notification
        ask("Do I have coupons?");
        AppDriver.waitUntil("the reload", () -> rows(list) == 8);
        // No notification is posted while the chat is resumed; the reload brings in the new pair,
        // eight rows.
        assertEquals(0, notifications().size());
        assertTrue(last(list).contains("You have 2 coupon(s) to use."));
        AppDriver.close(im);
        // Closing the chat clears the resumed flag.
        assertFalse(IMNotify.instance.imResumed);
    }

    @Test
    public void historyComesAPageAtATimeWithEveryUnreadAnswerOnTheFirst() {
        // Twelve questions make 24 messages, each question with its answer.
        for (int i = 1; i <= 12; i++) ask("Question " + i);
        IMActivity im = openChat();
        PullToRefreshListView refresh = (PullToRefreshListView) im.findViewById(R.id.lv_im_messages);
        ListView list = list(im);
        // 12 unread answers fit a page of 20: the newest 20 of 24, oldest first
        AppDriver.waitUntil("page 1", () -> rows(list) == 20);
        AppDriver.idleFor(50);
        // The second-last child holds Question 12 and the last its answer, so the page ends with
        // the newest pair.
        assertTrue(AppDriver.screenText(list.getChildAt(list.getChildCount() - 2)).contains("Question 12"));
        // The pull-down must start with the list at its top to count as a refresh.
        list.setSelection(0);
        AppDriver.idleFor(10);
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at y = 100 and moves 60 px a step for five steps, ending at y =
        // 400: a 300 px pull.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 100 + i * 60, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 400, 0));
        // The earlier page adds the 4 oldest messages, 24 in all.
        AppDriver.waitUntil("the earlier page", () -> rows(list) == 24);
        // Position 0 is a header, so position 1 is the oldest message, the first question.
        assertEquals("Question 1", ((com.bravovio.wm.client.bean.result.ImMessageInfo) list.getItemAtPosition(1)).content);
        AppDriver.close(im);

        // 25 unread answers: the first page grows to hold them all
        for (int i = 13; i <= 37; i++) ask("Question " + i);
        IMActivity again = openChat();
        ListView list2 = list(again);
        AppDriver.waitUntil("page 1", () -> rows(list2) == 25);
    }

    @Test
    public void aRefusedMessageIsMarkedNotSentAndATapSendsItAgain() {
        IMActivity im = openChat();
        ListView list = list(im);
        // The idle lets the opening history load finish before sending, so the list ends with only
        // the new message.
        AppDriver.idleFor(500);
        StringBuilder tooLong = new StringBuilder();
        // The message is 501 characters, one over the limit the toast names.
        for (int i = 0; i < 501; i++) tooLong.append('a');
        send(im, tooLong.toString());
        AppDriver.waitUntil("the refusal", () -> last(list).startsWith("Not sent, tap to send again\n"));
        assertEquals("At most 500 characters", ShadowToast.getTextOfLatestToast());

        // Tapping the refused row at the last position sends it again and shows the sending state
        // first.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertTrue(last(list).startsWith("Sending…\n"));
        AppDriver.waitUntil("the second refusal", () -> last(list).startsWith("Not sent, tap to send again\n"));
        // The retry replaces the refused row instead of adding one, so the list still holds one
        // message.
        assertEquals(1, rows(list));
    }
}
