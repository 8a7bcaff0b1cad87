/*
 * Abstract base for server-event handlers: it keeps the context and JSON payload fixed at
 * construction, and each subclass reads them through the getters inside handle().
 */
package com.zenlero.driver.event;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventHandler {
	private final Context context;
	private final JSONObject payload;

	public Context getContext() {
		return context;
	}

	public JSONObject getPayload() {
		return payload;
	}

	public EventHandler(Context context, JSONObject payload) {
		super();
		this.context = context;
		this.payload = payload;
	}

    public abstract void handle() throws JSONException;
}
