package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.veldatec.location.DriverLocation;
import com.veldatec.location.LocationRelayerTask;
import com.zenlero.driver.context.DriverContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/** J23: LocationRelayerTask posts a batch to DriverContext's track URL and backs off on a non-2xx answer. */
public class LocationRelayerTaskTest extends AppTest {

    @Test
    public void postsTheBatchAgainAfterTheFirstBackOff() throws Exception {
        ArrayList<DriverLocation> batch = new ArrayList<DriverLocation>();
        batch.add(new DriverLocation(fix(12.9720, 77.6410)));
        batch.add(new DriverLocation(fix(12.9747, 77.6410)));
        backend.setLocationsDown(true);
        Thread restore = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                backend.setLocationsDown(false);
            }
        };
        restore.start();
        long start = System.currentTimeMillis();
        new LocationRelayerTask(batch, new DriverContext("TEST", context(), backend.issueToken(DRIVER))).run();
        assertTrue(System.currentTimeMillis() - start >= 2000);

        List<JsonObject> stored = backend.locations(DRIVER);
        assertEquals(2, stored.size());
        assertEquals(new TreeSet<String>(Arrays.asList("lat", "lng", "client_timestamp", "device_time",
                "location_source", "retries")), stored.get(0).keySet());
        assertEquals(12.9747, stored.get(1).get("lat").getAsDouble(), 1e-9);
        assertEquals("gps", stored.get(1).get("location_source").getAsString());
        // The second attempt: one retry.
        assertEquals(1, stored.get(0).get("retries").getAsInt());
        assertEquals(1, stored.get(1).get("retries").getAsInt());
    }
}
