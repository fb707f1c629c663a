/*
 * Exercises the alarm loop between AlarmService and NotificationService under Robolectric.
 * AlarmService keeps one exact wake-up alarm for the next prayer and stores that prayer's slot as
 * the prayer ID. Firing the alarm starts NotificationService, which posts a notification titled
 * with that prayer and applies a per-prayer sound-mode preference. It then clears the scheduled
 * flag and starts AlarmService again. The wall clock cannot be set, so placeAtSolarTime moves the
 * stored place and the default zone instead. prayerAt recomputes the expected trigger for that
 * longitude with the same method and juristic as the stored preferences.
 */
package com.ixrodor.ramzan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ixrodor.ramzan.utils.AdvancedSharedPreference;
import com.ixrodor.ramzan.utils.AlarmService;
import com.ixrodor.ramzan.utils.AppUtil;
import com.ixrodor.ramzan.utils.NotificationService;
import com.ixrodor.ramzan.utils.PrayTime;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;
import com.ixrodor.ramzan.utils.TimezoneMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayerNotificationTest {

    /**
     * Captured before any test changes the JVM-wide default zone, so tearDown can restore it.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private Application app;
    private SharedPreferenceSingleTon pref;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    /**
     * Written by placeAtSolarTime and read by prayerAt, so the expected times belong to the stored
     * place.
     */
    private double lng;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = SharedPreferenceSingleTon.getmInstance();
        pref.initialize(app);
        // The master switch and each of the five prayers are on, with method 1 and juristic 1 to
        // match prayerAt.
        pref.setNotifyPrayers(1);
        pref.setNotifyPrayerFajr(1);
        pref.setNotifyPrayerDuhar(1);
        pref.setNotifyPrayerAsar(1);
        pref.setNotifyPrayerMagrib(1);
        pref.setNotifyPrayerIsha(1);
        pref.setcalculationMethod(1);
        pref.setJuristic(1);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Every media source reports a 5000 ms duration and no preparation delay, so the shadow
        // player can be prepared and started without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void alarmAtNextPrayerFiresItsNotificationAndSetsTheNextAlarm() throws Exception {
        // Dhuhr's sound key gets mode 1, which the notification below must show as the default
        // sound.
        new AdvancedSharedPreference(app).putInt("SOUND2", 1);
        placeAtSolarTime(9);
        startAlarmService();
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // At 9 h solar time the next prayer is today's Dhuhr. One second of slack covers the
        // seconds lost when parsing HH:mm.
        assertEquals(prayerAt(2, 0), alarm.triggerAtTime, 1000);

        // The clock cannot move: the place moves to where Dhuhr has just passed.
        placeAtSolarTime(12.5);
        alarms.fireAlarm(alarm);
        // Firing the alarm must start NotificationService, and its intent is passed on to the
        // built service.
        Intent fired = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), fired.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Dhuhr", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, shown.sound);

        // From 12.5 h the next prayer is Asr, slot 3.
        startAlarmService();
        assertEquals(prayerAt(3, 0), onlyAlarm().triggerAtTime, 1000);
    }

    @Test
    public void notificationHasItsPrayersSoundModeAndNoneWhenSwitchedOff() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        pref.setPrayerID(6);
        // Across modes 0 to 3, only mode 1 sets a notification sound and only mode 2 a vibration
        // pattern.
        for (int mode = 0; mode < 4; mode++) {
            new AdvancedSharedPreference(app).putInt("SOUND5", mode);
            // The flag is raised before each run and must read 0 afterwards.
            pref.setNotificationSheduled(1);
            Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
            Notification shown = notifications.getAllNotifications().get(0);
            assertEquals("Isha", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(mode == 1, shown.sound != null);
            assertEquals(mode == 2, shown.vibrate != null);
            // Over all four modes exactly one MediaPlayer is created in total, and it is left
            // playing.
            assertEquals(1, players.size());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
            assertEquals(0, pref.getNotificationSheduled());
            assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With Isha notifications off, nothing is posted but AlarmService is still started, so the
        // alarm chain continues.
        pref.setNotifyPrayerIsha(0);
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nextAlarmSkipsSunriseAndAfterIshaIsTomorrowsFajr() throws Exception {
        placeAtSolarTime(5.5);
        startAlarmService();
        // At 5.5 h the next alarm is Dhuhr, skipping sunrise.
        assertEquals(prayerAt(2, 0), onlyAlarm().triggerAtTime, 1000);
        // Clears the pending alarm; otherwise the next start would keep it, as the following test
        // shows.
        AppUtil.resetAllAlarms(app);
        placeAtSolarTime(21.75);
        startAlarmService();
        // After Isha at 21.75 h, the alarm is the next day's Fajr and the stored prayer ID goes
        // back to 0.
        assertEquals(prayerAt(0, 1), onlyAlarm().triggerAtTime, 1000);
        assertEquals(0, pref.getPrayerID());
    }

    @Test
    public void onlyOnePendingAlarmUntilAlarmsAreReset() throws Exception {
        placeAtSolarTime(12.5);
        startAlarmService();
        long asr = prayerAt(3, 0);
        // At 9 h Dhuhr would come next, but the pending Asr alarm and prayer ID 3 are kept.
        placeAtSolarTime(9);
        startAlarmService();
        assertEquals(asr, onlyAlarm().triggerAtTime, 1000);
        assertEquals(3, pref.getPrayerID());

        AppUtil.resetAllAlarms(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Recreating notifications starts AlarmService; running that started intent schedules
        // afresh for the 9 h place, giving Dhuhr.
        AppUtil.reCreatePrayerNotifications(app);
        Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(prayerAt(2, 0), onlyAlarm().triggerAtTime, 1000);
    }

    // Stores a place on the equator whose mean solar time is now `hour`; the device uses its zone.
    private void placeAtSolarTime(double hour) {
        // Hours since UTC midnight for the current instant.
        double utc = (System.currentTimeMillis() % 86400000L) / 3600000.0;
        // Finds the longitude whose local mean solar time equals hour, folded into [−180, 180).
        // Adding 540 makes the value non-negative before the final modulo. Example: hour 9 at utc
        // 20 gives −165, and (−165 + 540) % 360 − 180 = −165.
        lng = ((15 * (hour - utc)) % 360 + 540) % 360 - 180;
        pref.setLatitude("0");
        pref.setLongitude(String.valueOf(lng));
        // The device zone follows the place, so the services and prayerAt read the same offset.
        TimeZone.setDefault(TimeZone.getTimeZone(TimezoneMapper.latLngToTimezoneString(0, lng)));
    }

    private long prayerAt(int slot, int days) throws Exception {
        PrayTime times = new PrayTime();
        times.setTimeFormat(0);
        times.setCalcMethod(1);
        times.setAsrJuristic(1);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        // Offset of the default zone on that day in hours, the unit PrayTime takes.
        double zone = TimeZone.getDefault().getOffset(day.getTimeInMillis()) / 3600000.0;
        String time = times.getPrayerTimes(day, 0, lng, zone).get(slot);
        // The HH:mm string is joined to that day's date and parsed in the default zone into epoch
        // milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + time).getTime();
    }

    private void startAlarmService() {
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
    }

    /**
     * Fails unless exactly one alarm is pending.
     */
    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> all = alarms.getScheduledAlarms();
        assertEquals(1, all.size());
        return all.get(0);
    }
}
