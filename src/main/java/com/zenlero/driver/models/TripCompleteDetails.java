/*
 * Bundles a finished shared trip with its meter so a trip summary can be read from one object. It
 * keeps the references passed in and forwards each getter to them on every call, so the values
 * follow later changes to either object, and both must be non-null.
 */
package com.zenlero.driver.models;

import com.zenlero.driver.meter.Meter;

import java.io.Serializable;

public class TripCompleteDetails implements Serializable {
    private SharedTrip shareTrip;
    Meter meterObject;
    public SharedTrip getShareTrip() {

        return shareTrip;
    }

    public TripCompleteDetails(SharedTrip shareTrip, Meter meterObject) {
            this.shareTrip = shareTrip;
            this.meterObject = meterObject;
    }

    public int getNumberOfEmployees() {
        return shareTrip.listOfEmployeesPicked();
    }

    public String getDistance() {
        return meterObject.getDistance();
    }

    public int getHours() {
        return meterObject.getHours();
    }

    public int getMinutes() {
        return meterObject.getMinutes();
    }

    public String getTripStartTime() {
        return meterObject.getStartTime();
    }

    public String getTripDate() {
        return meterObject.getDate();
    }

    public String getEndtime(){
        return meterObject.getEndTime();
    }
}
