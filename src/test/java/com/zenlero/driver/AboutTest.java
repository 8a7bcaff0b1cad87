/*
 * Logs in as the main driver, launches the app, opens the About screen and checks the start of the
 * text it shows.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenlero.driver.helpers.FragmentTransitionFactory;
import com.zenlero.driver.ui.AboutCartrFragment;

import org.junit.Test;

/** The About screen shows the about text fetched from the server. */
public class AboutTest extends AppTest {

    @Test
    public void showsTheServersAboutText() {
        loginAs(DRIVER);
        MainActivity activity = launch();
        AboutCartrFragment about = show(activity, FragmentTransitionFactory.TAG_ABOUT_CARTR, null, AboutCartrFragment.class);
        final TextView text = (TextView) about.getView().findViewById(R.id.aboutText);
        // The text arrives by a network request, so the test waits until it is non-empty before
        // reading it.
        waitFor(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().startsWith("Zenlero Driver helps shuttle drivers"));
    }
}
