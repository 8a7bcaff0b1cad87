/*
 * Drives the drop-off trip screen against the test backend for trips ST106, ST110 and ST999. The
 * first test walks the whole flow. It loads the employee list and checks that a tap before the
 * trip starts only toasts. It then starts the trip, marks each row boarded or no-show and checks
 * each employee's status on the server. Once every row is handled, it follows the switch to the
 * stops list and drops an employee at a stop. The other tests check that an all-dropped trip opens
 * the stops screen only once, and that an unloaded trip ignores the trip button.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlero.driver.ui.DropOffTripAssigned;
import com.zenlero.driver.ui.pickup.EmployeeFragment;
import com.zenlero.driver.ui.pickup.TripAssignedStopsListFragment;

import com.zenlero.driver.service.LocationService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The drop-off trip screen, and dropping at a stop (trip ST106: EJP(E4), DML(E3, E12), IND(E1, E2)). */
public class DropOffTripTest extends AppTest {

    @Test
    public void startBoardNoShowUndoThenEveryoneHandledOpensTheStops() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        startService(LocationService.class);
        DropOffTripAssigned screen = show(activity, "dropoff_trip", bundle("share_trip_id", "ST106"),
                DropOffTripAssigned.class);
        RecyclerView list = screen.getView().findViewById(R.id.recyclerDropoffList);
        // Rows exist only after the adapter is set, which is the sign that the trip details have
        // loaded.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Drop-off Trip", activity.getSupportActionBar().getTitle());
        assertEquals("5 Employees", text(screen.getView(), R.id.dropoddEmployeeCount));
        String[] names = {"Rahul Verma", "Meera Nair", "Rohan Das", "Asha Rao", "Vikram Shetty"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(list, i), R.id.employeeNameText));
        }
        tap(list, 0, R.id.employeeboardedLayout);
        // The toast text is matched exactly as the app spells it.
        assertEquals("Trip not yet startrd", ShadowToast.getTextOfLatestToast());

        TextView status = screen.getView().findViewById(R.id.tripStatusButton);
        status.performClick();
        // The test waits for both the server status and the button label, so later board taps run
        // against a trip that is started on both sides.
        waitFor(() -> "started".equals(backend.trip("ST106").get("status").getAsString())
                && "TRIP STARTED".equals(status.getText().toString()));

        tap(list, 0, R.id.employeeboardedLayout);
        waitFor(() -> "picked".equals(employee(1, 0)));
        // Undo is local: the row shows its buttons again and the employee counts as pending.
        View rahul = row(list, 0);
        rahul.findViewById(R.id.employeeStatusLayout).performLongClick();
        assertEquals(View.VISIBLE, rahul.findViewById(R.id.employeeIconLayout).getVisibility());
        assertEquals(View.GONE, rahul.findViewById(R.id.employeeStatusLayout).getVisibility());
        // Rows follow route order: row 0 is stop 1's only employee, row 1 is stop 2's first, and
        // rows 2 to 4 are stop 2's second and stop 3's two.
        tap(list, 1, R.id.employeeNoShowLayout);
        waitFor(() -> "no_show".equals(employee(2, 0)));
        for (int i = 2; i < 5; i++) {
            tap(list, i, R.id.employeeboardedLayout);
        }
        waitFor(() -> "picked".equals(employee(2, 1)) && "picked".equals(employee(3, 0)) && "picked".equals(employee(3, 1)));
        // The screen stays here even though all five rows were tapped, because the local undo left
        // Rahul pending; his second board tap completes the set and opens the stops screen.
        assertEquals(DropOffTripAssigned.class, activity.getFragment().getClass());
        tap(list, 0, R.id.employeeboardedLayout);
        waitForScreen(activity, TripAssignedStopsListFragment.class);

        // On a drop trip: the employee's one button drops them at the stop.
        waitFor(() -> stopsList(activity) != null);
        tap(stopsList(activity), 0, R.id.route_info_layout);
        RecyclerView atStop = waitForScreen(activity, EmployeeFragment.class).getView().findViewById(R.id.employeeListView);
        // On this drop trip the single action button at a stop is labelled "Dropped" rather than
        // offering boarded or no-show.
        assertEquals("Dropped", text(row(atStop, 0), R.id.boardedOrPickupText));
        tap(atStop, 0, R.id.employeeboardedLayout);
        waitForScreen(activity, TripAssignedStopsListFragment.class);
        assertEquals("dropped", employee(1, 0));
        // Stop 1 has a single employee, so dropping that one is expected to mark the stop
        // completed on the server.
        assertEquals("completed", backend.trip("ST106").getAsJsonArray("route").get(1).getAsJsonObject()
                .get("status").getAsString());
    }

    /** ST110 has every employee dropped: its list opens the stops screen once, not once per bound row. */
    @Test
    public void everyoneAlreadyHandledOpensTheStopsOnce() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        // A one-slot array lets the anonymous callback increment the count, since locals captured
        // by an inner class must be effectively final.
        final int[] opened = {0};
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                opened[0] += f instanceof TripAssignedStopsListFragment ? 1 : 0;
            }
        }, false);
        activity.handleFragmentTransition("dropoff_trip", bundle("share_trip_id", "ST110"));
        waitForScreen(activity, TripAssignedStopsListFragment.class);
        // Running pending posted work first means any extra open queued per bound row has already
        // happened when the count is checked.
        idleFor(0);
        assertEquals(1, opened[0]);
    }

    /** An unknown trip leaves the details unloaded: a tap on the trip button is ignored. */
    @Test
    public void tripButtonWithoutTheTripDetailsIsIgnored() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        DropOffTripAssigned screen = show(activity, "dropoff_trip", bundle("share_trip_id", "ST999"),
                DropOffTripAssigned.class);
        // An unknown trip id is expected to end in an alert dialog, so waiting for it ensures the
        // load attempt finished before the button is tapped.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        screen.getView().findViewById(R.id.tripStatusButton).performClick();
        idleFor(0);
        assertEquals(DropOffTripAssigned.class, activity.getFragment().getClass());
    }

    private static RecyclerView stopsList(MainActivity activity) {
        // The stops list lives in a child fragment of the current screen under switch_fragment,
        // and this returns null until that child is attached, which lets waitFor poll it.
        Fragment shown = activity.getFragment().getChildFragmentManager().findFragmentById(R.id.switch_fragment);
        return shown == null ? null : (RecyclerView) shown.getView().findViewById(R.id.stopsList);
    }

    private static void tap(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        // Idling after each click lets work posted by the click handler run before the caller
        // asserts.
        idleFor(0);
    }

    /** The server's status of an employee of a stop of ST106 (stop 0 is the office). */
    private String employee(int stop, int index) {
        // This reads route[stop].employees[index].trip_status; for example, employee(2, 1) is the
        // second employee of stop 2.
        return backend.trip("ST106").getAsJsonArray("route").get(stop).getAsJsonObject()
                .getAsJsonArray("employees").get(index).getAsJsonObject().get("trip_status").getAsString();
    }
}
