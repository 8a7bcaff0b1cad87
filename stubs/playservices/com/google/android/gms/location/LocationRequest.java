// Stand-in for Google Play services' LocationRequest: how often fused updates are wanted.
package com.google.android.gms.location;

/**
 * Intervals are in milliseconds. The stand-in provider asks the device's providers for updates at
 * getInterval(); the priority and fastest interval are kept but not acted on.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval = 60000;
    private long fastestInterval = 60000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
