/*
 * Forwards location requests unchanged to another LocationDataSource supplied at construction,
 * returning the delegate's Single or Observable as is, so callers can depend on the repository
 * while the underlying source is swapped.
 */
package com.library.vyom.location.repository;

import android.os.Looper;

import com.library.vyom.location.datasource.LocationDataSource;
import com.library.vyom.location.models.Location;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public class LocationRepository implements LocationDataSource {

  /**
   * Set only in the constructor; nothing checks for null, so a null delegate fails only when a
   * method is first called.
   */
  @NonNull private LocationDataSource locationDataSource;

  public LocationRepository(@NonNull LocationDataSource locationDataSource) {
    this.locationDataSource = locationDataSource;
  }

  @Override public Single<Location> getOneTimeLocation(LocationType locationType,
      @Nullable Looper looper) {
    // A null looper is passed through as is.
    return locationDataSource.getOneTimeLocation(locationType, looper);
  }

  @Override public Observable<Location> getLocationUpdates(
      long desiredUpdateIntervalInMilliSeconds, long fastestUpdateIntervalInMilliSeconds,
      int priority, int smallestDisplacement, long maxWaitTime) {
    return locationDataSource.getLocationUpdates(desiredUpdateIntervalInMilliSeconds,
        fastestUpdateIntervalInMilliSeconds, priority, smallestDisplacement, maxWaitTime);
  }
}
