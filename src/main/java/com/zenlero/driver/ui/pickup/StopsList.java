/*
 * Lists a shared trip's stops vertically, each row showing name, code, time, male and female
 * counts and a connector line, with colours set by the stop's status. The trip and the activity
 * arrive only through the two-argument constructor; with the empty constructor the list gets no
 * adapter. Tapping a row runs the same checks as the map screen's strip and sends the reached
 * request. On success it marks the stop reached and rebinds its row, then opens the stop's
 * employee list or completes an empty stop.
 */
package com.zenlero.driver.ui.pickup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.zenlero.driver.helpers.TimeFromatHelper;
import com.zenlero.driver.mg.MGBaseActivity;
import com.zenlero.driver.models.SharedTrip;
import com.zenlero.driver.models.Stop;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class StopsList extends Fragment {

    public static final String ORIENTATION_VERTICAL = "VERTICAL";
    public static final String ORIENTATION_HORIZONTAL = "HORIZONTAL";
    private MGBaseActivity activity;
    private SharedTrip sharedTrip;
    private StopsAdapter stopsAdapter;
    /**
     * Kept as a field so updateStopsList can read and set the list's adapter after onViewCreated.
     */
    private RecyclerView stopsList;

    public StopsList() {

    }

    /**
     * Supplies the activity used for the layout manager, toasts, connectivity checks and
     * navigation, and the trip whose route drives the list.
     */
    public StopsList(MGBaseActivity activity, SharedTrip sharedTrip) {
        this.activity = activity;
        this.sharedTrip = sharedTrip;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; the list is found and filled in onViewCreated, once the view exists.
        return inflater.inflate(R.layout.stopslist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stopsList = (RecyclerView) view.findViewById(R.id.stopsList);

        // The layout manager is set before updateStopsList attaches the adapter.
        initializeList(stopsList, ORIENTATION_VERTICAL);
        updateStopsList();
    }

    /**
     * The existing adapter is reused only when the list already holds one and the field is set.
     * Otherwise a new adapter is created and attached. With no trip (the fragment recreated through
     * its empty constructor), the list is left without an adapter.
     */
    private void updateStopsList() {
        if (sharedTrip == null) {
            return;
        }
        if ((stopsList.getAdapter() != null && stopsAdapter != null)) {
            stopsAdapter.setSharedTrip(sharedTrip);
            stopsAdapter.notifyDataSetChanged();
        } else {
            stopsAdapter = new StopsAdapter(activity, sharedTrip);
            stopsList.setAdapter(stopsAdapter);
        }
    }

    /**
     * Same shape as the map screen's version: any other string keeps LinearLayoutManager's default
     * vertical orientation.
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


    public class StopsAdapter extends RecyclerView.Adapter<StopsAdapter.StopsViewHolder> {
        StopsViewHolder viewHolder;
        private MGBaseActivity context;
        /**
         * Read by every bind, item count and click; setSharedTrip replaces it before
         * notifyDataSetChanged is called.
         */
        private SharedTrip sharedTrip;

        public StopsAdapter(MGBaseActivity context, SharedTrip sharedTrip) {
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
            // Each row uses the stop status layout; the holder looks up all of its child views
            // once.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adpater_stops_status, viewGroup, false);
            viewHolder = new StopsViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final StopsViewHolder viewHolder, final int position) {
            // The row at a given position shows the route stop at the same index.
            final Stop stop = sharedTrip.getRoute().getStopAt(position);
            viewHolder.stopNameText.setText(stop.getName());
            viewHolder.stopKey.setText(stop.getStopCode());
            // The time is formatted by the helper and reset to grey on every bind. A recycled row
            // that was red for a cancelled stop therefore starts grey again before the status
            // colouring runs.
            viewHolder.stopTime.setText(TimeFromatHelper.getParsedTripStartTime(stop.getStopTime()));
            viewHolder.stopTime.setTextColor(StopsList.this.getActivity().getResources().getColor(R.color.text_grey));
            // Runs after the time is written, so for a cancelled stop its text and colour replace
            // what was just set.
            updateStopStatusChanges(stop, viewHolder);

            // The first stop has no stop before it, so its upper connector is hidden; INVISIBLE
            // keeps its space so the rows stay aligned. Every other row sets it visible again,
            // since a recycled view may still carry the hidden state.
            if (position == 0) {
                viewHolder.topRoadDash.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.topRoadDash.setVisibility(View.VISIBLE);
            }
            setIconCount(viewHolder, stop);


            // Same order as the map strip: trip started, stop not completed, stop next or already
            // reached (both tested by the single bar), then network. The first check that fails
            // shows its toast and nothing is sent.
            viewHolder.route_info_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharedTrip.isTripStarted()) {
                        if (!stop.isStopCompleted()) {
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

        private void setDateToWidgets(StopsViewHolder viewHolder, Stop stop) {
            if (stop.getTime_threshold() == 5) {
                viewHolder.stopTime.setTextColor(StopsList.this.getActivity().getResources().getColor(R.color.text_green));
            } else if (stop.getTime_threshold() >= 5 && stop.getTime_threshold() <= 10) {
                viewHolder.stopTime.setTextColor(StopsList.this.getActivity().getResources().getColor(R.color.text_orange));
            } else {
                viewHolder.stopTime.setTextColor(StopsList.this.getActivity().getResources().getColor(R.color.text_red));
            }
        }

        /**
         * A zero count hides that icon group with GONE, freeing its space; a non-zero count shows
         * the group with the number, so 3 males gives "3". Both branches run on every bind, so a
         * recycled row never keeps old values.
         */
        private void setIconCount(StopsViewHolder viewHolder, Stop stop) {
            if (stop.getMaleCount() != 0) {
                viewHolder.maleIconCountLayout.setVisibility(View.VISIBLE);
                viewHolder.maleCount.setText(stop.getMaleCount() + "");
            } else {
                viewHolder.maleIconCountLayout.setVisibility(View.GONE);
            }

            if (stop.getFemaleCount() != 0) {
                viewHolder.femaleIconCountLayout.setVisibility(View.VISIBLE);
                viewHolder.femaleCount.setText(stop.getFemaleCount() + "");
            } else {
                viewHolder.femaleIconCountLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // One row per stop in the trip's route.
            return sharedTrip.getRoute().getNumberOfStops();
        }

        /**
         * Pending and next stops keep a white code; any other stop is red when cancelled and
         * yellow otherwise.
         */
        private void updateStopStatusChanges(Stop stop, StopsViewHolder viewHolder) {

            if (!stop.isPending() && !stop.isNextStop()) {
                if (stop.isStopCancelled()) {
                    stopCancelled(viewHolder);
                } else {
                    stopReached(viewHolder);
                }
            } else {
                stopPendig(viewHolder, stop);
            }
        }

        /**
         * Turns the code and time red and replaces the time with the no-pickup or no-dropoff text,
         * chosen by the trip type.
         */
        private void stopCancelled(StopsViewHolder viewHolder) {
            viewHolder.stopKey.setTextColor(StopsList.this.getActivity().getResources().getColor(R.color.text_red));
            viewHolder.stopTime.setTextColor(StopsList.this.getActivity().getResources().getColor(R.color.text_red));
            if (sharedTrip.isPickupTrip()) {
                viewHolder.stopTime.setText(StopsList.this.getActivity().getResources().getString(R.string.no_pickup_text));
            } else {
                viewHolder.stopTime.setText(StopsList.this.getActivity().getResources().getString(R.string.no_dropoff_text));
            }
        }

        /**
         * The request carries the trip id and the stop. Only a success reaches onStopReached; an
         * error shows a toast and leaves the row as it was.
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
         * The status is set to "reached" and the stop's row rebound before branching (the holder
         * may show another stop by now). With zero employees the status is then overwritten to
         * "completed". These changes touch only the local Stop object.
         */
        private void onStopReached(Stop stop, int position, StopsViewHolder viewHolder) {
            stop.setStatus("reached");
            notifyItemChanged(position);
            if (stop.getNumberOfEmployees() > 0) {
                navigateToEmployeesList(stop, position);
            } else {
                Toast.makeText(StopsList.this.getActivity(), "No employees in this stop", Toast.LENGTH_SHORT).show();
                stop.setStatus("completed");
            }


        }

        /**
         * Builds the arguments for the activity's "employee" screen: the stop as Gson JSON, the
         * trip id, the trip type, a one-based position (index 0 is sent as 1) and the stop's name
         * looked up by position.
         */
        private void navigateToEmployeesList(Stop stop, int position) {
            Bundle bundle = new Bundle();
            String stopObject = new Gson().toJson(stop);
            bundle.putString("stop", stopObject);
            bundle.putString("share_trip_id", sharedTrip.getShareTripID());
            bundle.putBoolean("isPickupTrip", sharedTrip.isPickupTrip());
            bundle.putInt("position", position + 1);
            bundle.putString("stop_place_name", sharedTrip.getRoute().getStopAt(position).getName());
            activity.handleFragmentTransition("employee", bundle);
        }

        private void stopPendig(StopsViewHolder viewHolder, Stop stop) {
            viewHolder.stopKey.setTextColor(Color.WHITE);
        }

        /**
         * Yellow marks a stop that is no longer pending or next and is not cancelled.
         */
        private void stopReached(StopsViewHolder viewHolder) {
            viewHolder.stopKey.setTextColor(Color.YELLOW);
        }

        public class StopsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final LinearLayout femaleIconCountLayout;
            private final ImageView maleIcon;
            private final ImageView femaleIcon;
            private TextView maleCount;
            private TextView femaleCount;
            private TextView stopKey;
            private TextView stopTime;
            private TextView stopNameText;
            /**
             * The row's tap target; onBindViewHolder attaches the click listener to it rather than
             * to the whole item view.
             */
            private final LinearLayout route_info_layout;
            private final LinearLayout maleIconCountLayout;
            private final ImageView topRoadDash;

            /**
             * Finds every child view once per holder, so binds don't have to search the view tree
             * again.
             */
            public StopsViewHolder(View itemView) {
                super(itemView);
                maleCount = (TextView) itemView.findViewById(R.id.maleCount);
                femaleCount = (TextView) itemView.findViewById(R.id.femaleCount);
                stopKey = (TextView) itemView.findViewById(R.id.stopKey);
                stopNameText = (TextView) itemView.findViewById(R.id.stopNameText);
                route_info_layout = (LinearLayout) itemView.findViewById(R.id.route_info_layout);
                stopTime = (TextView) itemView.findViewById(R.id.stopTime);
                topRoadDash = (ImageView) itemView.findViewById(R.id.topRoadDash);
                maleIconCountLayout = (LinearLayout) itemView.findViewById(R.id.maleIconLayout);
                femaleIconCountLayout = (LinearLayout) itemView.findViewById(R.id.femaleIconcountlayout);
                maleIcon = (ImageView) itemView.findViewById(R.id.maleIcon);
                femaleIcon = (ImageView) itemView.findViewById(R.id.femaleIcon);

                activity.setImageParams(maleIcon, 12, 16);
                activity.setImageParams(femaleIcon, 14, 17);
            }

            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "neg = " + getPosition(), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
