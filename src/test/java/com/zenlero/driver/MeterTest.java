package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.veldatec.location.VehicleLocationPoller;
import com.zenlero.driver.meter.MeterActivity;
import com.zenlero.driver.service.LocationService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** J15: the meter screen. */
public class MeterTest extends AppTest {

    @Test
    public void startShowsTimeAndDistanceThenStopShowsTheFinalDistance() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        startService(LocationService.class);
        View view = show(activity, "meter", null, MeterActivity.class).getView();
        TextView distance = view.findViewById(R.id.distance);
        assertEquals(View.GONE, view.findViewById(R.id.stop).getVisibility());
        view.findViewById(R.id.start).performClick();
        assertEquals("0.0 km", distance.getText().toString());
        assertEquals("Time :00:00", ((TextView) view.findViewById(R.id.timeduration)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.stop).getVisibility());

        // Two fixes about 290 m apart, each sampled by the poller's 2 s trip-rate poll.
        VehicleLocationPoller poller = LocationService.getLocationPoller();
        shadowOf(locationManager()).simulateLocation(fix(12.9719, 77.6412));
        long sampled = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > sampled);
        Location later = fix(12.9745, 77.6412);
        later.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(3));
        shadowOf(locationManager()).simulateLocation(later);
        waitFor(() -> poller.getDistance() > 0.2);

        view.findViewById(R.id.stop).performClick();
        assertEquals("0.3 km", distance.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.start).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.stop).getVisibility());
        assertEquals(0.0, poller.getDistance(), 0);
    }
}
