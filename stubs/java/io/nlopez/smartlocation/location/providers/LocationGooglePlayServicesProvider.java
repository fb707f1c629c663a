// Stand-in for SmartLocation's Google Play services provider: takes one fix from Android's LocationManager.
package io.nlopez.smartlocation.location.providers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationGooglePlayServicesProvider {

    private static final String TAG = "SmartLocation";
    private boolean checkLocationSettings;
    private LocationManager manager;
    private final List<LocationListener> waiting = new ArrayList<>();

    public void setCheckLocationSettings(boolean checkLocationSettings) {
        this.checkLocationSettings = checkLocationSettings;
    }

    /** No settings screen is started by this provider, so no result is its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Hands the listener the newest last-known fix of the enabled providers at once, or else the
     * first update any of them delivers on the main looper, then stops listening.
     */
    public void start(Context context, LocationParams params, final boolean logging, final OnLocationUpdatedListener listener) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = manager.getProviders(true);
            if (logging) {
                Log.d(TAG, "one fix, accuracy " + params.getAccuracy() + ", providers " + providers + ", check settings " + checkLocationSettings);
            }
            Location last = null;
            for (String name : providers) {
                Location location = manager.getLastKnownLocation(name);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                if (logging) Log.d(TAG, "last known fix " + last);
                listener.onLocationUpdated(last);
                return;
            }
            for (String name : providers) {
                LocationListener once = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (waiting.isEmpty()) return;
                        stop();
                        if (logging) Log.d(TAG, "new fix " + location);
                        listener.onLocationUpdated(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                waiting.add(once);
                manager.requestLocationUpdates(name, params.getInterval(), params.getDistance(), once, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
        }
    }

    /** Stops waiting for a fix that has not come yet. */
    public void stop() {
        for (LocationListener l : waiting) manager.removeUpdates(l);
        waiting.clear();
    }
}
