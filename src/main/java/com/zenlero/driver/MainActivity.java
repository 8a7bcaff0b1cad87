/*
 * Starts the app on the splash screen.
 */
package com.zenlero.driver;

import android.os.Bundle;

import com.zenlero.driver.helpers.FragmentTransitionFactory;
import com.zenlero.driver.mg.MGBaseActivity;

/**
 * The launcher: opens the splash screen.
 */
public class MainActivity extends MGBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the screen that was shown, so the splash
        // opens only on a fresh start.
        if (savedInstanceState == null) {
            handleFragmentTransition(FragmentTransitionFactory.TAG_SPLASH, null);
        }
    }
}
