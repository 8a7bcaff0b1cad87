/*
 * Shows the splash screen for three seconds, then opens "home" if the stored driver has a token,
 * or "login" if not. onResume first checks GPS: if it is on, a delayed STOP_SPLASH message is
 * posted to splashHandler; if it is off, a dialog offers the location settings instead. onPause
 * removes any pending message. This means a pause cancels the navigation, and each resume checks
 * GPS again and starts a new delay.
 */
package com.zenlero.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.zenlero.driver.R;
import com.zenlero.driver.dialogs.DialogClickListener;
import com.zenlero.driver.dialogs.ShowDialog;
import com.zenlero.driver.helpers.AppDeviceDetailsHelper;
import com.zenlero.driver.mg.MGBaseFragment;

public class SplashFragment extends MGBaseFragment {


    /**
     * Delay in milliseconds, so the splash stays for three seconds.
     */
    private static final long SPLASH_TIME = 3000;
    private static final int STOP_SPLASH = 0;
    /**
     * Created with no looper argument, so it is tied to the looper of the thread that builds the
     * fragment; handleMessage runs there.
     */
    private Handler splashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case STOP_SPLASH:
                    // A null token means no logged-in driver, so login is shown instead of home.
                    if(getDriver().getToken() != null) {
                        handleFragmentTransition("home");
                    }else{
                        handleFragmentTransition("login");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    ImageView splashVehicleIcon;


    @Override
    public void onResume() {
        super.onResume();
        disableNavDrawer();
        hideToolbar();
        // Navigation waits for GPS. Returning from the settings screen calls onResume again, which
        // repeats this check.
        if(AppDeviceDetailsHelper.isGPSEnabled()) {
            startHandler();
        }
        else
        {
            showAlert();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The delay starts over on the next resume.
        splashHandler.removeMessages(STOP_SPLASH);
    }

    @Override
    protected void initializeView(View view) {
        super.initializeView(view);
        splashVehicleIcon = (ImageView) view.findViewById(R.id.splashVehicleIcon);
        setImageParams(splashVehicleIcon,80,80);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_spalsh;
    }

    @Override
    public void updateView() {
        super.updateView();
    }

    private void startHandler(){
        Message msg = new Message();
        msg.what = STOP_SPLASH;
        splashHandler.sendMessageDelayed(msg,SPLASH_TIME);
    }


    private void showAlert() {

        ShowDialog.showAlertDialog("Enable GPS","GPS is disabled in your device. Would you like to enable it?",
                true,true,"Settings","Cancel",new DialogClickListener(){

                    @Override
                    public void onOk(Context activity) {
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Opens the system location settings; coming back resumes this fragment,
                        // which checks GPS again.
                        startActivity(callGPSSettingIntent);
                    }

                    @Override
                    public void onCancel(Context activity) {
                        // Cancel only closes the dialog; the splash stays until the next resume
                        // finds GPS enabled.
                        ShowDialog.cancelDialog();
                    }
                });

    }


}
