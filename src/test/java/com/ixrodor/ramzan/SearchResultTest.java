/*
 * Tests the SearchResult screen for a searched place and for "locate me". open() passes a Bundle
 * under "DATA", whose "TYPE" selects the mode. assertDay reads the seven time views and the date
 * label and checks them against PrayTimeTest's reference for that day, place, zone, method and
 * juristic. giveFix supplies a simulated GPS position, and find locates views without IDs by their
 * text.
 */
package com.ixrodor.ramzan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrodor.ramzan.activities.SearchResult;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * tz is the zone's offset on the given day, so a date across a daylight-saving change is
     * checked at that day's own offset.
     */
    static void assertDay(Activity a, Calendar day, double lat, double lng, String zone, int method, int juristic, int[] offsets) {
        List<String> shown = new ArrayList<>();
        // Same slot order as PrayTimeTest.expected.
        for (int id : new int[]{R.id.fajr, R.id.sunrise, R.id.duhr, R.id.asr, R.id.sunset, R.id.magrib, R.id.isha}) shown.add(text(a, id));
        double tz = TimeZone.getTimeZone(zone).getOffset(day.getTimeInMillis()) / 3600000.0;
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy").format(day.getTime()), text(a, R.id.date));
        PrayTimeTest.assertTimes(PrayTimeTest.expected(day, lat, lng, tz, method, juristic), offsets, shown);
    }

    /**
     * Searches depth first and returns the first TextView whose text matches exactly, or null.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void giveFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time so the position counts as recent.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static void ny(Activity a, Calendar day) {
        // New York, with method 2 and juristic 0.
        assertDay(a, day, 40.7128, -74.006, "America/New_York", 2, 0, null);
    }

    private static ActivityController<SearchResult> open(Bundle data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResult.class).putExtra("DATA", data);
        ActivityController<SearchResult> c = Robolectric.buildActivity(SearchResult.class, intent).setup();
        idle();
        return c;
    }

    @Test
    public void searchedPlaceShowsItsTimesAndBrowsesDays() {
        Bundle data = new Bundle();
        data.putString("TYPE", "MANUALSEARCH");
        data.putDouble("lat", 40.7128);
        data.putDouble("long", -74.006);
        data.putString("place", "New York, NY, USA");
        SearchResult a = open(data).get();
        assertEquals("New York, NY, USA", text(a, R.id.locationarea));
        Calendar day = Calendar.getInstance();
        ny(a, day);

        // Moves to the next day.
        a.findViewById(R.id.rightarrow).performClick();
        day.add(Calendar.DAY_OF_YEAR, 1);
        ny(a, day);

        View card = a.findViewById(R.id.prayertimeswrapper);
        // A horizontal drag from x 50 to x 400 over 10 ms acts as a swipe back to the previous
        // day.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 40, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 400, 50, 0));
        day.add(Calendar.DAY_OF_YEAR, -1);
        ny(a, day);

        // a day on the other side of the daylight-saving change
        a.findViewById(R.id.calendaricon).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Select a Date");
        // Picks 15 January when today is in New York daylight time, otherwise 15 July, so the
        // chosen day has the other offset.
        int month = TimeZone.getTimeZone("America/New_York").inDaylightTime(day.getTime()) ? Calendar.JANUARY : Calendar.JULY;
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), month, 15);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        // Moves the expected day to match, keeping the year and time of day.
        day.set(day.get(Calendar.YEAR), month, 15);
        ny(a, day);
    }

    @Test
    public void locateMeAsksForPermissionThenShowsTimesOfTheFix() {
        giveFix(30.0444, 31.2357);
        Bundle data = new Bundle();
        data.putString("TYPE", "LOCATEME");
        ActivityController<SearchResult> c = open(data);
        SearchResult a = c.get();

        // the system's permission dialog pauses the screen while it asks
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        c.pause();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        c.resume();
        idle();
        // Denial must not close the screen; it shows a message with an ALLOW button instead.
        assertFalse(a.isFinishing());
        View decor = a.getWindow().getDecorView();
        assertNotNull(find(decor, "Location permission is needed "));

        // Granting before ALLOW lets the retry read the position, whose times are checked in
        // Cairo's zone with method 5 and juristic 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        find(decor, "ALLOW").performClick();
        idle();
        assertDay(a, Calendar.getInstance(), 30.0444, 31.2357, "Africa/Cairo", 5, 0, null);
    }
}
