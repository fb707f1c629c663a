/*
 * Checks the Qibla compass screen. With an orientation sensor present, each azimuth event updates
 * the heading text and turns the dial against the heading. It also points the arrow at the place's
 * bearing minus magnetic declination minus heading. The sensor listener exists only while the
 * activity does. Without a sensor, the screen shows a dialog whose OK button finishes the
 * activity. open() grants location, supplies a simulated position and idles, so the screen knows
 * its place before events arrive.
 */
package com.ixrodor.ramzan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.ixrodor.ramzan.activities.QiblaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

    static ActivityController<QiblaActivity> open(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SearchResultTest.giveFix(lat, lng);
        ActivityController<QiblaActivity> c = Robolectric.buildActivity(QiblaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Samples the view's animation 10 s after start to get its end transform. The angle is then
     * atan2 of the sine term (MSKEW_Y, index 3) and cosine term (MSCALE_X, index 0), moved into
     * [0, 360). Example: −90° becomes 270.
     */
    static float rotation(View v) {
        Animation a = v.getAnimation();
        a.initialize(0, 0, 0, 0);
        a.setStartTime(0);
        Transformation t = new Transformation();
        a.getTransformation(10_000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return (float) ((Math.toDegrees(Math.atan2(m[3], m[0])) + 360) % 360);
    }

    // Turns the compass to the magnetic heading and returns the arrow's angle on screen.
    static float turn(ShadowSensorManager sm, Sensor s, QiblaActivity q, float heading) {
        // The first value of an orientation event is the azimuth.
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[]{heading, 0, 0}).build());
        assertEquals("Heading: " + heading + " degrees", ((TextView) q.findViewById(R.id.qibla_heading)).getText().toString());
        // The dial turns opposite the heading: heading 90 gives 270 and heading 0 gives 0.
        assertEquals((360 - heading) % 360, rotation(q.findViewById(R.id.qibla_dial)), 0.01);
        return rotation(q.findViewById(R.id.qibla_arrow));
    }

    static float declination(double lat, double lng) {
        // Declination at sea level for the current date, needed because the sensor heading is
        // magnetic.
        return new GeomagneticField((float) lat, (float) lng, 0, System.currentTimeMillis()).getDeclination();
    }

    @Test
    public void arrowPointsToKaabaAgainstHeading() {
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        ShadowSensorManager sm = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sm.addSensor(orientation);

        ActivityController<QiblaActivity> london = open(51.5074, -0.1278);
        // One listener is registered while the screen is open.
        assertEquals(1, sm.getListeners().size());
        float d = declination(51.5074, -0.1278);
        // The expected arrow angle is London's bearing of 119 degrees, minus declination, minus
        // heading, within one degree; at heading 200 it wraps by adding 360.
        assertEquals(119 - d, turn(sm, orientation, london.get(), 0), 1);
        assertEquals(119 - d - 90, turn(sm, orientation, london.get(), 90), 1);
        assertEquals(360 + 119 - d - 200, turn(sm, orientation, london.get(), 200), 1);
        london.pause().stop().destroy();
        // Destroying the screen must unregister its listener.
        assertTrue(sm.getListeners().isEmpty());

        ActivityController<QiblaActivity> karachi = open(24.8607, 67.0011);
        assertEquals(267 - declination(24.8607, 67.0011), turn(sm, orientation, karachi.get(), 0), 1);
    }

    @Test
    public void noSensorShowsSensorDialogueOnce() {
        // No sensor is added in this test, so opening the screen shows the dialog.
        QiblaActivity first = open(51.5074, -0.1278).get();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertNotNull(shown.findViewById(R.id.ok));

        open(51.5074, -0.1278);
        // A second screen must not show another dialog.
        assertSame(shown, ShadowDialog.getLatestDialog());

        shown.findViewById(R.id.ok).performClick();
        assertFalse(shown.isShowing());
        assertTrue(first.isFinishing());
    }
}
