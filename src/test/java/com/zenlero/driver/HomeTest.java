/*
 * Checks the home screen of a logged-in driver against the test backend. The first test covers the
 * date, the distance and time totals and the upcoming trip block. It also covers the address and
 * map camera after a simulated fix, the device details sent to the server, the driver image saved
 * locally, and the order in which the two services start. Other tests cover a driver with no trips
 * who is then assigned a drop trip, a driver whose started trip opens its pickup screen, and the
 * duration text HomeDetailsResponse builds straight from JSON. The two helpers read text and
 * visibility from the current fragment's view.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zenlero.driver.helpers.ImagePathHelper;
import com.zenlero.driver.response.HomeDetailsResponse;
import com.zenlero.driver.service.LocationService;
import com.zenlero.driver.service.WebsocketService;
import com.zenlero.driver.ui.HomeFragment;
import com.zenlero.driver.ui.pickup.TripAssignedStopsListFragment;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The home screen (location, totals, upcoming trip, ongoing trip, device details, profile, services). */
public class HomeTest extends AppTest {

    private static String text(MainActivity activity, int id) {
        return text(activity.getFragment().getView(), id);
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.getFragment().getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeShowsPlaceTotalsUpcomingAndSendsDeviceDetails() {
        // Permissions are granted before launch, since the device details are sent during home's
        // own start-up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS);
        loginAs(DRIVER);
        final MainActivity activity = launch();
        HomeFragment home = (HomeFragment) activity.getFragment();
        assertEquals(home.giveDate(), text(activity, R.id.homeDateText));

        // One wait covers three asynchronous results: the upcoming block shown, the backend
        // holding device details, and the driver image saved as driverImage.png.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity, R.id.upcomingLayout) && backend.deviceDetails(DRIVER) != null
                        && ImagePathHelper.getImage(activity, "driverImage", "png") != null;
            }
        });
        assertEquals("102.0 Km", text(activity, R.id.homeDistanceCount));
        // This is the same hours-and-minutes format traced in durationTextAndMissingUpcoming.
        assertEquals("8 h 6 min", text(activity, R.id.timeOnRoadText));
        assertEquals(activity.getString(R.string.pickup_text_home), text(activity, R.id.homeTripType));
        assertEquals("IND", text(activity, R.id.onGoingtripAddress));
        assertEquals("18 Dec 2026 @", text(activity, R.id.homeTripDate));
        assertEquals("08:00", text(activity, R.id.homeTripTime));

        // The single simulated fix drives both the reverse-geocoded address text and the map
        // camera.
        shadowOf(locationManager()).simulateLocation(fix(12.9720, 77.6410));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.vehicleLocation).length() > 0;
            }
        });
        // The expected address is cut short and ends in four dots.
        assertEquals("Indiranagar 100 Feet Road, Bengaluru, Ka....", text(activity, R.id.vehicleLocation));
        SupportMapFragment map = (SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.homeMapview);
        LatLng target = map.getMap().getCameraTarget();
        assertEquals(12.9720, target.latitude, 1e-9);
        assertEquals(77.6410, target.longitude, 1e-9);

        // Started services are pulled from the shadow in start order, so a change to that order
        // fails the class-name checks below.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), first.getComponent().getClassName());
        assertEquals(WebsocketService.class.getName(), second.getComponent().getClassName());
    }

    /** The empty driver's home hides both blocks; a drop trip assigned to him shows as upcoming drop-off. */
    @Test
    public void totalsAndUpcomingHiddenWithoutTripsAndDropoffShownWhenAssigned() {
        loginAs("9123456780");
        final MainActivity activity = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown(activity, R.id.timeDistanceLayout);
            }
        });
        assertTrue(!shown(activity, R.id.upcomingLayout));

        // The trip is assigned only after home has loaded empty, and the transition to home is
        // repeated so the screen fetches its details again.
        backend.assign("ST302", "9123456780");
        activity.handleFragmentTransition("home", null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is checked for null because the new home fragment may not have created
                // its view yet.
                return activity.getFragment().getView() != null && shown(activity, R.id.upcomingLayout);
            }
        });
        assertEquals(activity.getString(R.string.dropoff_text_home), text(activity, R.id.homeTripType));
        assertEquals("SBJ", text(activity, R.id.onGoingtripAddress));
        assertTrue(texts(activity.getFragment().getView()).contains(activity.getString(R.string.drop_at_text)));
    }

    @Test
    public void startedTripOpensItsPickupScreen() {
        loginAs("9876501234");
        TripAssignedStopsListFragment screen = waitForScreen(launch(), TripAssignedStopsListFragment.class);
        // The driver's trip ST201 is already started, so launch lands on its stops screen,
        // carrying the trip id as an argument.
        assertEquals("ST201", screen.getArguments().getString("share_trip_id"));
    }

    /** Duration text rules and a JSON null upcoming trip. */
    @Test
    public void durationTextAndMissingUpcoming() throws Exception {
        // Traced: 3725 s is 1 h 2 min 5 s, giving "1 h 2 min"; 125 s gives "2 min"; 45 s, under a
        // minute, gives "0 min"; 0 gives a bare "0". Leftover seconds are dropped.
        int[] seconds = {3725, 125, 45, 0};
        String[] expected = {"1 h 2 min", "2 min", "0 min", "0"};
        for (int i = 0; i < seconds.length; i++) {
            HomeDetailsResponse response = new HomeDetailsResponse(new JSONObject(
                    "{\"total_trip_distance\":1,\"total_trip_duration\":" + seconds[i] + ",\"upcoming_trip\":null}"));
            assertEquals(expected[i], response.getDuration());
            // A JSON null upcoming_trip yields null from getUpcoming rather than an empty object.
            assertNull(response.getUpcoming());
        }
    }
}
