/*
 * Logs in as the driver, waits for home and the saved profile, then fires each item of the
 * navigation drawer in turn, waiting after each for its screen. The two arrays pair item ids with
 * screen classes by index, so they must keep the same length and order. Home comes last, so the
 * walk ends where it began.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;

import com.zenlero.driver.meter.MeterActivity;
import com.zenlero.driver.mg.MGPreferences;
import com.zenlero.driver.ui.AboutCartrFragment;
import com.zenlero.driver.ui.HomeFragment;
import com.zenlero.driver.ui.MyProfileFragment;
import com.zenlero.driver.ui.RidesFragment;
import com.zenlero.driver.ui.SettingsFragment;

import org.junit.Test;

/** Each item of the navigation drawer opens its screen. */
public class DrawerTest extends AppTest {

    @Test
    public void drawerItemsOpenTheirScreens() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        waitForScreen(activity, HomeFragment.class);
        // My Profile passes the saved profile, which home fetches.
        waitFor(() -> MGPreferences.getDriverProfile() != null);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_rides, R.id.nav_profile, R.id.nav_meter, R.id.nav_settings, R.id.nav_about, R.id.nav_home};
        Class<?>[] screens = {RidesFragment.class, MyProfileFragment.class, MeterActivity.class,
                SettingsFragment.class, AboutCartrFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction returns true only when the id was handled, so an item with
            // no handler fails here rather than timing out in the wait below.
            assertTrue(drawer.getMenu().performIdentifierAction(items[i], 0));
            waitForScreen(activity, screens[i]);
        }
    }
}
