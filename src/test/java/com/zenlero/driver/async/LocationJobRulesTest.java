/*
 * Checks the rules of location tracking: the JSON body CartrHttpService builds for a batch of
 * DriverLocation, whose retry count goes up each time the same objects are sent, and which
 * throwables make EventJob run again. The first test needs no server. The second logs in and then
 * stops the backend, so that a real post fails.
 */
package com.zenlero.driver.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonSyntaxException;
import com.veldatec.location.DriverLocation;
import com.zenlero.driver.AppTest;
import com.zenlero.driver.async.events.DriverLocations;
import com.zenlero.driver.http.VeldaTecServiceException;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

/** Location tracking rules: the location packet CartrHttpService sends, and which failures EventJob runs again. */
public class LocationJobRulesTest extends AppTest {

    @Test
    public void packetCountsRetriesUpAndOnlyServerErrorsRunTheJobAgain() throws Exception {
        ArrayList<DriverLocation> list = new ArrayList<DriverLocation>();
        list.add(new DriverLocation(fix(12.9720, 77.6410)));
        CartrHttpService service = new CartrHttpService();
        // The body holds a locations array. The first entry of a fresh location carries retries 0
        // and the coordinates and times of its fix.
        JSONObject first = new JSONObject(service.getVehicleTrackRequestBody(list)).getJSONArray("locations").getJSONObject(0);
        assertEquals(0, first.getInt("retries"));
        assertEquals(77.6410, first.getDouble("lng"), 1e-9);
        assertEquals(list.get(0).getDeviceTime(), first.getLong("device_time"));
        assertEquals(list.get(0).getLocation().getTime(), first.getLong("client_timestamp"));
        // Building the body again from the same list gives retries 1, so each build counts up the
        // retries kept on the DriverLocation objects themselves.
        JSONObject second = new JSONObject(service.getVehicleTrackRequestBody(list)).getJSONArray("locations").getJSONObject(0);
        assertEquals(1, second.getInt("retries"));
        // An empty list still gives the locations key, with an empty array.
        assertEquals("{\"locations\":[]}", service.getVehicleTrackRequestBody(new ArrayList<DriverLocation>()));

        EventJob job = new EventJob(new DriverLocations("[]"), 1);
        // Statuses 500 and 503 run the job again. 401 and 499, just under 500, do not.
        assertTrue(job.shouldReRunOnThrowable(new VeldaTecServiceException(500)));
        assertTrue(job.shouldReRunOnThrowable(new VeldaTecServiceException(503)));
        assertFalse(job.shouldReRunOnThrowable(new VeldaTecServiceException(401)));
        assertFalse(job.shouldReRunOnThrowable(new VeldaTecServiceException(499)));
    }

    /** A post the server never gets fails, and the job runs again; a batch that cannot be read ends it. */
    @Test
    public void anUnreachableServerRunsTheJobAgain() throws Exception {
        loginAs(DRIVER);
        // The backend is stopped after the login, so the post can reach no server.
        backend.stop();
        EventJob job = new EventJob(new DriverLocations("[]"), 1);
        try {
            new CartrHttpService().post("[]");
            fail("the post reported no failure");
        } catch (Exception e) {
            // Whatever the failed post threw must count as a reason to run the job again.
            assertTrue(job.shouldReRunOnThrowable(e));
        }
        // A parse error of the batch ends the job instead of running it again.
        assertFalse(job.shouldReRunOnThrowable(new JsonSyntaxException("not a list")));
    }
}
