/*
 * Shows one shared trip's stops. Once the view exists it fetches the trip by the "share_trip_id"
 * argument, then sets the toolbar title, the status button and a child fragment that shows either
 * a map or a list, chosen by a global flag. Tapping the status button starts a trip that has not
 * begun. For a started trip it ends the trip only when every stop is reached, after a confirmation
 * dialog. Each successful status call runs handleTripStatus, which either starts the meter and
 * faster location polling, or stops them and moves to the summary screen.
 */
package com.zenlero.driver.ui.pickup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.zenlero.driver.Globals;
import com.zenlero.driver.R;
import com.zenlero.driver.dialogs.DialogClickListener;
import com.zenlero.driver.dialogs.MessageDialog;
import com.zenlero.driver.dialogs.ShowDialog;
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.meter.Meter;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.models.SharedTrip;
import com.zenlero.driver.models.Stop;
import com.zenlero.driver.response.MessageOptionsResponse;
import com.zenlero.driver.service.LocationService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TripAssignedStopsListFragment extends MGBaseFragment {

    public static final String ADHOC = "adhoc";

    private TextView tripStatusButton;
    private ImageView switchButton;
    private ImageView messageButton;
    private LinearLayout mapviewLayout;
    private TextView switchViewText;
    private LinearLayout messageLayout;
    /**
     * Read from the fragment arguments in parseBundle, used for every fetch, and handed on to the
     * summary screen under the same key.
     */
    private String shareTripID;
    /**
     * Null until the first fetch succeeds and replaced by each later fetch; onTripStart also
     * changes its status locally.
     */
    private SharedTrip sharedTrip;
    private String type;


    /**
     * Shared meter singleton, started in onTripStart and stopped in onTripComplete.
     */
    final Meter meterObject = Meter.getInstance();

    @Override
    public void onResume() {
        super.onResume();
        disableNavDrawer();
    }

    @Override
    public void parseBundle() {
        super.parseBundle();
        shareTripID = getBundle().getString("share_trip_id");
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_driver_assigned_stops;
    }

    @Override
    protected void initializeView(View view) {
        super.initializeView(view);
        tripStatusButton = (TextView) view.findViewById(R.id.tripStatusButton);
        switchButton = (ImageView) view.findViewById(R.id.switchButton);
        messageButton = (ImageView) view.findViewById(R.id.messageButton);
        mapviewLayout = (LinearLayout) view.findViewById(R.id.mapviewLayout);
        switchViewText = (TextView) view.findViewById(R.id.switchViewText);
        messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);

        // Clicks go to onClick, which this fragment overrides; the icons themselves get no
        // listener, only their parent layouts do.
        mapviewLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        tripStatusButton.setOnClickListener(this);

        // Set Image Layout Parameters
        setImageParams(switchButton, 18, 20);
        setImageParams(messageButton, 20, 20);

        keepScreenOn(getActivity());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Without connectivity nothing is fetched, so the screen stays without trip data until
        // updateShareTripStatusChange is called.
        if (checkConnectivity()) {
            getShareTripDetails();
        } else getActivityContext().makeToast("Check your internet connection.");

    }

    private void getShareTripDetails() {
        // On success a new SharedTrip replaces the old one, and the title, button and child
        // fragment are rebuilt from it in that order.
        APICallHandlerFactory.getShareTripDetailsTask(shareTripID, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) throws Exception {
                sharedTrip = new SharedTrip(response);
                updateScreenTitle(sharedTrip);
                updateStatusButton(sharedTrip);
                updateFrameContainer(sharedTrip);
            }

            @Override
            public void onError(VolleyError error, Task task) throws Exception {
                // On failure only an alert is shown and sharedTrip keeps its previous value, which
                // is null on the first load.
                showAlertDialog(getResourcesValue().getString(R.string.something_went_wrong_text));
            }
        }).execute();
    }


    /**
     * Uses the child fragment manager so the map or list lives inside this screen.
     * commitAllowingStateLoss avoids the exception a plain commit throws after the state is saved,
     * for example when a network callback arrives late.
     */
    public void replaceFragment(Fragment frag) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.switch_fragment, frag);
        trans.addToBackStack(null);
        trans.commitAllowingStateLoss();
    }

    /**
     * The switch control always offers the other view, so showing the map puts the list icon and
     * text on it, and the reverse.
     */
    private void updateFrameContainer(SharedTrip sharedTrip) {
        Fragment frag;
        if (Globals.getInstance().ismapView()) {
            frag = new PickupTripMaps(getActivityContext(), sharedTrip);
            switchButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.list_icon));
            switchViewText.setText(R.string.listview_text);
        } else {
            frag = new StopsList(getActivityContext(), sharedTrip);
            switchButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.map_icon));
            switchViewText.setText(R.string.mapview);
        }

        replaceFragment(frag);
    }

    /**
     * Only a started trip changes the label. If the global polling flag is not yet set, the trip
     * is also resumed here through onTripStart, so the meter and faster polling start once and not
     * again.
     */
    private void updateStatusButton(SharedTrip sharedTrip) {
        if (sharedTrip.isTripStarted()) {
            tripStatusButton.setText("END TRIP");
            if (!Globals.getInstance().isLocationPlollingStarted())
                onTripStart(meterObject);
        }
    }

    private void updateScreenTitle(SharedTrip sharedTrip) {
        if (sharedTrip.isPickupTrip()) {
            if (sharedTrip.isAdhoc())
                setToolbarTitle(R.string.adhoc_trip_title);
            else
                setToolbarTitle(R.string.pickup_title);
        } else setToolbarTitle(R.string.dropoff_title);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.messageLayout:
                getActivityContext().makeToast(getActivityContext().getResources().getString(R.string.coming_soon_text));
                break;

            // The order of the checks is connectivity, then a loaded trip, then trip state. A
            // started trip with any unreached stop only gets a "Stops are pending" toast.
            case R.id.tripStatusButton:
                if (checkConnectivity()) {

                    if (sharedTrip != null) {
                        if (sharedTrip.isTripStarted()) {
                            if (sharedTrip.getRoute().isAllStopsReached()) {
                                showEndTripDialog();
                            } else {
                                getActivityContext().makeToast("Stops are pending");
                            }
                        } else updateTripStatus();
                    }
                } else
                    getActivityContext().makeToast("Check your internet connection.");
                break;
            // The view choice lives in Globals, so it carries over to the next time this screen
            // opens; flipping it rebuilds the child fragment.
            case R.id.mapviewLayout:
                if (Globals.getInstance().ismapView())
                    Globals.getInstance().setMapView(false);
                else Globals.getInstance().setMapView(true);
                updateFrameContainer(sharedTrip);
                break;
        }
    }

    private void getmessageOptions() {
        ArrayList<MessageOptionsResponse.MessageOption> messageOptionArray = new ArrayList<>();
        MessageDialog messageDialog = new MessageDialog(getActivityContext(), messageOptionArray, shareTripID);
        messageDialog.show();
    }

    /**
     * "Yes" sends the status update; "No" does nothing and leaves the trip running.
     */
    private void showEndTripDialog() {
        ShowDialog.showAlertDialog("End Trip?", getResources().getString(R.string.endtrip_message), true, true, "Yes", "No", new DialogClickListener() {
            @Override
            public void onOk(Context activity) {
                updateTripStatus();
            }

            @Override
            public void onCancel(Context activity) {

            }
        });
    }


    /**
     * The same call covers both starting and completing. On success, the local trip state decides
     * the next step and the response body is ignored.
     */
    private void updateTripStatus() {
        APICallHandlerFactory.getTripStartOrCompleteTask(sharedTrip, meterObject, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                handleTripStatus(meterObject);
            }

            @Override
            public void onError(VolleyError error, Task task) throws JSONException {
                getActivityContext().makeToast("Failed to update the status.");
            }
        }).execute();
    }

    private void handleTripStatus(Meter meterObject) {
        // on response handling

        if (!sharedTrip.isDriverAssigned() && !sharedTrip.isTripPending()) {
            if (sharedTrip.isTripStarted()) {
                onTripComplete(meterObject);
            }
        } else {
            onTripStart(meterObject);
        }
    }

    private void onTripStart(Meter meterObject) {
        // Expects the route to have a stop at index 0. Only a "pending" first stop is promoted to
        // "next_stop".
        Stop stop = sharedTrip.getRoute().getStopAt(0);
        if (stop.getStatus().equals("pending"))
            sharedTrip.getRoute().getStopAt(0).setStatus("next_stop");
        tripStatusButton.setText("END TRIP");
        // Marking the trip started locally sends the next button tap to the end-trip branch
        // without a refetch.
        sharedTrip.setStatus(SharedTrip.TRIP_STATUS_STARTED);
        meterObject.onTripStart();
        LocationService.getLocationPoller().increasePollAndRelayFrequency();
        // This flag stops updateStatusButton from running onTripStart a second time after a
        // refetch.
        Globals.getInstance().setLocationPlollingStarted(true);
    }

    /**
     * Undoes onTripStart: the meter is stopped, polling is slowed and the flag is cleared, then
     * the screen moves to "summary" with the trip id.
     */
    private void onTripComplete(Meter meterObject) {

        meterObject.onTripStop();

        Bundle bundle = new Bundle();
        bundle.putString("share_trip_id", shareTripID);
        LocationService.getLocationPoller().decreasePollAndRelayTime();
        Globals.getInstance().setLocationPlollingStarted(false);
        handleFragmentTransition("summary", bundle);
    }

    /**
     * Public hook that refetches the trip and rebuilds title, button and child fragment.
     */
    public void updateShareTripStatusChange() {
        getShareTripDetails();
    }

}
