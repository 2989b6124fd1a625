/*
 * Static facade through which apps request locations: initialise stores an entry point built from
 * the application context, and each request method checks that initialisation happened before
 * forwarding to it. Calling a request before initialise throws at once instead of returning an
 * error stream.
 */
package com.library.vyom.location.entrypoint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;

import com.library.vyom.location.datasource.LocationDataSource;
import com.library.vyom.location.models.Location;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public class LocationStreamer {
    /**
     * Shared by all callers in the process; null until initialise runs.
     */
    @SuppressLint("StaticFieldLeak")
    @NonNull
    private static LocationStreamerEntryPoint locationStreamerEntryPoint;

    /**
     * Each call builds a new entry point, so calling initialise again replaces the previous one
     * along with its data source and repository.
     */
    public static void initialise(@NonNull Context context) {
        locationStreamerEntryPoint = LocationStreamerEntryPoint.getInstance();
        locationStreamerEntryPoint.setContext(context.getApplicationContext());
    }

    public static Single<Location> getOneTimeLocation(LocationDataSource.LocationType locationType) {
        // Delegates with a null looper.
        return getOneTimeLocation(locationType, null);
    }

    public static Single<Location> getOneTimeLocation(LocationDataSource.LocationType locationType, @Nullable Looper looper) {
        checkInitialisationOrThrow();
        return locationStreamerEntryPoint.getOneTimeLocation(locationType, looper);
    }

    public static Observable<Location> getLocationUpdates(long desiredUpdateIntervalInMilliSeconds, long fastestUpdateIntervalInMilliSeconds, int accuracy, int displacement, long maxWaitTime) {
        checkInitialisationOrThrow();
        return locationStreamerEntryPoint.getLocationUpdates(desiredUpdateIntervalInMilliSeconds, fastestUpdateIntervalInMilliSeconds, accuracy, displacement, maxWaitTime);
    }


    private static void checkInitialisationOrThrow() {
        if (locationStreamerEntryPoint == null) {
            throw new RuntimeException("You must initialize LocationStreamer before using it ! Please call LocationStreamer.initialise( Context context) to initialise.");
        }
    }

}
