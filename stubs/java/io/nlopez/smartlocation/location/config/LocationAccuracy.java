// Stand-in for SmartLocation's accuracy setting (io.nlopez.smartlocation).
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    HIGH
}
