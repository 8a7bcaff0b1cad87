// Stand-in for Google Maps' GoogleMap: the map's markers, camera target and my-location layer kept
// as plain state (nothing is drawn); the my-location layer follows the device's LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Used on the main thread. Made by SupportMapFragment, which gives it its context when attached.
 */
public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final long MY_LOCATION_INTERVAL = 1000;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget;
    private Context context;
    private Location myLocation;
    private OnMyLocationChangeListener myLocationChangeListener;
    /** Registered with the LocationManager while the my-location layer is on. */
    private android.location.LocationListener myLocationListener;

    GoogleMap() {
    }

    void setContext(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    /**
     * Removes the markers.
     */
    public void clear() {
        markers.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * On: listens to the device's GPS and network providers on the main looper; each fix becomes
     * getMyLocation() and goes to the OnMyLocationChangeListener. Off: stops listening.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == (myLocationListener != null)) {
            return;
        }
        if (context == null) {
            throw new IllegalStateException("The map's fragment is not attached");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            manager.removeUpdates(myLocationListener);
            myLocationListener = null;
            return;
        }
        myLocationListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLocation = location;
                if (myLocationChangeListener != null) {
                    myLocationChangeListener.onMyLocationChange(location);
                }
            }
        };
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, MY_LOCATION_INTERVAL, 0f, myLocationListener,
                        Looper.getMainLooper());
            }
        }
    }

    /**
     * The last fix of the my-location layer, or null.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /**
     * The markers on the map, oldest first.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * Where the camera was last moved to, or null.
     */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
