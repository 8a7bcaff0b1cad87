/*
 * Tests the trip status rules that the trip screens rely on, using the backend's pickup trip ST105
 * and drop trip ST106. Routes and stops are built straight from fixture JSON, and their statuses
 * are then changed in memory to check when a route counts as reached and when a stop's or a trip's
 * employees count as handled. The last test checks that the request objects read the trip's
 * current status and the meter each time a body is built, and how status and distance are written
 * into that body.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlero.driver.meter.Meter;
import com.zenlero.driver.models.Employee;
import com.zenlero.driver.models.Route;
import com.zenlero.driver.models.SharedTrip;
import com.zenlero.driver.models.Stop;
import com.zenlero.driver.request.DriverTripStatusUpdateRequestObject;
import com.zenlero.driver.request.TripStatusUpdateRequestObject;

import com.zenlero.driver.service.LocationService;

import org.json.JSONObject;
import org.junit.Test;

/** The status rules and request bodies the trip screens rest on, on the backend's trips ST105 and ST106. */
public class TripRulesTest extends AppTest {

    @Test
    public void routesLeaveTheOfficeOutAndAreReachedWhenNoStopIsPendingOrNext() throws Exception {
        Route pickup = trip("ST105").getRoute();
        Route drop = trip("ST106").getRoute();
        assertEquals("IND DML EJP", codes(pickup));
        assertEquals("EJP DML IND", codes(drop));
        assertFalse(pickup.isAllStopsReached());
        pickup.getStopAt(0).setStatus("completed");
        pickup.getStopAt(1).setStatus("reached");
        // Completed, reached and cancelled stops all count as done, but one next_stop keeps the
        // route unfinished until it is cancelled.
        pickup.getStopAt(2).setStatus("next_stop");
        assertFalse(pickup.isAllStopsReached());
        pickup.getStopAt(2).setStatus("cancelled");
        assertTrue(pickup.isAllStopsReached());
    }

    @Test
    public void handledMeansNoOnePendingAndDroppedMeansNoOnePicked() throws Exception {
        // In the fixture, every employee at this stop starts in a state that is neither handled
        // nor picked.
        Stop stop = trip("ST105").getStopAt(0);
        assertFalse(stop.isAllEmployeesHandled());
        // With no one picked, the stop already counts as all dropped. Picking one employee makes
        // that false, and dropping that employee makes it true again.
        assertTrue(stop.isAllEmployeesDropeed());
        stop.getEmployeeAt(0).setStatus("picked");
        stop.getEmployeeAt(1).setStatus("no_show");
        assertTrue(stop.isAllEmployeesHandled());
        assertFalse(stop.isAllEmployeesDropeed());
        stop.getEmployeeAt(0).setStatus("dropped");
        assertTrue(stop.isAllEmployeesDropeed());

        SharedTrip drop = trip("ST106");
        String[] statuses = {"picked", "no_show", "cancelled", "dropped", "pending"};
        for (int i = 0; i < statuses.length; i++) {
            drop.getListOfEmployees().get(i).setStatus(statuses[i]);
        }
        // Of picked, no_show, cancelled, dropped and pending, two count as picked. Pending is the
        // only one that keeps the trip unhandled, since changing it to picked makes the check
        // pass.
        assertEquals(2, drop.listOfEmployeesPicked());
        assertFalse(drop.checkIfAllEmployeesHandled());
        drop.getListOfEmployees().get(4).setStatus("picked");
        assertTrue(drop.checkIfAllEmployeesHandled());
    }

    @Test
    public void statusBodiesStartCompleteInMetresAndNameTheEmployeesMove() throws Exception {
        loginAs(DRIVER);
        launch();
        startService(LocationService.class);
        SharedTrip trip = trip("ST105");
        Meter meter = new Meter();
        // The body is built again on each getRequestBody call, so later changes to the trip's
        // status or the meter appear without building a new request.
        TripStatusUpdateRequestObject request = new TripStatusUpdateRequestObject(trip, meter);
        assertTrue(request.getUrl().endsWith("/api/share_trips/ST105/status"));
        assertEquals("start", request.getRequestBody().getString("status"));
        assertFalse(request.getRequestBody().has("distance"));
        trip.setStatus("pending");
        // A trip that has not started, whether in its fixture status or pending, asks to start and
        // sends no distance.
        assertEquals("start", request.getRequestBody().getString("status"));
        trip.setStatus("started");
        assertEquals("complete", request.getRequestBody().getString("status"));
        assertEquals(0, request.getRequestBody().getDouble("distance"), 0);
        meter.setDistance("2.5");
        // The meter's "2.5" is sent as 2500, so the distance is multiplied by 1000 when it goes
        // into the body.
        assertEquals(2500, request.getRequestBody().getDouble("distance"), 0);
        trip.setStatus("completed");
        // A completed trip sends no status at all.
        assertFalse(request.getRequestBody().has("status"));

        Employee employee = trip.getStopAt(0).getEmployeeAt(0);
        DriverTripStatusUpdateRequestObject update = new DriverTripStatusUpdateRequestObject("ST105", employee);
        // The employee's own trip id, ST105-E1, is nested under the shared trip's id in the URL.
        assertTrue(update.getUrl().endsWith("/api/share_trips/ST105/trips/ST105-E1/status"));
        // Each pair maps an employee status to the status sent. Pending falls through to "drop",
        // like dropped, and every body carries lat, lng and a client timestamp.
        String[][] moves = {{"no_show", "no_show"}, {"picked", "pickup"}, {"dropped", "drop"}, {"pending", "drop"}};
        for (String[] move : moves) {
            employee.setStatus(move[0]);
            JSONObject body = update.getRequestBody();
            assertEquals(move[1], body.getString("status"));
            assertTrue(body.has("lat") && body.has("lng") && body.has("client_timestamp"));
        }
    }

    private SharedTrip trip(String id) throws Exception {
        return new SharedTrip(new JSONObject(backend.trip(id).toString()));
    }

    /**
     * Joins the stop codes with single spaces in route order, for example "IND DML EJP".
     */
    private static String codes(Route route) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < route.getNumberOfStops(); i++) {
            codes.append(i == 0 ? "" : " ").append(route.getStopAt(i).getStopCode());
        }
        return codes.toString();
    }
}
