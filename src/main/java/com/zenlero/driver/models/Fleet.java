/*
 * Reads a fleet's id and name from its JSON object; getString throws JSONException when either key
 * is missing, so no Fleet exists without both.
 */
package com.zenlero.driver.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fleet a shared trip runs under.
 */
public class Fleet implements Serializable {

    private final String id;
    private final String name;

    public Fleet(JSONObject fleetObject) throws JSONException {
        this.id = fleetObject.getString("id");
        this.name = fleetObject.getString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
