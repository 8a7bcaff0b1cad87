/*
 * Checks the JSON that DeviceDetails builds from telephony and build data. The test stubs the SIM
 * operator, line number, device id, phone count, maker and model through Robolectric shadows, then
 * reads each key back. A second call, with a model that already begins with its maker, checks the
 * phone_model joining rule.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenlero.driver.helpers.DeviceDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The device details JSON the app posts to the server. */
public class DeviceDetailsTest extends AppTest {

    @Test
    public void describesPhoneSimAndApp() throws Exception {
        // The permission is granted before anything is read, because the line number and device id
        // are phone-state data.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimOperatorName("Airtel");
        phone.setLine1Number("+919876543210");
        phone.setDeviceId("356938035643809");
        // A phone count of 2 is what the expected dual_sim value of true rests on.
        phone.setPhoneCount(2);
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G960F");

        JSONObject details = DeviceDetails.getInstance().getDeviceDetails(context());
        // The version is compared with the running SDK level as a string, so the check holds on
        // any SDK the test runs under.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), details.getString("android_version"));
        // The maker is capitalised and joined to the model: "samsung" and "SM-G960F" give "Samsung
        // SM-G960F".
        assertEquals("Samsung SM-G960F", details.getString("phone_model"));
        assertEquals("1.0", details.getString("app_version"));
        assertEquals("Airtel", details.getString("network"));
        assertEquals("+919876543210", details.getString("sim_number"));
        assertEquals("356938035643809", details.getString("imei_number"));
        assertEquals(true, details.getBoolean("dual_sim"));
        assertEquals("com.zenlero.driver", details.getString("app_package_name"));

        // A model that already names its maker is not repeated.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Google Pixel 8");
        // A fresh call is needed because the earlier JSON was built before the build fields
        // changed; here "Google" plus "Google Pixel 8" gives the model alone.
        assertEquals("Google Pixel 8", DeviceDetails.getInstance().getDeviceDetails(context()).getString("phone_model"));
    }
}
