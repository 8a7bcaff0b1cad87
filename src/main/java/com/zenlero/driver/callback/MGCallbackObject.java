/*
 * Base Volley callback for the app's requests. Success is logged and forwarded to the listener.
 * Failure first runs the parent's handling, then shows a dialog for a service-down or
 * invalid-token error, and passes the error to the listener only when MGServiceErrorHelper does
 * not count it as handled. The task's activity must be an MGBaseActivity, because onFailure casts
 * it.
 */
package com.zenlero.driver.callback;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.refactor.CallbackObject;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.android.volley.refactor.VolleyController;
import com.zenlero.driver.Globals;
import com.zenlero.driver.dialogs.DialogClickListener;
import com.zenlero.driver.dialogs.ShowDialog;
import com.zenlero.driver.helpers.MGServiceErrorHelper;
import com.zenlero.driver.mg.MGBaseActivity;
import com.zenlero.driver.mg.MGPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MGCallbackObject extends CallbackObject {

    public MGCallbackObject(Task task, ResponseListener responseListener) {
        super(task, responseListener);
    }

    @Override
    public void onSuccess(JSONObject resp) throws Exception {
        Log.v("veldaTecTaskSuccess", resp.toString());
        responseListener.onResponse(resp);
    }

    @Override
    public void onFailure(VolleyError error) throws Exception {
        super.onFailure(error);

        // The cast throws ClassCastException if the task's activity is of another type; the dialog
        // is raised before the listener sees the error.
        displayErrorMessage(error, (MGBaseActivity) task.getActivity());
        // For errors the helper counts as handled, the listener's onError is never called, so the
        // dialog is the only reaction.
        if (!MGServiceErrorHelper.isErrorHandled(error)) {
            responseListener.onError(error, task);
        }
    }

    public void displayErrorMessage(VolleyError volleyError, final MGBaseActivity context)
            throws JSONException {


        // Service-down is checked first, so an error that matches both checks shows only the
        // service-down dialog.
        if (MGServiceErrorHelper.isServiceDown(volleyError)) {
            // Marks the service down in Globals and cancels all pending Volley requests before the
            // dialog is shown.
            Globals.getInstance()
                   .setServiceDown(true);
            VolleyController.getInstance()
                            .cancelAllPendingRequests();
            String errorMsg = "Service is down. Please try again";
            showAlertWithErrorMsg(errorMsg, context);
        }
        else if (MGServiceErrorHelper.isInvalidToken(volleyError)) {
            showAlertWithauthenticationError("Authentication failed", context);
        }
    }

    /**
     * Shows a fixed service-upgrade message; both button handlers are empty.
     */
    private void showAlertWithErrorMsg(String errorMsg, final MGBaseActivity context) {

        ShowDialog.showAlertDialog("Oops!", "Our backend servers are undergoing a quick upgrade. Please try again soon.", false, true, "Ok", "", new DialogClickListener() {

            @Override
            public void onOk(Context activity) {

            }

            @Override
            public void onCancel(Context activity) {

            }
        });

    }

    /**
     * Shows a fixed authentication message; pressing OK clears shared preferences and moves the
     * activity to the login fragment.
     */
    private void showAlertWithauthenticationError(String errorMsg, final MGBaseActivity context) {

        ShowDialog.showAlertDialog("Oops!", "Authentication failed please login agian.", false, true, "Ok", "", new DialogClickListener() {

            @Override
            public void onOk(Context activity) {
                if (context != null) {
                    MGPreferences.clearSharedPref();
                }
                context.handleFragmentTransition("login", null);
            }

            @Override
            public void onCancel(Context activity) {

            }
        });

    }

}
