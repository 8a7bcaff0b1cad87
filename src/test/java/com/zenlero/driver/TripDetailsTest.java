/*
 * Covers the trip details screen reached from a My rides row, plus the model and helper rules
 * behind it. The UI test opens a completed pickup trip, then an assigned one, and checks the
 * header fields, the per-stop punctuality labels and where the start button leads. The other tests
 * build TripDetail and Stop straight from JSON, checking that the office stop is dropped, how late
 * or early a stop was reached, and how TimeFromatHelper turns server times into text.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlero.driver.helpers.TimeFromatHelper;
import com.zenlero.driver.models.Route;
import com.zenlero.driver.models.Stop;
import com.zenlero.driver.models.TripDetail;
import com.zenlero.driver.ui.RidesFragment;
import com.zenlero.driver.ui.TripdetailsFragment;
import com.zenlero.driver.ui.pickup.TripAssignedStopsListFragment;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

/** Trip details opened from a My rides row; the trip parsing, punctuality and time format rules. */
public class TripDetailsTest extends AppTest {

    /**
     * Waits for the full first page of 10 rows before clicking, because a row that is not yet
     * bound cannot be found or clicked.
     */
    private RecyclerView openRow(MainActivity activity, int position) {
        final RecyclerView rides = (RecyclerView) waitForScreen(activity, RidesFragment.class).getView()
                .findViewById(R.id.ridesList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rides.getAdapter() != null && rides.getAdapter().getItemCount() == 10;
            }
        });
        row(rides, position).findViewById(R.id.mainLayout).performClick();
        return (RecyclerView) waitForScreen(activity, TripdetailsFragment.class).getView().findViewById(R.id.myTripsList);
    }

    @Test
    public void completedTripShowsStatsAndPunctualityAndAssignedTripStarts() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        activity.handleFragmentTransition("rides", null);
        // Row 5 is the completed trip ST101, whose start button must be hidden.
        RecyclerView stops = openRow(activity, 5);
        View view = activity.getFragment().getView();
        // The ids and the expected texts are matched by index, so both arrays must keep the same
        // order and length.
        int[] ids = {R.id.from_text, R.id.to_text, R.id.rideTime, R.id.rideDate, R.id.tripStatus, R.id.tripDistance,
                R.id.tripDuration, R.id.stopsCount, R.id.employeeCount, R.id.boardedCount};
        String[] expected = {"Indiranagar 100 Feet Road", "Zenlero Tech Park", "08:00", "14 Dec 2026", "Pickup",
                "15.0kms", "1 h5 min", "3", "4", "3"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(view, ids[i]));
        }
        assertEquals(View.GONE, view.findViewById(R.id.startButton).getVisibility());
        // ST101: office stop dropped; IND reached 2 min late, DML 13, EJP 5.
        assertEquals(3, stops.getAdapter().getItemCount());
        String[] codes = {"IND", "DML", "EJP"};
        String[] labels = {"On time", "13 min delay", "On time"};
        for (int i = 0; i < 3; i++) {
            assertEquals(codes[i], text(row(stops, i), R.id.stopKey));
            assertEquals(labels[i], text(row(stops, i), R.id.time_threshold));
        }
        assertEquals("08:10", text(row(stops, 0), R.id.stopTime));
        assertEquals("1", text(row(stops, 0), R.id.femaleCount));

        activity.onBackPressed();
        // Row 9 is the assigned pickup trip ST105: it shows no boarded count yet, and its start
        // button opens the pickup stops screen.
        openRow(activity, 9);
        assertEquals(View.GONE, activity.getFragment().getView().findViewById(R.id.boardedCountLayout).getVisibility());
        activity.getFragment().getView().findViewById(R.id.startButton).performClick();
        TripAssignedStopsListFragment pickup = waitForScreen(activity, TripAssignedStopsListFragment.class);
        assertEquals("ST105", pickup.getArguments().getString("share_trip_id"));
        // Starting the trip leaves no back stack entry, so back does not return to the details
        // screen.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Route: the office stop is dropped (last on pickup, first on drop trips); isAllStopsReached. */
    @Test
    public void routeDropsTheOfficeStopAndTellsWhenAllStopsAreReached() throws Exception {
        // On a pickup trip the office is the last stop, so dropping it leaves three stops, and the
        // trip's destination address is the office.
        Route pickup = trip("ST105").getRoute();
        assertEquals(3, pickup.getNumberOfStops());
        assertEquals("EJP", pickup.getStopAt(2).getStopCode());
        assertEquals("Zenlero Tech Park", pickup.getToAddress());
        assertFalse(pickup.isAllStopsReached());
        // On a drop trip the office comes first instead: EJP becomes stop 0, and the office is the
        // start address.
        Route drop = trip("ST106").getRoute();
        assertEquals("EJP", drop.getStopAt(0).getStopCode());
        assertEquals("Zenlero Tech Park", drop.getFromAddress());
        assertTrue(trip("ST101").getRoute().isAllStopsReached());
    }

    private TripDetail trip(String id) throws Exception {
        // Parses the JSON text of the backend's fixture, so each call builds its own TripDetail
        // that no other test shares.
        return new TripDetail(new JSONObject(backend.trip(id).toString()));
    }

    /** Stop.calculateTresholdTime: late, early and unreached stops. */
    @Test
    public void thresholdTimeIsReachedMinusScheduled() throws Exception {
        // Scheduled at 09:15 and reached at 10:40 gives 1 hour 25 minutes.
        assertEquals("1 25", threshold("\"2026-12-17 10:40:00\""));
        // Reached at 07:45, which is 90 minutes early, reads as hour 1 and minute -30, so only the
        // minute part carries the sign.
        assertEquals("1 -30", threshold("\"2026-12-17 07:45:00\""));
        // A null reached time leaves both parts at 0.
        assertEquals("0 0", threshold("null"));
    }

    private static String threshold(String reached) throws Exception {
        // The JSON is written loosely, with unquoted keys and single quotes, which org.json
        // accepts. The reached value is pasted in raw, so callers pass a quoted string or the bare
        // word null.
        Stop stop = new Stop(new JSONObject("{stop_name:A,lat:1,lng:2,stop_id:S,female_count:0,male_count:0,status:"
                + "reached,code:A,schedule_time:'2026-12-17 09:15:00',employees:[],time_threshold:10,"
                + "actual_reached_time:" + reached + "}"));
        // The hour and minute fields are only filled by this call, so it must run before they are
        // read.
        stop.calculateTresholdTime();
        return stop.getHour() + " " + stop.getMin();
    }

    /** TimeFromatHelper: formats server times; "" for text it cannot parse. */
    @Test
    public void timeFormatsAndBadInput() {
        assertEquals("17 Dec 2026", TimeFromatHelper.getParsedTripStartDate("2026-12-17 09:15:00"));
        assertEquals("09:15", TimeFromatHelper.getParsedTripStartTime("2026-12-17 09:15:00"));
        // Text in a different date layout, nonsense text and null all give "" rather than
        // throwing.
        assertEquals("", TimeFromatHelper.getParsedTripStartDate("17/12/2026"));
        assertEquals("", TimeFromatHelper.getParsedTripStartTime("soon"));
        assertEquals("", TimeFromatHelper.getParsedTripStartTime(null));
    }
}
