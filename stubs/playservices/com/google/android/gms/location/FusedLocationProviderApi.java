// Stand-in for Google Play services' FusedLocationProviderApi: fixes from the device's own
// LocationManager (GPS and network providers) instead of the Play services fused provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Needs a connected client; updates stop when that client disconnects.
 */
public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * Listens to every GPS and network provider the device has, at the request's interval, on the
     * calling thread's Looper (the main looper when it has none), and hands each fix to the listener.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        final LocationManager manager = locationManager(client);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final AtomicBoolean active = new AtomicBoolean(true);
        final android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Fixes already queued when the client disconnected are dropped.
                if (active.get()) {
                    listener.onLocationChanged(location);
                }
            }
        };
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, looper);
            }
        }
        client.addDisconnectAction(new Runnable() {
            @Override
            public void run() {
                active.set(false);
                manager.removeUpdates(relay);
            }
        });
    }

    /**
     * The newest of the last known GPS and network fixes, or null when there is none.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getAllProviders().contains(provider)
                    ? manager.getLastKnownLocation(provider) : null;
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
