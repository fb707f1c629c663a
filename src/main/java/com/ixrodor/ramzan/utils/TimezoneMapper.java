package com.ixrodor.ramzan.utils;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.time.ZoneId;
import java.util.Optional;

/**
 * Maps coordinates to the IANA time zone id of the place.
 */
public class TimezoneMapper {

    private static TimeZoneEngine engine;

    // Building the engine takes seconds and much memory, so it is built once.
    private static synchronized TimeZoneEngine getEngine() {
        if (engine == null) {
            engine = TimeZoneEngine.initialize();
        }
        return engine;
    }

    public static String latLngToTimezoneString(double lat, double lng) {
        Optional<ZoneId> zone = getEngine().query(lat, lng);
        return zone.isPresent() ? zone.get().getId() : "GMT";
    }
}
