/*
 * Robolectric tests that drive the dialogues through their buttons. A settings PendingIntent is
 * wrapped in a ResolvableApiException and passed to both location dialogues.
 * okResolvesCancelCloses checks that ok starts the resolution for result and that cancel finishes
 * the screen. The last test uses the shared preference singleton to show that the high-sensitivity
 * alert stays open while intensity is 1.
 */
package com.ixrodor.ramzan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.ixrodor.ramzan.activities.PrayerTimes;
import com.ixrodor.ramzan.activities.QiblaActivity;
import com.ixrodor.ramzan.dialogues.HighSensitivityAlertDialogue;
import com.ixrodor.ramzan.dialogues.LocationSettingsDialogue;
import com.ixrodor.ramzan.dialogues.LocationSettingsDialogue2;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialoguesTest {

    final PendingIntent settings = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
            new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), PendingIntent.FLAG_IMMUTABLE);
    /**
     * A resolution-required failure carrying the settings PendingIntent, whose IntentSender the
     * test later compares.
     */
    final ResolvableApiException resolvable =
            new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, settings));

    static Dialog click(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(button).performClick();
        // Idling the main looper runs work the click posted, such as dismissal, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    // ok starts the settings resolution for result; cancel, shown again, closes the screen.
    void okResolvesCancelCloses(Activity a, Runnable show) {
        show.run();
        assertFalse(click(R.id.ok).isShowing());
        ShadowActivity.IntentSenderRequest r = shadowOf(a).getLastIntentSenderRequest();
        assertEquals(settings.getIntentSender(), r.intentSender);
        // 125 is QiblaActivity's REQUEST_CHECK_SETTINGS, and both screens must use it.
        assertEquals(125, r.requestCode);
        assertFalse(a.isFinishing());
        // The dialogue is shown again because ok dismissed the first one.
        show.run();
        assertFalse(click(R.id.cancel).isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void locationSettingsDialogueOnQibla() {
        final QiblaActivity q = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        final LocationSettingsDialogue d = new LocationSettingsDialogue();
        okResolvesCancelCloses(q, () -> d.showDialog(q, resolvable));
    }

    @Test
    public void locationSettingsDialogue2OnHome() {
        final PrayerTimes home = Robolectric.buildActivity(PrayerTimes.class).setup().get();
        // Runs whatever the home screen posted to the main looper during setup before the dialogue
        // appears.
        shadowOf(Looper.getMainLooper()).idle();
        final LocationSettingsDialogue2 d = new LocationSettingsDialogue2();
        okResolvesCancelCloses(home, () -> d.showDialog(home, resolvable));
    }

    @Test
    public void highSensitivityAlertStaysWhileIntensityIsOne() {
        QiblaActivity q = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        SharedPreferenceSingleTon pref = SharedPreferenceSingleTon.getmInstance();
        pref.initialize(q);
        // Intensity 1 with the flag at 1 is the state in which ok must keep the dialog open.
        pref.setIntensity(1);
        pref.setWindowinDialogue(1);
        new HighSensitivityAlertDialogue().showDialog(q);

        assertTrue(click(R.id.ok).isShowing());
        assertEquals("High Intensity", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pref.getWindowinDialogue());

        // Once intensity is 0, ok closes the dialog and clears the flag.
        pref.setIntensity(0);
        assertFalse(click(R.id.ok).isShowing());
        assertEquals(0, pref.getWindowinDialogue());
    }
}
