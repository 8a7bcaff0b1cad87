/*
 * Reads the installed app's version code and whether the GPS location provider is switched on.
 */
package com.zenlero.driver.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.zenlero.driver.mg.MGApplication;

public class AppDeviceDetailsHelper {
    public static int getInstalledAppVersion(Context context) {
        PackageInfo pInfo = null;
        int versionCode=0;
        // If the package lookup fails, the exception is swallowed and 0 is returned, so callers
        // can't tell that case from a real version code of 0.
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;

    }


    public static boolean isGPSEnabled(){
        // Checks only the GPS provider, so network-based location being on still yields false.
        LocationManager locationManager = (LocationManager)MGApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
