/*
 * Pulls the HTTP status code and a JSON error body out of a Volley error. When there is no network
 * response it falls back to 0 or to an empty JSONObject.
 */
package com.android.volley.refactor;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceErrorHelper {
	
	public static int getErrorCode(VolleyError error) {
		NetworkResponse response = error.networkResponse;
		return response != null ? response.statusCode : 0;
	}
	
	public static  JSONObject getErrorMessage(VolleyError volleyError) {
		JSONObject json = null;
		try{
			if(volleyError.networkResponse==null || volleyError.networkResponse.data==null){
				return new JSONObject();
			}
			byte[] htmlBodyBytes = volleyError.networkResponse.data;
			// The bytes are decoded with the platform default charset. A body that is not a JSON
			// object throws JSONException and ends as an empty object in the catch.
			String  errorbody=new String(htmlBodyBytes);
			json = new JSONObject(errorbody);

		}catch(JSONException e){
			json = new JSONObject();
		}

		return json;
	}

}
