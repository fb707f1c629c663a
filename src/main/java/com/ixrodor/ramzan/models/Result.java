/*
 * Gson fills these fields by name from the JSON, and any field absent from the answer stays null.
 */
package com.ixrodor.ramzan.models;

/**
 * One place of a nearby-search answer.
 */
public class Result {

    private String name;
    private String vicinity;
    private Geometry geometry;

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
