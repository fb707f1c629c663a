// Stand-in for Google Places' autocomplete screen (com.google.android.gms.location.places.ui): its Intent and result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * build() gives the Intent for a place search screen, which a host supplies. That screen
 * answers RESULT_OK with the picked place in EXTRA_NAME, EXTRA_ADDRESS, EXTRA_LAT and EXTRA_LNG,
 * or RESULT_ERROR with a Status in EXTRA_STATUS.
 */
public class PlaceAutocomplete {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_MODE = "com.google.android.gms.location.places.ui.MODE";
    public static final String EXTRA_TYPE_FILTER = "com.google.android.gms.location.places.ui.TYPE_FILTER";
    public static final String EXTRA_NAME = "com.google.android.gms.location.places.ui.NAME";
    public static final String EXTRA_ADDRESS = "com.google.android.gms.location.places.ui.ADDRESS";
    public static final String EXTRA_LAT = "com.google.android.gms.location.places.ui.LAT";
    public static final String EXTRA_LNG = "com.google.android.gms.location.places.ui.LNG";
    public static final String EXTRA_STATUS = "com.google.android.gms.location.places.ui.STATUS";

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    /** The picked place, or null when the Intent carries none. The address falls back to the name. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_LAT) || !data.hasExtra(EXTRA_LNG)) {
            return null;
        }
        String name = data.getStringExtra(EXTRA_NAME);
        String address = data.getStringExtra(EXTRA_ADDRESS);
        if (name == null) name = "";
        return new Place(name, address != null ? address : name,
                new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static Status getStatus(Context context, Intent data) {
        Status status = data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(CommonStatusCodes.ERROR);
    }

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PICK_PLACE).putExtra(EXTRA_MODE, mode);
            if (filter != null) intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
            return intent;
        }
    }
}
