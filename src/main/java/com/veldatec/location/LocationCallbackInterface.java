/*
 * Callbacks a host implements to hear about locations, trips and errors.
 */
package com.veldatec.location;

public interface LocationCallbackInterface {

	public void onNewLocation();
	public void onLocationUnavailable();
	public void onNewTrips(String tripsJSON);
	public void onException(Throwable t);

}
