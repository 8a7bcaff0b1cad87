/*
 * Opens My profile through the drawer's menu handler once the driver image is saved. It then
 * checks the five profile fields, the image and the two tabs, and ends with a tab selection that
 * turns the pager.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zenlero.driver.helpers.ImagePathHelper;
import com.zenlero.driver.ui.MyProfileFragment;

import java.util.concurrent.Callable;

import org.junit.Test;

/** My profile opened from the drawer: the saved profile and image, Schedule and Contacts tabs. */
public class ProfileTest extends AppTest {

    @Test
    public void drawerOpensTheSavedProfileWithItsTabs() {
        loginAs(DRIVER);
        final MainActivity activity = launch();
        // The profile reads the image saved as driverImage png, so the test waits until that file
        // is available.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ImagePathHelper.getImage(activity, "driverImage", "png") != null;
            }
        });
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // The handler is called directly with the drawer's profile item in place of a tap.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_profile));
        View view = waitForScreen(activity, MyProfileFragment.class).getView();
        // Five fields joined with spaces are compared in a single assertion.
        assertEquals("Ravi Kumar 9876543210 Toyota Innova KA 01 AB 1234 Zenlero Fleet Services",
                text(view, R.id.profileName) + " " + text(view, R.id.number) + " " + text(view, R.id.profileVehicleModel)
                        + " " + text(view, R.id.profileVehicleNumber) + " " + text(view, R.id.companyName));
        ImageView image = (ImageView) view.findViewById(R.id.profileImage);
        // The image view must hold a bitmap 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        TabLayout tabs = (TabLayout) view.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Schedule Contacts", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        // Selecting the Contacts tab moves the pager to page 1.
        assertEquals(1, ((ViewPager) view.findViewById(R.id.pager)).getCurrentItem());
    }
}
