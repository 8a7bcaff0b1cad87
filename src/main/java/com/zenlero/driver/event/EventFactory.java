/*
 * Maps a server event name to the handler object that reacts to it, passing the context and JSON
 * payload through unchanged.
 */
package com.zenlero.driver.event;

import android.content.Context;

import org.json.JSONObject;

public class EventFactory {

	public static final String EVENT_TRIP_ASSIGNED="trip_assigned";
	public static final String EVENT_PICKIP_TRIP = "pickup_trip_assigned";
	public static final String SHARE_TRIP_UPDATED = "share_trip_updated";
	public static final String EVENT_DROPOFF_TRIP = "drop_off_trip_assigned";
	/**
	 * Unrecognised names return null, so callers must check before calling handle(). A null
	 * eventName throws NullPointerException at the first equals.
	 */
	public static EventHandler getEventHandler(Context context,String eventName, JSONObject payload) {
		if(eventName.equals(EVENT_PICKIP_TRIP))
		        return new TripAssignedEventHandler(context,payload);
		else if(eventName.equals(SHARE_TRIP_UPDATED))
			return  new ShareTripUpdatedEventHandler(context, payload);
		else if(eventName.equals(EVENT_DROPOFF_TRIP))
			return new DropOffTripAssignedHandler(context, payload);
		return null;
	}
}
