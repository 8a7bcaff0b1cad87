/*
 * Builds the ordered stops of a trip from a JSON array. It records the names of the first and last
 * stops as the from and to addresses. It then drops the end stop that does not belong to the trip
 * type.
 */
package com.zenlero.driver.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Route implements Serializable {

    private ArrayList<Stop> stopsArray = new ArrayList<>();
    private String toAddress;
    private String fromAddress;

    public Route(JSONArray jRoute, boolean isPickupTrip) throws JSONException {

        for (int i = 0; i < jRoute.length(); i += 1) {
            Stop stop = new Stop(jRoute.getJSONObject(i));
            stopsArray.add(stop);
        }
        // Must run before the removal so both addresses come from the full list. An empty array
        // makes the last-index lookup throw IndexOutOfBoundsException.
        setFromAndToAddress();

        // For stops A, B, C, a pickup keeps A and B, and any other type keeps B and C; in both
        // cases from is A and to is C. A single stop leaves the list empty.
        if (isPickupTrip) {
            stopsArray.remove(stopsArray.size() - 1);
        } else {
            stopsArray.remove(0);
        }
    }

    private void setFromAndToAddress() {
        this.toAddress = this.stopsArray.get(this.getNumberOfStops() - 1).getName();
        this.fromAddress = this.stopsArray.get(0).getName();
    }


    public Stop getStopAt(int groupPosition) {
        return stopsArray.get(groupPosition);
    }

    public int getNumberOfStops() {
        return this.stopsArray.size();
    }

    public String getFromAddress() {
        return this.fromAddress;
    }

    public String getToAddress() {
        return this.toAddress;
    }

    /**
     * Any stop still "pending" or "next_stop" makes this false. An empty list gives true.
     */
    public boolean isAllStopsReached() {

        for (int i = 0; i < this.stopsArray.size(); i += 1) {
            Stop stop = stopsArray.get(i);
            if (stop.getStatus().equals("pending") |
                    stop.getStatus().equals("next_stop"))
                return false;
        }
        return true;
    }
}
