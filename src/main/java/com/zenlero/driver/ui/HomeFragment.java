/*
 * Builds the driver's home screen: once the view is bound it fires three independent requests
 * (ongoing trip, home-screen details, driver details) and fills today's date, and each response
 * writes into the widgets on its own. An ongoing trip is handed to an EventFactory handler chosen
 * by its trip type, while the home details show or hide the distance/time block and the
 * upcoming-trip block. When the map arrives through onMapReady it follows the device location,
 * recentring the camera and reverse-geocoding each fix into a truncated address line. Device
 * details are uploaded after phone-state and SMS permission is granted, until a preference flag
 * records a successful upload.
 */
package com.zenlero.driver.ui;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.zenlero.driver.R;
import com.zenlero.driver.event.EventFactory;
import com.zenlero.driver.event.EventHandler;
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.helpers.DeviceDetails;
import com.zenlero.driver.helpers.TimeFromatHelper;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.mg.MGPreferences;
import com.zenlero.driver.response.HomeDetailsResponse;
import com.zenlero.driver.response.ReverseGeoCodeResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends MGBaseFragment implements OnMapReadyCallback {

    private static final String LOG_TAG = "HomeFragment";
    public static final int DELAY = 10000;
    public static final int PERIOD = 60000;
    public static final int START = 0;

    private SupportMapFragment mSupportMapFragment;
    private IntentFilter filter;
    private GoogleMap myMap;

    private TextView timeText, date, vehicleLocation, distance, duration, tripType, tripTime, tripDate;
    private boolean isConnected = false;
    private CoordinatorLayout coordinatorLayout;
    String[] permissions = new String[]{
            ""};
    private Timer tripTimer;
    private ViewStub dropoffLayout;
    private LinearLayout timeDistanceLaout, upcomingLayout;

    /**
     * Multiplies the server distance before getKilometer rounds it up, e.g. 1250 × 0.001 = 1.25,
     * shown as "2.0 Km".
     */
    public static final double METRES_TO_KM = 0.001;

    /**
     * tripTimer is null-checked inside stopTripTimer, so pausing without a running timer does
     * nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTripTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivityContext().initializeVolley();
        showToggleButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.home_title);
        getActivityContext().startServices();
    }

    /**
     * Widgets are bound before setDataToWidgets and homeScreenDetails run, because those calls and
     * their network callbacks write into the fields. The map comes back later through onMapReady,
     * so myMap stays null until then.
     */
    @Override
    protected void initializeView(View view) {
        super.initializeView(view);
        getActivityContext().getDriverProfile();
        keepScreenOn(getActivity());
        timeText = (TextView) view.findViewById(R.id.homeTimeText);
        date = (TextView) view.findViewById(R.id.homeDateText);
        vehicleLocation = (TextView) view.findViewById(R.id.vehicleLocation);
        distance = (TextView) view.findViewById(R.id.homeDistanceCount);
        duration = (TextView) view.findViewById(R.id.timeOnRoadText);
        timeDistanceLaout = (LinearLayout) view.findViewById(R.id.timeDistanceLayout);
        tripType = (TextView) view.findViewById(R.id.homeTripType);
        tripTime = (TextView) view.findViewById(R.id.homeTripTime);
        tripDate = (TextView) view.findViewById(R.id.homeTripDate);
        dropoffLayout = (ViewStub) view.findViewById(R.id.dropoffLayout);
        upcomingLayout = (LinearLayout) view.findViewById(R.id.upcomingLayout);
        // The map lives in the child fragment manager; if it is not found, onMapReady never runs
        // and location tracking never starts.
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.homeMapview);
        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(this);
        }
        keepScreenOn(getActivity());
        setDataToWidgets();
        homeScreenDetails();
    }

    /**
     * The three requests are not ordered, so their responses can arrive in any order. Both
     * permission checks share request code 65, so each granted permission separately reaches
     * onAccessGranted and starts its own upload.
     */
    private void homeScreenDetails() {
        getOngoingTrip();
        getHomeScreenDetails();
        getActivityContext().getDriverDetails();
        if(!MGPreferences.isDeviceDetails()) {
            checkUserPermissionForAccess(Manifest.permission.READ_PHONE_STATE, 65);
            checkUserPermissionForAccess(Manifest.permission.READ_SMS, 65);
        }
    }

    /**
     * Before API 23 there are no runtime permissions, so access counts as granted. Otherwise an
     * existing grant is handled at once; if not, the activity asks the user, with idToken as the
     * request code, and the answer returns through onRequestPermissionsResult.
     */
    public void checkUserPermissionForAccess(String permission, int idToken) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckInt = ContextCompat.checkSelfPermission(getActivityContext(), permission);

            if (permissionCheckInt == PackageManager.PERMISSION_GRANTED) {
                onAccessGranted(idToken);
            } else {
                ActivityCompat.requestPermissions(getActivityContext(), new String[]{permission}, idToken);
            }
        } else {
            onAccessGranted(idToken);
        }
    }

    /**
     * Each request asks for a single permission, so only the first result is read; an empty result
     * array, as on a cancelled dialog, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onAccessGranted(requestCode);
        } else {
            onAccessDenied(requestCode);
        }
    }

    /**
     * On denial nothing is uploaded and the device-details flag is not written.
     */
    @Override
    public void onAccessDenied(int idToken) {
    }

    @Override
    public void onAccessGranted(int idToken) {
        upDateDeviceDetails();
    }

    /**
     * The flag is set only in onResponse, so a failed upload leaves isDeviceDetails false and
     * homeScreenDetails asks for permissions again the next time the view is built.
     */
    private void upDateDeviceDetails() {
        APICallHandlerFactory.updateDeviceDetails(DeviceDetails.getInstance().getDeviceDetails(getActivity()), new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                MGPreferences.postDeviceDetails(true);
                Log.e("HOMESUCCESS", "SUCCESS");
            }

            @Override
            public void onError(VolleyError volleyError, Task task) throws Exception {

            }
        }).execute();
    }

    /**
     * Only the date is filled here; the remaining widgets are filled by the network callbacks.
     */
    private void setDataToWidgets() {
        date.setText(giveDate());
    }

    /**
     * A null location, as before a first fix, is ignored. Reverse geocoding is requested on every
     * call, even when myMap is still null. clear() removes earlier overlays before the camera
     * jumps to zoom level 15.
     */
    private void zoomMap(final Location currentLoc) {
        if (currentLoc != null) {
            doReverseGeocoding(currentLoc.getLatitude(), currentLoc.getLongitude());
            LatLng latLng = new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude());
            if (myMap != null) {
                myMap.clear();
                myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        }
    }

    /**
     * Errors are ignored, so with no ongoing trip the driver simply stays on the home screen.
     */
    private void getOngoingTrip() {
        APICallHandlerFactory.getOnGoingTripTask(new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws JSONException, Exception {
                moveToOnGoingTrip(jsonObject);
            }

            @Override
            public void onError(VolleyError volleyError, Task task) throws JSONException, Exception {
            }
        }).execute();
    }

    /**
     * The trip_type value selects the handler. getString throws JSONException when the key is
     * absent, and that exception leaves through onResponse. A null handler means no action.
     */
    private void moveToOnGoingTrip(JSONObject jsonObject) throws JSONException {
        String tripType = jsonObject.getString("trip_type");
        EventHandler eventHandler = EventFactory.getEventHandler(getActivityContext(), tripType, jsonObject);
        if (eventHandler != null) {
            eventHandler.handle();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_home;
    }

    /**
     * Formats the current time with the default locale as full weekday, unpadded day, short month
     * name and four-digit year.
     */
    public String giveDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMM yyyy");

        return sdf.format(cal.getTime());
    }

    View.OnClickListener mOnClickListener;

    /**
     * The map is stored for zoomMap. The listener ignores the location it receives and rereads
     * googleMap.getMyLocation(), which zoomMap null-checks.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        myMap = googleMap;
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                zoomMap(googleMap.getMyLocation());
            }
        });
    }

    public void stopTripTimer() {
        if (tripTimer != null) {
            tripTimer.cancel();
        }
    }

    /**
     * Any request failure shows the generic error toast, and both sections keep their layout
     * state.
     */
    private void getHomeScreenDetails() {
        APICallHandlerFactory.getHomeScreenDetailsTask(new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                HomeDetailsResponse homeDetails = new HomeDetailsResponse(jsonObject);
                updateHomeScreenDetails(homeDetails);
            }

            @Override
            public void onError(VolleyError volleyError, Task task) throws Exception {
                getActivityContext().makeToast(getResourceString(R.string.something_went_wrong_text));
            }
        }).execute();
    }

    /**
     * A distance of exactly 0 hides the distance/time block; a null upcoming trip hides the
     * upcoming block.
     */
    private void updateHomeScreenDetails(HomeDetailsResponse homeDetails) throws JSONException {
        if (homeDetails.getDistance() == 0) {
            timeDistanceLaout.setVisibility(View.GONE);
        } else {
            setDistameAndTime(homeDetails);
        }
        if (homeDetails.getUpcoming() != null) {
            updatUpcomingtrip(homeDetails);
        } else {
            upcomingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The stub's layout (pickup or dropoff) must be set before inflate(). A ViewStub inflates only
     * once and is then replaced in its parent, so this path expects a single upcoming trip per
     * view.
     */
    private void updatUpcomingtrip(HomeDetailsResponse response) throws JSONException {
        upcomingLayout.setVisibility(View.VISIBLE);
        if (response.getUpcoming().isPickup()) {
            tripType.setText(R.string.pickup_text_home);
            dropoffLayout.setLayoutResource(R.layout.pickup);
        } else {
            tripType.setText(R.string.dropoff_text_home);
            dropoffLayout.setLayoutResource(R.layout.dropoff);
        }
        View view = dropoffLayout.inflate();

        setDataToUpcomimgWidgets(view, response);
    }

    /**
     * The address view is looked up in the inflated stub view, so both the pickup and dropoff
     * layouts must contain onGoingtripAddress. The date ends with " @" so the date and time fields
     * read as "date @ time".
     */
    private void setDataToUpcomimgWidgets(View view, HomeDetailsResponse response) throws JSONException {
        TextView adressText = (TextView) view.findViewById(R.id.onGoingtripAddress);

        if (response.getUpcoming().isPickup()) {
            adressText.setText(response.getUpcoming().getPickupAddress());
        } else {
            adressText.setText(response.getUpcoming().getDropoffAddress());
        }

        tripDate.setText(TimeFromatHelper.getParsedTripStartDate(response.getUpcoming().getTripStartTime()) + " @");
        tripTime.setText(TimeFromatHelper.getParsedTripStartTime(response.getUpcoming().getTripStartTime()));
    }

    /**
     * Duration is shown exactly as the server returns it; only the distance is converted.
     */
    private void setDistameAndTime(HomeDetailsResponse response) throws JSONException {
        timeDistanceLaout.setVisibility(View.VISIBLE);
        distance.setText(getKilometer(response.getDistance() * METRES_TO_KM) + " Km");
        duration.setText(response.getDuration() + "");
    }

    /**
     * Rounds up to a whole kilometre but keeps the double, so the text carries a ".0".
     */
    private double getKilometer(double km) {
        return Math.ceil(km);
    }

    /**
     * A null response is skipped, and errors keep the last address on screen.
     */
    private void doReverseGeocoding(double lat, double lng) {
        APICallHandlerFactory.getReverseGeocodeTask(lat, lng, new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws JSONException, Exception {
                if (jsonObject != null) {
                    ReverseGeoCodeResponse reverseGeoCodeModel = new ReverseGeoCodeResponse(jsonObject);
                    updateAddress(reverseGeoCodeModel);
                }
            }

            @Override
            public void onError(VolleyError volleyError, Task task) throws JSONException, Exception {
            }
        }).execute();
    }

    public static final int MAX_ADDRESS_LENGTH = 40;

    /**
     * "...." is always appended, even when nothing was cut; a 55-character address shows its first
     * 40 characters followed by "....".
     */
    private void updateAddress(ReverseGeoCodeResponse reverseGeoCodeModel) {
        vehicleLocation.setText(getSubString(reverseGeoCodeModel.getAddress()) + "....");
    }

    private String getSubString(String address) {
        return address.length() > MAX_ADDRESS_LENGTH ? address.substring(0, MAX_ADDRESS_LENGTH) : address;
    }
}
