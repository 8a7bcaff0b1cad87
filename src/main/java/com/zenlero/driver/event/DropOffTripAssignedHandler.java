package com.zenlero.driver.event;

import android.content.Context;
import android.os.Bundle;

import com.zenlero.driver.Globals;
import com.zenlero.driver.helpers.FragmentTransitionFactory;
import com.zenlero.driver.helpers.SoundHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DropOffTripAssignedHandler extends EventHandler {
	public DropOffTripAssignedHandler(Context context, JSONObject payload) {
		super(context, payload);
	}

	/**
	 * With no current activity the event is dropped, with no sound. Otherwise plays the alert
	 * first, then opens the drop-off screen with share_trip_id; a payload without that key throws
	 * JSONException after the sound.
	 */
	@Override
	public void handle() throws JSONException {
		if (Globals.getInstance().getCurrentActivity() == null)
			return;
		SoundHelper.playNotificationSound();
		Bundle bundle = new Bundle();
		bundle.putString("share_trip_id", getPayload().getString("share_trip_id"));
		Globals.getInstance().getCurrentActivity().handleFragmentTransition(FragmentTransitionFactory.TAG_DROPOFF_TRIP, bundle);
	}
}
