/*
 * Supplies locations from the Google Play services fused location provider and turns its task and
 * callback results into RxJava streams of the app's Location model. Each public request first
 * checks that fine or coarse location permission is granted and, if not, returns an error stream
 * instead of throwing. Continuous and one-shot fresh requests share one path: build a
 * LocationRequest, register a callback that pushes mapped locations into a PublishSubject, and
 * unregister that callback when the shared stream is disposed. Last-known locations and the
 * settings check adapt a single Task into a Single through an AsyncSubject.
 */
package com.library.vyom.location.datasource;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.library.vyom.location.models.Location;
import com.library.vyom.location.utils.MapperUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.subjects.AsyncSubject;
import io.reactivex.subjects.PublishSubject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class LocationGooglePlayServicesDataSource implements LocationDataSource {
    /**
     * Holds the application context taken from the caller's context; it is used for permission
     * checks, the settings client and mapping each platform location to the app model.
     */
    @NonNull
    private Context context;
    /**
     * One client serves every request from this instance; callbacks registered on it are removed
     * only by the dispose hook in getLocationUpdatesObservable.
     */
    @NonNull
    private FusedLocationProviderClient fusedLocationProviderClient;


    public LocationGooglePlayServicesDataSource(@NonNull Context context){
        this.context = context.getApplicationContext();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    @Override
    @RequiresPermission(anyOf = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION})
    public Single<Location> getOneTimeLocation(LocationType locationType, @Nullable Looper looper){
        // Passes when either permission is granted; only when both are missing does the call fail,
        // and the failure is delivered through the Single rather than thrown.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Single.error(new SecurityException("Location permission not granted. Please make sure app has access to either coarse or fine location."));
        }

        // LAST_KNOWN asks the provider for its stored last location; any other value, here FRESH,
        // falls through to a new single-update request.
        if(locationType.equals(LocationType.LAST_KNOWN)) {
            return getLastKnownLocationSingle();
        }

        // Fresh fix: 1000 ms interval and fastest interval, high-accuracy priority, zero minimum
        // displacement, 1000 ms max wait, one update. take(1) completes after the first location
        // and disposes upstream, which runs removeLocationUpdates; singleOrError then adapts the
        // result to a Single.
        return getLocationUpdatesOnce(1000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY, 0, 1000, looper)
                .take(1).singleOrError();

    }

    @Override
    @RequiresPermission(anyOf = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION})
    public Observable<Location> getLocationUpdates(long desiredUpdateIntervalInMilliSeconds, long fastestUpdateIntervalInMilliSeconds, int accuracy, int displacement, long maxWaitTime) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Observable.error(new SecurityException("Location permission not granted. Please make sure app has access to either coarse or fine location."));
        }

        // Unlimited updates (onlyOnce false) with a null looper; the stream keeps running until
        // its subscribers dispose.
        return getLocationUpdatesObservable(desiredUpdateIntervalInMilliSeconds, fastestUpdateIntervalInMilliSeconds, accuracy, displacement, maxWaitTime, false, null);
    }

    /**
     * Used by the fresh one-time path: same permission gate, but the request is capped at one
     * update and callbacks run on the caller-supplied looper.
     */
    @RequiresPermission(anyOf = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION})
    private Observable<Location> getLocationUpdatesOnce(long desiredUpdateIntervalInMilliSeconds, long fastestUpdateIntervalInMilliSeconds, int accuracy, int displacement, long maxWaitTime, @Nullable Looper looper) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Observable.error(new SecurityException("Location permission not granted. Please make sure app has access to either coarse or fine location."));
        }

        return getLocationUpdatesObservable(desiredUpdateIntervalInMilliSeconds, fastestUpdateIntervalInMilliSeconds, accuracy, displacement, maxWaitTime, true, looper);
    }

    /**
     * Registers with the provider as soon as this method is called, not on subscription.
     * PublishSubject replays nothing, so a location that arrives before the first subscriber does
     * not reach it.
     */
    @SuppressLint({"MissingPermission"})
    private Observable<Location> getLocationUpdatesObservable(long desiredUpdateIntervalInMilliSeconds, long fastestUpdateIntervalInMilliSeconds, int accuracy, int displacement, long maxWaitTime, boolean onlyOnce, @Nullable Looper looper) {
        LocationRequest locationRequest = createLocationRequest(desiredUpdateIntervalInMilliSeconds, fastestUpdateIntervalInMilliSeconds, accuracy, displacement, maxWaitTime, onlyOnce);
        PublishSubject<Location> locationUpdatesPublishSubject = PublishSubject.create();

        LocationCallback locationCallback = getLocationCallback(locationUpdatesPublishSubject);
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, looper);
        // Stop the platform updates once the last subscriber disposes
        return locationUpdatesPublishSubject.doOnDispose(() ->
        {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }).share();
    }

    /**
     * Builds a settings request carrying the given LocationRequest, so the settings check matches
     * that request.
     */
    private LocationSettingsRequest createLocationSettingsRequest(LocationRequest locationRequest) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        return builder.build();
    }

    /**
     * Uses a default LocationRequest with no interval, priority or displacement set; this is what
     * the public isLocationSettingOn() checks against.
     */
    private LocationSettingsRequest createSimpleLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        LocationRequest locationRequest = new LocationRequest();
        builder.addLocationRequest(locationRequest);
        return builder.build();
    }

    /**
     * Copies the caller's values straight onto the request without validation: intervals and
     * maxWaitTime in milliseconds, accuracy as a priority constant such as PRIORITY_HIGH_ACCURACY,
     * displacement in meters. For example, the fresh one-time path passes 1000, 1000,
     * PRIORITY_HIGH_ACCURACY, 0, 1000, true.
     */
    private LocationRequest createLocationRequest(long desiredUpdateIntervalInMilliSeconds, long fastestUpdateIntervalInMilliSeconds, int accuracy, int displacement, long maxWaitTime, boolean onlyOnce) {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(desiredUpdateIntervalInMilliSeconds);
        locationRequest.setFastestInterval(fastestUpdateIntervalInMilliSeconds);
        locationRequest.setPriority(accuracy);
        locationRequest.setSmallestDisplacement(displacement);
        locationRequest.setMaxWaitTime(maxWaitTime);

        // Limits the provider to a single delivery for the one-shot path; continuous requests
        // leave the count unlimited.
        if(onlyOnce) {
            locationRequest.setNumUpdates(1);
        }

        return locationRequest;
    }


    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION})
    private Single<Location> getLastKnownLocationSingle(){
        // singleOrError yields only after the subject completes, so the value emitted just before
        // onComplete becomes the Single's success. AsyncSubject keeps that outcome for a caller
        // that subscribes after the task has finished.
        AsyncSubject<Location> singleLocationAsyncSubject = AsyncSubject.create();

        Task<android.location.Location> task = fusedLocationProviderClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<android.location.Location>() {
            @Override
            public void onSuccess(android.location.Location location) {
                // A successful task may still deliver null; that case becomes an error so the
                // Single never succeeds with null.
                if (location != null) {
                    singleLocationAsyncSubject.onNext(MapperUtils.convertGoogleLocationObjectToAppLocationObject(context, location));
                    singleLocationAsyncSubject.onComplete();
                }else {
                    singleLocationAsyncSubject.onError(new RuntimeException("location returned was null"));
                }
            }
        });
        // Task failures are passed on unchanged as the Single's error.
        task.addOnFailureListener(e -> singleLocationAsyncSubject.onError(e));

        return singleLocationAsyncSubject.singleOrError();
    }

    /**
     * Succeeds with true when the settings task succeeds; any task failure arrives as an error, so
     * the Single never emits false and callers must treat an error as the negative outcome.
     */
    private Single<Boolean> isLocationSettingOn(LocationSettingsRequest locationSettingsRequest) {
        AsyncSubject<Boolean> locationSettingAsyncSubject = AsyncSubject.create();
        SettingsClient settingsClient = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

        task.addOnSuccessListener(locationSettingsResponse -> {
            locationSettingAsyncSubject.onNext(true);
            locationSettingAsyncSubject.onComplete();
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                locationSettingAsyncSubject.onError(e);
            }
        });

        return locationSettingAsyncSubject.singleOrError();
    }

    /**
     * Public check against a default LocationRequest built by createSimpleLocationSettingsRequest.
     */
    public Single<Boolean> isLocationSettingOn() {
        return isLocationSettingOn(createSimpleLocationSettingsRequest());
    }

    /**
     * A LocationResult can hold several locations; each is mapped to the app model and emitted in
     * list order. Availability changes are only logged under the googleplay tag and never reach
     * subscribers.
     */
    private LocationCallback getLocationCallback(PublishSubject<Location> locationUpdatesPublishSubject) {
        return new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                for (android.location.Location location : locationResult.getLocations()) {
                     locationUpdatesPublishSubject.onNext(MapperUtils.convertGoogleLocationObjectToAppLocationObject(context, location));
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                Log.d("googleplay", locationAvailability.isLocationAvailable() + "");
            }
        };
    }
}
