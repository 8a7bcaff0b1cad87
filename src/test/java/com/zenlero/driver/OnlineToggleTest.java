/*
 * Logs in, opens home and taps the toolbar's online switch twice, waiting each time until the
 * backend records the driver as online and then as offline.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.zenlero.driver.ui.HomeFragment;

import org.junit.Test;

/** The toolbar's online toggle on home posts the driver's status. */
public class OnlineToggleTest extends AppTest {

    @Test
    public void togglePostsOnlineThenOffline() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        waitForScreen(activity, HomeFragment.class);
        final SwitchCompat toggle = (SwitchCompat) activity.findViewById(R.id.onlineToggle);
        // The switch must be on screen on home before it is tapped.
        assertTrue(toggle.isShown());
        toggle.performClick();
        waitFor(() -> "online".equals(backend.driverStatus(DRIVER)));
        toggle.performClick();
        waitFor(() -> "offline".equals(backend.driverStatus(DRIVER)));
    }
}
