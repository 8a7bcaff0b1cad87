/*
 * Shows a shared trip's stops in two ways: as markers on a Google map and as a horizontal strip of
 * stop codes. The trip and the host activity come only through the two-argument constructor. With
 * the empty constructor both stay null, so no map callback is registered and the strip gets no
 * adapter. Once the map is ready, each stop gets a marker and the camera follows the driver's
 * location. Tapping a code passes a chain of checks and sends the reached request, then opens the
 * stop's employee list or marks an empty stop completed.
 */
package com.zenlero.driver.ui.pickup;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.zenlero.driver.R;
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.mg.MGBaseActivity;
import com.zenlero.driver.models.SharedTrip;
import com.zenlero.driver.models.Stop;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PickupTripMaps extends Fragment implements OnMapReadyCallback {

    public static final String ORIENTATION_VERTICAL = "VERTICAL";
    public static final String ORIENTATION_HORIZONTAL = "HORIZONTAL";
    /**
     * Map stuff
     */
    private static final float ZOOM_LEVEL = 12f;
    /**
     * Set first from getMap in onCreateView, then replaced by the instance handed to onMapReady;
     * addIcon and zoomMap both draw on it.
     */
    private GoogleMap myMap;
    private SupportMapFragment mSupportMapFragment;
    /**
     * Kept so that a later updateStopsList can swap in the trip and refresh, instead of building a
     * new adapter.
     */
    private MapsStopsAdapter stopsAdapter;
    private SharedTrip sharedTrip;
    private MGBaseActivity activity;
    private static final int ALPHA_ADJUSTMENT = 0x77000000;

    public PickupTripMaps() {


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Only this constructor sets the trip and activity that the map, markers, adapter and toasts
     * all read.
     */
    public PickupTripMaps(MGBaseActivity activity, SharedTrip sharedTrip) {
        this.sharedTrip = sharedTrip;
        this.activity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout that holds both the map and the stop strip; the map is a child
        // fragment found by id inside it.
        View view = inflater.inflate(R.layout.fragment_pckup_listwith_map, container, false);
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView_driverRoutes);

        if (mSupportMapFragment != null) {
            myMap = mSupportMapFragment.getMap();
            // The async callback is registered only when there is a trip, because onMapReady calls
            // placeMarkers, which reads the trip's route.
            if (sharedTrip != null) {
                mSupportMapFragment.getMapAsync(this);
            }
        }
        return view;
    }

    /**
     * Adds one marker per stop in route order, from index 0 to getNumberOfStops minus one; a route
     * with no stops adds none.
     */
    private void placeMarkers() {
        for (int i = 0; i < sharedTrip.getRoute().getNumberOfStops(); i++) {
            Stop stop = sharedTrip.getRoute().getStopAt(i);
            double lat = stop.getLatitude();
            double lng = stop.getLongitude();
            addIcon(new LatLng(lat, lng), stop);
        }
    }

    /**
     * The marker icon comes from the activity and is chosen per stop, so it is set on the marker
     * returned by addMarker.
     */
    private void addIcon(LatLng position, Stop stop) {
        myMap.addMarker(new MarkerOptions().position(position))
                .setIcon(activity.getCustomizedMarker(stop));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView stopsList;
        // The strip here is always horizontal; StopsList uses the same setup vertically.
        stopsList = (RecyclerView) view.findViewById(R.id.stopsList_horizontal);
        initializeList(stopsList, ORIENTATION_HORIZONTAL);
        updateStopsList(stopsList);
    }


    /**
     * An orientation string that matches neither constant leaves the manager at its default, which
     * is vertical. The context passed is the activity field, which is null after the empty
     * constructor.
     */
    public void initializeList(RecyclerView listView, String orientation) {
        listView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        if (orientation.equals(ORIENTATION_VERTICAL)) {
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        } else if (orientation.equals(ORIENTATION_HORIZONTAL)) {
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        listView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Reuses the adapter only when the list already has one and the field is set; otherwise it
     * builds and attaches a new one. Without a trip nothing is attached.
     */
    private void updateStopsList(RecyclerView stopsList) {
        if (sharedTrip != null) {
            if ((stopsList.getAdapter() != null && stopsAdapter != null)) {
                stopsAdapter.setSharedTrip(sharedTrip);
                stopsAdapter.notifyDataSetChanged();

            } else {

                stopsAdapter = new MapsStopsAdapter(activity, sharedTrip);
                stopsList.setAdapter(stopsAdapter);
            }
        }
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        myMap = googleMap;
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        placeMarkers();
        // Each location update moves the camera to the map's current location at ZOOM_LEVEL, so
        // any manual panning is undone by the next update.
        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location myLoc) {
                // Reads the map's own location rather than the callback argument; zoomMap skips a
                // null result.
                Location currentLoc = googleMap.getMyLocation();
                zoomMap(currentLoc);
            }
        });

    }

    /**
     * Does nothing when either the location or the map is null, so an update that arrives before a
     * fix or before the map is harmless.
     */
    private void zoomMap(Location currentLoc) {
        if (currentLoc != null) {
            LatLng currentLatLng = new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude());

            if (myMap != null) {
                myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, ZOOM_LEVEL));
            }
        }

    }


    /**
     * horizontal stops adapter
     */

    public class MapsStopsAdapter extends RecyclerView.Adapter<MapsStopsAdapter.StopsViewHolder> {
        private MGBaseActivity context;
        /**
         * The adapter's own reference to the trip; setSharedTrip swaps it, and every bind and item
         * count reads from it.
         */
        private SharedTrip sharedTrip;
        StopsViewHolder viewHolder;

        public MapsStopsAdapter(MGBaseActivity context, SharedTrip sharedTrip) {
            this.context = context;
            this.sharedTrip = sharedTrip;
        }

        public SharedTrip getSharedTrip() {
            return sharedTrip;
        }

        public void setSharedTrip(SharedTrip sharedTrip) {
            this.sharedTrip = sharedTrip;
        }

        @Override
        public StopsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each item uses the horizontal stop layout; the holder's constructor rotates and
            // tints its dashes.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.horizontallist_values, viewGroup, false);
            viewHolder = new StopsViewHolder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final StopsViewHolder viewHolder, final int position) {
            // The position indexes straight into the route, matching getItemCount, so row 0 is the
            // first stop.
            final Stop stop = sharedTrip.getRoute().getStopAt(position);
            viewHolder.stopOrderText.setText(stop.getStopCode());
            updateStopStatusChanges(stop, viewHolder);

            // The checks run in order and the first one that fails shows its own toast: trip
            // started, stop not completed, stop is next or already reached, then network. For
            // example, tapping the third stop while the second is still pending, when the third is
            // neither next nor reached, gives "Previous stop not reached" and sends nothing.
            viewHolder.horizonatalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharedTrip.isTripStarted()) {
                        if (!stop.isStopCompleted()) {
                            // The single bar evaluates both methods; the request goes out if
                            // either one is true.
                            if ((stop.isNextStop() | stop.isPlaceReached())) {
                                if (activity.checkConnectivity()) {
                                    callDriverTripReachedTask(stop, position, viewHolder);
                                } else {
                                    activity.makeToast("Check your internet connection.");
                                }

                            } else {
                                activity.makeToast("Previous stop not reached");
                            }

                        } else {
                            activity.makeToast("This stop is already completed");
                        }
                    } else {
                        activity.makeToast("Trip not yet started");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One item per route stop, the same count the map uses for its markers.
            return sharedTrip.getRoute().getNumberOfStops();
        }

        /**
         * Pending and next stops get a white code, the layout's default. Every other stop is drawn
         * red if cancelled, otherwise yellow as reached.
         */
        private void updateStopStatusChanges(Stop stop, StopsViewHolder viewHolder) {

            if (!stop.isPending() && !stop.isNextStop()) {
                if (stop.isStopCancelled()) {
                    stopCancelled(viewHolder);
                } else {
                    stopReached(viewHolder);
                }
            } else {
                stopPendig(viewHolder);
            }
        }

        private void stopCancelled(StopsViewHolder viewHolder) {
            // Resolves the colour through the hosting activity, so binding needs the fragment to
            // be attached.
            viewHolder.stopOrderText.setTextColor(PickupTripMaps.this.getActivity().getResources().getColor(R.color.text_red));

        }

        /**
         * Only a successful response moves on to onStopReached. A failed one shows a toast.
         */
        private void callDriverTripReachedTask(final Stop stop, final int position, final StopsViewHolder viewHolder) {
            APICallHandlerFactory.getDriverTripReachedTask(sharedTrip.getShareTripID(), stop, new ResponseListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    onStopReached(stop, position, viewHolder);
                }

                @Override
                public void onError(VolleyError error, Task retryTask) throws JSONException {
                    activity.makeToast("Failed to update the status.");
                }
            }).execute();
        }

        /**
         * Packs the stop as Gson JSON, along with the trip id, the trip type and the position, for
         * the activity's "employee" screen.
         */
        private void navigateToEmployeesList(Stop stop, int position) {
            Bundle bundle = new Bundle();
            String stopObject = new Gson().toJson(stop);
            bundle.putString("stop", stopObject);
            bundle.putString("share_trip_id", sharedTrip.getShareTripID());
            bundle.putBoolean("isPickupTrip", sharedTrip.isPickupTrip());
            // Stored one-based: the first stop, at position 0, is sent as 1.
            bundle.putInt("position", position + 1);
            // The name is read back from the route by position, which is the stop that was bound
            // at that position.
            bundle.putString("stop_place_name", sharedTrip.getRoute().getStopAt(position).getName());
            activity.handleFragmentTransition("employee", bundle);
        }

        /**
         * With at least one employee the employee screen opens; with zero, only a toast shows and
         * the local status becomes "completed". Either way the row's code then turns yellow.
         */
        private void onStopReached(Stop stop, int position, StopsViewHolder viewHolder) {
            if (stop.getNumberOfEmployees() > 0) {
                navigateToEmployeesList(stop, position);
            } else {
                Toast.makeText(PickupTripMaps.this.getActivity(), "No employees in this stop", Toast.LENGTH_SHORT).show();
                stop.setStatus("completed");
            }

            stopReached(viewHolder);
        }

        private void stopPendig(StopsViewHolder viewHolder) {
            viewHolder.stopOrderText.setTextColor(Color.WHITE);
        }

        private void stopReached(StopsViewHolder viewHolder) {
            viewHolder.stopOrderText.setTextColor(Color.YELLOW);

        }

        public class StopsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView stopOrderText;
            private ImageView firstRoadDash, endRoadDash;
            private LinearLayout horizonatalLayout;

            public StopsViewHolder(View itemView) {
                super(itemView);
                firstRoadDash = (ImageView) itemView.findViewById(R.id.startingRoadDash);
                endRoadDash = (ImageView) itemView.findViewById(R.id.endingRoadDash);
                stopOrderText = (TextView) itemView.findViewById(R.id.stopcode);
                horizonatalLayout = (LinearLayout) itemView.findViewById(R.id.horizonatalLayout);
                // The dash images are turned a quarter turn so they run along the horizontal
                // strip.
                firstRoadDash.setRotation(90);
                endRoadDash.setRotation(90);
                // SRC_IN keeps each dash image's shape (its alpha) but replaces its colours with
                // road_dash_color.
                firstRoadDash.setColorFilter(PickupTripMaps.this.getActivity().getResources().getColor(R.color.road_dash_color), PorterDuff.Mode.SRC_IN);
                endRoadDash.setColorFilter(PickupTripMaps.this.getActivity().getResources().getColor(R.color.road_dash_color), PorterDuff.Mode.SRC_IN);

            }

            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "neg = " + getPosition(), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
