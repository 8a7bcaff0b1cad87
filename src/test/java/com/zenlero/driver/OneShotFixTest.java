/*
 * Checks that WebsocketService, started while LocationService is not running, registers a GPS
 * listener, sends the first simulated fix to the backend's locations for the driver, and then
 * removes its listener. A second, later fix is then not sent.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.zenlero.driver.service.WebsocketService;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** WebsocketService, started while LocationService is not running, relays one fused fix. */
public class OneShotFixTest extends AppTest {

    @Test
    public void oneFixIsRelayedToTheLocationsUrl() {
        loginAs(DRIVER);
        launch();
        // Listeners already registered are counted first, so the service's request shows as a rise
        // above this count.
        final int before = gpsListeners();
        startService(WebsocketService.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gpsListeners() > before;
            }
        });
        shadowOf(locationManager()).simulateLocation(fix(12.9352, 77.6245));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.locations(DRIVER).size() == 1;
            }
        });
        assertEquals(12.9352, backend.locations(DRIVER).get(0).get("lat").getAsDouble(), 1e-9);
        // The count is back to its start, so the service's listener was removed after the one fix.
        assertEquals(before, gpsListeners());

        // The request ended with the first fix: a later one is not sent.
        Location later = fix(12.9400, 77.6300);
        later.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(10));
        shadowOf(locationManager()).simulateLocation(later);
        // One second of real time lets any late send reach the backend before the count is
        // checked.
        final long end = System.currentTimeMillis() + 1000;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertEquals(1, backend.locations(DRIVER).size());
    }

    private static int gpsListeners() {
        return shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }
}
