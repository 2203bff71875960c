// Stand-in for Play services fused location (the GPS device, which cannot run here): locations come
// from the framework LocationManager's GPS provider. Only the members the app calls.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Hands the GPS provider's last known location (if any) to the callback at once, then every
     * location the GPS provider reports, on the given looper.
     */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnown != null) {
            new Handler(looper).post(() -> callback.onLocationResult(new LocationResult(lastKnown)));
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0F,
                location -> callback.onLocationResult(new LocationResult(location)), looper);
        return Tasks.forResult(null);
    }
}
