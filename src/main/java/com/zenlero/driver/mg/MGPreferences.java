package com.zenlero.driver.mg;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlero.driver.Globals;
import com.zenlero.driver.models.Driver;
import com.zenlero.driver.response.ProfileResponse;
import com.google.gson.Gson;

/**
 * This class is used to save the required data in the preferences
 */

public class MGPreferences {

    public static final String DEVICE_DETAILS = "deviceDetails";

    /**
     * Saving driver details as JSON
     */
    public static void saveDriverDetails(Driver driver) {
        // The in-memory global is updated first, so it holds the new driver even if the write
        // below fails.
        Globals.getInstance().setDriver(driver);
        SharedPreferences driverPref = MGApplication.getAppContext().getSharedPreferences("driverDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = driverPref.edit();
        editor.putString("driver", new Gson().toJson(driver));
        // commit() writes synchronously and blocks the calling thread.
        editor.commit();
    }

    /**
     * Used to retrieve the saved driver details
     *
     * @return the saved driver, or an empty one if none is saved
     */
    public static Driver getDriver() {
        SharedPreferences spf = MGApplication.getAppContext().getSharedPreferences("driverDetails", Context.MODE_PRIVATE);
        // With no saved value, Gson gets null and returns null, so callers always get a Driver
        // object.
        Driver driver = new Gson().fromJson(spf.getString("driver", null), Driver.class);
        return driver == null ? new Driver() : driver;

    }


    /**
     * Used to save user profile in the preferences
     */
    public static void saveDriverProfile(ProfileResponse profile) {

        SharedPreferences spf = MGApplication.getAppContext().getSharedPreferences("driverProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("profile", new Gson().toJson(profile));
        editor.commit();
    }

    /**
     * Used to retrieve the saved user Profile
     *
     * @return the saved profile, or null if none is saved
     */
    public static ProfileResponse getDriverProfile() {
        SharedPreferences spf = MGApplication.getAppContext().getSharedPreferences("driverProfile", Context.MODE_PRIVATE);
        // The default is the JSON literal "null", which Gson parses to null. A missing profile
        // therefore returns null, not an empty object.
        return new Gson().fromJson(spf.getString("profile", "null"), ProfileResponse.class);

    }

    /**
     * Used to Clear the Shared preferences
     */

    public static void clearSharedPref() {
        // Only the driver details and profile files are cleared. The device-details flag and the
        // driver held in Globals remain.
        SharedPreferences driverPref = MGApplication.getAppContext().getSharedPreferences("driverDetails", Context.MODE_PRIVATE);
        SharedPreferences spf = MGApplication.getAppContext().getSharedPreferences("driverProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = driverPref.edit();
        editor.clear().commit();
        spf.edit().clear().commit();
    }



    /**
     * Used to save whether the device details were posted
     */
    public static void postDeviceDetails(boolean isDeviceDetails) {
        SharedPreferences.Editor editor = getSharedPreferences(DEVICE_DETAILS).edit();
        editor.putBoolean("isDeviceDetails", isDeviceDetails);
        editor.commit();
    }
    /**
     * Used to get the device details info from the preferences
     */
    public static boolean isDeviceDetails() {
        return getSharedPreferences(DEVICE_DETAILS).getBoolean("isDeviceDetails", false);
    }
    /**
     * Used to get shared preferences
     */

    private static SharedPreferences getSharedPreferences(String name) {
        return MGApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);

    }
}
