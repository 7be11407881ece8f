/*
 * Robolectric tests of how the home screen finds the user's position and what it shows for each
 * outcome: a located address with the warning that it is far from the last delivery address, a
 * second request that joins a locate already running, no position at all, and both location
 * providers switched off. Each test builds MainActivity through the shared controller, then drives
 * the dialogs and the address screen it starts. Results are handed back with receiveResult before
 * the home screen is resumed.
 */
package com.bravovio.wm.client.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.bean.result.LocationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Locating the user on the home screen: the fix and its address, the far-address dialog, and no fix or no GPS. */
@RunWith(RobolectricTestRunner.class)
public class LocateMeTest extends AppTest {
    /**
     * Controller of the home activity built by openMain. The tests pause and resume it around the
     * screens it starts, and address() reads through it, so openMain must run first.
     */
    private ActivityController<MainActivity> home;

    private MainActivity openMain() {
        // The first-open flag is saved before the activity is built, so setup() already sees it
        // when the home screen starts.
        UserDataMannager.getInstan(RuntimeEnvironment.getApplication()).saveFirstOpenApp(true);
        // setup() takes the activity through create, start and resume in one call.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        return home.get();
    }

    private String address() {
        // Reads the home screen's address label, the text each test checks after a locate attempt.
        return ((TextView) home.get().findViewById(R.id.location_address_tv)).getText().toString();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void theFixShowsItsAddressAndTheChosenAddressComesBack() {
        MainActivity main = openMain();
        // The far-address dialog is found by its cancel button, and the label is checked only
        // after this wait.
        AppDriver.waitUntil("the far-address dialog", () -> AppDriver.dialogWith(R.id.cancel_btn) != null);
        assertEquals("22 Austin Road, Tsim Sha Tsui", address());
        assertTrue(AppDriver.screenText(AppDriver.dialogWith(R.id.cancel_btn).getWindow().getDecorView())
                .contains("You are far from your last delivery address"));

        // "Change address" opens the address screen, which shows the located address
        AppDriver.clickInDialog(R.id.cancel_btn);
        // Paused before the started screen is followed, as when another activity comes to the
        // front. It is resumed only after the result has been delivered.
        home.pause();
        LocationActivity pick = AppDriver.follow(main, LocationActivity.class);
        assertEquals("22 Austin Road, Tsim Sha Tsui", ((TextView) pick.findViewById(R.id.location_pop_address)).getText().toString());

        // the user has walked to Harbour City and locates again there
        AppDriver.setDevice(22.2928, 114.1735);
        // The device has been moved, so saving on the address screen locates again and the result
        // carries the new position instead of the one passed in.
        AppDriver.click(pick, R.id.location_pop_save_btn);
        AppDriver.waitUntil("the address screen to close", pick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The result is delivered with the address screen's own starting intent, which ties it to
        // the home screen's request. It comes before resume, matching Android's order of
        // onActivityResult before onResume.
        shadowOf(main).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        AppDriver.close(pick);
        home.resume();
        // The label now shows the address for the moved device, so the returned result replaced
        // the first located address.
        assertEquals("3-27 Canton Road, Tsim Sha Tsui", address());
        // the home list loads for the new address
        AppDriver.waitUntil("the store rows", () -> AppDriver.screenText(main.findViewById(R.id.list)).contains("Kam Kee Café (Tsim Sha Tsui)"));
    }

    @Test
    public void aRequestMadeWhileLocatingGetsTheRunningFix() {
        // the welcome screen's fix is still on its way when the home screen asks for one
        LocationService.instance.init(RuntimeEnvironment.getApplication());
        // A locate with a null callback is started first, so the request below arrives while that
        // one is still running.
        LocationService.instance.requestLocate(null);
        LocationBean[] got = new LocationBean[1];
        // The callback fills a one-slot array, because a lambda can only write through a captured,
        // effectively final reference.
        LocationService.instance.requestLocate(bean -> got[0] = bean);
        // the waiting request polls the main looper, so its tasks are run one by one
        for (int i = 0; i < 50 && got[0] == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // The loop above runs at most 50 main-looper tasks and stops as soon as the callback has
        // fired. If none of them delivers a bean, this assertion fails instead of the test
        // spinning forever.
        assertNotNull("the running fix was not handed on", got[0]);
        assertEquals("22 Austin Road, Tsim Sha Tsui", got[0].address);
    }

    @Test
    public void withoutAFixTheAddressScreenOpensAndMustBeAnswered() {
        // Clearing the GPS provider's last known location leaves the app no position to read.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity main = openMain();
        // With no position, the home screen starts the address screen by itself; peek leaves the
        // intent queued for follow below.
        AppDriver.waitUntil("the address screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("Location failed", address());
        LocationActivity pick = AppDriver.follow(main, LocationActivity.class);
        // The isFailure extra is true here, unlike the intent LocationActivityTest builds for a
        // known address.
        assertTrue(pick.getIntent().getBooleanExtra("isFailure", false));
        assertEquals("No address found here", ((TextView) pick.findViewById(R.id.location_pop_address)).getText().toString());
        // In failure mode a back press does not close the screen; a toast asks the user to try
        // again instead.
        pick.onBackPressed();
        assertFalse(pick.isFinishing());
        assertEquals("Location failed, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withLocationOffTheGpsDialogOffersSettingsOrAnAddress() {
        // Both providers are switched off, so neither can serve a position.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = openMain();
        AppDriver.waitUntil("the GPS dialog", () -> AppDriver.dialogWith(R.id.confirm_btn) != null);
        assertEquals("Location service is off", address());
        assertTrue(AppDriver.screenText(AppDriver.dialogWith(R.id.confirm_btn).getWindow().getDecorView())
                .contains("Location is off. Turn it on to find restaurants near you."));
        AppDriver.clickInDialog(R.id.confirm_btn);
        // Confirming opens the system location settings, checked by the started intent's action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // back from the settings, still off: "Not now" leads to choosing an address by hand
        shadowOf(main).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null);
        // The settings screen came back cancelled and the label reads as locating again. Pausing
        // and resuming then brings the GPS dialog back, and its cancel button leads to choosing an
        // address by hand.
        assertEquals("Locating…", address());
        home.pause().resume();
        AppDriver.waitUntil("the GPS dialog again", () -> AppDriver.dialogWith(R.id.cancel_btn) != null);
        AppDriver.clickInDialog(R.id.cancel_btn);
        LocationActivity pick = AppDriver.follow(main, LocationActivity.class);
        // An address screen reached from that cancel button is also started in failure mode.
        assertTrue(pick.getIntent().getBooleanExtra("isFailure", false));
    }
}
