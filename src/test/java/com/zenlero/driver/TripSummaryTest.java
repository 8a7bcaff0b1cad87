/*
 * Opens the summary of the completed drop trip ST102 and checks its header fields, its per-stop
 * reached times, and that the Finish button returns home. The test waits for the stops adapter to
 * appear before reading any text, since the screen fills in after its data arrives.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlero.driver.ui.HomeFragment;
import com.zenlero.driver.ui.TripSummaryFragment;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The summary of a completed drop trip; Finish leads home. */
public class TripSummaryTest extends AppTest {

    @Test
    public void completedTripSummaryAndFinishGoesHome() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        // Passing ST102 as share_trip_id picks the trip whose summary is loaded.
        View view = show(activity, "summary", bundle("share_trip_id", "ST102"), TripSummaryFragment.class).getView();
        final RecyclerView stops = (RecyclerView) view.findViewById(R.id.myTripsList);
        // An attached adapter marks the moment the trip data has arrived; reading the views before
        // then would see empty text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stops.getAdapter() != null;
            }
        });
        int[] ids = {R.id.from_text, R.id.to_text, R.id.rideTime, R.id.tripStatus, R.id.tripDistance,
                R.id.tripDuration, R.id.stopsCount, R.id.employeeCount, R.id.boardedCount};
        // Matched to the ids by index. Because this is a drop trip, it starts at the office, and
        // the time is the trip's 18:30 start.
        String[] expected = {"Zenlero Tech Park", "Indiranagar 100 Feet Road", "18:30", "Dropoff", "16.0 kms",
                "1 h11 min", "3", "4", "3"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(view, ids[i]));
        }
        // The office stop (first on a drop trip) is left out; each stop shows when it was reached.
        assertEquals(3, stops.getAdapter().getItemCount());
        // Rows 0 and 2 are the first and last stops after the office is removed, each with its
        // actual reached time.
        assertEquals("EJP 18:48", text(row(stops, 0), R.id.stopKey) + " " + text(row(stops, 0), R.id.stopTime));
        assertEquals("IND 19:20", text(row(stops, 2), R.id.stopKey) + " " + text(row(stops, 2), R.id.stopTime));

        view.findViewById(R.id.trip_finish).performClick();
        waitForScreen(activity, HomeFragment.class);
    }
}
