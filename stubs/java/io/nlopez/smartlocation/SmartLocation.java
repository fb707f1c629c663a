// Stand-in for SmartLocation (io.nlopez.smartlocation): one fix taken from Android's LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;

import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

public class SmartLocation {

    private final Context context;
    private final boolean logging;

    private SmartLocation(Context context, boolean logging) {
        this.context = context;
        this.logging = logging;
    }

    public static SmartLocation with(Context context) {
        return new Builder(context).build();
    }

    public LocationControl location() {
        return location(new LocationGooglePlayServicesProvider());
    }

    public LocationControl location(LocationGooglePlayServicesProvider provider) {
        return new LocationControl(provider);
    }

    public static class Builder {
        private final Context context;
        private boolean logging;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder logging(boolean logging) {
            this.logging = logging;
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(context, logging);
        }
    }

    public class LocationControl {
        private final LocationGooglePlayServicesProvider provider;
        private LocationParams params = new LocationParams.Builder().build();

        LocationControl(LocationGooglePlayServicesProvider provider) {
            this.provider = provider;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        /** Every start hands over a single fix, so this only reads as the callers expect. */
        public LocationControl oneFix() {
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            provider.start(context, params, logging, listener);
        }

        public void stop() {
            provider.stop();
        }
    }
}
