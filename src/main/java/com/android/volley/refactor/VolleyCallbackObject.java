/*
 * Forwards Task's success callback and its one-argument failure callback to the ResponseListener,
 * passing the bound task along with errors. When the listener is null, results are dropped
 * silently.
 */
package com.android.volley.refactor;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class VolleyCallbackObject extends CallbackObject {

	public VolleyCallbackObject(Task task, ResponseListener responseListener) {
		super(task, responseListener);
	}

	@Override
	public void onSuccess(JSONObject response) throws Exception {
		super.onSuccess(response);
		if(responseListener != null)
			responseListener.onResponse(response);
	}

	@Override
	public void onFailure(VolleyError error) throws Exception {
		super.onFailure(error);
		if(responseListener != null)
			responseListener.onError(error,task);
	}

}
