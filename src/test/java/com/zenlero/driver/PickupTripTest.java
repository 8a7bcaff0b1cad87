/*
 * Drives the pickup trip screen against the test backend, checking each step both on screen and in
 * the backend's trip record. The helpers share state: open logs in, starts LocationService and
 * shows the trip, keeping the activity and the trip screen in fields. shown is the child in the
 * screen's switch_fragment slot, either the stops list or the map, and start, tapStop and reach
 * act on that child. The tests cover starting and ending a trip, offline refusals, the stop and
 * employee rules, the map markers and strip, a pushed reload and activity recreation.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.zenlero.driver.meter.Meter;
import com.zenlero.driver.models.Stop;
import com.zenlero.driver.service.LocationService;
import com.zenlero.driver.service.WebsocketService;
import com.zenlero.driver.ui.TripSummaryFragment;
import com.zenlero.driver.ui.pickup.EmployeeFragment;
import com.zenlero.driver.ui.pickup.PickupTripMaps;
import com.zenlero.driver.ui.pickup.StopsList;
import com.zenlero.driver.ui.pickup.TripAssignedStopsListFragment;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pickup trip screen, the stops list, the stops map and the employees at a stop (trip ST105). */
public class PickupTripTest extends AppTest {

    /**
     * Trip loaded by open; a test may set another id before calling open, as the ST107 test does.
     */
    private String tripId = "ST105";
    private MainActivity activity;
    /**
     * Reassigned whenever the app returns to the stops list, so later steps act on the screen now
     * shown.
     */
    private TripAssignedStopsListFragment screen;

    @Test
    public void startThenEndAfterEveryStopWithTheMetersDistance() {
        open();
        assertEquals("Pickup Trip", activity.getSupportActionBar().getTitle());
        // The map button toggles: a first tap shows the stops map and a second brings the list
        // back.
        click(R.id.mapviewLayout);
        assertTrue(shown() instanceof PickupTripMaps);
        click(R.id.mapviewLayout);
        assertTrue(shown() instanceof StopsList);
        click(R.id.messageLayout);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

        start();
        click(R.id.tripStatusButton);
        assertEquals("Stops are pending", ShadowToast.getTextOfLatestToast());

        // The drive comes before the stops so the meter has a distance to report when the trip
        // ends.
        driveAbout290Metres();

        int boarded = 0;
        for (int stop = 0; stop < 3; stop++) {
            reach(stop);
            RecyclerView employees = screen(EmployeeFragment.class).getView().findViewById(R.id.employeeListView);
            for (int i = 0; i < employees.getAdapter().getItemCount(); i++) {
                row(employees, i).findViewById(R.id.employeeboardedLayout).performClick();
                // A fresh final copy is needed because the lambda cannot capture the changing
                // counter; for the third employee boarded it waits until the backend's total is 3.
                int count = ++boarded;
                waitFor(() -> backend.trip(tripId).get("total_employees_boarded").getAsInt() == count);
            }
            // Boarding a stop's last employee returns to the stops list, so the screen is looked
            // up again.
            screen = screen(TripAssignedStopsListFragment.class);
            waitFor(() -> shown() != null);
        }
        // The meter takes the poller's distance 10 s after the start.
        waitFor(() -> Meter.getInstance().getDistance() != null);
        click(R.id.tripStatusButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("End Trip?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        screen(TripSummaryFragment.class);
        assertEquals("completed", trip("status"));
        // The meter holds kilometres as text: for example "0.29" becomes 290 metres, which the
        // backend must hold as actual_distance.
        long metres = Math.round(Float.parseFloat(Meter.getInstance().getDistance()) * 1000);
        // Only a lower bound is checked against the roughly 290 metres driven.
        assertTrue(metres > 200);
        assertEquals(String.valueOf(metres), trip("actual_distance"));
    }

    @Test
    public void offlineTheTripIsNeitherLoadedNorStarted() {
        open();
        offline();
        // With no active network, the start is refused with a toast, and the unchanged status
        // below shows nothing reached the backend.
        click(R.id.tripStatusButton);
        assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next assertion see a new toast from the reload, not the one
        // above.
        ShadowToast.reset();
        activity.handleFragmentTransition("PICKUP", bundle("share_trip_id", tripId));
        idleFor(0);
        assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("driver_assigned", trip("status"));
    }

    @Test
    public void stopsListGuardsThenReportsTheNextStopReached() {
        open();
        tapStop(0);
        assertEquals("Trip not yet started", ShadowToast.getTextOfLatestToast());
        start();
        // Stop 1 cannot be reached while stop 0 is still pending.
        tapStop(1);
        assertEquals("Previous stop not reached", ShadowToast.getTextOfLatestToast());
        NetworkInfo network = offline();
        tapStop(0);
        assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast());
        // The refused tap left the stop's status on the backend as it was.
        assertEquals("next_stop", stop(0).get("status").getAsString());
        // Restoring the saved network lets the same tap succeed.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        reach(0);
        assertEquals("reached", stop(0).get("status").getAsString());
        // The title counts stops from one, so index 0 is Stop 1.
        assertEquals("Stop 1", activity.getSupportActionBar().getTitle());
        String shown = texts(activity.getFragment().getView());
        // The joined view texts must list the stop's address followed by its first employee.
        assertTrue(shown, shown.contains("Indiranagar 100 Feet Road\nAsha Rao\n"));
        assertTrue(shown, shown.contains("Vikram Shetty\n"));
    }

    /**
     * Native graphics give the marker bitmaps real pixels, so sameAs below compares drawn icons.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapMarksEveryStopAndItsStripReportsReached() throws Exception {
        open();
        click(R.id.mapviewLayout);
        Fragment maps = shown();
        GoogleMap map = ((SupportMapFragment) maps.getChildFragmentManager()
                .findFragmentById(R.id.mapView_driverRoutes)).getMap();
        // There is one marker per stop of the three-stop trip, checked in route order against the
        // backend's stops.
        assertEquals(3, map.getMarkers().size());
        for (int i = 0; i < 3; i++) {
            Marker marker = map.getMarkers().get(i);
            // The Gson object is parsed again as org.json because Stop is built from a JSONObject.
            Stop stop = new Stop(new JSONObject(stop(i).toString()));
            assertEquals(stop.getLatitude(), marker.getPosition().latitude, 0);
            assertEquals(stop.getLongitude(), marker.getPosition().longitude, 0);
            assertTrue(activity.getCustomizedMarker(stop).getBitmap().sameAs(marker.getIcon().getBitmap()));
        }
        start();
        RecyclerView strip = maps.getView().findViewById(R.id.stopsList_horizontal);
        assertEquals("DML", text(row(strip, 1), R.id.stopcode));
        // Tapping the first stop in the map's strip reaches it just as the list row does.
        row(strip, 0).findViewById(R.id.horizonatalLayout).performClick();
        screen(EmployeeFragment.class);
        assertEquals("reached", stop(0).get("status").getAsString());
    }

    @Test
    public void employeesBoardOrNoShowWithUndoThenTheStopIsDone() {
        open();
        start();
        reach(0);
        RecyclerView employees = activity.getFragment().getView().findViewById(R.id.employeeListView);
        row(employees, 0).findViewById(R.id.employeeNoShowLayout).performClick();
        // The no-show is sent to the backend, and the row then shows the status text in place of
        // the buttons.
        waitFor(() -> "no_show".equals(employee(0)));
        View asha = row(employees, 0);
        assertEquals("No show", text(asha, R.id.employeeStatusText));
        // Undo is local: the buttons come back, the server keeps the no-show.
        asha.findViewById(R.id.employeeStatusLayout).performLongClick();
        assertEquals(View.VISIBLE, asha.findViewById(R.id.employeeIconLayout).getVisibility());
        assertEquals(View.GONE, asha.findViewById(R.id.employeeStatusLayout).getVisibility());
        asha.findViewById(R.id.employeeboardedLayout).performClick();
        waitFor(() -> "picked".equals(employee(0)));
        // The second employee is still pending, so the employee screen stays.
        assertTrue(activity.getFragment() instanceof EmployeeFragment);
        row(employees, 1).findViewById(R.id.employeeboardedLayout).performClick();
        // Boarding the last pending employee completes the stop and returns to the stops list.
        screen = screen(TripAssignedStopsListFragment.class);
        assertEquals("picked", employee(1));
        assertEquals("completed", stop(0).get("status").getAsString());
        waitFor(() -> shown() != null);
        // A completed stop is refused with its own toast.
        tapStop(0);
        assertEquals("This stop is already completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStopWithoutEmployeesIsCompletedWhenReachedAndThePushedUpdateOpensTheNext() {
        // ST107's first stop has no employees.
        tripId = "ST107";
        open();
        // The socket must be authenticated before the trip starts so the backend's pushed update
        // can reach the app.
        startService(WebsocketService.class);
        waitFor(() -> authMessages() == 1);
        start();
        // The child shown now is kept so the reload can be told apart by a different fragment.
        Fragment before = shown();
        tapStop(0);
        waitFor(() -> "No employees in this stop".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("completed", stop(0).get("status").getAsString());
        assertTrue(activity.getFragment() instanceof TripAssignedStopsListFragment);
        // The server made the next stop next_stop and pushed share_trip_updated: the list reloads.
        waitFor(() -> shown() != before && shown() != null && shown().getView() != null);
        reach(1);
        assertEquals("reached", stop(1).get("status").getAsString());
    }

    @Test
    public void stopsListComesBackWhenTheActivityIsRecreated() {
        loginAs(DRIVER);
        // A controller, rather than launch, lets the activity be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(3100);
        activity = controller.get();
        startService(LocationService.class);
        show(activity, "PICKUP", bundle("share_trip_id", tripId), TripAssignedStopsListFragment.class);
        waitFor(() -> activity.getFragment().getChildFragmentManager().findFragmentById(R.id.switch_fragment) != null);
        // A rotation: the restored stops list comes back through its empty constructor.
        activity = controller.recreate().get();
        screen = screen(TripAssignedStopsListFragment.class);
        // The restored list needs its adapter set before a row can be tapped.
        waitFor(() -> shown() instanceof StopsList && ((RecyclerView) shown().getView().findViewById(R.id.stopsList)).getAdapter() != null);
        tapStop(0);
        // The not-started guard still holds after recreation.
        assertEquals("Trip not yet started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapStripRecoloursRecycledCodesAndShowsAFailedReach() {
        // The second stop's only employee is cancelled: its code is red, and a holder reused for
        // the first stop must turn white again.
        backend.cancel(tripId, tripId + "-E3");
        open();
        click(R.id.mapviewLayout);
        start();
        RecyclerView strip = shown().getView().findViewById(R.id.stopsList_horizontal);
        // One holder, bound first to stop 1 and then to stop 0, shows whether binding resets a
        // colour left from an earlier stop.
        RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, 0);
        strip.getAdapter().bindViewHolder(holder, 1);
        TextView code = holder.itemView.findViewById(R.id.stopcode);
        assertEquals(context().getResources().getColor(R.color.text_red), code.getCurrentTextColor());
        strip.getAdapter().bindViewHolder(holder, 0);
        assertEquals(Color.WHITE, code.getCurrentTextColor());
        // The dispatcher cancels the first stop's employees after the app loaded it: reaching it fails.
        backend.cancel(tripId, tripId + "-E1");
        backend.cancel(tripId, tripId + "-E2");
        // The holder is now bound to stop 0, so this taps the first stop.
        holder.itemView.findViewById(R.id.horizonatalLayout).performClick();
        waitFor(() -> "Failed to update the status.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedEmployeeUpdateKeepsTheEmployeePending() {
        open();
        start();
        reach(0);
        RecyclerView employees = activity.getFragment().getView().findViewById(R.id.employeeListView);
        // The employee is cancelled on the backend after the stop was loaded, so the app's
        // boarding request fails.
        backend.cancel(tripId, tripId + "-E1");
        row(employees, 0).findViewById(R.id.employeeboardedLayout).performClick();
        waitFor(() -> "Failed to update the status.".equals(ShadowToast.getTextOfLatestToast()));
        // The status layout stays hidden, as it was before the tap, so the row has not moved to a
        // boarded state.
        assertEquals(View.GONE, row(employees, 0).findViewById(R.id.employeeStatusLayout).getVisibility());
    }

    // ------------------------------ helpers ------------------------------

    private void open() {
        loginAs(DRIVER);
        activity = launch();
        startService(LocationService.class);
        screen = show(activity, "PICKUP", bundle("share_trip_id", tripId), TripAssignedStopsListFragment.class);
        // Waits until the trip screen has put a stops list or map into its slot.
        waitFor(() -> shown() != null);
    }

    /** Taps START: the trip starts on the server and the button turns to END TRIP. */
    private void start() {
        click(R.id.tripStatusButton);
        // Both the backend's status and the button label must change before a test goes on.
        waitFor(() -> "started".equals(trip("status")) && "END TRIP".equals(text(screen.getView(), R.id.tripStatusButton)));
    }

    private void tapStop(int stop) {
        idleFor(0);
        row(shown().getView().findViewById(R.id.stopsList), stop).findViewById(R.id.route_info_layout).performClick();
        idleFor(0);
    }

    /** Taps the stop's row in the list and waits for the employees of the stop. */
    private void reach(int stop) {
        tapStop(stop);
        screen(EmployeeFragment.class);
    }

    private JsonObject stop(int index) {
        return backend.trip(tripId).getAsJsonArray("route").get(index).getAsJsonObject();
    }

    /** The server's status of the first stop's employee. */
    private String employee(int index) {
        // Only the first stop's employees are read, which is all the employee tests use.
        return stop(0).getAsJsonArray("employees").get(index).getAsJsonObject().get("trip_status").getAsString();
    }

    /**
     * Null until the trip screen has placed its list or map.
     */
    private Fragment shown() {
        return screen.getChildFragmentManager().findFragmentById(R.id.switch_fragment);
    }

    private void click(int id) {
        screen.getView().findViewById(id).performClick();
        idleFor(0);
    }

    private <T> T screen(Class<T> type) {
        return waitForScreen(activity, type);
    }

    private String trip(String key) {
        return backend.trip(tripId).get(key).getAsString();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Takes the device offline; returns the network it had. */
    private static NetworkInfo offline() {
        // The previous network is returned so a test can put it back with setActiveNetworkInfo.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return network;
    }
}
