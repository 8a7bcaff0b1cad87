/*
 * Shows the driver's rides as a list that grows one page at a time. onViewCreated clears the list,
 * sets up a PaginationHelper whose paginate callback calls getRides, and requests the first page.
 * getRides asks APICallHandlerFactory for the next page. A response is parsed into Rides, its
 * trips are appended to ridesArrayList, and the adapter is created or refreshed. The helper is
 * then told the loaded and total counts and its loading state is reset. RidesAdapter binds each
 * TripDetail to a row: tapping the row opens the trip details screen, and the start button opens
 * the pickup or dropoff screen.
 */
package com.zenlero.driver.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.zenlero.driver.R;
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.helpers.PaginationHelper;
import com.zenlero.driver.helpers.TimeFromatHelper;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.models.Rides;
import com.zenlero.driver.models.TripDetail;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RidesFragment extends MGBaseFragment {

    int visibleItemCount, totalItemCount, firstVisibleItem;
    LinearLayoutManager mLayoutManager;
    private Handler handler;
    /**
     * Starts at 0 because getPageNumber pre-increments, so the first request asks for page 1.
     * A failed request gives its number back, so its page is asked for again.
     */
    private int pageNumber = 0;
    /**
     * Number of rides asked for in each request; it is sent with the page number.
     */
    private int perPage = 10;
    private ArrayList<Rides> arrayListRides = new ArrayList<>();
    private RecyclerView ridesList;
    private RidesAdapter ridesAdapter;
    /**
     * Holds the trips from every page loaded so far. The adapter keeps a reference to this same
     * list rather than a copy, so trips appended here show up once the adapter is notified.
     */
    private ArrayList<TripDetail> ridesArrayList = new ArrayList<>();

    private int previousTotal =0;
    private boolean loading=true;
    private int visibleThreshold = 5;
    private PaginationHelper paginationHelper;


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_rides;
    }

    @Override
    protected void initializeView(View view) {
        super.initializeView(view);
        setToolbarTitle(R.string.my_rides);
        ridesList = (RecyclerView)view.findViewById(R.id.ridesList);
        mLayoutManager = new LinearLayoutManager(getActivity());
        ridesList.setLayoutManager(mLayoutManager);
    }

    // Advances to the next page and returns it.
    private int getPageNumber(){
        return ++pageNumber;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is built again when the screen returns from the back stack: the list starts
        // over from page 1.
        ridesArrayList.clear();
        pageNumber = 0;
        // The helper watches ridesList and calls paginate when it wants more items; paginate calls
        // getRides, which moves on to the next page number.
        paginationHelper = new PaginationHelper(getActivityContext(), ridesList, new PaginationHelper.PaginationListener() {
            @Override
            public void paginate() {
                getRides();
                Log.v("paginate", "paginate");
            }
        });

        // pageNumber was just set to 0, so this first call asks for page 1.
        getRides();
    }



    private void getRides() {
        // The page number is advanced when the request is built, not when it succeeds. For
        // example, a second request moves pageNumber from 1 to 2 before any response arrives.
        APICallHandlerFactory.getRidesTask(getPageNumber(),perPage,new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) throws JSONException, Exception {
                onResponseobtained(response);
            }

            @Override
            public void onError(VolleyError error, Task task) throws JSONException, Exception {
                // Gives back the number taken by getPageNumber. For example, if page 3 fails,
                // pageNumber goes from 3 to 2, so the next getRides asks for page 3 again.
                pageNumber--;
                // Clears the helper's loading state so that a later paginate can retry.
                paginationHelper.resetLoading();
                showAlertDialog(getResourcesValue().getString(R.string.something_went_wrong_text));
            }
        }).execute();
    }

    private void onResponseobtained(JSONObject response) throws Exception {
        Rides rides = new Rides(response);
        ridesArrayList.addAll(rides.getTrips());
        // An empty page shows an alert and skips the refresh, but trips from earlier pages stay.
        // For example, if page 4 is empty after 30 trips have loaded, the alert shows and those 30
        // rows remain.
        if(rides.getTripsResponse().tripsArrayCount() <= 0){
            showAlertDialog("No trips availble");
        }else
        {
            updateList(ridesArrayList);
        }

        // Runs for empty pages too, so the helper's loading state is always reset after a
        // response. onError resets it after a failure.
        paginationHelper.setListCount(ridesArrayList.size(),rides.getTotalRides());
        paginationHelper.resetLoading();
    }

    private void updateList(ArrayList<TripDetail> ridesArrayList) {
        // The first non-empty page creates the adapter; later pages reuse it.
        if(ridesList.getAdapter()==null) {
            ridesAdapter = new RidesAdapter(ridesArrayList);
            ridesList.setAdapter(ridesAdapter);
        }else{
            // The list passed in is the same instance the adapter already holds, so this call only
            // re-sets that reference, and notifyDataSetChanged rebinds every row.
            ridesAdapter.setRidesList(ridesArrayList);
            ridesAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Binds each TripDetail to a row. Tapping the row opens the trip details screen; the start
     * button opens the pickup or dropoff screen.
     */
    private  class RidesAdapter extends RecyclerView.Adapter<RidesAdapter.RidesViewholder> implements View.OnClickListener{

        private ArrayList<TripDetail> ridesList;
        private RidesViewholder ridesHolder;
        public RidesAdapter(ArrayList<TripDetail> ridesList) {
            this.ridesList = ridesList;


        }
        @Override
        public RidesViewholder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listrides_adapter, parent, false);
             ridesHolder = new RidesViewholder(v);

            return ridesHolder;
        }

        @Override
        public void onBindViewHolder(final RidesViewholder holder,  int position) {
            final TripDetail tripDetail = ridesList.get(position);
            setDataToWidgets(holder,tripDetail);
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The whole trip is serialized with Gson under "trip_details", so the
                    // receiving screen gets every field as JSON.
                    bundle.putString("trip_details", new Gson().toJson(tripDetail));
                    getActivityContext().handleFragmentTransition("trip_details",bundle,true);
                }
            });

            holder.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button acts only for the "started" and "driver_assigned" statuses. Its
                    // visibility comes from isCanStartTrip, so a visible button with any other
                    // status does nothing.
                    if(tripDetail.getTripStatus().equals("started") || tripDetail.getTripStatus().equals("driver_assigned")) {
                        getActivityContext().clearBackStack();
                        // Any trip type other than "pickup" goes to the dropoff screen.
                        if(tripDetail.getTripType().equals("pickup")) {
                            handleFragmentTransition("PICKUP", createBundle(tripDetail));
                        }else{
                            handleFragmentTransition("dropoff_trip",createBundle(tripDetail));
                        }
                    }

                }
            });
        }

        private Bundle createBundle(TripDetail tripDetail){
            Bundle bundle = new Bundle();
            // Only the share trip id is passed here, unlike the row tap, which passes the whole
            // trip.
            bundle.putString("share_trip_id",tripDetail.getShareTripId());
            return bundle;
        }

        private void setDataToWidgets(RidesViewholder holder,TripDetail tripDetail){
            holder.FromAddress.setText(tripDetail.getPickupAddress());
            holder.toAddress.setText(tripDetail.getDropoffAddress());
            // The time and the date are both derived from the same trip time value.
            holder.time.setText(TimeFromatHelper.getParsedTripStartTime(tripDetail.getTripTime()));
            holder.rideDate.setText(TimeFromatHelper.getParsedTripStartDate(tripDetail.getTripTime()));


            // The adhoc flag takes priority over the trip type: an adhoc trip is labelled "Adhoc"
            // in green whatever its type.
            if(tripDetail.isAdhocTrip() == false) {
                if (tripDetail.getTripType().equals("pickup")) {
                    holder.tripStatus.setText("Pickup");
                    holder.ribbonIcon.setColorFilter(getActivity().getResources().getColor(R.color.ride_ribbon_pickup_color), android.graphics.PorterDuff.Mode.SRC_IN);

                } else {
                    holder.tripStatus.setText("Dropoff");
                    holder.ribbonIcon.setColorFilter(getActivity().getResources().getColor(R.color.ride_ribbon_dropoff_color), android.graphics.PorterDuff.Mode.SRC_IN);
                }
            }else{
                holder.tripStatus.setText("Adhoc");
                holder.ribbonIcon.setColorFilter(getActivity().getResources().getColor(R.color.text_green), android.graphics.PorterDuff.Mode.SRC_IN);

            }

            // isCanStartTrip sets both the button's visibility and the row's background, so
            // start-eligible rows stand out.
            if (tripDetail.isCanStartTrip()) {
                holder.startButton.setVisibility(View.VISIBLE);
                holder.mainLayout.setBackgroundColor(getResourcesValue().getColor(R.color.tripDetails_background_upcoming_trip));
            } else {
                holder.startButton.setVisibility(View.GONE);
                holder.mainLayout.setBackgroundColor(getResourcesValue().getColor(R.color.screen_background_color));
            }
        }
        public void setLoaded(){
            loading=false;
        }

        @Override
        public int getItemCount() {

            // Counts whatever list the adapter currently references, which is the shared
            // ridesArrayList.
            return  ridesList.size();

        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Only swaps the reference; the caller must notify the adapter afterwards, as updateList
         * does.
         */
        public void setRidesList(ArrayList<TripDetail> ridesList) {
            this.ridesList = ridesList;
        }

        /**
         * Looks up the row's views once, so onBindViewHolder only sets their content.
         */
        public class RidesViewholder extends RecyclerView.ViewHolder {

            private final TextView tripStatus;
            private final TextView FromAddress;
            private final TextView toAddress;
            private final TextView time;
            private final TextView rideDate;

            private final ImageView ribbonIcon;
            private final TextView startButton;
            private final LinearLayout mainLayout;

            public RidesViewholder( View itemView) {
                super(itemView);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.mainLayout);

                tripStatus = (TextView) itemView.findViewById(R.id.tripStatus);
                FromAddress = (TextView) itemView.findViewById(R.id.from_text);
                toAddress = (TextView) itemView.findViewById(R.id.to_text);
                time = (TextView) itemView.findViewById(R.id.rideTime);
                rideDate = (TextView) itemView.findViewById(R.id.rideDate);
                ribbonIcon = (ImageView) itemView.findViewById(R.id.tripStatusIcon);
                startButton = (TextView) itemView.findViewById(R.id.startButton);
                setImageParamsForRelative(ribbonIcon,100,40);

            }
        }
    }
}
