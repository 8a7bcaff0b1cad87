/*
 * Parses a driver profile reply into name, mobile number, image URL, an inner Vehicle with make
 * and number, and an optional company name. Every key except company is required, and a missing
 * one throws JSONException.
 */
package com.zenlero.driver.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileResponse {
    private String name;
    private String number;
    private String imageURL;
    private Vehicle vehicle;
    private String companyName;

    public ProfileResponse(JSONObject profileJsonObject) throws JSONException {
        name = profileJsonObject.getString("name");
        number = profileJsonObject.getString("mobile_number");
        imageURL = profileJsonObject.getString("image_url");
        // A missing or non-object vehicle throws, so a profile always has a Vehicle.
        vehicle = new Vehicle(profileJsonObject.getJSONObject("vehicle"));
        // isNull is true both for an absent key and for a JSON null, and either case leaves
        // companyName null.
        if (!profileJsonObject.isNull("company"))
            companyName = profileJsonObject.getJSONObject("company").getString("name");
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public class Vehicle {
        private String vehicleModel;
        private String vehicleNumber;

        public Vehicle(JSONObject jsonObject) throws JSONException {
            // vehicleModel holds the "make" field, not a model field.
            vehicleModel = jsonObject.getString("make");
            vehicleNumber = jsonObject.getString("vehicle_number");
        }

        public String getVehicleModel() {
            return vehicleModel;
        }

        public String getVehicleNumber() {
            return vehicleNumber;
        }
    }
}
