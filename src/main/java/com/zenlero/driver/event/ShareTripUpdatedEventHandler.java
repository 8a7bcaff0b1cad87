package com.zenlero.driver.event;

import android.content.Context;

import com.zenlero.driver.Globals;
import com.zenlero.driver.mg.MGBaseActivity;
import com.zenlero.driver.ui.DropOffTripAssigned;
import com.zenlero.driver.ui.pickup.TripAssignedStopsListFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTripUpdatedEventHandler extends EventHandler {

	public ShareTripUpdatedEventHandler(Context context, JSONObject payload) {
		super(context, payload);
	}

	/**
	 * Forwards a share-trip status change to whichever trip screen is showing. With any other
	 * fragment or none, or with no current activity, nothing happens.
	 */
	@Override
	public void handle() throws JSONException {
		MGBaseActivity currentactivity = Globals.getInstance().getCurrentActivity();
		if(currentactivity != null && currentactivity.getFragment() != null) {
			if (currentactivity.getFragment() instanceof TripAssignedStopsListFragment) {
				((TripAssignedStopsListFragment) (currentactivity.getFragment())).updateShareTripStatusChange();
			} else if (currentactivity.getFragment() instanceof DropOffTripAssigned) {
				((DropOffTripAssigned) (currentactivity.getFragment())).updateShareTripStatusChange();
			}
		}
	}

}
