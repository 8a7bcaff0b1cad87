/*
 * Tracks a vehicle's position on its own looper thread, batches the fixes and hands them to a
 * relayer, and can also sum the distance travelled in kilometres. run() prepares the looper,
 * schedules a poll task and a relay task on a Timer, connects the fused location client and starts
 * a 19-second fallback timer. Fused-location fixes update currentLocation. The poll task samples
 * that fix into locationHistory and adds each step to the distance, while the relay task copies,
 * clears and dispatches the history. The two rate methods switch between the trip and ready
 * schedules, and close() tears everything down once run() has started.
 */
package com.veldatec.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VehicleLocationPoller extends Thread implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, android.location.LocationListener {
	private static VehicleLocationPoller vehicleLocationPoller;
	private static IBinder binder;
	private final LocationCallbackInterface callbackInterface;
	private final static long MIN_TIME_BW_UPDATES = 0;
	private final static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
	public static final int POLL_TIME_TRIP = 2000;
	public static final int POLL_TIME_READY = 60000;
	public static final int RELAY_TIME_TRIP = 10000;
	public static final int RELAY_TIME_READY = 60000;
	public static int INTERVAL_TIME = 2000;
	public static int INTERVAL_FAST_TIME = 2000;
	private LocationManager locManager;
	private Timer pollTimer;
	private GoogleApiClient googleApiClient;
	private VehicleLocationRelayer vehicleLocationRelayer;
	private ClientContext clientContext;
	private Location currentLocation;
	private Location lastLocation;
	private boolean distanceCalculatorFlag = false;
	/**
	 * Buffer of sampled fixes shared by the poll task, the relay task and setCurrentLocation; the
	 * relay task and the first fix empty it after copying it.
	 */
	private ArrayList<DriverLocation> locationHistory = new ArrayList<DriverLocation>();;
	/**
	 * Running total in kilometres, added to by the poll task while the calculator flag is set.
	 */
	private Double distance = 0.0;
	/**
	 * When false, both timer tasks skip their work, but incoming fixes still update
	 * currentLocation.
	 */
	private boolean pollFlag = true;
	private LocationRequest locationRequest;
	private long TRIP_POLL_TIME = 1000 * 60 * 15;
	private FusedLocationProviderApi fusedLocationProviderApi;
	private Looper looper;
	private String provider;
	private Handler mainThreadHandler;

	private VehicleLocationPoller(LocationCallbackInterface callbackInterface, ClientContext clientContext, String provider) {
		fusedLocationProviderApi = LocationServices.FusedLocationApi;
		// Bound to the looper of the thread that calls getInstance, so onNewLocation is posted to
		// that thread rather than to the poller thread.
		mainThreadHandler = new Handler();
		this.callbackInterface = callbackInterface;
		this.clientContext = clientContext;
		this.provider = provider;
		vehicleLocationRelayer = new VehicleLocationRelayer(clientContext);
	}

	// Singleton Implementation
	public static VehicleLocationPoller getInstance(LocationCallbackInterface callbackInterface, ClientContext clientContext,
			String provider) {
		try {
			// Only the first call builds and starts the thread; later calls return the same
			// instance and ignore their arguments.
			if (vehicleLocationPoller == null) {
				vehicleLocationPoller = new VehicleLocationPoller(callbackInterface, clientContext, provider);
				vehicleLocationPoller.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vehicleLocationPoller;
	}

	public IBinder getBinder() {
		return binder;
	}

	public void run() {
		try {
			// Must come before waitForLocation builds its CountDownTimer, which needs a Handler on
			// this thread's looper; loop() then blocks until close() quits it.
			Looper.prepare();
			looper = Looper.myLooper();
			pollTimer = new Timer();
			// Starts on the ready schedule: both tasks run at once, then every 60 seconds.
			addLocationTimerTasks();
			
			googleApiClient = new GoogleApiClient.Builder(clientContext.getContext()).addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
			if (googleApiClient != null)
				googleApiClient.connect();
			waitForLocation();
			Looper.loop();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// The intervals are read at connect time, so values set later by the rate methods reach
		// the fused request only on a later connect.
		locationRequest.setInterval(INTERVAL_TIME);
		locationRequest.setFastestInterval(INTERVAL_FAST_TIME);
		if (locationRequest != null)
			fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	private void waitForLocation() {
		// The countdown interval is longer than the 19-second total, so onTick is never reached
		// and onFinish runs once after 19 seconds.
		CountDownTimer t = new CountDownTimer(19000, 20000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				try {

					// Only when no fix has arrived yet: it falls back to the network provider's
					// last known location, then to GPS if the device has it, and reports
					// unavailability in either case.
					if (currentLocation == null) {
						locManager = ((LocationManager) clientContext.getContext().getSystemService(Context.LOCATION_SERVICE));
						currentLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (currentLocation == null && isGPSDevice())
							currentLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						callbackInterface.onLocationUnavailable();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	private boolean isGPSDevice() {
		return locManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * pollTimer, vehicleLocationRelayer and looper must already be set, so call this only after
	 * run() has begun; quitting the looper ends run().
	 */
	public void close() {
		if (googleApiClient != null)
			googleApiClient.disconnect();
		if (locManager != null)
			locManager.removeUpdates(this);
		pollTimer.cancel();
		vehicleLocationRelayer.shutDownExecutor();
		looper.quit();
	}

	private void addLocationTimerTasks() {
		pollTimer.schedule(new PollTask(), 0, POLL_TIME_READY);
		pollTimer.schedule(new RelayTask(), 0, RELAY_TIME_READY);
	}

	public void startPolling() {
		pollFlag = true;
	}

	public void stopPolling() {
		pollFlag = false;
	}

	public boolean isDistanceCalculated() {
		return distanceCalculatorFlag;
	}

	public void initializeDistance(Double distance) {
		// Adds to the running total rather than replacing it, e.g. 2.5 on a total of 1.0 gives
		// 3.5.
		this.distance += distance;
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	public String getFormattedDistance() {
		// One decimal: 12.34 becomes "12.3"; 5.0 formats as "5" and is reparsed to "5.0". The point
		// is the separator in every locale, so the text parses back.
		DecimalFormat oneDecimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
		return String.valueOf(Double.valueOf(oneDecimalFormat.format(getDistance())));
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	private void setCurrentLocation(final Location loc) {
		// Runs on the first fix only: it notifies the listener and relays the buffered history
		// plus this fix at once, without waiting for the relay task. If waitForLocation already
		// set a last-known location, this branch is skipped.
		if (currentLocation == null&& callbackInterface != null) {			
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					callbackInterface.onNewLocation();
				}
			});
			locationHistory.add(new DriverLocation(loc));
			ArrayList<DriverLocation> locHistory = new ArrayList<DriverLocation>(locationHistory);
			locationHistory.clear();
			
			
			vehicleLocationRelayer.dispatchPacket(locHistory);
		}
		currentLocation = loc;
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.v("LocationService", "onLocationChanged");
		setCurrentLocation(location);
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	public void startDistanceCalculator() {
		distanceCalculatorFlag = true;
	}

	public void stopDistanceCalculator() {
		distanceCalculatorFlag = false;
		// Resets the total so that a later start counts from zero.
		distance = 0.0;
	}

	public Location lastKnownLocation() {
		return (locManager != null) ? locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
	}

	public Double getDistance() {
		return distance;
	}

	public Double getToCustomerPickup(String pickupLat, String pickupLong) {
		Double lat1 = Double.parseDouble(pickupLat);
		Double long1 = Double.parseDouble(pickupLong);
		// Returns metres. currentLocation must be non-null and both strings must parse as doubles,
		// or an exception is thrown.
		return calculate(lat1, long1, currentLocation);
	}

	public Double calculate(Double lat1, Double long1, Location currentLocation) {
		float[] results = new float[2];
		// results[0] receives the distance in metres and results[1] the initial bearing.
		Location.distanceBetween(lat1, long1, currentLocation.getLatitude(), currentLocation.getLongitude(), results);
		return (double) (results[0]);
	}

	/**
	 * Runs on the Timer's thread. It appends the current fix to the history while polling is on,
	 * and while the calculator is on it adds the step since the previous fix.
	 */
	class PollTask extends TimerTask {
		@Override
		public void run() {

			if (pollFlag == true && currentLocation != null) {
				locationHistory.add(new DriverLocation(currentLocation));

				if (distanceCalculatorFlag == true) {
					Log.d("Array size", locationHistory.size() + "");
					if (locationHistory.size() >= 2) {
						// With two or more entries, the previous entry is the step start. After a
						// relay has cleared the list, lastLocation still holds the last fix the
						// relay task saw, so the distance carries across batches.
						lastLocation = locationHistory.get(locationHistory.size() - 2).getLocation();
					}
					Location presentLocation = locationHistory.get(locationHistory.size() - 1).getLocation();

					if (lastLocation != null) {
						// Converts metres to kilometres: fixes 750 m apart add 0.75.
						double d = presentLocation.distanceTo(lastLocation) / 1000.0;
						distance += d;
						Log.v("distanceCalculatorFlag", "dis :t" + String.valueOf(distance) + "\npresent location :"
								+ presentLocation.getLatitude() + "," + presentLocation.getLongitude() + "\n last location :"
								+ lastLocation.getLatitude() + "," + lastLocation.getLongitude());
					}
				}
			}
		}
	}

	class RelayTask extends TimerTask {
		@Override
		public void run() {
			if (pollFlag == true && locationHistory.size() > 0) {
				// Copied before clearing, so the relayer gets its own list while polling refills
				// the shared one.
				ArrayList<DriverLocation> locHistory = new ArrayList<DriverLocation>(locationHistory);
				if (locationHistory.size() > 0) {
					// Keeps the final relayed fix as the start of the next distance step.
					lastLocation = locationHistory.get(locationHistory.size() - 1).getLocation();
				}
				locationHistory.clear();
				Log.v("veldaTecLocationRelayed", "true");
				vehicleLocationRelayer.dispatchPacket(locHistory);
			}

		}
	}

	public void decreasePollAndRelayTime() {
		if (pollTimer != null) {
			// The Timer is replaced because a cancelled Timer cannot schedule again. Unlike in
			// run(), the first poll and relay wait one full 60-second period.
			pollTimer.cancel();
			pollTimer = new Timer();
			pollTimer.schedule(new PollTask(), POLL_TIME_READY, POLL_TIME_READY);
			pollTimer.schedule(new RelayTask(), RELAY_TIME_READY, RELAY_TIME_READY);
			INTERVAL_TIME = POLL_TIME_READY;
			INTERVAL_FAST_TIME = POLL_TIME_READY;
		}
	}

	public void increasePollAndRelayFrequency() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = new Timer();
			// Trip schedule: polls every 2 seconds and relays every 10, so each batch holds about
			// five fixes; each task first runs after one period.
			pollTimer.schedule(new PollTask(), POLL_TIME_TRIP, POLL_TIME_TRIP);
			pollTimer.schedule(new RelayTask(), RELAY_TIME_TRIP, RELAY_TIME_TRIP);
			INTERVAL_TIME = POLL_TIME_TRIP;
			INTERVAL_FAST_TIME = POLL_TIME_TRIP;
		}
	}

	public Location getLastLocation() {
		// Asks the fused provider directly, without the fallbacks that waitForLocation uses.
		return fusedLocationProviderApi.getLastLocation(googleApiClient);
	}

}
