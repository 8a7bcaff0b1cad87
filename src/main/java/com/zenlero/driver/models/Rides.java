/*
 * Parses a rides listing: the count comes from "total", and the "share_trips" array is handed to
 * TripsResponse, whose trip list getTrips returns.
 */
package com.zenlero.driver.models;

import com.zenlero.driver.response.TripsResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Rides {
    private int totalRides;
    private TripsResponse tripsResponse;

    public Rides(JSONObject jsonObject) throws JSONException {
        totalRides = jsonObject.getInt("total");
        tripsResponse = new TripsResponse(jsonObject.getJSONArray("share_trips"));

    }

    public int getTotalRides() {
        return totalRides;
    }

    public TripsResponse getTripsResponse() {
        return tripsResponse;
    }

    public ArrayList<TripDetail> getTrips() {
        return tripsResponse.getTripDetailsList();
    }

}
