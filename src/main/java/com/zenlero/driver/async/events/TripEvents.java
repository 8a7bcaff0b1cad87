/*
 * BaseEvents subclass that serializes each location list to a JSON string and publishes it as a
 * DriverLocations event, which EventSubcriber turns into a queued job.
 */
package com.zenlero.driver.async.events;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldatec.location.BaseEvents;
import com.veldatec.location.DriverLocation;

import java.util.ArrayList;

public class TripEvents extends BaseEvents {

    @Override
    public void relayLocationHistory(ArrayList<DriverLocation> locations) {
        // Gson would otherwise throw on NaN or infinite doubles; serializeNulls also writes null
        // fields out explicitly.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues()
                                     .serializeNulls()
                                     .create();
        String driverObj = gson.toJson(locations);
        DriverLocations driverLocations = new DriverLocations(driverObj);
        EventBus.publish(driverLocations);
    }
}
