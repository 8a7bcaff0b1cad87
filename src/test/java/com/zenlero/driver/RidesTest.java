package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlero.driver.ui.DropOffTripAssigned;
import com.zenlero.driver.ui.HomeFragment;
import com.zenlero.driver.ui.RidesFragment;
import com.zenlero.driver.ui.TripdetailsFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** My rides (paging, empty and error alerts, start button); the paging stop of PaginationHelper. */
public class RidesTest extends AppTest {

    private RecyclerView openRides(MainActivity activity) {
        RidesFragment rides = waitForScreen(activity, RidesFragment.class);
        return (RecyclerView) rides.getView().findViewById(R.id.ridesList);
    }

    private static void waitForRows(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** Lays the list out and scrolls it to its last row, as a driver's swipe does. */
    private static void scrollToBottom(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        list.scrollBy(0, 1000000);
    }

    private static AlertDialog waitForAlert(final String message) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pagesUntilTotalRowOpensDetailsAndStartOpensTheTrip() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        activity.handleFragmentTransition("rides", null);
        RecyclerView list = openRides(activity);
        waitForRows(list, 10);
        scrollToBottom(list);
        waitForRows(list, 13);

        // All 13 are shown: scrolling to the bottom again asks for nothing (no progress dialog, no alert).
        idleFor(0);
        ShadowAlertDialog.reset();
        scrollToBottom(list);
        idleFor(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A row opens its trip's details; back shows the rides again from the first page.
        row(list, 5).findViewById(R.id.mainLayout).performClick();
        TripdetailsFragment details = waitForScreen(activity, TripdetailsFragment.class);
        assertTrue(details.getArguments().getString("trip_details").contains("\"ST101\""));
        activity.onBackPressed();
        list = openRides(activity);
        waitForRows(list, 10);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // Paging starts over; row 10 is ST106, a drop trip the driver may start.
        scrollToBottom(list);
        waitForRows(list, 13);
        assertEquals("Dropoff", text(row(list, 10), R.id.tripStatus));
        row(list, 10).findViewById(R.id.startButton).performClick();
        DropOffTripAssigned dropoff = waitForScreen(activity, DropOffTripAssigned.class);
        assertEquals("ST106", dropoff.getArguments().getString("share_trip_id"));
    }

    /** No trips: "No trips availble", whose Ok leads home; a failed request: something_went_wrong. */
    @Test
    public void emptyAndFailedRidesShowAlerts() {
        loginAs("9123456780");
        MainActivity activity = launch();
        activity.handleFragmentTransition("rides", null);
        openRides(activity);
        AlertDialog empty = waitForAlert("No trips availble");
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        waitForScreen(activity, HomeFragment.class);

        backend.stop();
        activity.handleFragmentTransition("rides", null);
        openRides(activity);
        waitForAlert(activity.getString(R.string.something_went_wrong_text));
        assertTrue(activity.getFragment() instanceof RidesFragment);
    }
}
