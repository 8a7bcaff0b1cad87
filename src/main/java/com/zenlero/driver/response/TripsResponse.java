/*
 * Builds a list of TripDetail objects from a JSON array of trips, in array order, and offers
 * count, whole-list and by-index access.
 */
package com.zenlero.driver.response;

import com.zenlero.driver.models.TripDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TripsResponse {
    private ArrayList<TripDetail> tripsArray = new ArrayList<TripDetail>();
    /**
     * Used only as the loop's temporary, so after construction it holds the last parsed trip, or
     * null for an empty array.
     */
    private TripDetail tripDetail;

    public TripsResponse(JSONArray share_trips) throws JSONException {
        for (int i = 0; i < share_trips.length(); i++) {
            tripDetail = new TripDetail(share_trips.getJSONObject(i));
            tripsArray.add(tripDetail);
        }
    }

    public int tripsArrayCount() {
        return tripsArray.size();
    }

    public ArrayList<TripDetail> getTripDetailsList() {
        return tripsArray;
    }

    /**
     * Throws IndexOutOfBoundsException unless position is between 0 and tripsArrayCount() - 1.
     */
    public TripDetail getTripDetailsAt(int position) {
        return tripsArray.get(position);
    }
}
