/*
 * Robolectric tests of the address book and its add and edit form, reached from the more tab and
 * from a points exchange. Screens are chained by hand: forResult builds whatever a screen started
 * for a result, and backTo hands a finished screen's result to its opener, so each screen must
 * finish before backTo is called. The saved list, read in openBook from the backend state for the
 * logged-in user, is checked after saving or deleting to see what reached the server. dragMap
 * turns a wanted shift of the map centre in degrees into a touch drag, so tests can move the
 * picked point by known amounts.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bravovio.wm.client.AppDriver;
import com.bravovio.wm.client.AppTest;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.third.plat.google.map.LocationMapActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.User;
import backend.UserCalls;

import static com.bravovio.wm.client.module.more.LoginTest.text;
import static com.bravovio.wm.client.module.more.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book from the "more" tab (4/3), adding (4/6), editing (4/5) and deleting (4/7), and picking one for a points exchange. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends AppTest {
    /**
     * The addresses of the user last opened with openBook, read from the backend state. Tests
     * check it after the screens act, expecting it to show their changes.
     */
    private List<JsonObject> saved;
    /**
     * The home activity is built on the first openBook call and reused by later ones in the same
     * test, so the more tab is clicked only once.
     */
    private MainActivity main;

    /** Logged in with the phone, the "more" tab's address row opens the book; waits for its first answer. */
    private AddressBookActivity openBook(String phone) {
        // Logging in first makes the book's request for this user. A second call with another
        // phone switches user on the same home screen.
        AppDriver.logIn(backend, phone);
        User user = backend.state.userByPhone(phone);
        saved = UserCalls.addresses(backend.state, user);
        if (main == null) {
            main = AppDriver.openMain();
            AppDriver.click(main, R.id.main_tab_more);
        }
        AppDriver.click(main, R.id.main_more_address);
        AddressBookActivity book = AppDriver.follow(main, AddressBookActivity.class);
        // Waits for either outcome, some rows or the error view, since an empty book shows only
        // the error view.
        AppDriver.waitUntil("the book", () -> rows(book).getAdapter().getCount() > 0 || book.findViewById(R.id.error_view).isShown());
        return book;
    }

    private static ListView rows(Activity book) {
        return book.findViewById(R.id.list_address);
    }

    /** Builds the screen the given one started for a result. */
    private static <T extends Activity> T forResult(Activity from, Class<T> type) {
        // getNextStartedActivityForResult removes the intent it returns, so each started screen is
        // taken once. The class check fails at once if the screen started something else.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppDriver.open(type, intent);
    }

    /** Hands a closed screen's result to the one that started it. */
    private static void backTo(Activity opener, Activity closed) {
        // Only a finished screen has a final result, so this is asserted before the result is
        // passed on.
        assertTrue(closed.isFinishing());
        ShadowActivity s = shadowOf(closed);
        // The closed screen's own starting intent identifies the request it answers.
        shadowOf(opener).receiveResult(closed.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    /** Drags the map so that its centre moves by the given degrees. */
    private static void dragMap(LocationMapActivity map, double dLat, double dLng) {
        View view = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Pixels per degree of longitude for 256-pixel tiles at zoom 17, scaled by display
        // density. At density 1 that is 256 × 131072 / 360 ≈ 93207 px.
        double scale = 256 * Math.pow(2, 17) / 360 * view.getResources().getDisplayMetrics().density;
        // Dragging right moves the centre west, hence the minus on dx, and dragging down moves it
        // north. A degree of latitude spans 1/cos(latitude) times more pixels, taken at 22.3°. For
        // 0.0005 degrees each at density 1, dx ≈ −46.6 px and dy ≈ 46.6 / 0.925 ≈ 50.4 px.
        float dx = (float) (-dLng * scale), dy = (float) (dLat * scale / Math.cos(Math.toRadians(22.3)));
        long t = SystemClock.uptimeMillis();
        // One gesture from (500, 500): down, move and up, all sharing down time t.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500 + dx, 500 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500 + dx, 500 + dy, 0));
    }

    private static String rowsText(Activity book) {
        return AppDriver.screenText(rows(book));
    }

    @Test
    public void theBookListsTheAddressesWithAnEditModeOrSaysItIsEmpty() {
        AddressBookActivity book = openBook("91234567");
        assertEquals(1, rows(book).getAdapter().getCount());
        // The idle lets the rows finish drawing before their text is read.
        AppDriver.idleFor(100);
        String row = rowsText(book);
        assertTrue(row, row.contains("陳大文") && row.contains("91234567") && row.contains("九龍尖沙咀彌敦道100號") && row.contains("12樓A室"));
        // Outside edit mode no row shows an edit button, so null is expected.
        assertNull(AppDriver.shown(rows(book), R.id.ib_edit));
        // The right title button toggles edit mode, labelled Done while on and Edit while off, and
        // with it the row's edit and delete buttons.
        AppDriver.click(book, R.id.tv_rightBtn);
        assertEquals("Done", text(book, R.id.tv_rightBtn));
        AppDriver.idleFor(100);
        assertTrue(AppDriver.shown(rows(book), R.id.ib_edit) != null && AppDriver.shown(rows(book), R.id.ib_del) != null);
        AppDriver.click(book, R.id.tv_rightBtn);
        AppDriver.idleFor(100);
        assertEquals("Edit", text(book, R.id.tv_rightBtn));
        assertNull(AppDriver.shown(rows(book), R.id.ib_edit));

        // The second user has no addresses: the error view shows, and the edit toggle is hidden
        // along with the list.
        AddressBookActivity empty = openBook("61234567");
        assertTrue(AppDriver.screenText(empty.findViewById(R.id.error_view)).contains("No address yet"));
        assertFalse(rows(empty).isShown() || empty.findViewById(R.id.tv_rightBtn).isShown());
    }

    @Test
    public void addAnAddressFromASuggestionConfirmedOnTheMap() {
        AddressBookActivity book = openBook("61234567");
        AppDriver.click(book, R.id.btn_address_add);
        AddressEditOrAdd form = forResult(book, AddressEditOrAdd.class);
        assertEquals("Add address", text(form, R.id.tv_title));
        type(form, R.id.edt_user, "Mary Wong");
        type(form, R.id.edt_phone, "61234567");
        type(form, R.id.edt_user_addres, "Harbour City");
        ListView suggestions = form.findViewById(R.id.listview);
        // Suggestions must appear for the typed place, and the list must be shown, not only
        // filled.
        AppDriver.waitUntil("suggestions", () -> suggestions.getAdapter().getCount() > 0 && suggestions.isShown());
        AppDriver.idleFor(100);
        assertTrue(AppDriver.screenText(suggestions).contains("3-27 Canton Road, Tsim Sha Tsui"));
        // Choosing the first suggestion supplies the point the map is later opened at.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        type(form, R.id.edt_user_addres_add, "Flat 3A, 12/F");
        // With every field filled, saving opens the map for a result instead of saving at once.
        AppDriver.click(form, R.id.tv_rightBtn);

        // the pin is nudged 70 m: confirming looks up the address of the moved point
        LocationMapActivity map = forResult(form, LocationMapActivity.class);
        // The map's save label shows the chosen place name.
        assertEquals("Harbour City", text(map, R.id.location_map_save));
        AppDriver.idleFor(100);
        // The pin shifts 0.0005 degrees in both latitude and longitude.
        dragMap(map, 0.0005, 0.0005);
        AppDriver.click(map, R.id.btn_ok);
        // OK looks up the address of the moved point before closing, so the wait is on finishing.
        AppDriver.waitUntil("looked up", map::isFinishing);
        assertEquals("3-27 Canton Road, Tsim Sha Tsui", shadowOf(map).getResultIntent().getStringExtra("address"));
        // The map's result goes back to the form, which then saves and finishes; only then is the
        // form's result handed to the book.
        backTo(form, map);
        AppDriver.waitUntil("saved", form::isFinishing);
        backTo(book, form);
        AppDriver.waitUntil("listed", () -> rows(book).getAdapter().getCount() == 1);
        AppDriver.idleFor(100);
        assertTrue(rowsText(book).contains("Mary Wong"));
        JsonObject a = saved.get(0);
        // The typed place name is kept as the address text, although the map returned a looked-up
        // one. The point is the suggestion's plus the drag, e.g. latitude 22.292758 + 0.0005,
        // within 0.0001.
        assertEquals("Harbour City", a.get("receiverAddress").getAsString());
        assertEquals("Flat 3A, 12/F", a.get("appendReceiverAddress").getAsString());
        assertEquals(22.292758 + 0.0005, a.get("latitude").getAsDouble(), 0.0001);
        assertEquals(114.173468 + 0.0005, a.get("longitude").getAsDouble(), 0.0001);
    }

    @Test
    public void editAnAddressFilledFromItsRow() {
        AddressBookActivity book = openBook("91234567");
        AppDriver.click(book, R.id.tv_rightBtn);
        AppDriver.idleFor(100);
        // In edit mode the row's edit button opens the form filled from that row.
        AppDriver.shown(rows(book), R.id.ib_edit).performClick();
        AddressEditOrAdd form = forResult(book, AddressEditOrAdd.class);
        assertEquals("Edit address", text(form, R.id.tv_title));
        assertEquals("陳大文", text(form, R.id.edt_user));
        assertEquals("91234567", text(form, R.id.edt_phone));
        assertEquals("九龍尖沙咀彌敦道100號", text(form, R.id.edt_user_addres));
        assertEquals("12樓A室", text(form, R.id.edt_user_addres_add));
        type(form, R.id.edt_user_addres, "Kowloon Park");
        ListView suggestions = form.findViewById(R.id.listview);
        // The wait for suggestions before saving gives the new text a point.
        AppDriver.waitUntil("suggestions", () -> suggestions.getAdapter().getCount() > 0);
        type(form, R.id.edt_user_addres_add, "Gate 2");
        AppDriver.click(form, R.id.tv_rightBtn);
        LocationMapActivity map = forResult(form, LocationMapActivity.class);
        // OK without dragging keeps the suggestion's point.
        AppDriver.click(map, R.id.btn_ok);
        backTo(form, map);
        AppDriver.waitUntil("saved", form::isFinishing);
        backTo(book, form);
        // The book row shows the address and its addition joined by two tabs.
        AppDriver.waitUntil("listed", () -> rowsText(book).contains("Kowloon Park\t\tGate 2"));
        // Still one entry, the edited one, now holding the new suggestion's latitude within 1e-6.
        assertEquals(1, saved.size());
        assertEquals(22.298053, saved.get(0).get("latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void deleteAnAddressAfterConfirming() {
        AddressBookActivity book = openBook("91234567");
        AppDriver.click(book, R.id.tv_rightBtn);
        AppDriver.idleFor(100);
        AppDriver.shown(rows(book), R.id.ib_del).performClick();
        // The delete button asks first; nothing is removed until the confirm button is clicked.
        Dialog ask = AppDriver.dialogWith(R.id.confirm_btn);
        assertTrue(AppDriver.screenText(ask.getWindow().getDecorView()).contains("Delete this address?"));
        AppDriver.clickInDialog(R.id.confirm_btn);
        // Deleting the only address empties the book, so the error view shows and the backend list
        // is empty.
        AppDriver.waitUntil("empty", () -> book.findViewById(R.id.error_view).isShown());
        assertTrue(saved.isEmpty());
    }

    @Test
    public void aPointsExchangePicksItsDeliveryAddressFromTheBook() {
        AppDriver.logIn(backend, "91234567");
        // the Intent the points store builds for its gift 1, a mug sent by post
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PointExchangeActivity.class)
                .putExtra("goodName", "Thermal mug").putExtra("surplus", 20).putExtra("integral", 800)
                .putExtra("endTime", "2030-12-31 23:59:59").putExtra("logo", "").putExtra("pid", 1).putExtra("currency", 2)
                .putExtra("isPostage", 0).putExtra("number", 50).putExtra("consumptionNum", 1).putExtra("jifen", 1200)
                .putExtra("goodsType", 0).putExtra("region", 1).putExtra("describe", "500 ml stainless-steel mug")
                .putExtra("timeout", false).putExtra("status", 1).putExtra("limit", "");
        // The exchange screen gets the extras built above; the loading dialog must be gone before
        // the address row is tapped.
        PointExchangeActivity exchange = AppDriver.open(PointExchangeActivity.class, intent);
        AppDriver.waitUntil("user info", () -> AppDriver.dialogWith(R.id.iv_loading) == null);
        // The address row starts the book for a result, which opens it in choosing mode.
        AppDriver.click(exchange, R.id.address_to);

        AddressBookActivity book = forResult(exchange, AddressBookActivity.class);
        AppDriver.waitUntil("the book", () -> rows(book).getAdapter().getCount() == 1);
        // In choosing mode the title and the add button read differently from the more-tab book.
        assertEquals("Choose address", text(book, R.id.tv_title));
        assertEquals("Add an address", text(book, R.id.btn_address_add));
        AppDriver.idleFor(100);
        // Tapping a row's content picks that address and closes the book.
        AppDriver.shown(rows(book), R.id.layout_content).performClick();
        backTo(exchange, book);
        assertTrue(exchange.findViewById(R.id.address_info).isShown());
        // The exchange shows name and phone separated by two spaces, and address and addition by
        // two tabs.
        assertEquals("陳大文  91234567", text(exchange, R.id.one));
        assertEquals("九龍尖沙咀彌敦道100號\t\t12樓A室", text(exchange, R.id.two));
    }

    @Test
    public void theFormNeedsNamePhoneAddressBuildingAndAPoint() {
        AddressBookActivity book = openBook("61234567");
        AppDriver.click(book, R.id.btn_address_add);
        AddressEditOrAdd form = forResult(book, AddressEditOrAdd.class);
        // Each step types the previous field's value and then saves, so the toast names the next
        // empty field. With nothing typed it asks for a name, a name leads to asking for a phone,
        // and a phone to asking for the address.
        String[][] steps = {{"", "Please enter a name"}, {"Mary", "Please enter a phone number"}, {"61234567", "Please enter the address"}};
        // A field of 0 means nothing is typed before the first save.
        int[] fields = {0, R.id.edt_user, R.id.edt_phone};
        for (int i = 0; i < steps.length; i++) {
            if (fields[i] != 0) type(form, fields[i], steps[i][0]);
            // The toast record is reset before each save, so showedToast sees only that step's
            // toast.
            ShadowToast.reset();
            AppDriver.click(form, R.id.tv_rightBtn);
            assertTrue(steps[i][1], ShadowToast.showedToast(steps[i][1]));
        }
        // an address no place matches leaves no point
        type(form, R.id.edt_user_addres, "Nowhere Lane");
        // An address no place matches shows a toast and leaves the form with no point.
        AppDriver.waitUntil("no match", () -> ShadowToast.showedToast("No matching places"));
        AppDriver.click(form, R.id.tv_rightBtn);
        // With no building typed, saving asks for building and flat. Once that is typed, saving
        // asks for the address's location instead, and since there is no point the map is not
        // started.
        assertTrue(AppDriver.screenText(AppDriver.dialogWith(R.id.buttonConfirm).getWindow().getDecorView()).contains("building and flat"));
        AppDriver.clickInDialog(R.id.buttonConfirm);
        type(form, R.id.edt_user_addres_add, "Flat 1");
        AppDriver.click(form, R.id.tv_rightBtn);
        assertTrue(AppDriver.screenText(AppDriver.dialogWith(R.id.buttonConfirm).getWindow().getDecorView()).contains("location of this address"));
        AppDriver.clickInDialog(R.id.buttonConfirm);
        ShadowActivity.IntentForResult started = shadowOf(form).peekNextStartedActivityForResult();
        // peek leaves the queue as it is; the assert fails only if the map was started.
        assertFalse(started != null && started.intent.getComponent().getClassName().equals(LocationMapActivity.class.getName()));

        // the locate button gives the device's address; its first suggestion gives the point
        AppDriver.click(form, R.id.img_locate);
        // The locate button fills the address field with the device's located address.
        AppDriver.waitUntil("located", () -> text(form, R.id.edt_user_addres).equals("22 Austin Road, Tsim Sha Tsui"));
        // The one-second idle lets the suggestion lookup for that text finish, so the form has a
        // point before saving.
        AppDriver.idleFor(1000);
        AppDriver.click(form, R.id.tv_rightBtn);
        LocationMapActivity map = forResult(form, LocationMapActivity.class);
        // The map opens at the first suggestion's latitude.
        assertEquals(22.298053, map.getIntent().getDoubleExtra("latitude", 0), 1e-6);

        // a point with no address near it: the map says so and OK can be tried again
        AppDriver.idleFor(100);
        // Moved 0.03 degrees east, far enough that OK finds no address there.
        dragMap(map, 0, 0.03);
        AppDriver.click(map, R.id.btn_ok);
        AppDriver.waitUntil("no address", () -> ShadowToast.showedToast("No address found here"));
        // OK stays enabled and the map stays open, so the user can try again.
        assertTrue(map.findViewById(R.id.btn_ok).isEnabled());
        assertFalse(map.isFinishing());
    }
}
