/*
 * Permission name constants: the app-specific C2D_MESSAGE permission and the platform REBOOT
 * permission.
 */
package com.zenlero.driver;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenlero.driver.permission.C2D_MESSAGE";
        public static final String REBOOT = "android.permission.REBOOT";
    }
}
