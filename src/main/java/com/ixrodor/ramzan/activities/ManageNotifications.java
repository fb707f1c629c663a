/*
 * Settings screen for prayer notifications: a master switch, five per-prayer switches and, beside
 * each, an icon that cycles that prayer's alert sound. On create, stored sound modes set the icons
 * and stored on/off flags set the switches, both before any listener is attached, so restoring
 * logs nothing and writes nothing back. Afterwards each switch writes its flag to
 * SharedPreferenceSingleTon as 1 or 0 and logs an Answers event. The master switch also starts or
 * stops AlarmService and flips the five switches to match. Sound icons store a mode from 0 to 3
 * per key in AdvancedSharedPreference and preview azan sounds through one shared MediaPlayer,
 * which pausing releases.
 */
package com.ixrodor.ramzan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.github.mrengineer13.snackbar.SnackBar;
import com.kyleduo.switchbutton.SwitchButton;
import com.ixrodor.ramzan.R;
import com.ixrodor.ramzan.utils.AdvancedSharedPreference;
import com.ixrodor.ramzan.utils.AlarmService;
import com.ixrodor.ramzan.utils.AppConstants;
import com.ixrodor.ramzan.utils.AppUtil;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;
import com.squareup.picasso.Picasso;

public class ManageNotifications extends AppCompatActivity {

    /**
     * Per-prayer switches in the order their listeners write them: Fajr, Duhr, Asar, Magrib, Isha.
     */
    SwitchButton switchButton1;
    SwitchButton switchButton2;
    SwitchButton switchButton3;
    SwitchButton switchButton4;
    SwitchButton switchButton5;
    /**
     * Sound icons matching switchButton1 to switchButton5, whose modes are stored under the keys
     * SOUND1 to SOUND5.
     */
    ImageView s1;
    ImageView s2;
    ImageView s3;
    ImageView s4;
    ImageView s5;
    Context mContext;
    /**
     * On/off flags live in this singleton, while sound modes live in advancedSharedPreference.
     */
    SharedPreferenceSingleTon preferenceSingleTon;
    AdvancedSharedPreference advancedSharedPreference;
    SwitchButton manageNotifications;
    LinearLayout adjustwrapper;
    /**
     * Mirror each prayer switch's checked state; loadSettings and the switch listeners set them,
     * and the master listener reads them so it flips only switches in the opposite state. Without
     * them, toggleImmediately would turn an already matching switch the other way.
     */
    boolean p1Toggled = false;
    boolean p2Toggled = false;
    boolean p3Toggled = false;
    boolean p4Toggled = false;
    boolean p5Toggled = false;
    ImageView back;
    /**
     * Last snackbar shown, kept so showSnackbarAlert can clear it before showing the next.
     */
    SnackBar mSnackBar;
    /**
     * Single player for every azan preview: created in onCreate, possibly replaced in playAzan,
     * and released in onPause.
     */
    MediaPlayer mediaPlayer;

    @Override
    protected void onPause() {
        // Any pause stops a playing preview, releases the player and finishes the screen, so it
        // is never resumed. Reopening it runs onCreate again with a new player.
        super.onPause();

        // Errors from the player are dropped so that finish below still runs.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                mediaPlayer.stop();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception ignored) {

        }
        ManageNotifications.this.finish();
    }

    /**
     * Silences a running preview by resetting the player to its idle state instead of releasing
     * it, so playAzan can load the same player again. A player that is not playing is left as it
     * is. Beeps and vibrations do not go through this player, so they are not stopped here.
     */
    private void stopMediaPlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
            }
        } catch (Exception ignored) {

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_notifications);


        switchButton1 = (SwitchButton) findViewById(R.id.p1);
        switchButton2 = (SwitchButton) findViewById(R.id.p2);
        switchButton3 = (SwitchButton) findViewById(R.id.p3);
        switchButton4 = (SwitchButton) findViewById(R.id.p4);
        switchButton5 = (SwitchButton) findViewById(R.id.p5);

        manageNotifications = (SwitchButton) findViewById(R.id.prayerreminder);

        mContext = ManageNotifications.this;
        advancedSharedPreference = new AdvancedSharedPreference(mContext);
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        // The singleton must be initialized with a context before loadSettings reads the flags
        // from it.
        preferenceSingleTon.initialize(mContext);

        adjustwrapper = (LinearLayout) findViewById(R.id.adjustwrapper);

        s1 = (ImageView) findViewById(R.id.s1);
        s2 = (ImageView) findViewById(R.id.s2);
        s3 = (ImageView) findViewById(R.id.s3);
        s4 = (ImageView) findViewById(R.id.s4);
        s5 = (ImageView) findViewById(R.id.s5);

        // Created before any icon can be clicked, because playAzan calls isPlaying on it without a
        // null check.
        mediaPlayer = new MediaPlayer();

        // Each icon first silences any running azan preview and then advances its own key's mode,
        // which may start a new preview.
        s1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMediaPlayer();
                ManageNotifications.this.handleSoundSettings(s1, "SOUND1");
            }
        });

        s2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMediaPlayer();
                ManageNotifications.this.handleSoundSettings(s2, "SOUND2");
            }
        });

        s3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMediaPlayer();
                ManageNotifications.this.handleSoundSettings(s3, "SOUND3");
            }
        });

        s4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMediaPlayer();
                ManageNotifications.this.handleSoundSettings(s4, "SOUND4");
            }
        });

        s5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMediaPlayer();
                ManageNotifications.this.handleSoundSettings(s5, "SOUND5");
            }
        });

        // Both run before the listeners below are attached, and loadSettings also uses NoEvent
        // toggles, so restoring saved state neither logs events nor writes preferences back.
        // loadSettings must finish first because it fills the pToggled flags that the master
        // listener reads.
        getdefaultSoundSettings();
        loadSettings();


        // All five listeners follow the same pattern. On shows the icon and stores 1. Off stops a
        // running preview, removes the icon with GONE and stores 0. Each change logs an Answers
        // event naming the prayer.
        switchButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    s1.setVisibility(View.VISIBLE);
                    p1Toggled = true;
                    preferenceSingleTon.setNotifyPrayerFajr(1);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Prayer Notifications")
                            .putContentType("Notifications")
                            .putContentId("Fajr ON"));
                } else {
                    stopMediaPlayer();
                    s1.setVisibility(View.GONE);
                    p1Toggled = false;
                    preferenceSingleTon.setNotifyPrayerFajr(0);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Prayer Notifications")
                            .putContentType("Notifications")
                            .putContentId("Fajr OFF"));
                }
            }
        });

        // Duhr: the same as Fajr, except that the event is logged before the flag and preference
        // are written.
        switchButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    s2.setVisibility(View.VISIBLE);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Prayer Notifications")
                            .putContentType("Notifications")
                            .putContentId("Duhr ON"));
                    p2Toggled = true;
                    preferenceSingleTon.setNotifyPrayerDuhar(1);
                } else {
                    stopMediaPlayer();
                    s2.setVisibility(View.GONE);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Prayer Notifications")
                            .putContentType("Notifications")
                            .putContentId("Duhr OFF"));
                    p2Toggled = false;
                    preferenceSingleTon.setNotifyPrayerDuhar(0);
                }
            }
        });

        switchButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    s3.setVisibility(View.VISIBLE);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Prayer Notifications")
                            .putContentType("Notifications")
                            .putContentId("Asar ON"));
                    p3Toggled = true;
                    preferenceSingleTon.setNotifyPrayerAsar(1);
                } else {
                    stopMediaPlayer();
                    s3.setVisibility(View.GONE);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Prayer Notifications")
                            .putContentType("Notifications")
                            .putContentId("Asar OFF"));
                    p3Toggled = false;
                    preferenceSingleTon.setNotifyPrayerAsar(0);
                }
            }
        });

        // Magrib: the same pattern, stored through setNotifyPrayerMagrib.
        switchButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    s4.setVisibility(View.VISIBLE);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Prayer Notifications")
                            .putContentType("Notifications")
                            .putContentId("Magrib ON"));
                    p4Toggled = true;
                    preferenceSingleTon.setNotifyPrayerMagrib(1);
                } else {
                    stopMediaPlayer();
                    s4.setVisibility(View.GONE);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Prayer Notifications")
                            .putContentType("Notifications")
                            .putContentId("Magrib OFF"));
                    p4Toggled = false;
                    preferenceSingleTon.setNotifyPrayerMagrib(0);
                }
            }
        });

        switchButton5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    s5.setVisibility(View.VISIBLE);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Prayer Notifications")
                            .putContentType("Notifications")
                            .putContentId("Isha ON"));
                    p5Toggled = true;
                    preferenceSingleTon.setNotifyPrayerIsha(1);
                } else {
                    stopMediaPlayer();
                    s5.setVisibility(View.GONE);
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Prayer Notifications")
                            .putContentType("Notifications")
                            .putContentId("Isha OFF"));
                    p5Toggled = false;
                    preferenceSingleTon.setNotifyPrayerIsha(0);
                }
            }
        });

        // Unlike the NoEvent form used in loadSettings, toggleImmediately fires each prayer
        // listener, so enabling also stores 1 and logs an event for every prayer that was off.
        // Example: with Fajr and Isha on and the rest off, enabling flips only switches 2, 3 and
        // 4, which leaves all five on.
        manageNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any exception here is caught and dropped, and steps already taken before it stay
                // in effect.
                try {

                    if (isChecked) {
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Prayer Notifications")
                                .putContentType("Notifications")
                                .putContentId("Enabled"));
                        preferenceSingleTon.setNotifyPrayers(1);
                        if (!p1Toggled)
                            switchButton1.toggleImmediately();
                        if (!p2Toggled)
                            switchButton2.toggleImmediately();
                        if (!p3Toggled)
                            switchButton3.toggleImmediately();
                        if (!p4Toggled)
                            switchButton4.toggleImmediately();
                        if (!p5Toggled)
                            switchButton5.toggleImmediately();
                        adjustwrapper.setVisibility(View.VISIBLE);

                        // The service is started after every prayer listener has already stored 1.
                        startService(new Intent(mContext, AlarmService.class));
                    } else {
                        stopMediaPlayer();
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Prayer Notifications")
                                .putContentType("Notifications")
                                .putContentId("Disabled"));
                        // The service is stopped before the flags are cleared. The pending alarm
                        // is cancelled and the scheduled flag reset to 0 as well.
                        ManageNotifications.this.stopService(new Intent(mContext, AlarmService.class));
                        preferenceSingleTon.setNotifyPrayers(0);
                        AppUtil.resetAllAlarms(mContext);
                        // Switches still on are flipped off through their listeners, which also
                        // store 0, stop previews and log events.
                        if (p1Toggled)
                            switchButton1.toggleImmediately();
                        if (p2Toggled)
                            switchButton2.toggleImmediately();
                        if (p3Toggled)
                            switchButton3.toggleImmediately();
                        if (p4Toggled)
                            switchButton4.toggleImmediately();
                        if (p5Toggled)
                            switchButton5.toggleImmediately();
                        adjustwrapper.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                    
                }
            }
        });

        back = (ImageView) findViewById(R.id.back);
        // Finishing also passes through onPause, which releases the player.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ManageNotifications.this.finish();
            }
        });

    }

    /**
     * Restores the switches from the stored flags. A NoEvent toggle flips a switch from its layout
     * state without calling its listener, so this relies on the switches starting unchecked, and a
     * second call would turn them back off. The master switch counts any nonzero flag as on, while
     * each prayer needs exactly 1.
     */
    private void loadSettings() {
        if (preferenceSingleTon.getNotifyPrayers() == 0) {
            adjustwrapper.setVisibility(View.GONE);
        } else {
            manageNotifications.toggleImmediatelyNoEvent();
            adjustwrapper.setVisibility(View.VISIBLE);
        }
        if (preferenceSingleTon.getNotifyPrayerFajr() == 1) {
            s1.setVisibility(View.VISIBLE);
            switchButton1.toggleImmediatelyNoEvent();
            p1Toggled = true;
        } else {
            // Off icons are hidden with INVISIBLE here, keeping their space in the row, whereas
            // the listeners use GONE.
            s1.setVisibility(View.INVISIBLE);
        }
        if (preferenceSingleTon.getNotifyPrayerDuhar() == 1) {
            s2.setVisibility(View.VISIBLE);
            switchButton2.toggleImmediatelyNoEvent();
            p2Toggled = true;
        } else {
            s2.setVisibility(View.INVISIBLE);
        }
        if (preferenceSingleTon.getNotifyPrayerAsar() == 1) {
            s3.setVisibility(View.VISIBLE);
            switchButton3.toggleImmediatelyNoEvent();
            p3Toggled = true;
        } else {
            s3.setVisibility(View.INVISIBLE);
        }
        if (preferenceSingleTon.getNotifyPrayerMagrib() == 1) {
            s4.setVisibility(View.VISIBLE);
            switchButton4.toggleImmediatelyNoEvent();
            p4Toggled = true;
        } else {
            s4.setVisibility(View.INVISIBLE);
        }
        if (preferenceSingleTon.getNotifyPrayerIsha() == 1) {
            s5.setVisibility(View.VISIBLE);
            switchButton5.toggleImmediatelyNoEvent();
            p5Toggled = true;
        } else {
            s5.setVisibility(View.INVISIBLE);
        }
    }


    // Cycles the sound mode: azan -> beep -> vibrate -> silent -> azan
    private void handleSoundSettings(ImageView imageView, String key){

        // The preview that plays matches the mode being stored, not the old one: a stored 0 plays
        // the beep and stores 1. Example: SOUND3 holding 2 loads the mute icon, stores 3 and shows
        // Silent without any sound. A value outside 0 to 3 matches no case, so nothing changes.
        switch (advancedSharedPreference.getInt(key)){
            case 0:
                playNotification();
                Picasso.with(mContext).load(R.drawable.snotification).into(imageView);
                advancedSharedPreference.putInt(key, 1);
                showSnackbarAlert(1);
                break;
            case 1:
                vibrate();
                Picasso.with(mContext).load(R.drawable.svibrate).into(imageView);
                advancedSharedPreference.putInt(key, 2);
                showSnackbarAlert(2);
                break;
            case 2:
                Picasso.with(mContext).load(R.drawable.smute).into(imageView);
                advancedSharedPreference.putInt(key, 3);
                showSnackbarAlert(3);
                break;
            case 3:
                playAzan();
                Picasso.with(mContext).load(R.drawable.sazan).into(imageView);
                advancedSharedPreference.putInt(key, 0);
                showSnackbarAlert(0);
                break;

        }

    }


    /**
     * On API 27 and later the pattern waits 0 ms, vibrates for 100 ms and then pauses for 1000 ms,
     * and the repeat index -1 plays it once. Older versions vibrate for 100 ms directly. A device
     * without a vibrator gets nothing.
     */
    private void vibrate(){
        try {
            Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
                    long pattern[] = {0, 100, 1000};
                    v.vibrate(pattern, -1);
                } else {
                    v.vibrate(100);
                }
            }
        }catch (Exception ignored){

        }
    }


    /**
     * Plays the default notification sound once through a Ringtone separate from mediaPlayer, so
     * neither stopMediaPlayer nor onPause stops it. Any failure, such as no ringtone being
     * available, is printed, and the caller still stores the new mode.
     */
    private void playNotification(){
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a mode to the label and icon shown after a click, using the same mapping from 0 to 3 as
     * handleImage. Any other value takes the default branch, which also starts the azan preview.
     */
    private void showSnackbarAlert(int typeID){
        try {
            int icon;
            String messageSnack;
            switch (typeID){
                case 0:
                    messageSnack = "Azan";
                    icon = R.drawable.sazan;
                    break;
                case 1:
                    messageSnack = "Beep";
                    icon = R.drawable.snotification;
                    break;
                case 2:
                    messageSnack = "Vibrate";
                    icon = R.drawable.svibrate;
                    break;
                case 3:
                    messageSnack = "Silent";
                    icon = R.drawable.smute;
                    break;
                default:
                    playAzan();
                    messageSnack = "Default Sound";
                    icon = R.drawable.sazan;
                    break;
            }

            // The previous bar is cleared first so that only the newest mode is on screen after
            // quick repeated clicks.
            if (mSnackBar != null){
                mSnackBar.clear();
            }

            mSnackBar =  new SnackBar.Builder(this)
                    .withMessage(messageSnack)
                    .withActionIconId(icon)
                    .withTextColorId(R.color.spinnerbackground)
                    .withBackgroundColorId(R.color.colorPrimaryDark)
                    .withDuration(AppConstants.IMMEDIATE_SNACK)
                    .withActionMessage("")
                    .show();
        }catch (Exception ignored){

        }



    }

    /**
     * Sets each sound icon from its stored mode at startup, without playing anything or writing
     * back as handleSoundSettings does.
     */
    private void getdefaultSoundSettings(){

        int soundID;
        soundID = advancedSharedPreference.getInt("SOUND1");
        handleImage(soundID, s1);
        soundID = advancedSharedPreference.getInt("SOUND2");
        handleImage(soundID, s2);
        soundID = advancedSharedPreference.getInt("SOUND3");
        handleImage(soundID, s3);
        soundID = advancedSharedPreference.getInt("SOUND4");
        handleImage(soundID, s4);
        soundID = advancedSharedPreference.getInt("SOUND5");
        handleImage(soundID, s5);



    }

    /**
     * Uses the same icon for each mode as handleSoundSettings. A value other than 0 to 3 leaves
     * the icon from the layout unchanged.
     */
    private void handleImage(int soundID, ImageView imageView){
        if (soundID == 1) {
            Picasso.with(mContext).load(R.drawable.snotification).into(imageView);
        } else if (soundID == 2) {
            Picasso.with(mContext).load(R.drawable.svibrate).into(imageView);
        } else if (soundID == 3) {
            Picasso.with(mContext).load(R.drawable.smute).into(imageView);
        } else if (soundID == 0) {
            Picasso.with(mContext).load(R.drawable.sazan).into(imageView);
        }
    }
    /**
     * If a preview is still playing, the old player is stopped and released and a fresh one takes
     * its place. Otherwise the same player is reused.
     */
    public void playAzan() {
        try{
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
            // Back to the idle state so a finished player can take a new data source
            mediaPlayer.reset();
            // The sound comes from the app's assets as an offset and a length within the package
            // file, and setDataSource is given exactly those bounds.
            AssetFileDescriptor descriptor = getAssets().openFd("makkahazanound.mp3");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // prepare is synchronous, so start can follow at once. Any failure, such as a missing
            // asset, is printed and nothing plays.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
