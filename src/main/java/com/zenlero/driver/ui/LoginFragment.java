/*
 * Handles phone-number login. Submit accepts a number of exactly 10 characters, stores it on the
 * driver and starts Digits verification with a +91 prefix. On success the Digits session is stored
 * and the login API is called. Its token is saved with the driver details before moving to "home",
 * and any API error shows a not-registered dialog that clears the field.
 */
package com.zenlero.driver.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.zenlero.driver.R;
import com.zenlero.driver.dialogs.DialogClickListener;
import com.zenlero.driver.dialogs.ShowDialog;
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.mg.MGApplication;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.mg.MGPreferences;

import org.json.JSONObject;

public class LoginFragment extends MGBaseFragment {
    private EditText mobileNumberField;
    private TextView submitButton;
    TextInputLayout textInputLayout;
    private AuthCallback authCallback;
    private String mobileNumber;
    /**
     * The keyboard is hidden once the field reaches this length; the submit check uses its own
     * literal 10.
     */
    private int maxTextLength = 10;

    public AuthCallback getAuthCallback() {
        return authCallback;
    }

    @Override
    public void onResume() {
        super.onResume();
        disableNavDrawer();
        hideToolbar();
    }

    /**
     * The callback is built here so it exists before any submit. Failure is ignored, so the user
     * just taps submit again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authCallback = new AuthCallback() {
            @Override
            public void success(DigitsSession digitsSession, String phoneNumber) {
                getDriver().setDigits(digitsSession);
                callLoginAPI();
            }

            @Override
            public void failure(DigitsException e) {
            }
        };
    }

    /**
     * Sends the driver object, which by now holds the mobile number and Digits session. A null
     * response does nothing.
     */
    private void callLoginAPI() {
        APICallHandlerFactory.getLoginTask(getDriver(), getActivityContext(), new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                if (jsonObject != null) {
                    saveDriverDetails(jsonObject);
                }
            }

            @Override
            public void onError(VolleyError volleyError, Task task) throws Exception {
                showAlert();
            }
        }).execute();
    }

    /**
     * Every login error is reported as an unregistered driver; OK empties the number field for a
     * fresh entry.
     */
    private void showAlert() {
        ShowDialog.showAlertDialog("Sorry", getResourceString(R.string.driver_not_registered), false, true, "Ok", "", new DialogClickListener() {
            @Override
            public void onOk(Context context) {
                mobileNumberField.setText("");
            }

            @Override
            public void onCancel(Context context) {
            }
        });
    }

    /**
     * The token is set before saving so the stored driver details include it. A missing token
     * makes getString throw, which skips both the save and the move to home.
     */
    private void saveDriverDetails(JSONObject driverDetails) throws Exception {
        String token = driverDetails.getString("token");
        getDriver().setToken(token);
        MGPreferences.saveDriverDetails(getDriver());
        handleFragmentTransition("home");
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_digits_login;
    }

    @Override
    protected void initializeView(View view) {
        mobileNumberField = (EditText) view.findViewById(R.id.mobileNumberField);
        textInputLayout = (TextInputLayout) view.findViewById(R.id.driverNumberWrapper);
        submitButton = (TextView) view.findViewById(R.id.submitButton);
        actionEvents();
    }

    private void actionEvents() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getText().toString() does not return null, so the length test decides. Only the
                // count is checked, not the digits; ten characters become "+91" followed by those
                // characters.
                mobileNumber = mobileNumberField.getText().toString();
                if (mobileNumber != null && mobileNumber.length() == 10) {
                    getDriver().setMobile(mobileNumber);
                    Digits.authenticate(getAuthCallback(), R.style.CustomDigitsTheme, "+91" + getMobileNumber(), false);
                } else {
                    Toast.makeText(MGApplication.getAppContext(), "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Returning false lets each key still reach the field; the length check runs on every key
        // event.
        mobileNumberField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mobileNumberField.getText().toString().length() >= maxTextLength) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mobileNumberField.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Left empty because the submit button uses its own listener.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Overwritten by every submit click.
     */
    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
