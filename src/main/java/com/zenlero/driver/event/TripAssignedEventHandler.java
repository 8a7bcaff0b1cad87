/*
 * Reacts to a pickup-trip event by playing the alert and opening the pickup stops screen for the
 * trip named in the payload.
 */
package com.zenlero.driver.event;

import android.content.Context;
import android.os.Bundle;

import com.zenlero.driver.Globals;
import com.zenlero.driver.helpers.FragmentTransitionFactory;
import com.zenlero.driver.helpers.SoundHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TripAssignedEventHandler extends EventHandler {
	public TripAssignedEventHandler(Context context, JSONObject payload) {
		super(context, payload);
	}

	@Override
	public void handle() throws JSONException {
		// With no current activity the event is dropped silently. Otherwise a payload missing
		// share_trip_id throws JSONException after the sound has already played.
		if(Globals.getInstance().getCurrentActivity()!=null)
		{
			SoundHelper.playNotificationSound();
			Bundle bundle=new Bundle();
			bundle.putString("share_trip_id", getPayload().getString("share_trip_id"));
			Globals.getInstance().getCurrentActivity().handleFragmentTransition(FragmentTransitionFactory.TAG_TRIP_ASSIGNED, bundle);
		}
	}
}
