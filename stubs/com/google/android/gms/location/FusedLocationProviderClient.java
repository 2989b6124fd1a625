// Stand-in for Google Play services' fused location provider client: each request is handed on to
// the platform's LocationManager, and every fix it reports reaches the callback as a LocationResult.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Fixes arrive on the looper, or on the calling thread's looper when it is null, one per
     * result, and stop after the request's numUpdates.
     */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                if (++delivered >= request.numUpdates) {
                    removeLocationUpdates(callback);
                }
            }
        };
        listeners.put(callback, listener);
        String provider = request.provider();
        // Availability is reported once, from whether the chosen provider is enabled when the
        // request starts; the real client reports it again whenever it changes.
        callback.onLocationAvailability(new LocationAvailability(locationManager.isProviderEnabled(provider)));
        // One platform provider serves the request, whereas the real client fuses several sources.
        locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /**
     * The newest last known fix of all the platform's providers, or null when none has one.
     */
    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }
}
