package com.ixrodor.ramzan.models;

/**
 * Latitude and longitude in degrees; they are boxed, so a missing field reads as null.
 */
public class Location {

    private Double lat;
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
