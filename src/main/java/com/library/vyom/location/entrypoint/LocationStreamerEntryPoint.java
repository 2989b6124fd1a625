/*
 * Wires the Google Play services data source into a LocationRepository and forwards the library's
 * location requests to it. setContext must run before either request method; until then mContext
 * is null and both throw. The request methods are package-private and are reached through
 * LocationStreamer.
 */
package com.library.vyom.location.entrypoint;

import android.content.Context;
import android.os.Looper;

import com.library.vyom.location.datasource.LocationDataSource;
import com.library.vyom.location.datasource.LocationGooglePlayServicesDataSource;
import com.library.vyom.location.models.Location;
import com.library.vyom.location.repository.LocationRepository;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public class LocationStreamerEntryPoint {
    /**
     * Static, so every instance shares the repository most recently built by setContext.
     */
    @NonNull
    private static LocationRepository locationRepository;

    @NonNull
    private Context mContext;

    private LocationStreamerEntryPoint() {
    }

    public void setContext(@NonNull Context context) {
        this.mContext = context;
        LocationDataSource locationDataSource = new LocationGooglePlayServicesDataSource(context);
        locationRepository = new LocationRepository(locationDataSource);
    }

    /**
     * Returns a new instance on every call, not a singleton, although the repository is shared
     * through the static field.
     */
    public static LocationStreamerEntryPoint getInstance() {
        return new LocationStreamerEntryPoint();
    }

    Single<Location> getOneTimeLocation(LocationDataSource.LocationType locationType, @Nullable Looper looper) {
        checkInitialisationOrThrow();
        return locationRepository.getOneTimeLocation(locationType, looper);
    }

    Observable<Location> getLocationUpdates(long desiredUpdateIntervalInMilliSeconds, long fastestUpdateIntervalInMilliSeconds, int accuracy, int displacement, long maxWaitTime) {
        checkInitialisationOrThrow();
        return locationRepository.getLocationUpdates(desiredUpdateIntervalInMilliSeconds, fastestUpdateIntervalInMilliSeconds, accuracy, displacement, maxWaitTime);
    }


    /**
     * Uses mContext as the initialised flag; setContext assigns it and the repository together.
     */
    private void checkInitialisationOrThrow() {
        if (mContext == null) {
            throw new RuntimeException("You must initialize LocationStreamer before using it ! Please call LocationStreamer.initialise( Context context) to initialise.");
        }
    }

}
