/*
 * App-level receiver for a JSON response, or for an error together with the Task that failed.
 */
package com.android.volley.refactor;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface ResponseListener {

	public void onResponse(JSONObject response) throws Exception;
	public void onError(VolleyError error,Task task) throws Exception;

}
