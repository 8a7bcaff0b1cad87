/*
 * Static helpers that start, stop and check the vehicle location service and the websocket
 * service, and that run the websocket service on a repeating alarm. Start calls send an Intent to
 * the service class. Stop calls first close the service's own state (LocationService.cleanUp, the
 * websocket client) and then stop the service. The alarm methods share one PendingIntent identity,
 * the WebsocketService intent with Constants.ALARM_MANAGER_CODE, so start, stop and the running
 * check all refer to the same alarm. A single VehicleLocationRelayer is kept in a static field and
 * created on first request.
 */
package com.zenlero.driver.helpers;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.zenlero.driver.constants.Constants;
import com.zenlero.driver.service.LocationService;
import com.zenlero.driver.service.WebsocketService;
import com.veldatec.location.ClientContext;
import com.veldatec.location.VehicleLocationRelayer;

import java.util.Calendar;

public class ServiceHelper {

    private static VehicleLocationRelayer vehicleLocationRelayer;

    /**
     * Starts the Location Service responsible for tracking the location of vehicle
     *
     * @param context
     */
    public static void startLocationService(Context context) {

        Intent intent = new Intent(context, LocationService.class);
        // The extra is null when neither GPS nor network location is enabled; see
        // getLocationProvider.
        intent.putExtra("provider", ServiceHelper.getLocationProvider(context));
        context.startService(intent);
    }

    /**
     * Prefers GPS over network and returns null when both providers are off.
     */
    public static String getLocationProvider(Context context) {
        String provider = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        return provider;
    }

    /**
     * Stops the Location Service responsible for tracking the location of vehicle
     *
     * @param context
     */
    public static void stopLocationService(Context context) {
        LocationService.cleanUp();
        Intent serviceIntent = new Intent(context, LocationService.class);
        context.stopService(new Intent(serviceIntent));
    }

    /**
     * Determines whther the location service is running or not
     *
     * @param context
     * @return boolean
     */
    public static boolean isLocationServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name among the services the system reports as running;
        // Integer.MAX_VALUE asks for the whole list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LocationService.class.getName().equals(service.service.getClassName())) {
                Log.v("mGaadiwebSocket", "LocationServiceRunning");
                return true;
            }
        }
        Log.v("mGaadiwebSocket", "LocationServiceNotRunning");
        return false;
    }

    public static VehicleLocationRelayer getVehicleLocationRelayerInstance(
            ClientContext clientContext) {


        // Created once; later calls return the first instance and ignore the clientContext they
        // pass.
        if (vehicleLocationRelayer == null) {
            Log.v("LoacationRelayer", "null");
            vehicleLocationRelayer = new VehicleLocationRelayer(clientContext);
        }
        return vehicleLocationRelayer;
    }

    public static void startWebSocketService(Context context, int pollTime) {

        Intent serviceIntent = new Intent(context, WebsocketService.class);
        context.startService(serviceIntent);
    }

    /**
     * Stops the Websocket Service
     *
     * @param context
     */
    public static void stopWebSocketService(Context context) {
        // The client is closed before the service is stopped, and the alarm is cancelled so that
        // it does not start the service again.
        if (WebsocketService.getVehicleWebSocketClient() != null) {
            WebsocketService.getVehicleWebSocketClient().close();
        }
        stopWebSocketAlarmManager(context);
        Intent serviceIntent = new Intent(context, WebsocketService.class);
        context.stopService(new Intent(serviceIntent));

    }

    /**
     * Determines whther the Websocket service is running or not
     *
     * @param context
     * @return boolean
     */
    public static boolean isWebsocketServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WebsocketService.class.getName().equals(service.service.getClassName())) {
                Log.v("mGaadiwebSocket", "WebsocketServiceRunning");
                return true;
            }
        }
        Log.v("mGaadiwebSocket", "WebsocketServiceNotRunning");
        return false;
    }

    public static void startWebSocketAlarmManager(Context context, int pollTime) {
        // Cancelling first replaces any earlier schedule instead of adding a second one.
        stopWebSocketAlarmManager(context);

        Intent intent = new Intent(context, WebsocketService.class);
        PendingIntent pintent = PendingIntent.getService(context, Constants.ALARM_MANAGER_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first run is immediate and the interval is in milliseconds, so pollTime 30 repeats
        // every 30000 ms; each firing starts the service, or delivers another start command if it
        // is already running.
        getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), pollTime * 1000, pintent);
    }

    public static void stopWebSocketAlarmManager(Context context) {
        Intent intent = new Intent(context, WebsocketService.class);
        PendingIntent pintent = PendingIntent.getService(context, Constants.ALARM_MANAGER_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        getAlarmManager(context).cancel(pintent);
        // Cancelling the PendingIntent itself, and not only the alarm, lets
        // isWebsocketAlarmManagerRunning report false afterwards; otherwise its FLAG_NO_CREATE
        // lookup would still find the PendingIntent.
        pintent.cancel();
    }

    public static boolean isWebsocketAlarmManagerRunning(Context context) {

        boolean isAlarmRunning = false;

        Intent intent = new Intent(context, WebsocketService.class);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result
        // means a matching one still exists, which this method takes to mean the alarm is running.
        PendingIntent pendingIntent = PendingIntent.getService(context, Constants.ALARM_MANAGER_CODE, intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null) {
            isAlarmRunning = true;
        }

        if (isAlarmRunning) {
            Log.v("mGaadiwebSocket", "WebsocketAlarmRunning");
        } else {
            Log.v("mGaadiwebSocket", "WebsocketAlarmNotRunning");
        }

        return isAlarmRunning;
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

}
