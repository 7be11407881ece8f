package com.bravovio.wm.client;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.android.pushservice.PushConstants;
import com.bravovio.wm.client.module.im.IMActivity;
import com.bravovio.wm.client.module.more.CouponsActivity;
import com.bravovio.wm.client.module.more.MsgActivity;
import com.bravovio.wm.client.module.more.PointActivity;
import com.bravovio.wm.client.module.more.RedActivity;
import com.bravovio.wm.client.module.more.WalletActivity;
import com.bravovio.wm.client.third.plat.baidu.notify.CouponNofity;
import com.bravovio.wm.client.third.plat.baidu.notify.IMNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.MessageNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.OrderNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.PointNotity;
import com.bravovio.wm.client.third.plat.baidu.notify.RedNofity;
import com.bravovio.wm.client.third.plat.baidu.notify.WalletNotify;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

import backend.Backend;
import backend.CouponCalls;
import backend.PushCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Baidu push: started by MainActivity and bound (8/1); pass-through messages by type; the unread dots and 1/5. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs AppTest.startApp before this, so the backend and the device position are
        // already set when the notifiers are reset.
        newProcess();
    }

    /** The notifiers are singletons: start them as a new process would (no counts, no screen showing). */
    public static void newProcess() {
        UserDataMannager.getInstan(RuntimeEnvironment.getApplication()).backAppClearUserData();
        IMNotify.instance.imResumed = false;
        MessageNotify.instance.msgResumed = false;
        CouponNofity.instance.couponResumed = false;
        RedNofity.instance.redResumed = false;
        WalletNotify.instance.walletResumed = false;
        PointNotity.instance.pointResumed = false;
        OrderNotify.instance.orderListShowing = false;
        OrderNotify.instance.orderDetailShowing = false;
        // Runs any work the resets posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's push client has reported its channel (8/1): the server's pushes reach it from then on. */
    public static void bound(Backend backend) {
        // The devices map gains an entry once the app has reported its channel; waitUntil fails
        // after 30 s.
        AppDriver.waitUntil("the push binding (8/1)", () -> !PushCalls.Pushes.of(backend.state).devices.isEmpty());
    }

    /** The server holds a pass-through message for the app's channel; the push service stand-in delivers it. */
    public static void push(Backend backend, String message) {
        bound(backend);
        JsonObject held = new JsonObject();
        // The target channel is the first key the devices map iterates, so with one reported
        // channel it is the app's own.
        held.addProperty("channelId", PushCalls.Pushes.of(backend.state).devices.keySet().iterator().next());
        held.addProperty("message", message);
        // The count is read before the message is queued, so a delivery that happens right after
        // the add still counts as new.
        int before = delivered();
        // The outbox is changed under the lock on backend.state, the same monitor held around
        // PushCalls.push in the binding test.
        synchronized (backend.state) {
            PushCalls.Pushes.of(backend.state).outbox.add(held);
        }
        AppDriver.waitUntil("the delivery", () -> delivered() > before);
        // The broadcast count rises before the app's handling is sure to be finished, so one idle
        // runs what is queued on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void push(Backend backend, int type, int value, String content) {
        // For example push(backend, 4, 1, "x") sends
        // {"type":4,"value":1,"title":"WM","content":"x"}; content is placed between the quotes as
        // given.
        push(backend, "{\"type\":" + type + ",\"value\":" + value + ",\"title\":\"WM\",\"content\":\"" + content + "\"}");
    }

    /** The messages the push service has broadcast to the app so far. */
    private static int delivered() {
        int n = 0;
        // Counts every broadcast with the push message action recorded so far in this test,
        // whichever receiver took it.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if (PushConstants.ACTION_MESSAGE.equals(i.getAction())) n++;
        return n;
    }

    public static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public static String text(Notification n) {
        // Expects the notification to carry EXTRA_TEXT; without it toString is called on null and
        // the test throws.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The screen a posted notification opens. */
    static Intent opens(Notification n) {
        // The saved intent is the one the PendingIntent was built from, so its component is the
        // activity a tap would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    public static boolean dot(Activity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // The list view's count includes header views; with one header and three items getCount is
        // 4, and this returns 3.
        return list.getCount() - list.getHeaderViewsCount();
    }

    private static ActivityController<MainActivity> main() {
        // The controller is returned rather than the activity, so a test can later drive the
        // activity's lifecycle through it.
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    @Test
    public void theAppStartsPushAndReportsTheBinding() {
        // Logging in before MainActivity opens means the binding is reported with this user's id,
        // as the userId check expects.
        AppDriver.logIn(backend, "91234567");
        AppDriver.openMain();
        bound(backend);
        Map<String, JsonObject> devices = PushCalls.Pushes.of(backend.state).devices;
        JsonObject device = devices.values().iterator().next();
        assertEquals(backend.state.userByPhone("91234567").id, device.get("userId").getAsInt());
        assertEquals(3, device.get("type").getAsInt());
        assertFalse(device.get("pushUserId").getAsString().isEmpty());
        // the server's pushes to the user now reach the app through this device's channel
        synchronized (backend.state) {
            assertEquals(1, PushCalls.push(backend.state, backend.state.userByPhone("91234567"), 4, "WM", "A coupon", 1));
        }
        // 1301 is the notification id used for type 4, the coupons, as the table in
        // eachTypeHasItsNotificationScreenAndDot shows.
        AppDriver.waitUntil("the pushed coupon's notification", () -> notifications().getNotification(1301) != null);
        assertEquals("A coupon", text(notifications().getNotification(1301)));
    }

    @Test
    public void aPushedCouponIsNotifiedAndItsNotificationOpensTheCoupons() {
        AppDriver.logIn(backend, "91234567");
        MainActivity main = AppDriver.openMain();
        // Waiting for the 1/5 reply first means that reply cannot set the dots later and mix with
        // the ones the push sets.
        AppDriver.waitUntil("the reminders (1/5)", () -> dot(main, R.id.main_dot_more));
        // The seeded user has two coupons (see aShowingScreenReloadsInsteadOfANotification), so
        // this grant makes the third row counted below.
        CouponCalls.grant(backend.state, backend.state.userByPhone("91234567"), 1);
        push(backend, 4, 1, "You got a $20 coupon");

        Notification n = notifications().getNotification(1301);
        assertEquals("You got a $20 coupon", text(n));
        assertTrue(dot(main, R.id.main_dot_coupons) && dot(main, R.id.main_dot_more));
        // Opened with the notification's own content intent, just as a tap on the notification
        // would open it.
        CouponsActivity coupons = AppDriver.open(CouponsActivity.class, opens(n));
        ListView list = list(coupons, R.id.listview);
        AppDriver.waitUntil("the coupons with the new one", () -> rows(list) == 3);
        // seen: the notification and the dot go
        assertNull(notifications().getNotification(1301));
        assertFalse(dot(main, R.id.main_dot_coupons));
    }

    @Test
    public void eachTypeHasItsNotificationScreenAndDot() {
        MainActivity main = AppDriver.openMain();
        // Each row gives the message type, the notification id it posts under, the screen the
        // notification opens, the dot it lights on MainActivity, and the text used when the
        // message brings none.
        Object[][] types = {
                {1, 601, IMActivity.class, R.id.main_dot_order, "You have 2 new chat messages"},
                {2, 1401, MsgActivity.class, R.id.main_dot_offers, "You have 2 new messages"},
                {4, 1301, CouponsActivity.class, R.id.main_dot_coupons, "You have 2 new coupons"},
                {5, 1901, RedActivity.class, R.id.main_dot_red, "You received a red packet"},
                {6, 9901, WalletActivity.class, R.id.main_dot_wallet, "Your wallet balance has changed"},
                {7, 1801, PointActivity.class, R.id.main_dot_points, "You received new points"}};
        for (Object[] t : types) {
            int type = (Integer) t[0], id = (Integer) t[1], dot = (Integer) t[3];
            assertFalse("dot before type " + type, dot(main, dot));
            // a message without its own text gets the type's own
            push(backend, type, 2, "");
            Notification n = notifications().getNotification(id);
            assertNotNull("notification of type " + type, n);
            assertEquals(t[4], text(n));
            assertEquals(((Class<?>) t[2]).getName(), opens(n).getComponent().getClassName());
            assertTrue("dot of type " + type, dot(main, dot));
            // every type but chat also marks the "more" tab
            assertEquals(type != 1, dot(main, R.id.main_dot_more));
            // Between types the reset must hide the dot again, which the next assertion checks
            // before the following type is pushed.
            newProcess();
            assertFalse(dot(main, dot));
        }
        // the message box opens on its promotions (FragmentType 2)
        push(backend, 2, 1, "New promotion");
        assertEquals(2, opens(notifications().getNotification(1401)).getIntExtra("FragmentType", 0));
    }

    @Test
    public void messagesThatAreNotForTheAppAreDropped() {
        MainActivity main = AppDriver.openMain();
        // Same type as a notified coupon but with value 0, so a zero count alone is enough for the
        // message to be dropped.
        push(backend, 4, 0, "no new coupon");
        push(backend, "测试push");
        push(backend, "not a push message");
        push(backend, "");
        push(backend, 9, 1, "unknown type");
        // None of the five dropped messages posted a notification or lit the more dot.
        assertEquals(0, notifications().size());
        assertFalse(dot(main, R.id.main_dot_more));
        // the receiver still takes the next one
        push(backend, 5, 1, "A red packet");
        // The manager's size counts every posted notification, so exactly this one was added.
        assertEquals(1, notifications().size());
    }

    @Test
    public void aShowingScreenReloadsInsteadOfANotification() {
        AppDriver.logIn(backend, "91234567");
        MainActivity main = AppDriver.openMain();
        AppDriver.waitUntil("the reminders (1/5)", () -> dot(main, R.id.main_dot_more));
        // The more tab must be showing first, because click only finds views that are visible.
        AppDriver.click(main, R.id.main_tab_more);
        AppDriver.click(main, R.id.main_more_coupons);
        CouponsActivity coupons = AppDriver.follow(main, CouponsActivity.class);
        ListView list = list(coupons, R.id.listview);
        // Two seeded coupons; after the grant and push the showing list reloads to three.
        AppDriver.waitUntil("the coupons", () -> rows(list) == 2);

        CouponCalls.grant(backend.state, backend.state.userByPhone("91234567"), 1);
        push(backend, 4, 1, "You got a $20 coupon");
        AppDriver.waitUntil("the reload", () -> rows(list) == 3);
        // While CouponsActivity is showing, the push posted nothing and lit no dot.
        assertEquals(0, notifications().size());
        assertFalse(dot(main, R.id.main_dot_coupons));
    }

    @Test
    public void theServerRemindersShowTheDotsUntilTheScreenIsOpened() {
        AppDriver.logIn(backend, "91234567");
        // The controller is kept so the main screen can be sent through a stop and restart later
        // in the test.
        ActivityController<MainActivity> c = main();
        MainActivity main = c.get();
        // 1/5 for the seeded user: a new promotion, coupon, red packet and points; nothing in the wallet, no order under way
        AppDriver.waitUntil("the reminders (1/5)", () -> dot(main, R.id.main_dot_more));
        assertTrue(dot(main, R.id.main_dot_offers) && dot(main, R.id.main_dot_coupons) && dot(main, R.id.main_dot_red) && dot(main, R.id.main_dot_points));
        assertFalse(dot(main, R.id.main_dot_wallet) || dot(main, R.id.main_dot_order));

        AppDriver.click(main, R.id.main_tab_more);
        AppDriver.click(main, R.id.main_more_red);
        RedActivity red = AppDriver.follow(main, RedActivity.class);
        ListView redList = list(red, R.id.listView_red);
        AppDriver.waitUntil("the red packets", () -> rows(redList) > 0);
        // Each screen is closed through pause, stop and destroy after its list loaded; having
        // opened them is what clears their two dots, as asserted next.
        AppDriver.close(red);
        AppDriver.click(main, R.id.main_more_coupons);
        CouponsActivity coupons = AppDriver.follow(main, CouponsActivity.class);
        ListView couponList = list(coupons, R.id.listview);
        AppDriver.waitUntil("the coupons", () -> rows(couponList) > 0);
        AppDriver.close(coupons);
        assertFalse(dot(main, R.id.main_dot_red) || dot(main, R.id.main_dot_coupons));

        // meanwhile the server gives a coupon; back on the main screen the reminders are asked again
        CouponCalls.grant(backend.state, backend.state.userByPhone("91234567"), 1);
        // Goes through onPause, onStop, onRestart, onStart and onResume, the path taken when the
        // user comes back to the main screen.
        c.pause().stop().restart().start().resume();
        AppDriver.waitUntil("the new coupon's dot", () -> dot(main, R.id.main_dot_coupons));
        assertFalse(dot(main, R.id.main_dot_red));
        assertTrue(dot(main, R.id.main_dot_points) && dot(main, R.id.main_dot_more));
    }
}
