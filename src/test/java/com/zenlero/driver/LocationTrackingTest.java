package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.veldatec.location.VehicleLocationPoller;
import com.zenlero.driver.meter.Meter;
import com.zenlero.driver.service.LocationService;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** LocationService's poller sends fixes to the locations URL, retries a 5xx, adds up trip distance. */
public class LocationTrackingTest extends AppTest {

    @Test
    public void fixesAreSentRetriedAndAddUpWhileTheMeterRuns() throws Exception {
        loginAs(DRIVER);
        launch();
        startPoller();
        backend.setLocationsDown(true);
        shadowOf(locationManager()).simulateLocation(fix(12.9720, 77.6410));
        // The job queue re-runs a failed job at once: bring the server back after the first 503.
        long end = System.currentTimeMillis() + 15000;
        while (!answered503() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        backend.setLocationsDown(false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.locations(DRIVER).size() == 1;
            }
        });
        JsonObject sent = backend.locations(DRIVER).get(0);
        assertEquals(12.9720, sent.get("lat").getAsDouble(), 1e-9);
        assertEquals(77.6410, sent.get("lng").getAsDouble(), 1e-9);
        assertEquals("gps", sent.get("location_source").getAsString());

        Meter.getInstance().onTripStart();
        final VehicleLocationPoller poller = LocationService.getLocationPoller();
        // The trip-rate PollTask samples every 2 s (real time): let it take the first fix.
        final long sampled = System.currentTimeMillis() + 2500;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > sampled;
            }
        });
        // About 300 m north; a later elapsed time, or the platform drops it as too fast.
        Location next = fix(12.9747, 77.6410);
        next.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(3));
        shadowOf(locationManager()).simulateLocation(next);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return poller.getDistance() > 0;
            }
        });
        assertEquals(0.30, poller.getDistance(), 0.005);
        assertEquals("0.3", poller.getFormattedDistance());
    }

    @Test
    public void noFixIn19SecondsShowsLocationUnavailable() {
        loginAs(DRIVER);
        launch();
        startPoller();
        idleFor(18900);
        assertNull(ShadowToast.getTextOfLatestToast());
        idleFor(100);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Location unavailable. Using last known location".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Stops the poller's thread and timers, as logout does, so they do not outlive the test. */
    @After
    public void stopPoller() {
        LocationService.cleanUp();
    }

    /** Creates LocationService and waits until its poller listens for GPS (its 19 s wait starts just before). */
    private void startPoller() {
        final int before = gpsListeners();
        startService(LocationService.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gpsListeners() > before;
            }
        });
    }

    private static int gpsListeners() {
        return shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    private static boolean answered503() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CartrHttpService")) {
            if ("503".equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
