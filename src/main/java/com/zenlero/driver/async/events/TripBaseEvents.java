/*
 * BaseEvents subclass that keeps the last location list it is given in a field and publishes
 * nothing.
 */
package com.zenlero.driver.async.events;

import com.veldatec.location.BaseEvents;
import com.veldatec.location.DriverLocation;

import java.util.ArrayList;

public class TripBaseEvents extends BaseEvents {

    private ArrayList<DriverLocation> locations;

    @Override
    public void relayLocationHistory(ArrayList<DriverLocation> locations) {
        this.locations = locations;
    }
}
