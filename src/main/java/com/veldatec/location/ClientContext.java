/*
 * Abstract source of the host values the location code needs: tracking URL, auth token, driver and
 * trip ids, cookies, app version, Android context and an event receiver. LocationRelayerTask calls
 * getTrackURL for the POST target and getDriverToken for its auth header.
 */
package com.veldatec.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;

public  abstract class ClientContext {
	
	public abstract String getUpdateSource();

	public abstract boolean isSuccessful(HttpResponse response);

	public abstract BaseEvents getBaseEvents();

	public abstract List<Cookie> getCookie();

	public abstract int getAppVersion();

	public abstract Context getContext();

	public abstract String getDriverIDHeader();

	public abstract String getUIDHeaderName();

	public abstract String getDriverToken();

	public abstract String getDriverID();

	public abstract int getTripId();

	public abstract ArrayList<DriverLocation> getDriverLocation();

	public abstract String getTrackURL();

}
