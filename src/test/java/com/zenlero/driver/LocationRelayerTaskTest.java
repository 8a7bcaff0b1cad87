/*
 * Runs LocationRelayerTask synchronously on the test thread in two failure cases. In the first,
 * the backend rejects locations for one second. In the second, the locations URL points for one
 * second at a closed local port. A helper thread undoes each failure after the delay, and the test
 * checks that the batch still arrives. The first case also checks the stored fields and the retry
 * count.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.veldatec.location.DriverLocation;
import com.veldatec.location.LocationRelayerTask;
import com.zenlero.driver.context.DriverContext;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/** LocationRelayerTask posts a batch to DriverContext's track URL and backs off on a non-2xx answer or a network error. */
public class LocationRelayerTaskTest extends AppTest {

    @Test
    public void postsTheBatchAgainAfterTheFirstBackOff() throws Exception {
        ArrayList<DriverLocation> batch = new ArrayList<DriverLocation>();
        batch.add(new DriverLocation(fix(12.9720, 77.6410)));
        batch.add(new DriverLocation(fix(12.9747, 77.6410)));
        backend.setLocationsDown(true);
        after(1000, () -> backend.setLocationsDown(false));
        long start = System.currentTimeMillis();
        new LocationRelayerTask(batch, new DriverContext("TEST", context(), backend.issueToken(DRIVER))).run();
        // run blocks through its back-off, so an elapsed time of at least 2000 ms shows the first
        // back-off lasts 2 s or more, longer than the 1 s outage, and the second attempt succeeds.
        assertTrue(System.currentTimeMillis() - start >= 2000);

        List<JsonObject> stored = backend.locations(DRIVER);
        assertEquals(2, stored.size());
        // A TreeSet is equal to any Set with the same keys, so the order of the JSON keys does not
        // matter.
        assertEquals(new TreeSet<String>(Arrays.asList("lat", "lng", "client_timestamp", "device_time",
                "location_source", "retries")), stored.get(0).keySet());
        assertEquals(12.9747, stored.get(1).get("lat").getAsDouble(), 1e-9);
        assertEquals("gps", stored.get(1).get("location_source").getAsString());
        // The second attempt: one retry.
        assertEquals(1, stored.get(0).get("retries").getAsInt());
        assertEquals(1, stored.get(1).get("retries").getAsInt());
    }

    @Test
    public void postsTheBatchAgainWhenTheServerCouldNotBeReached() throws Exception {
        // The current URL is saved so the helper thread can put it back.
        final String url = System.getProperty("cartr.locations.url");
        // Binding port 0 takes a free port, and closing the socket leaves a port that nothing
        // listens on, so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("cartr.locations.url", "http://127.0.0.1:" + closed.getLocalPort() + "/locations");
        closed.close();
        Thread restore = after(1000, () -> System.setProperty("cartr.locations.url", url));
        ArrayList<DriverLocation> batch = new ArrayList<DriverLocation>();
        batch.add(new DriverLocation(fix(12.9720, 77.6410)));
        new LocationRelayerTask(batch, new DriverContext("TEST", context(), backend.issueToken(DRIVER))).run();
        // Joining ensures the property is restored before the assertion and before any later test
        // reads it.
        restore.join();

        assertEquals(1, backend.locations(DRIVER).size());
    }

    /**
     * The helper starts a thread that sleeps, then runs the action; an interrupt during the sleep
     * skips the action. The thread is returned so the caller can join it.
     */
    private static Thread after(final long millis, final Runnable action) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    return;
                }
                action.run();
            }
        };
        thread.start();
        return thread;
    }
}
