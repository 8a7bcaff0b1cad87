/*
 * Supplies the device position as a JSON request body. A single instance is created lazily, while
 * the position lives in a static field that every getInstance call refreshes from the
 * LocationService poller, so each body reflects the fix known at that call.
 */
package com.zenlero.driver.models.locations;

import android.location.Location;
import android.location.LocationManager;

import com.zenlero.driver.service.LocationService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLocations {

    private static Location location;
    private static MyLocations myLocations;


    public static MyLocations getInstance() {
        location = LocationService.getLocationPoller().getCurrentLocation();
        if (null == myLocations) {
            myLocations = new MyLocations();
        }

        return myLocations;
    }

    /**
     * When no fix is known, falls back to an empty GPS-provider Location whose latitude, longitude
     * and time are all 0.
     */
    public static Location getLocation() {
        if (null == location) {
            location = new Location(LocationManager.GPS_PROVIDER);
        }

        return location;
    }

    public JSONObject getLocationObject() {
        JSONObject jObject = new JSONObject();

        try {
            if (null == location) {
                location = getLocation();
            }
            jObject.put("lat", location.getLatitude());
            jObject.put("lng", location.getLongitude());
            jObject.put("client_timestamp", location.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObject;
    }
}
