/*
 * Android service that keeps the shared VehicleWebSocketClient connected and watches network
 * changes. If LocationService is not running, it also takes a fused location fix through a
 * GoogleApiClient and relays it. On each start it connects the socket when needed, connects the
 * API client, and registers a connectivity receiver once. onConnected requests updates, and the
 * first fix disconnects the client and goes to the location relayer as a one-item list. The
 * receiver reconnects the socket when the network comes back and starts a timer while it is gone.
 */
package com.zenlero.driver.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.zenlero.driver.Globals;
import com.zenlero.driver.context.DriverContext;
import com.zenlero.driver.helpers.ConnectivityTimerHelper;
import com.zenlero.driver.helpers.ServiceHelper;
import com.zenlero.driver.websocket.VehicleWebSocketClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.veldatec.location.ClientContext;
import com.veldatec.location.DriverLocation;

import java.util.ArrayList;

public class WebsocketService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,android.location.LocationListener
 {

    /**
     * Set in onCreate and in every onStartCommand. Read by getContext, getGoogleApiClient and
     * relayLocation.
     */
    private static Context context;
    private static VehicleWebSocketClient vehicleWebSocketClient;
    IntentFilter filter;
    NetworkChangeReceiver receiver;
    private static final String LOG_TAG = "CheckNetworkStatus";
    /**
     * Passed to ConnectivityTimerHelper.startTimer on every broadcast that finds no connected
     * network.
     */
    private static long CONNECTIVITY_TIMER = 300000;
    private LocationManager locationManager;
    private String driverToken;
    private Criteria criteria;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    private FusedLocationProviderApi fusedLocationProviderApi =
            LocationServices.FusedLocationApi;
    /**
     * Remembers the last state seen, so the socket is reconnected only when going from offline to
     * online, not on each broadcast while online.
     */
    private boolean isConnected = false;




    public static VehicleWebSocketClient getVehicleWebSocketClient() {
        return vehicleWebSocketClient;
    }

    public void setContext(WebsocketService context) {
        WebsocketService.context = context;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * onCreate has already asked the socket to connect, so here connect is called only if the
     * client reports it is not connected yet.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setContext(this);
        Log.v("mGaadiwebSocket", "onStartCommand");
        if (VehicleWebSocketClient.getInstance(this).isWebSocketConnected()) {
            Log.v("mGaadiwebSocket", "connected");
        } else {
            VehicleWebSocketClient.getInstance(this).connect();
        }
        if (!ServiceHelper.isLocationServiceRunning(getContext())) {
            getLocation();
        }
        // The filter and receiver are built and registered once, on the first start command;
        // onDestroy unregisters the receiver.
        if (filter == null) {
            filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new NetworkChangeReceiver();
            registerReceiver(receiver, filter);
        }
        return START_STICKY;
    }

    /**
     * Disconnects first so each call starts a new connection, which makes onConnected request
     * updates again.
     */
    private void getLocation() {

        if (getGoogleApiClient() != null) {
            closeGoogleApiClient();
            getGoogleApiClient().connect();
        }
    }

    /**
     * Runs before the first onStartCommand and starts the shared socket connection.
     */
    @Override
    public void onCreate() {
        context = this;
        vehicleWebSocketClient = VehicleWebSocketClient.getInstance(getContext());
        vehicleWebSocketClient.connect();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Unregisters the receiver and disconnects the location client, but the socket is not closed
     * here.
     */
    @Override
    public void onDestroy() {
        Log.v("mGaadiwebSocket", "onDestroy");
        if (receiver != null)
            unregisterReceiver(receiver);
        closeGoogleApiClient();
    }

    /**
     * Disconnecting the client after the first fix ends the updates, so each getLocation call
     * relays about one location.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.v("mGaadiwebSocket", location.toString());
        closeGoogleApiClient();
        if (locationManager != null)
            locationManager.removeUpdates(this);
        relayLocation(location);
    }

    private void closeGoogleApiClient() {
        if (getGoogleApiClient() != null) {
            getGoogleApiClient().disconnect();
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Requires Globals to hold a driver. The single fix is wrapped in a list, copied, and sent
     * through the relayer for a DriverContext tagged "WEBSOCKET_SERVICE".
     */
    private void relayLocation(Location location) {
        driverToken = Globals.getInstance().getDriver().getToken();
        ClientContext clientContext = new DriverContext("WEBSOCKET_SERVICE", WebsocketService.context, driverToken);
        ArrayList<DriverLocation> locationHistory = new ArrayList<DriverLocation>();
        locationHistory.add(new DriverLocation(location));
        ArrayList<DriverLocation> locHistory = new ArrayList<DriverLocation>(locationHistory);
        ServiceHelper.getVehicleLocationRelayerInstance(clientContext).dispatchPacket(locHistory);
    }

    /**
     * Creates the criteria once and sets fine accuracy on it.
     */
    public void setCriteria() {
        /*set criteria*/
        if (criteria == null)
            criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
    }



    /**
     * Updates are requested only once the client has connected, with this service as the listener.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (getLocationRequest() != null && googleApiClient != null)
            fusedLocationProviderApi.requestLocationUpdates(googleApiClient, getLocationRequest(), this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Built once and reused, so each connect and disconnect in getLocation works on the same
     * client.
     */
    public GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(WebsocketService.this.getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        return googleApiClient;
    }

    /**
     * Built once with high-accuracy priority, an interval of 3000 ms and a fastest interval of
     * 5000 ms.
     */
    public LocationRequest getLocationRequest() {
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(3000);
            locationRequest.setFastestInterval(5000);
        }
        return locationRequest;
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.v(LOG_TAG, "Receieved notification about network status");
            isNetworkAvailable(context);
        }

        /**
         * Checks every network, and the first one in the CONNECTED state returns true. On the
         * change from offline to online it stops the timer, closes an open socket and connects it
         * again, so the new network gets a new connection.
         */
        private boolean isNetworkAvailable(Context context) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            if (!isConnected) {
                                Log.v(LOG_TAG, "Now you are connected to Internet!");
                                isConnected = true;
                                ConnectivityTimerHelper.stopTimer();
                                if (VehicleWebSocketClient.getInstance(context).isWebSocketConnected())
                                    VehicleWebSocketClient.getInstance(context).close();
                                VehicleWebSocketClient.getInstance(context).connect();
                            }


                            return true;
                        }

                    }
                }
            }
            // Reached only when no network is CONNECTED. This runs on every broadcast while
            // offline, and each one cancels the running timer and starts it again.
            ConnectivityTimerHelper.startTimer(CONNECTIVITY_TIMER);
            Log.v(LOG_TAG, "You are not connected to Internet!");
            isConnected = false;

            return false;
        }
    }
}
