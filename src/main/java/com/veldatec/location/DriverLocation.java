/*
 * Wraps an Android Location with the device clock time at wrapping and a count of send attempts.
 */
package com.veldatec.location;

import android.location.Location;

import java.io.Serializable;

public class DriverLocation implements Serializable {
		private Location location;
    	private long deviceTime;
    	/**
    	 * Starts at -1 because each request build raises it before sending, so the first send
    	 * reports 0.
    	 */
    	private int numRetries = -1;
    	public DriverLocation(Location loc) {
    		location=loc;
			deviceTime=System.currentTimeMillis();
		}
		public Location getLocation() {
			return location;
		}
		public long getDeviceTime() {
			return deviceTime;
		}
		public int getNumRetries() {
			return numRetries;
		}
		public void setNumRetries(int numRetries) {
			this.numRetries = numRetries;
		}
    	
		        
}
