/*
 * Event that holds a location batch either as a list or as a JSON string, depending on which
 * constructor built it; the accessor for the other form then returns null.
 */
package com.zenlero.driver.async.events;

import com.veldatec.location.DriverLocation;

import java.util.ArrayList;

import org.json.JSONException;

public class DriverLocations extends EventBase {

    private ArrayList<DriverLocation> locations;
    private String locationString;

    public DriverLocations(ArrayList<DriverLocation> locations) {
        this.locations = locations;
    }

    /**
     * TripEvents uses this form, and EventJob reads the string back through getlocString.
     */
    public DriverLocations(String locationString) {
        this.locationString = locationString;
    }

    @Override
    protected ArrayList<DriverLocation> toLocations() throws JSONException {
        return locations;
    }

    @Override
    protected String getLocationStriong() throws Exception {
        return locationString;
    }

    @Override
    public String getGroupId() {
        // Every instance reports group "1", where EventBase's default is null.
        return "1";
    }
}
