/*
 * Drives a Qibla compass on views supplied by the caller. The constructor stores the views and
 * user location, registers for orientation sensor events at game rate, and records in preferences
 * whether the sensor exists, showing a dialog once if it does not. Each orientation event computes
 * the bearing to fixed Kaaba coordinates, corrects the heading by magnetic declination, and
 * animates the arrow to bearing minus heading and the dial to minus heading, each starting from
 * its previous angle. onCreate and onDestroy register and unregister the listener when the
 * framework runs it as a service.
 */
package com.ixrodor.ramzan.activities;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.ramzan.dialogues.SensorDialogue;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;

public class QiblaDirectionCompass extends Service implements SensorEventListener {

    /**
     * Static, so all instances share the manager assigned by the latest constructor.
     */
    private static SensorManager mSensorManager;
    private Sensor sensor;
    Context context;
    /**
     * Only coordinates and altitude are used; the provider string is just a label required by the
     * Location constructor.
     */
    Location userLoc = new Location("service Provider");

    /**
     * Static, so every registered instance animates the views passed to the most recent
     * constructor.
     */
    public static ImageView arrowImage,compassDial;
    public static TextView tvHeading;
    /**
     * Last rotation given to each image; the next animation starts from it so the images turn from
     * where they were instead of jumping.
     */
    private float currentDegree = 0f;
    private float currentDegreeNeedle = 0f;
    SharedPreferenceSingleTon preferenceSingleTon;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException;
     * registering here means construction alone starts sensor updates.
     */
    public QiblaDirectionCompass(Context context, ImageView current, ImageView arrow, TextView angle, double longitude, double latitude ,double altitude) {

        Activity activityObj = (Activity)context;
        preferenceSingleTon=  SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(activityObj);
        compassDial = current;
        arrowImage = arrow;
        tvHeading = angle;
        userLoc.setLongitude(longitude);
        userLoc.setLatitude(latitude);
        userLoc.setAltitude(altitude);
        mSensorManager = (SensorManager)context.getSystemService(SENSOR_SERVICE);

        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Availability is stored as the string "1" or "0".
        if(sensor != null){
            preferenceSingleTon.setSensorAvailability("1");
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }else {
            preferenceSingleTon.setSensorAvailability("0");
            // Tell the user only once that the device has no orientation sensor
            if(preferenceSingleTon.getWindowinDialogueSensor()==0){
                preferenceSingleTon.setWindowinDialogueSensor(1);

                SensorDialogue sensorDialogue = new SensorDialogue();
                sensorDialogue.showDialog(context);
            }

        }
        this.context = context;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()){

            case Sensor.TYPE_ORIENTATION:

                // Both start from the heading rounded to whole degrees; degree stays magnetic and
                // drives the dial and label, while azimuth is corrected below for the needle.
                float degree = Math.round(event.values[0]);
                float azimuth = Math.round(event.values[0]);
                // Kaaba, Mecca
                Location destinationLoc = new Location("service Provider");
                destinationLoc.setLatitude(21.422487);
                destinationLoc.setLongitude(39.826206);
                // bearingTo gives the initial great-circle bearing east of true north, in the
                // range -180 to 180.
                float angle = userLoc.bearingTo(destinationLoc);

                // Declination depends on position, altitude and the current time, so the field is
                // rebuilt for every event.
                GeomagneticField geoField = new GeomagneticField(
                        Double.valueOf(userLoc.getLatitude()).floatValue(),
                        Double.valueOf(userLoc.getLongitude()).floatValue(),
                        Double.valueOf(userLoc.getAltitude()).floatValue(),
                        System.currentTimeMillis()
                );

                // Correct the magnetic heading to true north
                azimuth += geoField.getDeclination();
                // Moves the bearing into 0 to 360 to match the heading, e.g. -30 becomes 330.
                if ( angle < 0 ) {
                    angle += 360;
                }

                // Needle angle relative to the device top: bearing 330 with corrected heading 102
                // gives 228; bearing 45 with heading 102 gives -57, raised to 303.
                float direction = angle - azimuth;
                if ( direction < 0 ) {
                    direction += 360;
                }
                tvHeading.setText("Heading: " + Float.toString(degree) + " degrees");
                // Pivots at the view centre and animates from the previous needle angle;
                // fill-after keeps the arrow at the end angle once the animation finishes.
                RotateAnimation raQibla = new RotateAnimation(currentDegreeNeedle, direction, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // set the compass direction from current position to new position
                // how long the animationwill take place
                raQibla.setDuration(500);
                raQibla.setFillAfter(true);
                raQibla.setInterpolator(new DecelerateInterpolator());
                arrowImage.setDrawingCacheEnabled(true);
                raQibla.reset();
                arrowImage.startAnimation(raQibla);
                currentDegreeNeedle = direction;

                // The dial turns opposite to the heading so its north mark keeps pointing at
                // magnetic north.
                RotateAnimation ra = new RotateAnimation(currentDegree,-degree,Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF,
                        0.5f);
                // how long the animation will take place
                ra.setDuration(500);
                ra.setInterpolator(new DecelerateInterpolator());
                ra.setFillAfter(true);
                compassDial.setDrawingCacheEnabled(true);
                ra.reset();
                compassDial.startAnimation(ra);
                currentDegree = -degree;
                break;

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensorObj, int accuracy) {

    }

    /**
     * Runs only when the framework starts this as a service; it registers the listener again at
     * normal rate.
     */
    @Override
    public void onCreate() {
        Toast.makeText(context,"Started",Toast.LENGTH_SHORT).show();
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        super.onCreate();

    }


    @Override
    public void onDestroy() {
        // Stops sensor updates for this instance when the service is destroyed.
        mSensorManager.unregisterListener(this);
        super.onDestroy();
    }
}
