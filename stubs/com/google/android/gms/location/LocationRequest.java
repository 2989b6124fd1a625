// Stand-in for Google Play services' LocationRequest: the fields the platform's LocationManager is
// asked with. Fixes are not batched, so the fastest interval and the maximum wait are not used.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;
    float smallestDisplacement;
    // Balanced power accuracy, the provider's default.
    int priority = 102;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        smallestDisplacement = smallestDisplacementMeters;
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    /**
     * This stub has no check, so a count of zero or less is kept; the real setNumUpdates throws
     * IllegalArgumentException for such a count.
     */
    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    /**
     * High accuracy needs satellites; every other priority is met by the network.
     */
    String provider() {
        return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
