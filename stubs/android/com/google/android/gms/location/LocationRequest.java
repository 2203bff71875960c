// Stand-in for Play services fused location (the GPS device, which cannot run here): locations come
// from the framework LocationManager's GPS provider. Only the members the app calls.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** The GPS provider is asked at the interval alone; the fastest interval and the priority change nothing. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
