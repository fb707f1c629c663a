package com.ixrodor.ramzan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.ixrodor.ramzan.activities.PrayerTimes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does, with Robolectric as the host: grants the location permission,
 * gives the device the fix -Dlat/-Dlng, starts the launcher activity and prints the home screen.
 * Not part of the test run; the README shows how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "24.8607")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lng", "67.0011")));
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PrayerTimes home = Robolectric.buildActivity(PrayerTimes.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        int[] ids = {R.id.date, R.id.locationarea, R.id.calMethodText, R.id.fajr, R.id.sunrise, R.id.duhr,
                R.id.asr, R.id.sunset, R.id.magrib, R.id.isha};
        String[] labels = {"Date", "Place", "Method", "Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"};
        for (int i = 0; i < ids.length; i++) {
            System.out.println(labels[i] + ": " + ((TextView) home.findViewById(ids[i])).getText());
        }
    }
}
