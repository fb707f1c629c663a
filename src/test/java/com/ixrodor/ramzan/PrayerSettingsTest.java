/*
 * Drives the PrayerSettings screen as opened from the PrayerTimes home screen at a simulated
 * Karachi location. openFromHome captures the for-result intent the home screen sends and opens
 * settings with it. returnHome checks the result code, hands the result back to home, and expects
 * AlarmService to be started. The tests require that saving reaches preferences and redraws home
 * with the chosen method, juristic and per-prayer adjustments. They also require that reset asks
 * first and restores defaults, and that cancel or back leaves preferences unchanged.
 */
package com.ixrodor.ramzan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixrodor.ramzan.activities.PrayerSettings;
import com.ixrodor.ramzan.activities.PrayerTimes;
import com.ixrodor.ramzan.utils.AlarmService;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrayerSettingsTest {
    /**
     * Simulated location for the home screen; its times are checked in the Asia/Karachi zone.
     */
    static final double LAT = 24.8607, LNG = 67.0011;
    Application app;
    SharedPreferenceSingleTon pref;
    PrayerTimes home;
    Intent request;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = SharedPreferenceSingleTon.getmInstance();
        pref.initialize(app);
        pref.setNotifyPrayers(1);
    }

    private PrayerSettings openFromHome() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location permission and a fresh position let home compute times before settings open.
        SearchResultTest.giveFix(LAT, LNG);
        home = Robolectric.buildActivity(PrayerTimes.class).setup().get();
        idle();
        home.findViewById(R.id.settings).performClick();
        // Kept in request so the result can later be delivered against the same intent.
        request = shadowOf(home).getNextStartedActivityForResult().intent;
        return open(request);
    }

    private static PrayerSettings open(Intent intent) {
        PrayerSettings s = Robolectric.buildActivity(PrayerSettings.class, intent).setup().get();
        idle();
        return s;
    }

    private void returnHome(Activity settings, int expectedCode) {
        assertTrue(settings.isFinishing());
        assertEquals(expectedCode, shadowOf(settings).getResultCode());
        // Cleared so the assertion below sees only services started while handling the result.
        shadowOf(app).clearStartedServices();
        // Home is moved a day back first. The assertDay calls after returnHome check today's date,
        // so handling the result must show today again.
        home.findViewById(R.id.leftarrow).performClick();
        shadowOf(home).receiveResult(request, expectedCode, shadowOf(settings).getResultIntent());
        idle();
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Activity a, int spinner, String item) {
        MaterialSpinner s = a.findViewById(spinner);
        // Clicks each list item whose text matches exactly; if none matches, the assertion fails
        // unless the spinner already showed that text.
        s.expand();
        ListView list = s.getListView();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (item.equals(list.getAdapter().getItem(p).toString())) list.performItemClick(null, p, p);
        }
        assertEquals(item, s.getText().toString());
    }

    private static int shown(Activity a, int id) {
        return PrayTimeTest.minutes(SearchResultTest.text(a, id));
    }

    @Test
    public void saveRecomputesHomeWithMethodJuristicAndAdjustments() {
        PrayerSettings s = openFromHome();
        int duhr = shown(home, R.id.duhr), magrib = shown(home, R.id.magrib), asr = shown(home, R.id.asr);
        // The assertDay below expects method 5 for this choice, with Hanafi as juristic 1.
        pick(s, R.id.methodspinner, "Egyptian General Authority of Survey");
        pick(s, R.id.juristicspinner, "Hanafi");
        s.findViewById(R.id.adjust).performClick();
        // Each offset goes to its slot's view; sunrise and sunset have no view (0) and offset 0.
        // Child 2 raises the value and child 0 lowers it, one minute per click, so Fajr gets 5
        // clicks up and Isha 12 clicks down.
        int[] views = {R.id.p1, 0, R.id.p2, R.id.p3, 0, R.id.p4, R.id.p5}, offsets = {5, 0, 10, -7, 0, 3, -12};
        for (int i = 0; i < 7; i++) {
            for (int n = 0; n < Math.abs(offsets[i]); n++) ((ViewGroup) s.findViewById(views[i])).getChildAt(offsets[i] > 0 ? 2 : 0).performClick();
        }
        s.findViewById(R.id.savesettings).performClick();
        // 777 is the result code for a saved change.
        returnHome(s, 777);

        assertEquals("Egyptian General Authority of Survey ( Calculation Method )", SearchResultTest.text(home, R.id.calMethodText));
        SearchResultTest.assertDay(home, Calendar.getInstance(), LAT, LNG, "Asia/Karachi", 5, 1, offsets);
        // Dhuhr and Maghrib must move by exactly their offsets.
        assertEquals(duhr + 10, shown(home, R.id.duhr));
        assertEquals(magrib + 3, shown(home, R.id.magrib));
        // Adding 7 undoes Asr's −7 tune; Hanafi must then put Asr more than 30 minutes after the
        // Asr shown before saving.
        assertTrue(shown(home, R.id.asr) + 7 > asr + 30);
    }

    @Test
    public void resetAsksForConfirmationThenRestoresDefaults() {
        // Non-default values give the reset something to restore.
        pref.setJuristic(1);
        pref.setHighLats(0);
        pref.setIsPrayerAdjusted(1);
        pref.setAdjustFajr("5");
        pref.setAdjustIshah("-4");
        PrayerSettings s = openFromHome();
        assertEquals("Hanafi", SearchResultTest.text(s, R.id.juristicspinner));
        assertTrue(((SwitchButton) s.findViewById(R.id.adjust)).isChecked());

        SwitchButton reset = s.findViewById(R.id.reset);
        reset.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(reset.isChecked());
        assertFalse(s.isFinishing());

        reset.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Advances the main looper by one second so delayed posts run before finishing is checked.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        returnHome(s, 778);
        // Defaults are juristic 0, high-latitude mode 3, no adjustments and a Fajr adjustment of
        // "0".
        assertEquals(0, pref.getJuristic());
        assertEquals(3, pref.getHighLats());
        assertEquals(0, pref.getIsPrayerAdjusted());
        assertEquals("0", pref.getAdjustFajr());
        // Home then uses method 1, which RulesTest expects for Asia/Karachi.
        SearchResultTest.assertDay(home, Calendar.getInstance(), LAT, LNG, "Asia/Karachi", 1, 0, null);
        // With the current location off, a second delivery of the result must still show Karachi's
        // times from the stored place.
        pref.setUseCurrentLocation(false);
        returnHome(s, 778);
        SearchResultTest.assertDay(home, Calendar.getInstance(), LAT, LNG, "Asia/Karachi", 1, 0, null);
    }

    @Test
    public void cancelAndBackDropTheEdits() {
        // Pass 0 leaves by the cancel button and pass 1 by back.
        for (int i = 0; i < 2; i++) {
            PrayerSettings s = open(new Intent(app, PrayerSettings.class));
            pick(s, R.id.juristicspinner, "Hanafi");
            pick(s, R.id.methodspinner, "Muslim World League");
            s.findViewById(R.id.adjust).performClick();
            ((ViewGroup) s.findViewById(R.id.p1)).getChildAt(2).performClick();
            if (i == 0) s.findViewById(R.id.cancel).performClick();
            else s.onBackPressed();
            assertTrue(s.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        }
        // None of the picks or the Fajr adjustment may be stored.
        assertEquals(0, pref.getJuristic());
        assertEquals(0, pref.getIsPrayerAdjusted());
        assertEquals(2, pref.getcalculationMethod());
    }
}
