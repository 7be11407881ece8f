package com.bravovio.wm.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.wm.client.net.util.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.StoreState;
import backend.User;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the backend replacement, sets the device, drives the app's screens as a user would. */
public class AppDriver {
    /** Near the seeded stores in Tsim Sha Tsui. */
    public static final double LAT = 22.2988, LNG = 114.1722;

    public static Backend startBackend() throws Exception {
        // Robolectric keeps the app's static state from one test to the next: start each test as a new process would.
        GlobalValues.instans = new GlobalValues();
        com.bravovio.wm.client.bean.result.LocationInfo.instan = new com.bravovio.wm.client.bean.result.LocationInfo();
        WMApplication.lunboLayout = null;
        com.bravovio.wm.client.module.main.LocationService.instance.locationBean = new com.bravovio.wm.client.bean.result.LocationBean();
        com.bravovio.wm.client.module.main.LocationService.instance.isLoacting = false;
        if (System.getenv("WM_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        Backend backend = Backend.start(0);
        // the stores keep the same hours whenever the tests run: their clock stands at noon, Hong Kong time, today
        StoreState.of(backend.state).clock = java.time.Clock.fixed(java.time.LocalDate.now(StoreState.ZONE)
                .atTime(12, 0).atZone(StoreState.ZONE).toInstant(), StoreState.ZONE);
        System.setProperty("wm.srv_addr", backend.url());
        System.setProperty("wm.octopus_addr", backend.url() + "octopus");
        GlobalValues.instans.SRV_ADDR = backend.url();
        countRequests();
        return backend;
    }

    /** Requests the app has sent whose reply is not yet handed to the main looper. */
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();

    private static void countRequests() throws Exception {
        Field client = HttpUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(null)).setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable request) {
                IN_FLIGHT.incrementAndGet();
                super.execute(request);
            }

            @Override
            protected void afterExecute(Runnable request, Throwable t) {
                IN_FLIGHT.decrementAndGet();
            }
        });
    }

    /** Waits (up to 10 s) until every request the app sent is answered, so that no late reply reaches the next test. */
    public static void awaitReplies() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; IN_FLIGHT.get() > 0 && System.currentTimeMillis() < end; ) Thread.sleep(20);
    }

    /**
     * Runs the main looper until every request the app sent is answered and the answers are handled, then once more
     * (100 ms) for the layout that they asked for.
     */
    public static void settle() {
        int[] quiet = {0};
        waitUntil("the app's requests", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            quiet[0] = IN_FLIGHT.get() == 0 ? quiet[0] + 1 : 0;
            return quiet[0] == 2;
        });
    }

    /**
     * Starts the app logged in as the seeded user with this phone: the backend opens a session and the app saves it
     * as its log-in screen does (UserDataMannager.saveUserLoginData). The log-in job itself is tested through its screen.
     */
    public static void logIn(Backend backend, String phone) {
        User user = backend.state.userByPhone(phone);
        assertNotNull("no seeded user " + phone, user);
        String key = backend.state.logIn(user);
        boolean payPassword = user.seed.has("payPassword") && !user.seed.get("payPassword").getAsString().isEmpty();
        UserDataMannager.getInstan(RuntimeEnvironment.getApplication()).saveUserLoginData(key, phone, payPassword);
    }

    /**
     * Opens MainActivity as the app does after its welcome page and, as a user would, confirms the located address
     * when the first fix asks about it (the launch and that question are tested in LaunchTest and LocateMeTest).
     */
    public static MainActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        UserDataMannager.getInstan(app).saveFirstOpenApp(true);
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        String ask = app.getString(R.string.not_dely_addr);
        for (int i = 0; i < 100; i++) {
            idleFor(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            android.app.Dialog d = dialogWith(R.id.confirm_btn);
            if (d != null && screenText(d.getWindow().getDecorView()).contains(ask)) {
                clickInDialog(R.id.confirm_btn);
                break;
            }
        }
        return main;
    }

    /** Grants the app's permissions and gives the device a GPS fix. */
    public static void setDevice(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /** Runs the main looper, its clock moving on, and lets the network threads answer until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app's timers run for the given time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but " + next.getComponent().getClassName() + " started");
        }
        return open(expected, next);
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> CONTROLLERS = new java.util.HashMap<>();

    /** Builds and shows an activity for the intent. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(c.get(), c);
        return c.get();
    }

    /** Leaves an activity opened here, through pause, stop and destroy. */
    public static void close(Activity a) {
        CONTROLLERS.remove(a).pause().stop().destroy();
    }

    /** The texts of the visible text views, in order, one per line. */
    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** The first shown view with the id below root (pagers and lists repeat ids on hidden rows). */
    public static View shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shown(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The showing dialog that holds a shown view with the id, or null. */
    public static android.app.Dialog dialogWith(int id) {
        java.util.List<android.app.Dialog> all = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            android.app.Dialog d = all.get(i);
            if (d.isShowing() && shown(d.getWindow().getDecorView(), id) != null) return d;
        }
        return null;
    }

    /** Clicks a view of the showing dialog that holds it. */
    public static void clickInDialog(int id) {
        android.app.Dialog d = dialogWith(id);
        assertNotNull("no dialog showing with that view", d);
        shown(d.getWindow().getDecorView(), id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        View v = shown(a.getWindow().getDecorView(), id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Octopus app on the device, as the Octopus library looks for it (the test plays the app). */
    public static void installOctopusApp() {
        String pkg = "com.octopuscards.nfc_reader";
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".MainActivity";
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }
}
