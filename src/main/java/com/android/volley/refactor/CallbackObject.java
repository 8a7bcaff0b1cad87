/*
 * Base for JSON request callbacks that binds a Task to a ResponseListener. Every hook here is an
 * empty no-op, so subclasses override only the ones they need.
 */
package com.android.volley.refactor;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class CallbackObject {
	
	public final Task task;
	public final ResponseListener responseListener;
	
	public CallbackObject(Task task, ResponseListener responseListener) {
		this.task = task;
		this.responseListener = responseListener;
	}
	
	/**
	 * Task calls this with the parsed response body after a JSON request succeeds.
	 */
	public void onSuccess(JSONObject response) throws Exception { }

	public void onFailure(VolleyError error) throws Exception { }
	public void onFailure(VolleyError error,Task task) throws Exception { }

	public void onNetworkException(VolleyError error) { }

}
