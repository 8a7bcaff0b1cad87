/*
 * Drives the meter screen with the location service running. Start shows zero distance and time
 * and swaps the start button for stop. A simulated drive of about 290 metres follows, and stop
 * shows the rounded distance and resets the poller. The second test repeats the trip under a
 * German locale, then leaves a trip running while switching to home.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zenlero.driver.meter.MeterActivity;
import com.zenlero.driver.service.LocationService;
import com.zenlero.driver.ui.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The meter screen. */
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

        driveAbout290Metres();

        view.findViewById(R.id.stop).performClick();
        // About 290 metres is 0.29 km, shown to one decimal as 0.3 km.
        assertEquals("0.3 km", distance.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.start).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.stop).getVisibility());
        // Stopping also sets the shared poller's distance back to zero, so the next trip starts
        // from nothing.
        assertEquals(0.0, LocationService.getLocationPoller().getDistance(), 0);
    }

    /** A decimal-comma locale still reads the distance; a trip left running stops reading it with the screen. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aTripInADecimalCommaLocaleAndOneLeftRunning() throws Exception {
        loginAs(DRIVER);
        MainActivity activity = launch();
        startService(LocationService.class);
        View view = show(activity, "meter", null, MeterActivity.class).getView();
        view.findViewById(R.id.start).performClick();
        driveAbout290Metres();
        view.findViewById(R.id.stop).performClick();
        // The German locale writes decimals with a comma, yet the text still reads 0.3 km with a
        // point.
        assertEquals("0.3 km", ((TextView) view.findViewById(R.id.distance)).getText().toString());

        view.findViewById(R.id.start).performClick();
        show(activity, "home", null, HomeFragment.class);
        final List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on any thread during the wait are collected instead of reaching the
        // default handler, which the finally block puts back.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        try {
            // This real sleep runs past the 10 s after start at which the meter takes the poller's
            // distance, so that read happens after home has replaced the meter screen.
            Thread.sleep(10500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }
}
