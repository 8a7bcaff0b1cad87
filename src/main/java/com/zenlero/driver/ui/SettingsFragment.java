/*
 * Shows the installed version number and handles the logout button, which this fragment listens to
 * itself through onClick.
 */
package com.zenlero.driver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlero.driver.R;
import com.zenlero.driver.helpers.AppDeviceDetailsHelper;
import com.zenlero.driver.helpers.FragmentTransitionFactory;
import com.zenlero.driver.helpers.ServiceHelper;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.mg.MGPreferences;

/**
 * Shows the installed app version and logs the driver out.
 */
public class SettingsFragment extends MGBaseFragment {

    private TextView appVersionText;

    @Override
    public int getLayout() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title is set in onCreate, before the view is built.
        setToolbarTitle(R.string.settings_title);
    }

    @Override
    protected void initializeView(View view) {
        super.initializeView(view);
        appVersionText = (TextView) view.findViewById(R.id.appVersionText);
        // The version from AppDeviceDetailsHelper fills the format argument of the
        // app_version_text string resource.
        appVersionText.setText(getString(R.string.app_version_text,
                AppDeviceDetailsHelper.getInstalledAppVersion(getActivityContext())));
        view.findViewById(R.id.logoutButton).setOnClickListener(this);
    }

    /**
     * Logout: stops both services, clears the saved driver and opens the login screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.logoutButton) {
            // The services are stopped while the saved driver is still in preferences, then
            // preferences are cleared, and only then does the login screen open, so it starts with
            // no saved driver.
            ServiceHelper.stopLocationService(getActivityContext());
            ServiceHelper.stopWebSocketService(getActivityContext());
            MGPreferences.clearSharedPref();
            handleFragmentTransition(FragmentTransitionFactory.TAG_LOGIN);
        }
    }
}
