/*
 * Robolectric tests that drive LocationStreamer, the repository and the Google Play services data
 * source against a shadowed platform LocationManager. Each test starts with fine permission
 * granted and the streamer initialised. It then plants cached fixes or pushes live ones through
 * the shadow, and idles the main looper before checking what the Rx observers received. The
 * repository test swaps in a recording data source instead of the platform.
 */
package com.library.vyom.location;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.library.vyom.location.datasource.LocationDataSource;
import com.library.vyom.location.datasource.LocationDataSource.LocationType;
import com.library.vyom.location.datasource.LocationGooglePlayServicesDataSource;
import com.library.vyom.location.entrypoint.LocationStreamer;
import com.library.vyom.location.models.Location;
import com.library.vyom.location.repository.LocationRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationStreamerTest {
    private Application application;
    /**
     * Shadow of the system LocationManager, through which tests plant cached fixes, push live
     * fixes, turn device location off and read the registered requests.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        // Only fine permission is granted by default; the permission tests deny it to try coarse
        // permission alone and no permission at all.
        shadowOf(application).grantPermissions(ACCESS_FINE_LOCATION);
        // Called before every test, including after callsBeforeInitialiseThrow has cleared the
        // static entry point by reflection.
        LocationStreamer.initialise(application);
    }

    @Test
    public void lastKnownLocationHoldsTheCachedFix() {
        android.location.Location fix = fix(12.5, 77.25, 1000);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        TestObserver<Location> observer = LocationStreamer.getOneTimeLocation(LocationType.LAST_KNOWN).test();
        idle();

        observer.assertComplete();
        assertSameFix(fix, observer.values().get(0));

        // The Single is built and idled before anyone subscribes, then checked with no further
        // idle, so it must already hold its fix or produce it at once on subscription.
        Single<Location> subscribedLate = LocationStreamer.getOneTimeLocation(LocationType.LAST_KNOWN);
        idle();
        subscribedLate.test().assertComplete().assertValueCount(1);
    }

    @Test
    public void freshLocationTakesOneFixThenStopsTheProvider() {
        TestObserver<Location> observer = LocationStreamer.getOneTimeLocation(LocationType.FRESH).test();
        idle();
        // Two fixes are pushed, and only the first one, with latitude 1, may reach the subscriber.
        locationManager.simulateLocation(fix(1, 2, 1000));
        locationManager.simulateLocation(fix(3, 4, 5000));
        idle();

        observer.assertComplete();
        assertEquals(1, observer.valueCount());
        assertEquals(1, observer.values().get(0).getLatitude(), 0);
        // An empty request list on the GPS provider shows that the one-shot request was removed
        // after its fix.
        assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void locationUpdatesStreamEveryFixUntilDisposed() {
        // Interval 1000 ms, fastest interval 500 ms, high accuracy, displacement 0 and max wait 0,
        // in the argument order the repository test records.
        TestObserver<Location> observer = LocationStreamer.getLocationUpdates(1000, 500, LocationRequest.PRIORITY_HIGH_ACCURACY, 0, 0).test();
        idle();
        android.location.Location first = fix(1, 2, 1000);
        android.location.Location second = fix(3, 4, 5000);
        locationManager.simulateLocation(first);
        locationManager.simulateLocation(second);
        idle();

        assertEquals(2, observer.valueCount());
        assertSameFix(first, observer.values().get(0));
        assertSameFix(second, observer.values().get(1));
        // The stream stays open after the fixes; here only disposing ends it.
        observer.assertNotComplete();

        // Checked without idling, so disposing must unregister the platform request at once.
        observer.dispose();
        assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void locationSettingCheckIsTrueWhenOnAndFailsWhenOff() {
        LocationGooglePlayServicesDataSource dataSource = new LocationGooglePlayServicesDataSource(application);
        TestObserver<Boolean> on = dataSource.isLocationSettingOn().test();
        idle();
        on.assertResult(true);
        Single<Boolean> subscribedLate = dataSource.isLocationSettingOn();
        idle();
        subscribedLate.test().assertResult(true);

        // With device location off, the check must fail with exactly one error and emit no value,
        // rather than emit false.
        locationManager.setLocationEnabled(false);
        TestObserver<Boolean> off = dataSource.isLocationSettingOn().test();
        idle();
        off.assertNoValues();
        assertEquals(1, off.errorCount());
    }

    @Test
    public void repositoryForwardsBothCallsUnchanged() {
        // assertSame below checks identity, so the repository must return this very object and not
        // a copy.
        Location location = new Location(1, 2, 3, 4, 5, 6, 7);
        // Records every argument the fake data source receives, in call order.
        List<Object> calls = new ArrayList<>();
        LocationDataSource source = new LocationDataSource() {
            @Override
            public Single<Location> getOneTimeLocation(LocationType locationType, Looper looper) {
                calls.add(locationType);
                calls.add(looper);
                return Single.just(location);
            }

            @Override
            public Observable<Location> getLocationUpdates(long interval, long fastestInterval, int accuracy, int displacement, long maxWaitTime) {
                // The five update parameters are joined into one entry, for example
                // 10,20,30,40,50, so their order is checked too.
                calls.add(interval + "," + fastestInterval + "," + accuracy + "," + displacement + "," + maxWaitTime);
                return Observable.just(location);
            }
        };
        LocationRepository repository = new LocationRepository(source);
        Looper looper = Looper.getMainLooper();

        assertSame(location, repository.getOneTimeLocation(LocationType.FRESH, looper).blockingGet());
        assertSame(location, repository.getLocationUpdates(10, 20, 30, 40, 50).blockingFirst());
        // Three entries: the type and the looper from the one-time call, then the joined update
        // parameters. An extra or a lost call changes the count.
        assertEquals(3, calls.size());
        assertSame(LocationType.FRESH, calls.get(0));
        assertSame(looper, calls.get(1));
        assertEquals("10,20,30,40,50", calls.get(2));
    }

    @Test
    public void callsBeforeInitialiseThrow() throws Exception {
        // Reflection sets the private static field to null to reach the uninitialised state;
        // renaming that field makes this test fail with NoSuchFieldException.
        Field entryPoint = LocationStreamer.class.getDeclaredField("locationStreamerEntryPoint");
        entryPoint.setAccessible(true);
        entryPoint.set(null, null);

        String message = "You must initialize LocationStreamer before using it !";
        // startsWith lets the message carry more text after this sentence.
        assertTrue(assertThrows(RuntimeException.class,
                () -> LocationStreamer.getOneTimeLocation(LocationType.LAST_KNOWN)).getMessage().startsWith(message));
        assertTrue(assertThrows(RuntimeException.class,
                () -> LocationStreamer.getLocationUpdates(1000, 500, LocationRequest.PRIORITY_HIGH_ACCURACY, 0, 0)).getMessage().startsWith(message));
    }

    @Test
    public void withoutPermissionEveryCallFailsWithSecurityException() {
        // With both permissions denied, errors are asserted without idling, so each call must fail
        // at subscription.
        shadowOf(application).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);

        LocationStreamer.getOneTimeLocation(LocationType.LAST_KNOWN).test().assertError(SecurityException.class);
        LocationStreamer.getLocationUpdates(1000, 500, LocationRequest.PRIORITY_HIGH_ACCURACY, 0, 0).test().assertError(SecurityException.class);
    }

    @Test
    public void coarsePermissionAloneIsEnough() {
        shadowOf(application).denyPermissions(ACCESS_FINE_LOCATION);
        shadowOf(application).grantPermissions(ACCESS_COARSE_LOCATION);
        // The fix is cached on the network provider, which coarse permission covers; no GPS fix
        // exists.
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(5, 6, 1000));

        TestObserver<Location> observer = LocationStreamer.getOneTimeLocation(LocationType.LAST_KNOWN).test();
        idle();

        observer.assertValueCount(1);
    }

    @Test
    public void lastKnownLocationFailsWithoutACachedFix() {
        // No fix is cached, so the lookup must fail with this exact message instead of emitting a
        // value.
        TestObserver<Location> observer = LocationStreamer.getOneTimeLocation(LocationType.LAST_KNOWN).test();
        idle();

        observer.assertErrorMessage("location returned was null");
    }

    /**
     * Builds a platform fix at the given place and time. Accuracy 8, altitude 900, speed 3 and
     * bearing 45 are fixed and nonzero, so every mapped field is compared against a known value.
     */
    private static android.location.Location fix(double latitude, double longitude, long time) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8);
        fix.setAltitude(900);
        fix.setSpeed(3);
        fix.setBearing(45);
        fix.setTime(time);
        // The platform counts a fix without elapsed realtime as incomplete. A time of 1000 ms
        // gives 1,000,000,000 ns.
        fix.setElapsedRealtimeNanos(time * 1000000);
        return fix;
    }

    /**
     * Compares exactly, with delta 0, because the mapping copies values without arithmetic; float
     * fields widen to double without loss.
     */
    private static void assertSameFix(android.location.Location expected, Location actual) {
        assertEquals(expected.getLatitude(), actual.getLatitude(), 0);
        assertEquals(expected.getLongitude(), actual.getLongitude(), 0);
        assertEquals(expected.getAccuracy(), actual.getAccuracy(), 0);
        assertEquals(expected.getAltitude(), actual.getAltitude(), 0);
        assertEquals(expected.getSpeed(), actual.getSpeed(), 0);
        assertEquals(expected.getBearing(), actual.getBearing(), 0);
        assertEquals(expected.getTime(), actual.getTime());
    }

    private static void idle() {
        // Runs everything queued on the main looper, so callbacks posted there have reached the
        // observers before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
