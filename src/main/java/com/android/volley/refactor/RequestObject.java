/*
 * Describes one JSON request for Task: its URL, its body and optional extra headers.
 */
package com.android.volley.refactor;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class RequestObject {
	
	public abstract String getUrl();
	public abstract JSONObject getRequestBody() throws Exception;
	public  HashMap<String, String> getHashMap(){return null;};

}
