/*
 * Holds a driver's name, mobile number, photo URL and vehicle details, and is Serializable.
 */
package com.zenlero.driver.models.trip;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Driver implements Serializable {
    /**
     * These initialisers give every field a value that stays until a constructor overwrites it;
     * the JSON constructor never sets the three vehicle fields.
     */
    private String vehicleColor = "BLACK";
    private String name = "Sample Driver";
    private String mobileNumber  = "5550100000";
    private String imageURL = "https://images.example/profile/driver.jpg";
    private String vehicleNumber = "XX 00 XX 0000";
    private String vehicleModel = "PULSAR 220";

    public Driver() {
        // Empty constructor
    }

    /**
     * name, mobile_number and image_url are all required, and a missing one throws JSONException.
     */
    public Driver(JSONObject driver) throws JSONException {
        name = driver.getString("name");
        mobileNumber = driver.getString("mobile_number");
        imageURL = driver.getString("image_url");
    }


    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }
}
