/*
 * Checks where MainActivity's splash leads. Without a saved token it switches to login three
 * seconds after start, and with one it opens home. With GPS off it stays on splash and offers the
 * location settings. The tests also check that leaving the splash during its delay holds the
 * switch, with a full delay run again on return, and that a screen can show itself through its own
 * startTransition.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;

import com.zenlero.driver.helpers.FragmentTransitionFactory;
import com.zenlero.driver.ui.HomeFragment;
import com.zenlero.driver.ui.LoginFragment;
import com.zenlero.driver.ui.SplashFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash screen leads to login or home, or asks for GPS. */
public class LaunchTest extends AppTest {

    @Test
    public void withoutSavedTokenOpensLoginAfterThreeSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A wait of 2900 ms and then 200 ms brackets the 3000 ms delay: still splash just before
        // it, login just after.
        idleFor(2900);
        assertTrue(activity.getFragment() instanceof SplashFragment);
        idleFor(200);
        assertTrue(activity.getFragment() instanceof LoginFragment);
    }

    @Test
    public void withSavedTokenOpensHome() {
        loginAs(DRIVER);
        assertTrue(launch().getFragment() instanceof HomeFragment);
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch();
        assertTrue(activity.getFragment() instanceof SplashFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable GPS", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // The dialog's positive button is expected to start the system location source settings
        // screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Leaving the splash during its delay holds the transition; back again, it runs a full delay later. */
    @Test
    public void splashLeftDuringItsDelayWaitsAgainWhenBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(1000);
        controller.pause().stop();
        // A total of 1000 + 3000 ms would pass the delay if it had kept running while the activity
        // was stopped.
        idleFor(3000);
        assertTrue(controller.get().getFragment() instanceof SplashFragment);
        controller.restart().resume();
        // After the resume the delay restarts at the full 3000 ms, not the 2000 ms that were left.
        idleFor(2900);
        assertTrue(controller.get().getFragment() instanceof SplashFragment);
        idleFor(200);
        assertTrue(controller.get().getFragment() instanceof LoginFragment);
    }

    /** A new screen's own startTransition shows it, before the screen is attached. */
    @Test
    public void newScreenShowsItselfThroughStartTransition() {
        MainActivity activity = launch();
        // The screen comes from the factory and is not yet attached when its own startTransition
        // is called.
        FragmentTransitionFactory.getFragment(FragmentTransitionFactory.TAG_SPLASH).startTransition(false, null);
        waitForScreen(activity, SplashFragment.class);
    }
}
