/*
 * Sends a batch of DriverLocation records to the tracking URL from ClientContext as one JSON POST,
 * on whatever thread runs this Runnable. relayVehicleLocation builds the body, which also raises
 * each record's retry count, and posts it with the driver token header. On a non-2xx status or a
 * network error it sleeps and calls itself again. backOffTimerIndex carries over between attempts,
 * so one task makes at most six posts, and the sleeps block the running thread.
 */
package com.veldatec.location;

import android.location.Location;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationRelayerTask implements Runnable {
	private ArrayList<DriverLocation> locationHistory;
	String uid=String.valueOf(UUID.randomUUID());
	private ClientContext clientContext;
	/**
	 * Delay in seconds before each retry; five entries allow five retries and at most 2+4+8+16+32
	 * = 62 seconds of sleep.
	 */
	private List<Integer> backOffTime = Arrays.asList(2, 4, 8,16,32);
	/**
	 * Advances once per retry and never resets, so it caps retries for the task's whole life.
	 */
	private int backOffTimerIndex=0;
	public LocationRelayerTask(ArrayList<DriverLocation> locHistory, ClientContext clientContext) {
		this.locationHistory=locHistory;
		this.clientContext=clientContext;
	}

	public void run() {
			relayVehicleLocation();
	}
	
	/**
	 * A null response counts as failure; for example 204 succeeds, while 301 and 500 fail.
	 */
	private boolean isSuccessfull(HttpResponse response) {
		boolean successful = false;
		if (response != null) {
			int code = response.getStatusLine().getStatusCode();
			if (code >= 200 && code < 300)
				successful = true;
		}
		return successful;
	}

	
	private void relayVehicleLocation() {

		HttpPost post=new HttpPost(clientContext.getTrackURL());
		// A JSON, encoding or protocol error ends the task without a retry. A non-2xx status or a
		// network error leads to a retry.
		try {
			// Rebuilt on every attempt, so the retry counts sent match the current attempt.
			String req=getVehicleTrackRequestBody(locationHistory);
			StringEntity se=new StringEntity(req);
			post.setEntity(se);
			DefaultHttpClient client = new DefaultHttpClient();
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");
			post.setHeader("MG-AUTH-TOKEN", clientContext.getDriverToken());
			HttpResponse response = client.execute(post);
			Log.v("mGaadiwebSocket",String.valueOf(response.getStatusLine().getStatusCode()));
			// Each attempt creates its own client, and shutdown releases that client's
			// connections.
			client.getConnectionManager().shutdown();
			if(!isSuccessfull(response)){
				retryWithExponentialBackOff();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			retryWithExponentialBackOff();
		}
	}

	/**
	 * Each retry nests another relayVehicleLocation call, so stack depth is bounded by the five
	 * delays. An interrupt during sleep stops retrying without advancing the index.
	 */
	private void retryWithExponentialBackOff() {
		try {
			if(backOffTimerIndex<backOffTime.size()){
				Thread.sleep(backOffTime.get(backOffTimerIndex )* 1000);
				backOffTimerIndex=backOffTimerIndex+1;
				relayVehicleLocation();
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	public String getVehicleTrackRequestBody(ArrayList<DriverLocation> locHistory) throws JSONException {
		JSONObject locationPacket = new JSONObject();
		JSONArray locations = new JSONArray();
	
		 Iterator<DriverLocation> listIterator = locHistory.iterator();
		 DriverLocation driverLoc;
		    while(listIterator.hasNext())
		    {
		    	driverLoc=listIterator.next();
		    	// Mutates the caller's records: a count starting at -1 is sent as 0 on the first
		    	// post, 1 after the first retry, up to 5 on the sixth.
		    	driverLoc.setNumRetries(driverLoc.getNumRetries()+1);
		    	JSONObject details=mapLocations(driverLoc);
		    	locations.put(details);
		    }
		
		// The body has the shape {"locations":[...]}; an empty history sends an empty array.
		locationPacket.put("locations", locations);
		
		return locationPacket.toString();

	}

	/**
	 * client_timestamp is the fix time carried by the Location, while device_time is the clock
	 * time when the record was wrapped.
	 */
	private JSONObject mapLocations(DriverLocation driverLoc) throws JSONException {
		Location loc=driverLoc.getLocation();
		JSONObject locationPacket =new JSONObject();
		locationPacket.put("lat", loc.getLatitude());
		locationPacket.put("lng",loc.getLongitude());
		locationPacket.put("client_timestamp", loc.getTime());
		locationPacket.put("device_time", driverLoc.getDeviceTime());
		locationPacket.put("location_source",loc.getProvider());
		locationPacket.put("retries", driverLoc.getNumRetries());
		Log.e("Json",locationPacket.toString()+"Location Time"+loc.getTime()+"----"+System.currentTimeMillis());
		return locationPacket;
	}

}
