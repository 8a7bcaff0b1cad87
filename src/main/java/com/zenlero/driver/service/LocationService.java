/*
 * Android service that sets up a vehicle location poller with a callback and a driver context,
 * then holds the poller, context and callback in static fields. Other code reaches these through
 * the static methods without binding to the service. onCreate builds the callback and starts the
 * poller. onStartCommand only records the provider named in the intent extras. getLocationPoller
 * rebuilds the poller from the saved callback and context when none exists, and cleanUp closes it.
 */
package com.zenlero.driver.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zenlero.driver.Globals;
import com.zenlero.driver.context.DriverContext;
import com.zenlero.driver.mg.MGPreferences;
import com.zenlero.driver.websocket.VehicleWebSocketClient;
import com.veldatec.location.ClientContext;
import com.veldatec.location.LocationCallbackInterface;
import com.veldatec.location.VehicleLocationPoller;

import java.util.Timer;

public class LocationService extends Service {
    /**
     * Starts as "gps" and is replaced by the "provider" extra of each start intent. The poller
     * built in onCreate uses whatever value is held at that moment.
     */
    static String provider = "gps";
    private static LocationManager locManager;
    private static VehicleLocationPoller vehicleLocationPoller;
    private static String driverToken;
    private static Timer tripTimer;
    private static int time;
    private static Context ctx;
    private static NotificationManager notificationManager;
    private static LocationCallbackInterface callbackInterface;
    VehicleWebSocketClient vehicleWebSocketClient;
    private int notificationId = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("LocationService", "onStartCommand");
        ctx = this;
        // With START_STICKY the system may restart the service with a null intent, so both the
        // intent and its extras are checked.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                provider = bundle.getString("provider");
            }
        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.v("LocationService", "onCreate");
        ctx = this;
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        callbackInterface = new LocationCallbackInterface() {
            @Override
            public void onNewLocation() {
                // Each new location makes the callback call startPolling on the shared poller
                // again.
                vehicleLocationPoller.startPolling();

            }

            @Override
            public void onException(Throwable e) {
                // Any error the poller reports closes it through cleanUp.
                LocationService.cleanUp();
            }

            @Override
            public void onNewTrips(String response) {

            }

            @Override
            public void onLocationUnavailable() {
                // The toast uses the service context, and the current activity, if there is one,
                // is also told that location is unavailable.
                Toast.makeText(ctx, "Location unavailable. Using last known location", Toast.LENGTH_LONG).show();
                if (Globals.getInstance().getCurrentActivity() != null)
                    Globals.getInstance().getCurrentActivity().onLocationUnavailable();
            }

        };
        startVehicleLocationPoller(callbackInterface, ctx, provider, MGPreferences.getDriver().getToken());
    }

    /**
     * Wraps the context and driver token in a DriverContext tagged "LOCATION_SERVICE" and stores
     * the poller that getInstance returns in the shared static field.
     */
    public static void startVehicleLocationPoller(LocationCallbackInterface callbackInterface, Context ctx, String provider, String driverToken) {
        ClientContext context = new DriverContext("LOCATION_SERVICE", ctx, driverToken);
        vehicleLocationPoller = VehicleLocationPoller.getInstance(callbackInterface, context, provider);
    }

    /**
     * Builds the poller lazily from the callback and context saved by onCreate, taking the token
     * from Globals. If onCreate has not run, those saved values are still null.
     */
    public static VehicleLocationPoller getLocationPoller() {
        if (vehicleLocationPoller == null) {
            startVehicleLocationPoller(callbackInterface, ctx, provider, Globals.getInstance().getDriver().getToken());
        }
        return vehicleLocationPoller;
    }

    /**
     * Cancels notification 1 and closes the poller without clearing the field, so a later
     * getLocationPoller returns the closed poller instead of building a new one.
     */
    public static void cleanUp() {
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
        if (vehicleLocationPoller != null) {
            vehicleLocationPoller.close();
        }
    }

    public static void removeNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }

    public static Context getContext() {
        return ctx;
    }

    /**
     * Only logs, so the poller stays open until cleanUp is called.
     */
    @Override
    public void onDestroy() {
        Log.v("LocationService", "onDestroy");
    }

    @Override
    public void onLowMemory() {
        Log.v("LocationService", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        Log.v("LocationService", "onTrimMemory");
    }
}
