package com.zenlero.driver;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zenlero.driver.meter.MeterActivity;
import com.zenlero.driver.service.LocationService;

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

        driveAbout290Metres();

        view.findViewById(R.id.stop).performClick();
        assertEquals("0.3 km", distance.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.start).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.stop).getVisibility());
        assertEquals(0.0, LocationService.getLocationPoller().getDistance(), 0);
    }
}
