/*
 * Converts a platform fix into the library's Location by copying its values one to one.
 */
package com.library.vyom.location.utils;

import android.content.Context;

import com.library.vyom.location.models.Location;

public class MapperUtils {

    /**
     * Copies the values of a platform fix into the library's own Location.
     */
    public static Location convertGoogleLocationObjectToAppLocationObject(Context context, android.location.Location location) {
        // The argument order must match the Location constructor. Accuracy, speed and bearing are
        // all float, so swapping two of them still compiles.
        return new Location(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                location.getAltitude(), location.getSpeed(), location.getBearing(), location.getTime());
    }
}
