/*
 * Shows one trip's details to a driver. The trip arrives as JSON in the fragment's bundle and is
 * parsed into a TripDetail. Its values go into header widgets and into a RecyclerView listing its
 * route's stops. parseBundle must fill tripDetail before initializeView runs, because
 * initializeView binds the widgets, fills them and wires the start button, all from that field.
 * The inner adapter reads the same field to decide whether each stop row gets a punctuality label,
 * and pressing start can open the pickup or dropoff screen.
 */
package com.zenlero.driver.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlero.driver.R;
import com.zenlero.driver.helpers.TimeFromatHelper;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.models.Route;
import com.zenlero.driver.models.Stop;
import com.zenlero.driver.models.TripDetail;
import com.google.gson.Gson;

public class TripdetailsFragment extends MGBaseFragment {


    private RecyclerView tripDetailsList;
    private TripDetaiAdapter tripDetailAdapter;
    private LinearLayout mainLayout, tripDuarationLayout, boardedCountLayout;
    /**
     * Set only in parseBundle. The header, the click handler and every adapter row read it, so it
     * must be set before initializeView runs.
     */
    private TripDetail tripDetail;
    private TextView FromAddress, toAddress, time, rideDate, tripStatus, startButton, stopsCount, boardedCount, employeesCount, tripDuartion,
            tripDistance;
    private ImageView ribbonIcon;


    public TripdetailsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.trip_details_text);
    }

    @Override
    public void parseBundle() {
        super.parseBundle();
        // The bundle must carry the trip as a JSON string under "trip_details". Gson maps that
        // JSON onto a new TripDetail, replacing any earlier one.
        tripDetail = new Gson().fromJson(getBundle().getString("trip_details"), TripDetail.class);

    }

    @Override
    public int getLayout() {
        return R.layout.tripdetails;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    protected void initializeView(View view) {
        super.initializeView(view);
        tripDetailsList = (RecyclerView) view.findViewById(R.id.myTripsList);
        // The orientation is passed as the string "VERTICAL". The list is set up here, before
        // setDataToWidgets attaches or updates its adapter further down.
        initializeList(tripDetailsList, "VERTICAL");
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        tripStatus = (TextView) view.findViewById(R.id.tripStatus);
        FromAddress = (TextView) view.findViewById(R.id.from_text);
        toAddress = (TextView) view.findViewById(R.id.to_text);
        time = (TextView) view.findViewById(R.id.rideTime);
        rideDate = (TextView) view.findViewById(R.id.rideDate);
        ribbonIcon = (ImageView) view.findViewById(R.id.tripStatusIcon);
        startButton = (TextView) view.findViewById(R.id.startButton);
        boardedCountLayout = (LinearLayout) view.findViewById(R.id.boardedCountLayout);
        tripDuarationLayout = (LinearLayout) view.findViewById(R.id.tripDuarationLayout);
        stopsCount = (TextView) view.findViewById(R.id.stopsCount);
        boardedCount = (TextView) view.findViewById(R.id.boardedCount);
        employeesCount = (TextView) view.findViewById(R.id.employeeCount);
        tripDistance = (TextView) view.findViewById(R.id.tripDistance);
        tripDuartion = (TextView) view.findViewById(R.id.tripDuration);
        setImageParamsForRelative(ribbonIcon, 100, 40);
        // Filling the widgets waits until every findViewById above has run, since setDataToWidgets
        // writes to all of those fields. The click listener is attached last.
        setDataToWidgets(tripDetail);
        actionEvents();
    }

    private void actionEvents() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDataToWidgets shows the button whenever isCanStartTrip is true, whatever the
                // status. A click acts only when the status is exactly "started" or
                // "driver_assigned"; any other status makes it do nothing.
                if (tripDetail.getTripStatus().equals("started") || tripDetail.getTripStatus().equals("driver_assigned")) {
                    getActivityContext().clearBackStack();
                    // The back stack is cleared first. Only a trip type of exactly "pickup" opens
                    // "PICKUP"; any other type opens "dropoff_trip".
                    if (tripDetail.getTripType().equals("pickup"))
                        handleFragmentTransition("PICKUP", createBundle());
                    else
                        handleFragmentTransition("dropoff_trip", createBundle());
                }
            }
        });
    }

    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        // Only the share trip id is handed to the next screen; no other trip data goes with it.
        bundle.putString("share_trip_id", tripDetail.getShareTripId());
        return bundle;
    }

    private void setDataToWidgets(TripDetail tripDetail) {
        FromAddress.setText(tripDetail.getPickupAddress());
        toAddress.setText(tripDetail.getDropoffAddress());
        time.setText(TimeFromatHelper.getParsedTripStartTime(tripDetail.getTripTime()));
        rideDate.setText(TimeFromatHelper.getParsedTripStartDate(tripDetail.getTripTime()));
        // Adhoc trips get the "Adhoc" label and the green ribbon whatever their trip type.
        // Otherwise "pickup" gives Pickup and any other type gives Dropoff, each with its own
        // colour applied through an SRC_IN tint.
        if (!tripDetail.isAdhocTrip()) {
            if ((tripDetail.getTripType().equals("pickup"))) {
                tripStatus.setText("Pickup");
                ribbonIcon.setColorFilter(getActivity().getResources().getColor(R.color.ride_ribbon_pickup_color), PorterDuff.Mode.SRC_IN);
            } else {
                tripStatus.setText("Dropoff");
                ribbonIcon.setColorFilter(getActivity().getResources().getColor(R.color.ride_ribbon_dropoff_color), PorterDuff.Mode.SRC_IN);
            }
        } else {
            tripStatus.setText("Adhoc");
            ribbonIcon.setColorFilter(getActivity().getResources().getColor(R.color.text_green), PorterDuff.Mode.SRC_IN);
        }
        // A startable trip shows only the start button. A non-startable trip that is started or
        // driver-assigned hides all three views. Any other status shows the boarded-count and
        // duration panels and hides the button.
        if (tripDetail.isCanStartTrip()) {
            startButton.setVisibility(View.VISIBLE);
            boardedCountLayout.setVisibility(View.GONE);
            tripDuarationLayout.setVisibility(View.GONE);
        } else {
            if (tripDetail.getTripStatus().equals("started") || tripDetail.getTripStatus().equals("driver_assigned")) {
                boardedCountLayout.setVisibility(View.GONE);
                tripDuarationLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
            } else {
                boardedCountLayout.setVisibility(View.VISIBLE);
                tripDuarationLayout.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
            }


        }
        // The distance string may hold the text "null" or "0", and both are shown as "0". Any
        // other value must parse as an integer, or parseInt throws.
        if ((tripDetail.getTripDistance().equals("null")) | (tripDetail.getTripDistance().equals("0"))) {
            tripDistance.setText("0");
        } else {
            // distance is given in metres
            tripDistance.setText(Math.ceil(Integer.parseInt(tripDetail.getTripDistance()) * 0.001) + "kms");
        }

        if ((tripDetail.getTripDuration().equals("null")) | (tripDetail.getTripDuration().equals("0"))) {
            tripDuartion.setText("0");
        } else {
            // The same "null" and "0" rule applies to duration. Any other value is treated as a
            // whole number of seconds by getDurationTime.
            tripDuartion.setText(getDurationTime(tripDetail.getTripDuration()));
        }
        boardedCount.setText(tripDetail.getBoardedCount());
        stopsCount.setText(tripDetail.getStopsCount());
        employeesCount.setText(tripDetail.getEmployeesCount());
        upDateTripDetailsList(tripDetail);
    }

    /**
     * Integer division drops leftover seconds. For example, 3725 gives 1 hour and (125) / 60 = 2
     * minutes, so the result is "1 h2 min", while 45 gives "0 min". A value that is not an integer
     * makes parseInt throw.
     */
    private String getDurationTime(String tripDuration) {
        int seconds = Integer.parseInt(tripDuration);
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        if (hours != 0) {
            return hours + " h" + minutes + " min";
        } else {
            return minutes + " min";
        }

    }

    private void upDateTripDetailsList(TripDetail tripDetail) {
        if (tripDetail != null) {
            // An existing adapter receives the new route and is told to rebind every row. If there
            // is none, one is created and attached. A null tripDetail leaves the list untouched.
            if ((tripDetailsList.getAdapter() != null) && (tripDetailAdapter != null)) {
                tripDetailAdapter.setRoute(tripDetail.getRoute());
                tripDetailAdapter.notifyDataSetChanged();
            } else {

                tripDetailAdapter = new TripDetaiAdapter(tripDetail.getRoute());
                tripDetailsList.setAdapter(tripDetailAdapter);
            }
        }
    }

    private class TripDetaiAdapter extends RecyclerView.Adapter<TripDetaiAdapter.TripdetailsHolder> implements View.OnClickListener {

        /**
         * The route supplies both the row count and the stop at each position. Replacing it
         * through setRoute therefore needs notifyDataSetChanged afterwards, as
         * upDateTripDetailsList does.
         */
        private Route route;
        /**
         * Holds only the most recently created holder. Rows are bound through the holder argument
         * of onBindViewHolder, not through this field.
         */
        private TripdetailsHolder ridesHolder;

        public TripDetaiAdapter(Route route) {
            this.route = route;
        }

        public void setRoute(Route route) {
            this.route = route;
        }

        @Override
        public TripdetailsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tripdetails_values, parent, false);
            ridesHolder = new TripdetailsHolder(v);
            return ridesHolder;


        }

        @Override
        public void onBindViewHolder(TripdetailsHolder holder, int position) {
            // The adapter position is used directly as the stop index in the route.
            Stop stop = route.getStopAt(position);
            setDataToWidgets(holder, stop);

        }

        private void setDataToWidgets(TripdetailsHolder holder, Stop stop) {

            holder.stopNameText.setText(stop.getName());
            holder.stopkey.setText(stop.getStopCode());
            holder.stopTime.setText(TimeFromatHelper.getParsedTripStartTime(stop.getStopTime()));
            // Punctuality is labelled only while the trip is neither started nor driver-assigned.
            // The test reads the fragment's tripDetail field, not anything held by the adapter.
            if (!(tripDetail.getTripStatus().equals("started")) && !(tripDetail.getTripStatus().equals("driver_assigned"))) {

                // The threshold, minute and hour values compared below are read after this call.
                stop.calculateTresholdTime();
                // On time covers a minute value from 0 up to the threshold. A negative one is early.
                boolean time_check = stop.getMin() >= 0 && ((stop.getTime_threshold() == stop.getMin()) | (stop.getMin() < stop.getTime_threshold()));
                // Take a threshold of 5 as an example. A minute value from 0 to 5 is on time in
                // green, 6 to 10 is a delay in orange, and above 10 is red. A value of -3 with
                // hour 0 falls through to the last branch and reads "3" plus the early text in
                // green.
                if (time_check) {
                    holder.time_threshold.setText(R.string.ontime_text);
                    holder.time_threshold.setTextColor(getActivity().getResources().getColor(R.color.text_green));
                } else if ((stop.getMin() > stop.getTime_threshold()) && (stop.getMin() <= 10)) {
                    holder.time_threshold.setText(stop.getMin() + " " + getResourceString(R.string.delay_text));
                    holder.time_threshold.setTextColor(getActivity().getResources().getColor(R.color.text_orange));
                } else if (stop.getMin() >= 10) {
                    holder.time_threshold.setText(stop.getMin() + " " + getResourceString(R.string.delay_text));
                    holder.time_threshold.setTextColor(getActivity().getResources().getColor(R.color.text_red));
                } else if (stop.getMin() < 0) {
                    int minutes, hour;
                    minutes = stop.getMin();
                    hour = stop.getHour();
                    // Hour and minute are made positive separately. An early stop therefore reads,
                    // for example, "1 h 20" followed by the early text, rather than showing
                    // negative numbers.
                    if (hour < 0) {
                        hour = -hour;
                    }
                    if (minutes < 0) {
                        minutes = -minutes;
                    }
                    if (hour > 0) {
                        holder.time_threshold.setText(hour + " h " + minutes + " " + getResourceString(R.string.early_text));
                    } else {
                        holder.time_threshold.setText(minutes + " " + getResourceString(R.string.early_text));
                    }
                    holder.time_threshold.setTextColor(getActivity().getResources().getColor(R.color.text_green));
                }
                // The stop code is set to yellow only on this path, when the trip has not yet
                // started.
                holder.stopkey.setTextColor(getActivity().getResources().getColor(R.color.text_yellow));
            }
            // A zero count hides the whole icon-and-count group. Concatenating with "" turns the
            // int into text before it reaches setText.
            if (stop.getMaleCount() != 0) {
                holder.maleIconCountLayout.setVisibility(View.VISIBLE);
                holder.maleCount.setText("" + stop.getMaleCount());
            } else {
                holder.maleIconCountLayout.setVisibility(View.GONE);
            }
            if (stop.getFemaleCount() != 0) {
                holder.femaleIconCountLayout.setVisibility(View.VISIBLE);
                holder.femaleCount.setText("" + stop.getFemaleCount());

            } else {
                holder.femaleIconCountLayout.setVisibility(View.GONE);

            }
        }

        @Override
        public int getItemCount() {
            // The row count is read from the current route on each call, so it follows any route
            // given through setRoute.
            return route.getNumberOfStops();
        }

        @Override
        public void onClick(View v) {


        }

        public class TripdetailsHolder extends RecyclerView.ViewHolder {

            private final ImageView maleIcon, femaleIcon;
            private final TextView time_threshold, stopkey;
            private TextView maleCount, femaleCount, stopNameText, stopTime;
            private final LinearLayout route_info_layout, maleIconCountLayout, femaleIconCountLayout;

            /**
             * Looks up every row view once per holder. The two gender icons are sized through
             * setImageParams with fixed values that differ between male and female.
             */
            public TripdetailsHolder(View itemView) {
                super(itemView);
                maleCount = (TextView) itemView.findViewById(R.id.maleCount);
                femaleCount = (TextView) itemView.findViewById(R.id.femaleCount);
                stopNameText = (TextView) itemView.findViewById(R.id.stopNameText);
                route_info_layout = (LinearLayout) itemView.findViewById(R.id.route_info_layout);
                stopTime = (TextView) itemView.findViewById(R.id.stopTime);
                maleIconCountLayout = (LinearLayout) itemView.findViewById(R.id.maleIconLayout);
                femaleIconCountLayout = (LinearLayout) itemView.findViewById(R.id.femaleIconcountlayout);
                time_threshold = (TextView) itemView.findViewById(R.id.time_threshold);
                stopkey = (TextView) itemView.findViewById(R.id.stopKey);
                maleIcon = (ImageView) itemView.findViewById(R.id.maleIcon);
                femaleIcon = (ImageView) itemView.findViewById(R.id.femaleIcon);
                setImageParams(maleIcon, 12, 16);
                setImageParams(femaleIcon, 14, 17);

            }
        }
    }
}
