// Stand-in for Google Play services' SettingsClient: answers from the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Succeeds when device location is on; fails with an ApiException that asks for a resolution
     * otherwise.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest locationSettingsRequest) {
        if (locationManager.isLocationEnabled()) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        // This is a plain ApiException, whereas the real client fails with a
        // ResolvableApiException that carries the resolution.
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED)));
    }
}
