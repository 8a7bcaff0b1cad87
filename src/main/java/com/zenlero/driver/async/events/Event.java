/*
 * Event carrying a type string and a location list; getlocString on it returns the type string,
 * not serialized locations.
 */
package com.zenlero.driver.async.events;

import com.veldatec.location.DriverLocation;

import java.util.ArrayList;

import org.json.JSONException;

public class Event extends EventBase {

    private final ArrayList<DriverLocation> payload;
    private String type;

    public Event(String type,ArrayList<DriverLocation> payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    protected ArrayList<DriverLocation> toLocations() throws JSONException {
        return payload;
    }
    @Override
    protected String getLocationStriong() throws Exception {
        return type;
    }
}
