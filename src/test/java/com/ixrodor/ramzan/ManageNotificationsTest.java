/*
 * Tests the ManageNotifications screen: the master and per-prayer switches, the sound-mode icon
 * with its previews, and that the choices come back in a new instance of the screen. Setup stores
 * a location and fakes media so that every player is recorded in creation order and can be
 * inspected. Turning the master switch on starts AlarmService, which the test runs by hand to
 * check that one alarm is scheduled. Turning it off must stop the service, clear the alarm and
 * reset every flag.
 */
package com.ixrodor.ramzan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodor.ramzan.activities.ManageNotifications;
import com.ixrodor.ramzan.utils.AdvancedSharedPreference;
import com.ixrodor.ramzan.utils.AlarmService;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageNotificationsTest {

    /**
     * The five per-prayer switches, in the same order as the per-prayer flags returned by flags().
     */
    private static final int[] PRAYERS = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5};
    /**
     * Filled by the create listener in the order players are made, so index 0 is the player built
     * while the screen starts.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Application app;
    private SharedPreferenceSingleTon pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = SharedPreferenceSingleTon.getmInstance();
        pref.initialize(app);
        pref.setLatitude("24.86");
        pref.setLongitude("67.0");
        // Every data source reports a 5000 ms duration and no preparation delay, so players can
        // reach the started state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    @Test
    public void masterSwitchTurnsAllPrayersOnThenOffAndCancelsTheAlarm() {
        ManageNotifications screen = Robolectric.buildActivity(ManageNotifications.class).setup().get();
        click(screen, R.id.prayerreminder);
        for (int id : PRAYERS) assertTrue(((SwitchButton) screen.findViewById(id)).isChecked());
        // Master flag first, then the five prayers; all must be 1.
        assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1}, flags());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adjustwrapper).getVisibility());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // A started service is not run on its own here, so onStartCommand is called directly
        // before the scheduled alarms are counted.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        click(screen, R.id.prayerreminder);
        for (int id : PRAYERS) assertFalse(((SwitchButton) screen.findViewById(id)).isChecked());
        // new int[6] is all zeros: the master flag and every prayer flag must be cleared.
        assertArrayEquals(new int[6], flags());
        assertEquals(View.GONE, screen.findViewById(R.id.adjustwrapper).getVisibility());
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, pref.getNotificationSheduled());
    }

    @Test
    public void soundIconCyclesModesWithPreviewAndTheScreenRestoresAll() throws Exception {
        ActivityController<ManageNotifications> controller = Robolectric.buildActivity(ManageNotifications.class).setup();
        ManageNotifications screen = controller.get();
        click(screen, R.id.prayerreminder);
        // Turning Asr off must save 0 for it and hide its sound icon.
        click(screen, R.id.p3);
        assertEquals(0, pref.getNotifyPrayerAsar());
        assertEquals(View.GONE, screen.findViewById(R.id.s3).getVisibility());

        AdvancedSharedPreference sounds = new AdvancedSharedPreference(app);
        ShadowMediaPlayer azan = players.get(0);
        String[] labels = {"Beep", "Vibrate", "Silent", "Azan", "Beep"};
        for (int i = 0; i < labels.length; i++) {
            click(screen, R.id.s1);
            // Each click advances SOUND1 by one, wrapping at 4: 1 Beep, 2 Vibrate, 3 Silent, 0
            // Azan, then 1 Beep again. The Azan step must start the player created at startup.
            assertEquals((i + 1) % 4, sounds.getInt("SOUND1"));
            assertTrue(labels[i], shows(screen.getWindow().getDecorView(), labels[i]));
            if (i == 3) assertEquals(ShadowMediaPlayer.State.STARTED, azan.getState());
        }
        // Two players are made during the cycle on top of the startup one; the one at index 1 must
        // still be playing.
        assertEquals(3, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // The Vibrate step's pattern: no delay, 100 ms on, 1000 ms off.
        assertArrayEquals(new long[]{0, 100, 1000}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        // Pausing finishes the screen and must release the Azan player, leaving it in the END
        // state.
        controller.pause();
        assertTrue(screen.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, azan.getState());
        ManageNotifications again = Robolectric.buildActivity(ManageNotifications.class).setup().get();
        assertTrue(((SwitchButton) again.findViewById(R.id.prayerreminder)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.p1)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.p3)).isChecked());
        // In a fresh instance a disabled prayer's icon is INVISIBLE, not GONE as right after the
        // switch was clicked.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.s3).getVisibility());
        ImageView s1 = again.findViewById(R.id.s1);
        // The icon may be set after setup returns; the loop waits up to about 3 s, idling the main
        // looper every 10 ms.
        for (int i = 0; i < 300 && s1.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The saved mode was Beep, whose icon must match snotification; the next click continuing
        // to Vibrate shows the cycle resumes from the saved value.
        assertTrue(((BitmapDrawable) s1.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.snotification)));
        click(again, R.id.s1);
        assertTrue(shows(again.getWindow().getDecorView(), "Vibrate"));
    }

    private int[] flags() {
        return new int[]{pref.getNotifyPrayers(), pref.getNotifyPrayerFajr(), pref.getNotifyPrayerDuhar(),
                pref.getNotifyPrayerAsar(), pref.getNotifyPrayerMagrib(), pref.getNotifyPrayerIsha()};
    }

    private static void click(ManageNotifications screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search over the view tree; contentEquals compares any CharSequence, so
        // styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
