/*
 * Drives the PrayerTimes home screen under Robolectric and checks what it shows and which screens,
 * services and dialogs it starts. Each test seeds the shared SharedPreferenceSingleTon and may
 * grant the fine-location permission or set a fix first, then builds the activity with start().
 * start() drains the main looper and discards activities started during setup, so each test sees
 * only what its own actions start. Every interaction helper (click, sheet, pick, swipe) idles the
 * main looper afterwards. Geocoder answers come from the Geo shadow, and the device zone is forced
 * to Tokyo, so the expected times only hold if they are worked out on the place's own clock.
 */
package com.ixrodor.ramzan;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.ixrodor.ramzan.activities.Faq;
import com.ixrodor.ramzan.activities.ManageNotifications;
import com.ixrodor.ramzan.activities.MosqueFInder;
import com.ixrodor.ramzan.activities.PrayerSettings;
import com.ixrodor.ramzan.activities.PrayerTimes;
import com.ixrodor.ramzan.activities.QiblaActivity;
import com.ixrodor.ramzan.activities.SearchResult;
import com.ixrodor.ramzan.utils.AlarmService;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Installs Geo in place of Geocoder for every test in this class, so address lookups never reach a
 * real service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenTest.Geo.class)
public class HomeScreenTest {

    /** The device's geocoder answer. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Static because Robolectric creates the shadow instances itself; tests set the answer
         * here before the activity looks the address up, and setUp resets it so one test's address
         * cannot leak into the next.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and the limit and hands back the same list on every call.
            return answer;
        }
    }

    /**
     * Order matters: assertTimes pairs these ids with its expected times in this sequence, Fajr
     * through Isha.
     */
    private static final int[] TIMES = {R.id.fajr, R.id.sunrise, R.id.duhr, R.id.asr, R.id.sunset, R.id.magrib, R.id.isha};
    /**
     * Shared by grantPermissions and by the simulated permission callbacks, which must name the
     * same permission the screen asked for.
     */
    private static final String[] PERM = {ACCESS_FINE_LOCATION};
    private Application app;
    private SharedPreferenceSingleTon pref;
    private TimeZone zone;
    /**
     * The screen under test, replaced by each call to start().
     */
    private PrayerTimes a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = SharedPreferenceSingleTon.getmInstance();
        // The singleton must be bound to the application before any test reads or writes
        // preferences.
        pref.initialize(app);
        // Runs AsyncTask work on the calling thread, so idle() also finishes background work the
        // screen starts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        zone = TimeZone.getDefault();
        // Tokyo differs from every place the tests use (Karachi, New York, London), so a screen
        // that used the device zone would fail the timetable and noon checks.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Geo.answer = Collections.emptyList();
    }

    @After
    public void tearDown() {
        // Puts back the zone saved in setUp, so later test classes run on the real default.
        TimeZone.setDefault(zone);
    }

    @Test
    public void startAsksForLocationThenShowsTodayForTheFix() {
        // Karachi coordinates plus a matching geocoder answer; the label checked at the end,
        // "Karachi, Sindh", joins locality and admin area.
        SearchResultTest.giveFix(24.8607, 67.0011);
        Geo.answer = address("Karachi", "Sindh");
        // Notifications on, so that a granted permission is expected to start AlarmService.
        pref.setNotifyPrayers(1);
        start();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
        assertEquals(ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Denial must show the rationale snackbar, and its ALLOW action must ask again with a new
        // request object.
        a.onRequestPermissionsResult(asked.requestCode, PERM, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(find(a, "Location permission is needed").isShown());
        click(find(a, "ALLOW"));
        assertNotSame(asked, sa.getLastRequestedPermission());
        // While permission is denied no times are filled in.
        assertEquals("", text(R.id.duhr));

        // Both the shadow grant and the callback are needed, since the screen may check the
        // permission itself as well as read the result.
        shadowOf(app).grantPermissions(PERM);
        a.onRequestPermissionsResult(asked.requestCode, PERM, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy").format(Calendar.getInstance().getTime()), text(R.id.date));
        // Each of the seven fields must read like "4:05 AM" and be visible; the failure message is
        // the shown text.
        for (int id : TIMES) assertTrue(text(id), text(id).matches("\\d+:\\d\\d [AP]M") && a.findViewById(id).isShown());
        assertPlaceNoon();
        assertEquals(method(1), text(R.id.calMethodText));
        assertEquals("Karachi, Sindh", text(R.id.locationarea));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startWithSavedPlaceUsesItWithoutAFix() {
        shadowOf(app).grantPermissions(PERM);
        savePlace("New York", 40.7128, -74.006, 3);
        start();
        assertEquals("New York", text(R.id.locationarea));
        assertEquals(method(3), text(R.id.calMethodText));
        assertPlaceNoon();
    }

    @Test
    public void arrowsSwipesAndPickerMoveTheDay() {
        startAt(40.7128, -74.006);
        // Months are zero-based as in Calendar, so 6 is July.
        pick(2024, 6, 15);
        assertEquals("Mon, 15 Jul 2024", text(R.id.date));
        click(a.findViewById(R.id.rightarrow));
        assertEquals("Tue, 16 Jul 2024", text(R.id.date));
        // Isha for New York on 16 July, about 21:59 local time.
        assertNear("21:59", text(R.id.isha));
        click(a.findViewById(R.id.leftarrow));
        click(a.findViewById(R.id.leftarrow));
        assertEquals("Sun, 14 Jul 2024", text(R.id.date));
        // A swipe from right to left (400 to 50) moves one day forward; left to right moves one
        // day back.
        swipe(400, 50);
        assertEquals("Mon, 15 Jul 2024", text(R.id.date));
        swipe(50, 400);
        swipe(50, 400);
        assertEquals("Sat, 13 Jul 2024", text(R.id.date));
        // A 20-pixel move is too short to count as a swipe, so the day stays the same.
        swipe(200, 180);
        assertEquals("Sat, 13 Jul 2024", text(R.id.date));
    }

    @Test
    public void timesMatchTimetableInThePlaceZoneWithDaylightSaving() {
        startAt(40.7128, -74.006);
        // A New York fix must select the method at index 2.
        assertEquals(method(2), text(R.id.calMethodText));
        pick(2024, 6, 15);
        // July falls in daylight saving (UTC-4) and January does not (UTC-5), so both offsets are
        // checked. Sunset and Maghrib share a time in both rows.
        assertTimes("04:03 05:38 13:02 17:00 20:26 20:26 22:00");
        pick(2025, 0, 15);
        assertTimes("05:57 07:18 12:06 14:34 16:54 16:54 18:14");
    }

    @Test
    public void searchPlaceOfflineThenViewOnceOrMakeDefault() {
        pref.setNotifyPrayers(1);
        startAt(40.7128, -74.006);
        String noonNy = text(R.id.duhr);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the search item must show the offline snackbar and launch
        // nothing; the saved network info is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(a.findViewById(R.id.locArea));
        sheet(1);
        assertTrue(find(a, "You are offline: search needs internet").isShown());
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
        shadowOf(cm).setActiveNetworkInfo(online);

        Intent london = london();
        // Choice 0 views the place once: SearchResult is started with the place in its DATA
        // bundle, while the home screen, its preferences and the next day all stay on New York
        // with method 2.
        searchAndConfirm(london, 0);
        Intent once = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), once.getComponent().getClassName());
        Bundle data = once.getBundleExtra("DATA");
        assertEquals("MANUALSEARCH", data.getString("TYPE"));
        assertEquals(51.5074, data.getDouble("lat"), 0);
        assertEquals(-0.1278, data.getDouble("long"), 0);
        assertEquals("London, UK", data.getString("place"));
        assertEquals(noonNy, text(R.id.duhr));
        assertTrue(pref.getUseCurrentLocation());
        click(a.findViewById(R.id.rightarrow));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        SearchResultTest.assertDay(a, day, 40.7128, -74.006, "America/New_York", 2, 0, null);

        // Clears services started so far, so the check below can only see the one started by
        // making London the default.
        shadowOf(app).clearStartedServices();
        // Choice 1 makes London the default: coordinates are saved as strings, current location is
        // turned off, and the method switches to index 3.
        searchAndConfirm(london, 1);
        assertEquals("London, UK", text(R.id.locationarea));
        assertFalse(pref.getUseCurrentLocation());
        assertEquals("51.5074", pref.getLatitude());
        assertEquals("-0.1278", pref.getLongitude());
        assertEquals("London, UK", pref.getcurrentPlace());
        assertEquals(method(3), text(R.id.calMethodText));
        assertNotEquals(noonNy, text(R.id.duhr));
        assertPlaceNoon();
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void makeDefaultBeforeAnyFixShowsTodayForThePlace() {
        // Nothing is granted and no fix is given, so the search path alone must set the place and
        // show today's times.
        start();
        searchAndConfirm(london(), 1);
        assertEquals("London, UK", text(R.id.locationarea));
        assertEquals(method(3), text(R.id.calMethodText));
        SearchResultTest.assertDay(a, Calendar.getInstance(), 51.5074, -0.1278, "Europe/London", 3, 0, null);
    }

    @Test
    public void locateMeViewOnceOrMakeDefault() {
        shadowOf(app).grantPermissions(PERM);
        // A saved London default plus a New York fix; Locate me must offer the fix without
        // overriding the saved place until asked.
        savePlace("London, UK", 51.5074, -0.1278, 3);
        pref.setNotifyPrayers(1);
        SearchResultTest.giveFix(40.7128, -74.006);
        Geo.answer = address("New York", "NY");
        start();
        click(a.findViewById(R.id.locArea));
        sheet(0);
        // The first sheet item opens Locate me; on the second sheet item 0 views it once, which
        // starts SearchResult with TYPE LOCATEME.
        sheet(0);
        Intent once = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), once.getComponent().getClassName());
        assertEquals("LOCATEME", once.getBundleExtra("DATA").getString("TYPE"));
        assertEquals("London, UK", text(R.id.locationarea));

        // The day is moved back first, so the check for today below shows that making the fix the
        // default returns the screen to today.
        click(a.findViewById(R.id.leftarrow));
        click(a.findViewById(R.id.locArea));
        sheet(0);
        // Making the fix the default turns current location back on, saves its coordinates and
        // geocoded label, and restarts AlarmService.
        sheet(1);
        assertTrue(pref.getUseCurrentLocation());
        assertEquals("40.7128", pref.getLatitude());
        assertEquals("New York, NY", text(R.id.locationarea));
        assertEquals(method(2), text(R.id.calMethodText));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Calendar day = Calendar.getInstance();
        SearchResultTest.assertDay(a, day, 40.7128, -74.006, "America/New_York", 2, 0, null);
        click(a.findViewById(R.id.rightarrow));
        day.add(Calendar.DAY_OF_YEAR, 1);
        SearchResultTest.assertDay(a, day, 40.7128, -74.006, "America/New_York", 2, 0, null);
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        shadowOf(app).grantPermissions(PERM);
        savePlace("Karachi", 24.8607, 67.0011, 1);
        start();
        ShadowActivity sa = shadowOf(a);
        click(a.findViewById(R.id.qiblafinder));
        assertStarted(QiblaActivity.class, sa.getNextStartedActivity());
        click(a.findViewById(R.id.otherApps));
        Intent mosque = sa.getNextStartedActivity();
        assertStarted(MosqueFInder.class, mosque);
        assertEquals(24.8607, mosque.getDoubleExtra("ulat", 0), 0);
        assertEquals(67.0011, mosque.getDoubleExtra("ulong", 0), 0);
        // Both settings entries open PrayerSettings for a result, while both notification entries
        // start ManageNotifications as plain activities.
        for (int id : new int[]{R.id.settings, R.id.msettings}) {
            click(a.findViewById(id));
            assertStarted(PrayerSettings.class, sa.getNextStartedActivityForResult().intent);
        }
        for (int id : new int[]{R.id.notify, R.id.mnotifications}) {
            click(a.findViewById(id));
            assertStarted(ManageNotifications.class, sa.getNextStartedActivity());
        }
    }

    @Test
    public void mosqueFinderWithoutLocationShowsSnackbar() {
        // With no permission and no fix the location is unknown, so the mosque finder is refused.
        start();
        click(a.findViewById(R.id.otherApps));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertTrue(find(a, "Location not known yet").isShown());
    }

    @Test
    public void shareSendsTheAppLink() {
        start();
        click(a.findViewById(R.id.sharemenu));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the share string, a blank line, the app link, then the package name
        // appended to it.
        assertEquals(app.getString(R.string.sharetext) + "\n\n" + app.getString(R.string.applink) + "com.ixrodor.ramzan",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutOpensFromDrawerAndOkClosesIt() {
        start();
        click(a.findViewById(R.id.aboutmenu));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        click(about.findViewById(R.id.ok));
        assertFalse(about.isShowing());
    }

    @Test
    public void faqItemOpensFaq() {
        start();
        click(a.findViewById(R.id.faamenu));
        assertStarted(Faq.class, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void tutorialOnFirstStartAndAgainFromDrawer() {
        shadowOf(app).grantPermissions(PERM);
        savePlace("Karachi", 24.8607, 67.0011, 1);
        start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        int[] tips = {R.string.t1, R.string.t2, R.string.t3, R.string.t4};
        // The four tips appear in order, each replaced by a click on its content, and the drawer
        // stays locked shut while any of them shows.
        for (int t : tips) {
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
            click(tip(t).getContentView());
        }
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // After the last tip the shown flag is saved as "1" and the drawer is unlocked; the
        // drawer's tutorial item shows the first tip again.
        assertEquals("1", pref.getTutShown());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        click(a.findViewById(R.id.tutorial));
        tip(R.string.t1);
    }

    @Test
    public void drawerOpensClosesAndBackTwiceLeaves() {
        start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        click(a.findViewById(R.id.menuhome));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        click(a.findViewById(R.id.menuhome));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // The first back press only warns. After 2100 ms the window has passed, so the next press
        // warns again instead of leaving, and a press right after that one finishes the screen.
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private void start() {
        // setup() takes the activity through create, start and resume; idling afterwards lets
        // posted work such as permission prompts run.
        a = Robolectric.buildActivity(PrayerTimes.class).setup().get();
        idle();
        // Activities started during startup are dropped so later assertions only see those caused
        // by the test.
        shadowOf(a).clearNextStartedActivities();
    }

    private void startAt(double lat, double lng) {
        shadowOf(app).grantPermissions(PERM);
        SearchResultTest.giveFix(lat, lng);
        start();
    }

    private void savePlace(String name, double lat, double lng, int method) {
        pref.setUseCurrentLocation(false);
        // Coordinates are stored as strings, e.g. 40.7128 becomes "40.7128", matching what the
        // screen saves when a place is made default.
        pref.setLatitude(String.valueOf(lat));
        pref.setLongitude(String.valueOf(lng));
        pref.setcurrentPlace(name);
        pref.setcalculationMethod(method);
    }

    private static List<Address> address(String locality, String admin) {
        // A single address with locality and admin area set, which the screen joins into a label
        // such as "New York, NY".
        Address ad = new Address(Locale.US);
        ad.setLocality(locality);
        ad.setAdminArea(admin);
        return Collections.singletonList(ad);
    }

    private static Intent london() {
        // The extras a place picker result would carry: name, address and coordinates.
        return new Intent().putExtra(PlaceAutocomplete.EXTRA_NAME, "London")
                .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, "London, UK")
                .putExtra(PlaceAutocomplete.EXTRA_LAT, 51.5074).putExtra(PlaceAutocomplete.EXTRA_LNG, -0.1278);
    }

    private void searchAndConfirm(Intent place, int choice) {
        click(a.findViewById(R.id.locArea));
        // Sheet item 1 is search; its launch must be the place picker for a result, which is then
        // answered with the given place as RESULT_OK.
        sheet(1);
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, search.intent.getAction());
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, place);
        idle();
        // On the confirmation sheet, 0 views the place once and 1 makes it the default.
        sheet(choice);
    }

    private void sheet(int position) {
        // Relies on the bottom sheet being the most recent dialog; clicks the grid item at the
        // given position.
        GridView list = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
    }

    private void pick(int year, int month, int day) {
        click(a.findViewById(R.id.calendaricon));
        // The picker is looked up by the tag "Select date"; the day is selected, then OK is
        // clicked to apply it.
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Select date");
        picker.onDayOfMonthSelected(year, month, day);
        click(picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    private void swipe(float fromX, float toX) {
        View card = a.findViewById(R.id.prayertimeswrapper);
        long t = SystemClock.uptimeMillis();
        // Touch down at fromX, then up at toX 100 ms later with a 10-pixel vertical drift; only
        // the horizontal distance decides the direction.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 110, 0));
        idle();
    }

    private PopupWindow tip(int text) {
        // The latest popup must be showing and carry the given string, so tips that appear out of
        // order fail here.
        PopupWindow w = shadowOf(app).getLatestPopupWindow();
        assertTrue(w.isShowing());
        assertEquals(app.getString(text), ((TextView) w.getContentView()).getText().toString());
        return w;
    }

    private void assertTimes(String expected) {
        // Takes space-separated 24-hour times in the same order as TIMES.
        String[] want = expected.split(" ");
        for (int i = 0; i < TIMES.length; i++) assertNear(want[i], text(TIMES[i]));
    }

    private static void assertNear(String hhmm, String shown) {
        String[] w = hhmm.split(":"), s = shown.split("[: ]");
        // Converts "h:mm AM/PM" to minutes since midnight; 12 % 12 gives 0, so "12:05 AM" is 5 and
        // "12:05 PM" is 725. Example: "9:59 PM" is (9 + 12) × 60 + 59 = 1319, the same as "21:59".
        // A difference of up to one minute passes.
        int got = (Integer.parseInt(s[0]) % 12 + (s[2].equals("PM") ? 12 : 0)) * 60 + Integer.parseInt(s[1]);
        assertTrue(shown + " vs " + hhmm, Math.abs(got - Integer.parseInt(w[0]) * 60 - Integer.parseInt(w[1])) <= 1);
    }

    /** Dhuhr falls between 11:40 and 13:19 on the place's own clock, whatever the device's zone. */
    private void assertPlaceNoon() {
        // The three alternatives cover 11:40 to 11:59 AM, any 12:xx PM and 1:00 to 1:19 PM.
        assertTrue(text(R.id.duhr), text(R.id.duhr).matches("11:[45]\\d AM|12:\\d\\d PM|1:[01]\\d PM"));
    }

    private String method(int index) {
        // Builds the label as the screen shows it: the array entry followed by " ( Calculation
        // Method )".
        return app.getResources().getStringArray(R.array.calculationmethods)[index] + " ( Calculation Method )";
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private String text(int id) {
        return SearchResultTest.text(a, id);
    }

    private static View find(Activity activity, String s) {
        // Searches the whole window for the text, so snackbars are found too; a missing view fails
        // with the text as its message.
        View v = SearchResultTest.find(activity.getWindow().getDecorView(), s);
        assertNotNull(s, v);
        return v;
    }

    /** Runs the frames that would draw the drawer's slide. */
    private static void settle(DrawerLayout drawer) {
        // Forty steps of 20 ms give the drawer 800 ms of looper time, with computeScroll advancing
        // its slide on each step.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void idle() {
        // Runs only main-looper tasks due now; delayed ones, such as the end of the back-press
        // window, need idleMainLooper with a duration.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
