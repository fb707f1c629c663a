/*
 * Schedules one exact wake-up alarm for the next prayer, and it does so only when prayer
 * notifications are turned on in preferences. It rebuilds the local time zone offset from the
 * stored coordinates and computes today's prayer times with PrayTime. It then uses AppUtil's
 * differences to pick the next upcoming time, or tomorrow's first time when none is left today.
 * createAlarm stores the prayer index in preferences and points the alarm at NotificationService.
 * A scheduled flag in preferences keeps more than one alarm from being queued.
 */
package com.ixrodor.ramzan.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AlarmService extends Service {

    /**
     * A Service is itself a Context, so this field holds the service and is usable once onCreate
     * runs.
     */
    public Context context =this;
    public ArrayList<String> prayerTimes = new ArrayList<>();
    SharedPreferenceSingleTon preferenceSingleTon;
    NotificationManager mNM;

    public AlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started but never bound, so binding is not supported.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        preferenceSingleTon=SharedPreferenceSingleTon.getmInstance();
        // The preferences must be initialized here, because onStartCommand reads them right away.
        preferenceSingleTon.initialize(context);
        Log.i("SERVICELOG:","ALARM SERVICE ONCREATE");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(preferenceSingleTon.getNotifyPrayers()==1) {
            List<Long> prayerTimeDifference=new ArrayList<>();

            // The stored latitude and longitude must be numeric strings. A null or non-numeric
            // value throws here.
            double uLat = Double.parseDouble(preferenceSingleTon.getLatitude());
            double uLong = Double.parseDouble(preferenceSingleTon.getLongitude());


            String timezoneId= TimezoneMapper.latLngToTimezoneString(uLat,uLong);
            TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
            // This gives the minutes left over after whole hours of the raw offset. For +5:30, the
            // offset is 19,800,000 ms, which is 330 minutes minus 300 minutes, so min is 30 and
            // hours is 5.
            double min= TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset()));
            double hours=TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());

            Calendar cal = Calendar.getInstance();
            cal= AppUtil.getCurrentDate(cal);

            if(timeZone.inDaylightTime(cal.getTime())){
                // Adds daylight saving as whole hours, and only if today falls in that period for
                // this zone.
                hours+=TimeUnit.MILLISECONDS.toHours(timeZone.getDSTSavings());
            }

            // Makes a fractional hour offset, so +5:30 becomes 5.5, which is the form
            // getPrayerTimes receives.
            double timezone= hours+(min/60);

            PrayTime prayers = new PrayTime();

            prayers = AppUtil.getPrayerObjConfigurations(prayers,preferenceSingleTon);

            prayerTimes = prayers.getPrayerTimes(cal, Double.valueOf(preferenceSingleTon.getLatitude()), Double.valueOf(preferenceSingleTon.getLongitude()), timezone);

            for (int i=0;i<prayerTimes.size();i++){
                Log.i("SERVICELOG","Prayer |"+i+"--"+prayerTimes.get(i));
            }

            Log.i("ALARM_SERVICE:",uLat+"|||||"+uLong);

            prayerTimeDifference.clear();

            prayerTimeDifference= AppUtil.getPrayerDifferences(prayerTimeDifference,prayerTimes);

            // Collections.max throws if the differences list is empty, so getPrayerDifferences
            // must return at least one entry.
            long largestDifference=Collections.max(prayerTimeDifference);

            // With no positive difference, no time remains today, so the alarm goes to tomorrow's
            // first prayer instead.
            if(largestDifference<=0){

                Log.i("SERVICELOG","MAX <=0 :"+largestDifference);

                Calendar tCal=Calendar.getInstance();
                tCal.add(Calendar.DAY_OF_YEAR,1);
                Date tomorrow=tCal.getTime();

                prayerTimes.clear();
                prayerTimes=prayers.getPrayerTimes(tCal,Double.valueOf(preferenceSingleTon.getLatitude()),Double.valueOf(preferenceSingleTon.getLongitude()),timezone);

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String tomorrowAsString = dateFormat.format(tomorrow);

                // Timestamp.valueOf needs the form "yyyy-mm-dd hh:mm:ss", so each prayer time must
                // be "HH:mm". For example, a time of 04:12 becomes "<tomorrow> 04:12:00", and the
                // delay is that instant minus now.
                long delayToFirstPrayer=(Timestamp.valueOf(tomorrowAsString+" "+prayerTimes.get(0)+":00").getTime())-System.currentTimeMillis();

                createAlarm(delayToFirstPrayer,0);

            }else{

                Log.i("SERVICELOG","MAX +ve  :"+largestDifference);

                // The chosen index is used both as the prayer id and to pick its delay from the
                // same list.
                int adjacentPrayerIndex=AppUtil.getAdjacentPrayer(prayerTimeDifference);
                createAlarm(prayerTimeDifference.get(adjacentPrayerIndex),adjacentPrayerIndex);
            }

        }
        // If the system kills the service, START_STICKY asks it to recreate the service and call
        // onStartCommand again. This method does not read the intent, so a null intent does no
        // harm.
        return START_STICKY;
    }

    private void createAlarm(long difference, int prayer_id) {

        Log.i("SERVICELOG:","Alarm for:"+ AppUtil.getPrayerName(prayer_id));
        Log.i("SERVICELOG","creating Alarm for Prayer:"+prayer_id+"for :"+System.currentTimeMillis()+difference);

        // While the scheduled flag is nonzero, this call only logs. Setting the flag first makes a
        // second start of the service skip scheduling.
        if(preferenceSingleTon.getNotificationSheduled()==0) {
            preferenceSingleTon.setNotificationSheduled(1);
            AlarmManager alarms;
            alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The prayer index is saved before the alarm is set, so it is already stored when
            // NotificationService runs.
            preferenceSingleTon.setPrayerID(prayer_id);

            Intent updateServiceIntent = new Intent(context, NotificationService.class);
            // A fixed request code and intent give the same PendingIntent every time, and setting
            // an alarm with a matching PendingIntent replaces the earlier alarm.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, updateServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, set is inexact and may be deferred, so setExact keeps the
                // notification at the prayer time.
                alarms.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + difference, pendingIntent);
            } else {
                alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + difference, pendingIntent);
            }
        }else{
            Log.i("RRRRR","MAX +ALARM ALREADY IN QUEUE  :");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("SERVICELOG:","ALARM SERVICE KILLED");
    }

}
