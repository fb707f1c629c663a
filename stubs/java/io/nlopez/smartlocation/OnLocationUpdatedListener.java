// Stand-in for SmartLocation's fix listener (io.nlopez.smartlocation).
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
