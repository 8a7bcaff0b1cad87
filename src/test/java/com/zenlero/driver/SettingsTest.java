/*
 * Opens Settings for a logged-in driver and checks the version line it shows. Logout must then
 * reach the login screen, clear the stored token, and ask the system to stop both the location and
 * websocket services. The stopped services are read from Robolectric's record of stopService
 * calls.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zenlero.driver.helpers.FragmentTransitionFactory;
import com.zenlero.driver.mg.MGPreferences;
import com.zenlero.driver.service.LocationService;
import com.zenlero.driver.service.WebsocketService;
import com.zenlero.driver.ui.LoginFragment;
import com.zenlero.driver.ui.SettingsFragment;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Settings shows the app version; logout stops both services, clears the driver, opens login. */
public class SettingsTest extends AppTest {

    @Test
    public void showsVersionAndLogsOut() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        SettingsFragment settings = show(activity, FragmentTransitionFactory.TAG_SETTINGS, null, SettingsFragment.class);
        // The exact label, "App version 1", is compared, so any change to its wording or format
        // breaks this test.
        assertEquals("App version 1", ((TextView) settings.getView().findViewById(R.id.appVersionText)).getText().toString());

        settings.getView().findViewById(R.id.logoutButton).performClick();
        waitForScreen(activity, LoginFragment.class);
        assertNull(MGPreferences.getDriver().getToken());
        Set<String> stopped = new HashSet<>();
        // Each call takes the next recorded stopped-service intent off the shadow application's
        // queue, and the loop ends at null. Other services may be in the set too; only these two
        // are required.
        for (Intent intent; (intent = shadowOf((Application) context()).getNextStoppedService()) != null; ) {
            stopped.add(intent.getComponent().getClassName());
        }
        assertTrue(stopped.contains(LocationService.class.getName()));
        // Both services must be stopped, so a logout that left either one running would fail here.
        assertTrue(stopped.contains(WebsocketService.class.getName()));
    }
}
