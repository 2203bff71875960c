// Stand-in for Play services fused location (the GPS device, which cannot run here): locations come
// from the framework LocationManager's GPS provider. Only the members the app calls.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {

    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
