/*
 * Runs once per prayer alarm. onStartCommand reads the stored prayer slot and looks up that
 * prayer's switch and sound mode; notifyPrayer posts one notification, and for the azan mode
 * playAzan starts a MediaPlayer. After that the alarm chain is handed back to AlarmService. The
 * service stays alive only while the azan plays: the player's completion callback stops it, and
 * onDestroy releases the player.
 */
package com.ixrodor.ramzan.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixrodor.ramzan.R;
import com.ixrodor.ramzan.activities.PrayerTimes;

/**
 * Started by AlarmService's alarm at a prayer time. Announces the stored PrayerID when its switch
 * is on, in its sound mode (0 azan, 1 beep, 2 vibrate, 3 silent), then has AlarmService set the
 * alarm for the next prayer.
 */
public class NotificationService extends Service {

    /**
     * A fixed id, so each prayer's notification replaces the previous one instead of stacking.
     */
    static final int NOTIFICATION_ID = 1;
    SharedPreferenceSingleTon preferenceSingleTon;
    AdvancedSharedPreference advancedSharedPreference;
    /**
     * Set only while an azan is being prepared or played; releasePlayer sets it back to null.
     */
    MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(this);
        advancedSharedPreference = new AdvancedSharedPreference(this);

        // PrayerID indexes the seven calculator slots: 0 fajr, 1 sunrise, 2 dhuhr, 3 asr,
        // 4 sunset, 5 maghrib, 6 isha. Sunrise and sunset have no switch and no sound.
        int prayerId = preferenceSingleTon.getPrayerID();
        int enabled = 0;
        String soundKey = null;
        // Slots 1 and 4, or any other stored value, leave enabled at 0 and soundKey null, so
        // nothing is posted but the chain below still advances.
        switch (prayerId) {
            case 0: enabled = preferenceSingleTon.getNotifyPrayerFajr(); soundKey = AppConstants.SOUND1; break;
            case 2: enabled = preferenceSingleTon.getNotifyPrayerDuhar(); soundKey = AppConstants.SOUND2; break;
            case 3: enabled = preferenceSingleTon.getNotifyPrayerAsar(); soundKey = AppConstants.SOUND3; break;
            case 5: enabled = preferenceSingleTon.getNotifyPrayerMagrib(); soundKey = AppConstants.SOUND4; break;
            case 6: enabled = preferenceSingleTon.getNotifyPrayerIsha(); soundKey = AppConstants.SOUND5; break;
        }
        boolean playing = false;
        if (enabled == 1) {
            // A sound mode that was never stored reads as 0, so the azan is the default.
            playing = notifyPrayer(prayerId, advancedSharedPreference.getInt(soundKey));
        }

        // The alarm that started this service is spent: clear the flag so AlarmService sets the
        // next one.
        preferenceSingleTon.setNotificationSheduled(0);
        // This runs whether or not a notification was posted, so a switched-off prayer still leads
        // to the next alarm being set.
        startService(new Intent(this, AlarmService.class));

        // While the azan plays, the service stops when it completes.
        if (!playing) {
            // stopSelf(startId) stops the service only if no later start has arrived in the
            // meantime.
            stopSelf(startId);
        }
        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    /**
     * Posts the notification and returns whether the azan is playing.
     */
    private boolean notifyPrayer(int prayerId, int soundMode) {
        String name = AppUtil.getPrayerName(prayerId);
        Intent openIntent = new Intent(this, PrayerTimes.class);
        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP brings a running
        // PrayerTimes to the front instead of stacking another.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.mosque)
                .setContentTitle(name)
                .setContentText("It is time for " + name + " prayer")
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // Mode 1 uses the default notification sound and mode 2 vibrates. Modes 0 and 3, and
        // unknown values, set neither, so the azan, if any, is the only sound.
        if (soundMode == 1) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else if (soundMode == 2) {
            // The pattern waits 0 ms, then gives three 500 ms buzzes separated by 500 ms gaps.
            builder.setVibrate(new long[]{0, 500, 500, 500, 500, 500});
        }
        Notification notification = builder.build();
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNM.notify(NOTIFICATION_ID, notification);

        // The && runs playAzan only for mode 0; every other mode returns false.
        return soundMode == 0 && playAzan();
    }

    private boolean playAzan() {
        try {
            mediaPlayer = new MediaPlayer();
            // openFd throws if the asset is missing or stored compressed; the catch then leaves
            // the notification silent.
            AssetFileDescriptor descriptor = getAssets().openFd("makkahazanound.mp3");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor can be closed as soon as setDataSource returns.
            descriptor.close();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // stopSelf without an id stops the service even if later starts came in;
                    // onDestroy then releases the player.
                    stopSelf();
                }
            });
            // prepare blocks until the file is ready, and it runs on the main thread like
            // onStartCommand.
            mediaPlayer.prepare();
            mediaPlayer.start();
            return true;
        } catch (Exception e) {
            Log.i("SERVICELOG", "Azan not played: " + e);
            // Releasing here keeps a half-built player from holding resources, and returning false
            // lets onStartCommand stop the service.
            releasePlayer();
            return false;
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Frees the player whether it finished, failed to start or the service was stopped early.
        releasePlayer();
        super.onDestroy();
    }
}
