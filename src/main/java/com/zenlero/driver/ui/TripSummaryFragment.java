/*
 * Shows the summary of one shared trip, found by the "share_trip_id" string in the fragment's
 * bundle. When the view is ready, initializeView finds the header widgets and the stop list, hooks
 * up the finish button and sends the details request. The response becomes a SharedTrip that is
 * stored in a field, handed to the list adapter and then written into the header. The inner
 * adapter draws one row per stop of that trip's route and reads the fragment's field, so the field
 * must be set before the adapter is attached. The finish button leads to the home screen.
 */
package com.zenlero.driver.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.zenlero.driver.R;
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.helpers.TimeFromatHelper;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.models.Route;
import com.zenlero.driver.models.SharedTrip;
import com.zenlero.driver.models.Stop;
import com.zenlero.driver.models.TripCompleteDetails;

import org.json.JSONObject;

public class TripSummaryFragment extends MGBaseFragment{

    TripCompleteDetails tripCompleteDetails;

    private TextView rideDate;
    private TextView time;
    private TextView FromAddress;
    private TextView toAddress;
    private TextView tripStatus;
    private  TextView stopsCount;
    private  TextView boardedCount;
    private  TextView employeesCount;
    private ImageView ribbonIcon;
    private Button startButton;
    private RecyclerView tripDetailsList;
    private LinearLayout mainLayout;
    private Button finishButton;
    private TripDetaiAdapter tripDetailsAdapter;
    /**
     * Trip built from the latest details response; both the header and every adapter row read this
     * field.
     */
    SharedTrip sharedTrip;
    private int totalEmployees;
    private LinearLayout boardedCountLayout;
    private  TextView tripDistance;
    private  TextView tripDuration;
    private String distance;
    private int hours;
    private int minutes;
    private String tripStartTime;
    private LinearLayout tripDuarationLayout;
    private Button tripFinish;
    /**
     * Id sent with the details request, read from the bundle in parseBundle; it is whatever
     * getString returns for the key, so null when the key is absent.
     */
    private String shareTripId;

    @Override
    public void onResume() {
        super.onResume();

    }

@Override
public void parseBundle() {
    super.parseBundle();
    // The key must match the one the opening screen puts in the bundle, or the request goes out
    // without an id.
    shareTripId = getBundle().getString("share_trip_id");

}

    // Formats a duration given in seconds as "<h> h<m> min", or "<m> min" when under an hour
    private String getDurationTime(String tripDuration) {
        // Both parts are whole numbers; leftover seconds are dropped. For
        // example, 3725 gives 1 h, remainder 125, 2 min, so "1 h2 min"; 59 gives "0 min".
        int secs= Integer.parseInt(tripDuration);
        int hours = secs/3600;
        int remainder = secs % 3600;
        int minutes = remainder / 60;
        String duration = minutes +" min";
        // Hours appear only when non-zero, and no space is put between "h" and the minutes.
        if (hours!=0) {
            duration = hours +" h"+minutes+" min";

        }


        return  duration;
    }

    private void getShareTripDetails(){

           // Builds the request for this id and starts it with execute(); the outcome reaches one
           // of the two callbacks below.
           APICallHandlerFactory.getShareTripDetailsTask(shareTripId,
                new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) throws Exception {
                        // A screen left before the answer has no activity to draw with.
                        if (!isAdded()) return;
                        // The field is set before the list update because the adapter's binding
                        // and row count read this field, not the value passed to it.
                        sharedTrip = new SharedTrip(response);
                        upDateTripDetailsList(sharedTrip);
                        setDataToWidgets(sharedTrip);
                    }

                    @Override
                    public void onError(VolleyError error, Task task) throws Exception {
                        // On failure only a generic alert is shown; the header and list keep what
                        // the layout shows, and nothing retries the request.
                        showAlertDialog(getResourcesValue().getString(R.string.something_went_wrong_text));
                    }
                }).execute();

    }


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title is set once at creation, before any view exists.
        setToolbarTitle(R.string.trip_summary_text);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_trip_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initializeView(View view) {
        super.initializeView(view);
        tripDetailsList = (RecyclerView) view.findViewById(R.id.myTripsList);
        initializeList(tripDetailsList,"VERTICAL");
        mainLayout = (LinearLayout)view.findViewById(R.id.mainLayout);
        tripStatus = (TextView)view.findViewById(R.id.tripStatus);
        FromAddress = (TextView)view.findViewById(R.id.from_text);
        toAddress = (TextView) view.findViewById(R.id.to_text);
        time = (TextView)view.findViewById(R.id.rideTime);
        rideDate = (TextView)view.findViewById(R.id.rideDate);
        ribbonIcon = (ImageView)view.findViewById(R.id.tripStatusIcon);
        startButton = (Button)view.findViewById(R.id.startButton);
        boardedCountLayout = (LinearLayout)view.findViewById(R.id.boardedCountLayout);
        tripDuarationLayout = (LinearLayout)view.findViewById(R.id.tripDuarationLayout);
        stopsCount = (TextView)view.findViewById(R.id.stopsCount);
        boardedCount = (TextView)view.findViewById(R.id.boardedCount);
        employeesCount = (TextView)view.findViewById(R.id.employeeCount);
        tripDistance = (TextView)view.findViewById(R.id.tripDistance);
        tripDuration = (TextView)view.findViewById(R.id.tripDuration);
        finishButton = (Button)view.findViewById(R.id.trip_finish);
        // The button listener is attached before the request, so finishing works while the details
        // are still loading.
        actionEvents();
        // The request is sent last, after every widget it fills has been found.
        getShareTripDetails();

    }

    private void setDataToWidgets(SharedTrip sharedTrip) {
        if(sharedTrip!=null) {
            FromAddress.setText(sharedTrip.getRoute().getFromAddress());
            toAddress.setText(sharedTrip.getRoute().getToAddress());
            time.setText(TimeFromatHelper.getParsedTripStartTime(sharedTrip.getTripTime()));
            rideDate.setText(TimeFromatHelper.getParsedTripStartDate(sharedTrip.getTripTime()));

            // Ad hoc trips take precedence over the type; among other trips, any type other than
            // "pickup" is labelled Dropoff. Each label also tints the ribbon icon with its own
            // colour.
            if (!sharedTrip.isAdhoc()) {
                if (sharedTrip.getType().equals("pickup")) {
                    tripStatus.setText("Pickup");
                    ribbonIcon.setColorFilter(getActivity().getResources().getColor(R.color.ride_ribbon_pickup_color), PorterDuff.Mode.SRC_IN);
                } else {
                    tripStatus.setText("Dropoff");
                    ribbonIcon.setColorFilter(getActivity().getResources().getColor(R.color.ride_ribbon_dropoff_color), PorterDuff.Mode.SRC_IN);
                }
            }else{
                tripStatus.setText("Adhoc");
                ribbonIcon.setColorFilter(getActivity().getResources().getColor(R.color.text_green), PorterDuff.Mode.SRC_IN);
            }
            employeesCount.setText(sharedTrip.getTotalEmployees()+"");
        }
        stopsCount.setText(sharedTrip.getRoute().getNumberOfStops()+"");
        if(sharedTrip.getTotalEmployeeboarded()>1){
            boardedCount.setText(sharedTrip.getTotalEmployeeboarded()+"");
        }else{
            boardedCount.setText(sharedTrip.getTotalEmployeeboarded()+" ");
        }

        // The distance arrives as a string and the literal text "null" stands for no value.
        // Otherwise it is parsed as an integer, multiplied by 0.001 and rounded up: 12345 gives
        // 12.345, then 13.0, shown as "13.0 kms" because Math.ceil returns a double.
        if (!sharedTrip.getTripDistance().equals("null")){
            tripDistance.setText(Math.ceil((Integer.parseInt(sharedTrip.getTripDistance()))*0.001)+" kms");
        }else{
            tripDistance.setText("0 ");

        }

        // Same "null" text check as the distance; otherwise the value is treated as seconds by
        // getDurationTime, so 7260 gives 2 h, remainder 60, 1 min, shown as "2 h1 min".
        if (!sharedTrip.getTripDuration().equals("null")){
            tripDuration.setText(getDurationTime(sharedTrip.getTripDuration()));
        }else{
            tripDuration.setText("0");

        }



    }

    private void actionEvents() {
        // The fragment itself is the listener, and onClick below dispatches by view id.
        finishButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.trip_finish:
                // Hands "home" with no arguments to the base class's transition helper.
                handleFragmentTransition("home",null);
                break;
            default:break;
        }
    }

    private void upDateTripDetailsList(SharedTrip sharedTrip) {
        if(sharedTrip!=null) {
            // An adapter is reused only when the list already has one and the field holds it; the
            // new trip is swapped in and every row is redrawn. The first response instead creates
            // the adapter and attaches it.
            if (tripDetailsList.getAdapter() != null && tripDetailsAdapter != null) {
                tripDetailsAdapter.setSharedTrip(sharedTrip);
                tripDetailsAdapter.notifyDataSetChanged();
            } else {
                tripDetailsAdapter = new TripDetaiAdapter(sharedTrip);
                tripDetailsList.setAdapter(tripDetailsAdapter);
            }
        }
    }

    /**
     * Lists the stops of the trip's route, one row each, showing name, code, reached time, a
     * timing label and the per-gender passenger counts.
     */
    private class TripDetaiAdapter extends RecyclerView.Adapter<TripDetaiAdapter.TripdetailsHolder> implements View.OnClickListener{

        private SharedTrip shareTrip;
        private Route route;
        private TripdetailsHolder ridesHolder;

        public TripDetaiAdapter(SharedTrip sharedTrip){
            shareTrip = sharedTrip;
        }

        public void setSharedTrip(SharedTrip sharedTrip){
            this.shareTrip = sharedTrip;
        }

        /**
         * Caches each row's widgets once, so binding does no view lookups.
         */
        public class TripdetailsHolder extends RecyclerView.ViewHolder {

            private TextView maleCount;
            private TextView femaleCount;
            private TextView stopNameText;
            private TextView stopTime;
            private final LinearLayout maleIconCountLayout;
            private final ImageView maleIcon;
            private final ImageView femaleIcon;
            private final LinearLayout femaleIconCountLayout;
            private final TextView time_threshold;
            private final TextView stopkey;
            private final LinearLayout route_info_layout;

            public TripdetailsHolder(View itemView) {
                super(itemView);
                maleCount = (TextView)itemView.findViewById(R.id.maleCount);
                femaleCount = (TextView)itemView.findViewById(R.id.femaleCount);
                stopNameText = (TextView)itemView.findViewById(R.id.stopNameText);
                route_info_layout = (LinearLayout)itemView.findViewById(R.id.route_info_layout);
                stopTime = (TextView)itemView.findViewById(R.id.stopTime);
                maleIconCountLayout = (LinearLayout)itemView.findViewById(R.id.maleIconLayout);
                femaleIconCountLayout = (LinearLayout)itemView.findViewById(R.id.femaleIconcountlayout);
                time_threshold = (TextView)itemView.findViewById(R.id.time_threshold);
                stopkey = (TextView)itemView.findViewById(R.id.stopKey);
                maleIcon = (ImageView)itemView.findViewById(R.id.maleIcon);
                femaleIcon = (ImageView)itemView.findViewById(R.id.femaleIcon);
                setImageParams(maleIcon,12,16);
                setImageParams(femaleIcon,14,17);


            }
        }
        @Override
        public TripdetailsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tripdetails_values,parent,false);
            // The newest holder is also kept in a field; each call replaces it.
            ridesHolder = new TripdetailsHolder(v);
            return ridesHolder;
        }

        @Override
        public void onBindViewHolder(TripdetailsHolder holder, int position) {
            // Row position maps directly to the stop index on the route of the fragment's
            // sharedTrip, not the adapter's own shareTrip field.
            Stop stop = sharedTrip.getRoute().getStopAt(position);
            setDataToWidgets(holder,stop);
            // Runs after the texts are set because it always sets the stop code colour, overriding
            // the yellow that setDataToWidgets may have applied, so cancelled stops end up red.
            updateStopsView(holder,stop);
        }

        private void updateStopsView(TripDetaiAdapter.TripdetailsHolder holder, Stop stop) {
            if(stop.isStopCancelled()) {
                stopCancelled(holder);
            }else{
                stopReached(holder);
            }
        }

        /**
         * Reached stops reset both colours, since a recycled holder may still carry the red of a
         * cancelled stop.
         */
        private void stopReached(TripDetaiAdapter.TripdetailsHolder holder) {
            holder.stopkey.setTextColor(getActivity().getResources().getColor(R.color.text_yellow));
            holder.stopTime.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
        }

        /**
         * Cancelled stops colour both the code and the time red. Reached stops colour the code
         * yellow and give the time back its grey, as a holder may come from a cancelled stop.
         */
        private void stopCancelled(TripDetaiAdapter.TripdetailsHolder holder) {
            holder.stopkey.setTextColor(getActivity().getResources().getColor(R.color.text_red));
            holder.stopTime.setTextColor(getActivity().getResources().getColor(R.color.text_red));

        }


        private void setDataToWidgets(TripDetaiAdapter.TripdetailsHolder holder, Stop stop) {
            holder.stopNameText.setText(stop.getName());
            holder.stopkey.setText(stop.getStopCode());
            holder.stopTime.setText(TimeFromatHelper.getParsedTripStartTime(stop.getActualReachedTime()));
            // For a trip still "started" or "driver_assigned" the timing label and code colour are
            // left untouched; any other status fills them from the stop's threshold value.
            if (sharedTrip.getStatus().equals("started") || sharedTrip.getStatus().equals("driver_assigned")){

            }
            else {
                // Exactly 5 shows the on-time text in green; values above 5 up to 10 show the
                // number with a suffix in orange; anything else, including values below 5, shows
                // it in red. For example 8 is orange, while 3 and 12 are red.
                if (stop.getTime_threshold() == 5){
                    holder.time_threshold.setText(R.string.ontime_text);
                    holder.time_threshold.setTextColor(getActivity().getResources().getColor(R.color.text_green));
                }
                else if (stop.getTime_threshold()>=5 && stop.getTime_threshold() <=10){
                    holder.time_threshold.setText(stop.getTime_threshold()+ " 2131165312");
                    holder.time_threshold.setTextColor(getActivity().getResources().getColor(R.color.text_orange));

                }else{
                    holder.time_threshold.setText(stop.getTime_threshold()+" 2131165312");
                    holder.time_threshold.setTextColor(getActivity().getResources().getColor(R.color.text_red));

                }

                holder.stopkey.setTextColor(getActivity().getResources().getColor(R.color.text_yellow));
            }
            // Each gender's icon group is set visible or gone on every bind, so a recycled row
            // never keeps a count from an earlier stop; a zero count hides the group.
            if (stop.getMaleCount()!=0) {
                holder.maleIconCountLayout.setVisibility(View.VISIBLE);
                holder.maleCount.setText(""+stop.getMaleCount());
            }else{
                holder.maleIconCountLayout.setVisibility(View.GONE);

            }


            if (stop.getFemaleCount()!=0) {
                holder.femaleIconCountLayout.setVisibility(View.VISIBLE);
                holder.femaleCount.setText(""+stop.getFemaleCount());
            }else{
                holder.femaleIconCountLayout.setVisibility(View.GONE);

            }


        }



        @Override
        public int getItemCount() {
            // Row count follows the fragment's sharedTrip; the adapter is created only after that
            // field is set, so it is present whenever the list asks.
            return sharedTrip.getRoute().getNumberOfStops();
        }

        @Override
        public void onClick(View v) {

        }
    }
}
