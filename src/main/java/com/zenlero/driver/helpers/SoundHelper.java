package com.zenlero.driver.helpers;

import android.media.Ringtone;
import android.media.RingtoneManager;

import com.zenlero.driver.mg.MGApplication;

public class SoundHelper {

    /**
     * Plays the device's default notification sound once, when the device has one.
     */
    public static void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(MGApplication.getAppContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
