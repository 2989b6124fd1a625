/*
 * Contract for location sources: a one-time fix as a Single, either last known or freshly
 * requested, and a continuous Observable of updates tuned by interval, accuracy, displacement and
 * maximum wait settings.
 */
package com.library.vyom.location.datasource;

import android.os.Looper;

import com.library.vyom.location.models.Location;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.Nullable;

public interface LocationDataSource {
    enum LocationType{
        LAST_KNOWN, FRESH
    }

    Single<Location> getOneTimeLocation(LocationType locationType, @Nullable Looper looper);
    Observable<Location> getLocationUpdates(long desiredUpdateIntervalInMilliSeconds,
                                            long fastestUpdateIntervalInMilliSeconds,
                                            int accuracy, int displacement, long maxWaitTime);
}
