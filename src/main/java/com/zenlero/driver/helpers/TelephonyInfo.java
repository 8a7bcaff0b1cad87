package com.zenlero.driver.helpers;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * SIM slot facts of the device.
 */
public class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;
    private final TelephonyManager telephonyManager;

    private TelephonyInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo(context);
        }
        return telephonyInfo;
    }

    /**
     * True when the phone has more than one SIM slot. Before Android 6.0 that count is not
     * available, so false.
     */
    public boolean isDualSIM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager.getPhoneCount() > 1;
    }
}
