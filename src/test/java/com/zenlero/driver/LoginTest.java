/*
 * Drives login by mobile number: submit types a number into the login screen and presses submit,
 * and each test checks what follows. A registered number must reach home with the driver saved
 * with that mobile, a token and the provider "digits". A five-digit number gets only a toast. An
 * unregistered ten-digit number gets the not-registered dialog, whose positive button clears the
 * field and stays on login with no token. The last test builds the login body directly from a
 * Driver.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.digits.sdk.android.DigitsSession;
import com.zenlero.driver.mg.MGPreferences;
import com.zenlero.driver.models.Driver;
import com.zenlero.driver.request.LoginRequestObject;
import com.zenlero.driver.ui.HomeFragment;
import com.zenlero.driver.ui.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with a mobile number through the Digits stand-in and the login call. */
public class LoginTest extends AppTest {

    /** Opens the launcher without a saved token, types the number and presses submit. */
    private MainActivity submit(MainActivity activity, String number) {
        // The activity is returned unchanged, so a test can submit again on the same login screen,
        // as the refusal test does after its toast.
        LoginFragment login = waitForScreen(activity, LoginFragment.class);
        ((EditText) login.getView().findViewById(R.id.mobileNumberField)).setText(number);
        login.getView().findViewById(R.id.submitButton).performClick();
        return activity;
    }

    @Test
    public void registeredNumberSavesTokenAndOpensHome() {
        MainActivity activity = submit(launch(), DRIVER);
        waitForScreen(activity, HomeFragment.class);
        assertEquals(DRIVER, MGPreferences.getDriver().getMobile());
        assertNotNull(MGPreferences.getDriver().getToken());
        assertEquals("digits", MGPreferences.getDriver().getServiceProvider());
    }

    @Test
    public void wrongLengthAndUnknownNumberAreRefused() {
        MainActivity activity = submit(launch(), "98765");
        idleFor(0);
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());
        // The short number must be refused by the toast alone, with no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        submit(activity, "9000000000");
        final String notRegistered = activity.getString(R.string.driver_not_registered);
        // The not-registered dialog comes after the login call answers, so the test waits for a
        // dialog with that exact message rather than asserting at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && notRegistered.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("", ((EditText) activity.findViewById(R.id.mobileNumberField)).getText().toString());
        assertTrue(activity.getFragment() instanceof LoginFragment);
        assertNull(MGPreferences.getDriver().getToken());
    }

    @Test
    public void loginBodyIsBuiltFromTheDriversCurrentCredentials() throws Exception {
        Driver driver = new Driver();
        // The request is built before the mobile and session are set on the driver, so the
        // assertions below hold only if the body is read from the driver when getRequestBody runs.
        LoginRequestObject request = new LoginRequestObject(driver);
        DigitsSession session = new DigitsSession("+91" + DRIVER);
        driver.setMobile(DRIVER);
        driver.setDigits(session);
        JSONObject body = request.getRequestBody();
        assertEquals(DRIVER, body.getString("mobile_number"));
        assertEquals("digits", body.getString("auth_service_provider"));
        assertEquals(session.getAuthToken(), body.getString("auth_header"));
    }
}
