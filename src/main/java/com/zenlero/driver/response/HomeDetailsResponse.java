/*
 * Parses a home-screen JSON reply into the driver's total trip distance and duration, plus an
 * optional upcoming trip held in the inner Upcoming class. The constructor reads every field at
 * once, so a missing required key throws JSONException and no object is built. getDuration turns
 * the stored seconds into hour and minute text.
 */
package com.zenlero.driver.response;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeDetailsResponse {
    public static final String TRIP_PICKUP = "pickup";
    public static final int SEC_3600 = 3600;
    public static final int SEC_60 = 60;
    private Upcoming upcoming;
    private int distance;
    private int duration;

    public HomeDetailsResponse(JSONObject jsonObject) throws JSONException {
        distance = jsonObject.getInt("total_trip_distance");
        duration = jsonObject.getInt("total_trip_duration");
        // When the upcoming_trip value reads as the text "null", upcoming stays null, so callers
        // of getUpcoming must check for null.
        if (!jsonObject.getString("upcoming_trip").equals("null"))
            upcoming = new Upcoming(jsonObject.getJSONObject("upcoming_trip"));
    }

    public Upcoming getUpcoming() {
        return upcoming;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Seconds are split into whole hours and leftover minutes, and extra seconds are dropped. For
     * example, 3725 gives hours 1 and minutes 125/60 = 2, so "1 h 2 min". 45 gives "0 min", and 0
     * is returned as "0".
     */
    public String getDuration() {
        String hour = " h ";
        String min = " min";
        String duration = String.valueOf(this.duration);
        if (this.duration != 0) {
            int hours = this.duration / SEC_3600;
            int minutes = (this.duration % SEC_3600) / SEC_60;
            if (hours != 0) {
                duration = hours + hour + minutes + min;
            } else {
                duration = minutes + min;
            }
        }
        return duration;
    }

    public class Upcoming {
        private JSONObject stopJsonObject;
        private JSONObject dropJsonObject;
        private String pickupAddress;
        private String dropoffAddress;
        private String tripStartTime;
        private String tripType;

        public Upcoming(JSONObject jsonObject) throws JSONException {
            // Each stop is read as a string and parsed again into an object, and its "code" field
            // becomes the stored address.
            stopJsonObject = new JSONObject(jsonObject.getString("pickup_stop"));
            dropJsonObject = new JSONObject(jsonObject.getString("drop_stop"));
            pickupAddress = stopJsonObject.getString("code");
            dropoffAddress = dropJsonObject.getString("code");
            tripStartTime = jsonObject.getString("trip_start_time");
            tripType = jsonObject.getString("trip_type");
        }

        /**
         * Uses endsWith, so any trip type whose text ends in "pickup" counts as a pickup.
         */
        public boolean isPickup() {
            return tripType.endsWith(TRIP_PICKUP);
        }

        public String getTripType() {
            return tripType;
        }

        public String getTripStartTime() {
            return tripStartTime;
        }

        public String getPickupAddress() {
            return pickupAddress;
        }

        public String getDropoffAddress() {
            return dropoffAddress;
        }
    }
}
