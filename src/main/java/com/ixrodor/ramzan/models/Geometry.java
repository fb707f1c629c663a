/*
 * Wraps the coordinates of one place from the nearby-search JSON.
 */
package com.ixrodor.ramzan.models;

public class Geometry {

    private Location location;

    public Location getLocation() {
        return location;
    }
}
