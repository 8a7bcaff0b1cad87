/*
 * Callback whose overrides only call super, so ongoing trip responses get MGCallbackObject's
 * logging, forwarding and error dialogs unchanged.
 */
package com.zenlero.driver.callback;

import com.android.volley.VolleyError;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;

import org.json.JSONObject;

public class OnGoingTripResponseCallbackObject extends MGCallbackObject {

    public OnGoingTripResponseCallbackObject(Task task, ResponseListener responseListener) {
        super(task, responseListener);
    }

    @Override
    public void onSuccess(JSONObject resp) throws Exception {
        super.onSuccess(resp);
    }

    @Override
    public void onFailure(VolleyError error) throws Exception {
        super.onFailure(error);
    }
}
