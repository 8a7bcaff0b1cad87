/*
 * Adds a verbose log line after the inherited handling on success and on failure. The parent's
 * work, including the listener call and any error dialog, therefore runs before each log line.
 */
package com.zenlero.driver.callback;

import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;

import org.json.JSONObject;

public class DriverStateCallbackObject extends MGCallbackObject {

    public DriverStateCallbackObject(Task task, ResponseListener responseListener) {
        super(task, responseListener);
    }

    @Override
    public void onSuccess(JSONObject resp) throws Exception {
        super.onSuccess(resp);
        Log.v("onSuccess", "onSuccess");
    }

    @Override
    public void onFailure(VolleyError error) throws Exception {
        super.onFailure(error);
        Log.v("veldatec on", "onFailure");
    }
}
