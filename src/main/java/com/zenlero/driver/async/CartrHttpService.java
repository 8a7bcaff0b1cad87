/*
 * Sends a batch of driver locations to the locations endpoint as one JSON POST. post takes a JSON
 * array string and parses it with Gson into DriverLocation objects. relayVehicleLocation then
 * builds the body through getVehicleTrackRequestBody and mapLocations and sends it with the
 * driver's token from MGPreferences. A non-success status becomes a VeldaTecServiceException that
 * the job queue acts on.
 */
package com.zenlero.driver.async;

import android.location.Location;
import android.util.Log;

import com.zenlero.driver.constants.Constants;
import com.zenlero.driver.http.HTTPStatusHelper;
import com.zenlero.driver.http.VeldaTecServiceException;
import com.zenlero.driver.mg.MGPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldatec.location.DriverLocation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartrHttpService {

    private static final String TAG = "CartrHttpService";
    /**
     * Parsed form of the string last given to post; relayVehicleLocation reads it, so post must
     * set it before the request is built.
     */
    private ArrayList<DriverLocation> locationHistory;
    /**
     * Raw JSON string last passed to post.
     */
    private String locationHistoryJson;

    public void post(String locHistory) throws VeldaTecServiceException, IOException {
        locationHistoryJson = locHistory;
        // The anonymous TypeToken subclass captures the generic list type, so Gson builds
        // DriverLocation elements rather than untyped maps.
        Type type = new TypeToken<ArrayList<DriverLocation>>() {
        }.getType();
        locationHistory = new Gson().fromJson(locHistory, type);
        relayVehicleLocation();
    }

    private void relayVehicleLocation() throws VeldaTecServiceException, IOException {

        String uri = Constants.getLocationsUrl();
        HttpPost post = new HttpPost(uri);

        StringEntity se = null;
        try {
            // The body is built before the client exists, so a JSONException here ends the call
            // before any network request is made.
            String req = getVehicleTrackRequestBody(locationHistory);
            se = new StringEntity(req);
            post.setEntity(se);

            DefaultHttpClient httpclient = new DefaultHttpClient();
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // The token is read from MGPreferences when the request is sent, not when the batch
            // was queued.
            post.setHeader("MG-AUTH-TOKEN", MGPreferences.getDriver().getToken());
            HttpResponse response = httpclient.execute(post);
            Log.v(TAG, String.valueOf(response.getStatusLine().getStatusCode()));
            int status = response.getStatusLine().getStatusCode();
            // Each call makes its own client and shuts its connection manager down once the
            // response status has been read.
            httpclient.getConnectionManager().shutdown();
            // A non-success status throws VeldaTecServiceException with the status code, and
            // EventJob uses it to decide on a rerun. Transport exceptions are logged and thrown on
            // for the same decision; JSON and encoding exceptions are only logged, so the call
            // then returns normally.
            if(!HTTPStatusHelper.isSuccessfull(response))
            {
                throw new VeldaTecServiceException(status);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Wraps the per-location objects under one "locations" key, e.g. {"locations":[{...},{...}]};
     * an empty list gives {"locations":[]}. It also changes the objects it is given, as the loop
     * shows.
     */
    public String getVehicleTrackRequestBody(ArrayList<DriverLocation> locHistory) throws JSONException {

        JSONObject locationPacket = new JSONObject();

        JSONArray locations = new JSONArray();

        for (DriverLocation loc : locHistory) {
            // The count is raised before mapping, so the "retries" field already includes this
            // attempt: a location parsed with 2 retries is sent with "retries": 3.
            loc.setNumRetries(loc.getNumRetries() + 1);
            JSONObject details = mapLocations(loc);
            locations.put(details);
        }

        locationPacket.put("locations", locations);
        return locationPacket.toString();
    }

    /**
     * Takes coordinates, fix time and provider from the wrapped android Location, and the device
     * time and retry count from the DriverLocation itself.
     */
    private JSONObject mapLocations(DriverLocation driverLoc) throws JSONException {
        Location loc = driverLoc.getLocation();
        JSONObject locationPacket = new JSONObject();
        locationPacket.put("lat", loc.getLatitude());
        locationPacket.put("lng", loc.getLongitude());
        locationPacket.put("client_timestamp", loc.getTime());
        locationPacket.put("device_time", driverLoc.getDeviceTime());
        locationPacket.put("location_source", loc.getProvider());
        locationPacket.put("retries", driverLoc.getNumRetries());
        Log.e("CartrHttpService", locationPacket.toString()+ "Location Time" +loc.getTime()+
                "----"+System.currentTimeMillis());
        return locationPacket;
    }


}
