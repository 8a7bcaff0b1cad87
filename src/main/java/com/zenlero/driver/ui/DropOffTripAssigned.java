/*
 * Shows the employees of a drop-off shared trip, lets the driver start the trip and marks each
 * employee as boarded or no-show. The trip id comes from the bundle, and once the view exists the
 * trip details are fetched. Each response rebuilds the SharedTrip, installs or refreshes the list
 * adapter, updates the employee count and reflects an already started trip. Starting the trip and
 * changing an employee's status are each a server call, and each success is mirrored locally. When
 * binding or a status update finds every employee handled, the fragment moves to the pickup screen
 * once.
 */
package com.zenlero.driver.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import com.zenlero.driver.dialogs.DialogClickListener;
import com.zenlero.driver.dialogs.StartTripDialog;
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.meter.Meter;
import com.zenlero.driver.mg.MGBaseActivity;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.models.Employee;
import com.zenlero.driver.models.RouteLocation;
import com.zenlero.driver.models.SharedTrip;
import com.zenlero.driver.models.Stop;
import com.zenlero.driver.service.LocationService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**@dropoff
 * <li>Fragment :</li>
 * <li>{@link MGBaseFragment}</li>
 * <p>
 * fragment that displays the employees of a drop off trip
 * and contains button to start trip
 * </p>
 */
public class DropOffTripAssigned extends MGBaseFragment {


    private RecyclerView mRecyclerView;

    private DropOffEmployeesAdapter dropOffEmployeesAdapter;

    /**
     * The adapter replaces this reference with the list the current trip returns, so the initial
     * empty list is only seen before the first response.
     */
    ArrayList<Employee> employeesList = new ArrayList<>();

    private TextView dropoffEmployeeCount;

    private ImageView switchButton, messageButton;

    private TextView switchViewText;

    private LinearLayout mapviewLayout;
    private LinearLayout messageLayout;

    private TextView tripStatusButton;

    /**
     * This is the key for every details request and is passed on to the pickup screen.
     */
    private String shareTripID;
    /**
     * This stays null until the first details response arrives, which is why the start-button
     * handler checks for null before reading it.
     */
    SharedTrip sharedTrip;
    /**
     * This guard stops moveToNextFragment from running the transition more than once.
     */
    private boolean movedToNextFragment;


    @Override
    public void onResume() {
        super.onResume();
        // The drawer is disabled on every resume, not only on creation, so it is applied again
        // when the driver comes back to this screen.
        disableNavDrawer();
    }

    @Override
    public void parseBundle() {
        super.parseBundle();
        // Bundle.getString returns null for a missing key, which would leave the details request
        // without a trip id.
        shareTripID = getBundle().getString("share_trip_id");
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_dropoff;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.dropoff_title);
    }

    /**
     * A status change is handled by fetching the whole trip again, not by patching the current
     * object.
     */
    public void updateShareTripStatusChange() {
        getShareTripDetails();
    }


    /**
     * The response steps run in this order: the adapter must hold the new trip before the count
     * and the started state are shown. Any error shows one generic alert, and the old trip stays
     * in place.
     */
    private void getShareTripDetails() {
        APICallHandlerFactory.getShareTripDetailsTask(shareTripID, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) throws Exception {
                sharedTrip = new SharedTrip(response);
                updateStopsList();
                setStopsToWidgets();
                checkTripStatus();
            }

            @Override
            public void onError(VolleyError error, Task task) throws Exception {
                showAlertDialog(getResourcesValue().getString(R.string.something_went_wrong_text));
            }
        }).execute();
    }

    /**
     * This covers a trip the server already reports as started. It sets the same label and raises
     * the same polling rate as onTripStart, without calling the start API. A trip that has not
     * started leaves the label as it is.
     */
    private void checkTripStatus() {
        if (sharedTrip != null && sharedTrip.isTripStarted()) {
            tripStatusButton.setText("TRIP STARTED");
            LocationService.getLocationPoller().increasePollAndRelayFrequency();
        }
    }

    private void setStopsToWidgets() {
        // The count comes from the trip's employee list; for example, a list of 3 shows "3
        // Employees".
        dropoffEmployeeCount.setText(sharedTrip.getListOfEmployees().size() + " Employees");
    }


    /**
     * The first response creates and attaches the adapter. Later responses clear the old list,
     * give the existing adapter the new trip, which loads that trip's list, and then refresh every
     * row.
     */
    private void updateStopsList() {
        if (mRecyclerView.getAdapter() != null && dropOffEmployeesAdapter != null) {
            if (employeesList != null)
                employeesList.clear();
            dropOffEmployeesAdapter.setSharedTrip(sharedTrip);
            dropOffEmployeesAdapter.notifyDataSetChanged();
        } else {
            dropOffEmployeesAdapter = new DropOffEmployeesAdapter(sharedTrip);
            mRecyclerView.setAdapter(dropOffEmployeesAdapter);
        }
    }

    @Override
    protected void initializeView(View view) {
        super.initializeView(view);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerDropoffList);
        initializeList(mRecyclerView, "VERTICAL");
        dropoffEmployeeCount = (TextView) view.findViewById(R.id.dropoddEmployeeCount);
        switchButton = (ImageView) view.findViewById(R.id.switchButton);
        tripStatusButton = (TextView) view.findViewById(R.id.tripStatusButton);
        messageButton = (ImageView) view.findViewById(R.id.messageButton);
        mapviewLayout = (LinearLayout) view.findViewById(R.id.mapviewLayout);
        switchViewText = (TextView) view.findViewById(R.id.switchViewText);
        messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);

        mapviewLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        tripStatusButton.setOnClickListener(this);

        setImageParams(switchButton, 18, 20);
        setImageParams(messageButton, 20, 20);

        // This runs after the registrations above. A view holds one click listener, so
        // tripStatusButton's listener from here replaces the fragment set earlier.
        actionEvents();

        updateButton();

        keepScreenOn(getActivity());

    }

    private void updateButton() {
    }


    private void actionEvents() {

        tripStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without braces, the else belongs to the inner if. A trip in neither state
                // ignores the tap with no message, and so does a tap before getShareTripDetails
                // has loaded sharedTrip.
                if (sharedTrip == null) return;
                if (sharedTrip.isDriverAssigned() || sharedTrip.isTripPending())
                    if (checkConnectivity()) {
                        callStartTripApi();
                    } else {
                        getActivityContext().makeToast("Failed to update the status.");
                    }
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The response handlers write into the fields found in initializeView, so this fetch
        // relies on those views already being bound.
        getShareTripDetails();
    }

    //------------------------------Start api actions------------------------------//

    private void callStartTripApi() {
        // The trip and the shared Meter instance go to the same task. This fragment treats only a
        // success response as a trip start.
        Meter meterObject = Meter.getInstance();
        APICallHandlerFactory.getTripStartOrCompleteTask(sharedTrip,meterObject, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                onTripStart();
            }

            @Override
            public void onError(VolleyError error, Task task) throws JSONException {
                // On failure the trip status and the button label stay unchanged.
                getActivityContext().makeToast("Failed to update the status.");
            }
        }).execute();
    }

    private void onTripStart() {
        tripStatusButton.setText("TRIP STARTED");
        // The status is set locally so the row buttons' isTripStarted checks pass without fetching
        // the trip again.
        sharedTrip.setStatus(SharedTrip.TRIP_STATUS_STARTED);
        LocationService.getLocationPoller().increasePollAndRelayFrequency();
    }

    private void moveToNextFragment() {
        // Every bound row checks the trip, so only the first call opens the next screen.
        if (movedToNextFragment) return;
        movedToNextFragment = true;
        // The pickup screen receives the same trip id under the same key that parseBundle reads.
        Bundle bundle = new Bundle();
        bundle.putString("share_trip_id", shareTripID);
        handleFragmentTransition("PICKUP", bundle);
    }

    private void showStartTripButton() {
        // This dialog's OK button sends the same start request as the status button. Cancel does
        // nothing.
        StartTripDialog.showAlertDialog("",
                "It's time to start the trip",
                "Start Trip",
                new DialogClickListener() {
                    @Override
                    public void onOk(Context activity) {
                        callStartTripApi();
                    }

                    @Override
                    public void onCancel(Context activity) {

                    }
                }
        );
    }


    /******************************************************
     * @dropoffAdapter
     * <li>RecyclerView Adapter :</li>
     * <li>{@link DropOffEmployeesAdapter.EmployeeViewHolder}</li>
     ******************************************************/

    public class DropOffEmployeesAdapter extends RecyclerView.Adapter<DropOffEmployeesAdapter.EmployeeViewHolder> {

        Stop place;
        RouteLocation routeLocation;
        EmployeeViewHolder viewHolder;
        private MGBaseActivity context;

        /**
         * Inside the adapter, sharedTrip means this field, not the fragment's field of the same
         * name. Both are set from the same response in updateStopsList.
         */
        private SharedTrip sharedTrip;

        public DropOffEmployeesAdapter(SharedTrip sharedTrip) {
            this.context = context;
            this.sharedTrip = sharedTrip;
            getEmployees();
        }

        /**
         * This only swaps the data. The caller has to notify the adapter, as updateStopsList does.
         */
        public void setSharedTrip(SharedTrip sharedTrip) {
            this.sharedTrip = sharedTrip;
            getEmployees();
        }

        private void getEmployees() {
            // This writes the outer fragment's employeesList, so row count and binding use
            // whatever list the current trip returns.
            employeesList = sharedTrip.getListOfEmployees();
        }

        @Override
        public EmployeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adaptordropoff_values, viewGroup, false);
            viewHolder = new EmployeeViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final EmployeeViewHolder viewHolder, final int i) {

            // The position indexes into the fragment's employeesList, which getItemCount also
            // measures.
            final Employee employee = employeesList.get(i);

            setDataToWidgets(viewHolder, employee);
            viewHolder.employeeNameText.setText(employee.getName());

            showIcons(employee, viewHolder);

            // Recycled holders keep the previous row's visibility. The status layout is therefore
            // hidden first, and updateEmployeeStatusView then shows the layout that fits this
            // employee.
            hideStatusButtons(viewHolder);
            updateEmployeeStatusView(employee, viewHolder);
            // Runs on every bind. Binding any row while all employees are handled moves to the
            // pickup screen, once.
            checkAllEmployeesStatus();

            // A tap needs a started trip and a connection. The status is set to "picked" locally
            // before the request, and the error handler in updateEmployeeStatus puts it back to
            // "pending".
            viewHolder.employeeBoardedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sharedTrip.isTripStarted()){
                        if(checkConnectivity()){
                            employee.setStatus("picked");
                            updateEmployeeStatus(employee, viewHolder);
                        } else {
                            getActivityContext().makeToast("Check your internet connection.");
                        }
                    } else {
                        getActivityContext().makeToast("Trip not yet startrd");
                    }
                }
            });

            // This works like the boarded button but sets "no_show"; a failed request also reverts
            // it to "pending".
            viewHolder.employeeNoShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sharedTrip.isTripStarted()){
                        if(checkConnectivity()) {
                            employee.setStatus("no_show");
                            updateEmployeeStatus(employee, viewHolder);
                        } else {
                            getActivityContext().makeToast("Check your internet connection.");
                        }
                    } else {
                        getActivityContext().makeToast("Trip not yet startrd");
                    }

                }
            });

            // A long press only resets the status locally and shows the action icons again; no
            // request is sent here. Returning true consumes the long press, so no click follows
            // it.
            viewHolder.employeeStatusLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(sharedTrip.isTripStarted()){
                        employee.setStatus("pending");
                        undoIcons(viewHolder, employee);
                    } else {
                        getActivityContext().makeToast("Trip not yet startrd");
                    }
                    return true;
                }
            });
        }

        private void setDataToWidgets(EmployeeViewHolder viewHolder, Employee employee) {
            viewHolder.employeeNameText.setText(employee.getName());
            // A non-zero delay is shown with its unit, for example 5 gives "5 min delay". Zero
            // hides the label, which also clears a label left on a recycled row.
            if(employee.getTripDelaay()!=0){
                viewHolder.delayText.setVisibility(View.VISIBLE);
                viewHolder.delayText.setText(employee.getTripDelaay()+" min delay");
            } else {
                viewHolder.delayText.setVisibility(View.GONE);
            }
        }

        private void showIcons(Employee employee, EmployeeViewHolder viewHolder) {
            // Only the exact string "male" selects the male icon in blue. Any other value,
            // including "Male", gets the female icon in pink.
            if (employee.getGender().equals("male")) {
                viewHolder.icom.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mytrips_male));
                viewHolder.icom.setColorFilter(getActivity().getResources().getColor(R.color.text_blue), PorterDuff.Mode.SRC_IN);
            } else {
                viewHolder.icom.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mytrips_female));
                viewHolder.icom.setColorFilter(getActivity().getResources().getColor(R.color.text_pink), PorterDuff.Mode.SRC_IN);
            }
        }

        @Override
        public int getItemCount() {
            return employeesList.size();
        }

        private void updateEmployeeStatus(final Employee employee, final EmployeeViewHolder viewHolder) {
            // Connectivity is checked again here, even though both button handlers checked before
            // calling.
            if(checkConnectivity()) {
                APICallHandlerFactory.getEmployeeStatusUpdateTask(sharedTrip.getShareTripID(), employee, new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // A success first checks whether every employee is now handled, which may
                        // leave the screen, and then rebinds all rows.
                        checkAllEmployeesStatus();
                        notifyDataSetChanged();
                    }

                    /* failed to update the employee status , set the status to pending */
                    @Override
                    public void onError(VolleyError error, Task task) throws JSONException {
                        // The local status is rolled back so the row shows its action icons again
                        // after the refresh.
                        employee.setStatus("pending");
                        notifyDataSetChanged();
                        getActivityContext().makeToast("Failed to update the status.");
                    }
                }).execute();
            } else {
                getActivityContext().makeToast("Please check your internet connection.");
            }
        }

        /**
         * This is called on every bind and after each successful update, and moveToNextFragment's
         * flag keeps repeated calls harmless.
         */
        public void checkAllEmployeesStatus() {
            if (sharedTrip.checkIfAllEmployeesHandled()) {
                moveToNextFragment();
            }
        }

        /**
         * Load List of Employees for perticular location
         */
        private void displayListOfEmployees(RouteLocation routeLocation) {
            // The chosen location and the trip id go to the "employee" screen through the hosting
            // activity.
            Bundle bundle = new Bundle();
            bundle.putSerializable("location", routeLocation);
            bundle.putString("shared_trip_id", sharedTrip.getShareTripID());
            context.handleFragmentTransition("employee", bundle, true);
        }

        private void updateEmployeeStatusView(Employee employee, EmployeeViewHolder viewHolder) {
            // The first matching check wins. For example, a "picked" employee that is handled gets
            // the green boarded look, and a status that matches no check leaves the status layout
            // hidden.
            if (employee.isPending()) {
                updateStatusText(R.string.employee_not_boarded, R.string.employee_not_dropped, viewHolder);
                // This runs after updateStatusText, so the status layout it made visible ends
                // hidden, with only the boarded and no-show icons showing.
                showStatusButtons(viewHolder);
            } else if (employee.isHandled()) {
                handledEmployees(viewHolder, employee);
            } else if (employee.isNoShow()) {
                updateNoshow(viewHolder, employee);
            } else if (employee.isCancelled()) {
                updateCancelled(viewHolder, employee);
                viewHolder.employeeStatusText.setText(getString(R.string.employee_cancelled));
            }
        }

        private void updateCancelled(EmployeeViewHolder viewHolder, Employee employee) {
            viewHolder.employeeStatusText.setText(R.string.employee_cancelled);
            viewHolder.employeeStatusText.setTextColor(getActivity().getResources().getColor(R.color.text_red));
            viewHolder.employeeStatusIcon.setColorFilter(getActivity().getResources().getColor(R.color.text_red), PorterDuff.Mode.SRC_IN);
            viewHolder.employeeStatusIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_show_icon));
            viewHolder.employeeStatusLayout.setVisibility(View.VISIBLE);
            // Hiding the icon layout removes the boarded and no-show buttons for a cancelled
            // employee.
            viewHolder.employeeIconLayout.setVisibility(View.GONE);
        }

        private void updateNoshow(EmployeeViewHolder viewHolder, Employee employee) {
            viewHolder.employeeStatusText.setText(R.string.employee_no_show);
            viewHolder.employeeStatusText.setTextColor(getResourcesValue().getColor(R.color.text_orange));
            viewHolder.employeeStatusIcon.setColorFilter(getResourcesValue().getColor(R.color.text_orange), PorterDuff.Mode.SRC_IN);
            viewHolder.employeeStatusIcon.setImageDrawable(getResourcesValue().getDrawable(R.drawable.no_show_icon));
            viewHolder.employeeStatusLayout.setVisibility(View.VISIBLE);
            // As for cancelled rows, the action icons are hidden and only the no-show status is
            // shown.
            viewHolder.employeeIconLayout.setVisibility(View.GONE);

        }

        private void updateStatusText(int pickupText, int dropoffText, EmployeeViewHolder viewHolder) {
            viewHolder.employeeStatusLayout.setVisibility(View.VISIBLE);
            viewHolder.employeeStatusText.setText(pickupText);
        }

        private void hideStatusButtons(EmployeeViewHolder viewHolder) {
            viewHolder.employeeStatusLayout.setVisibility(View.GONE);
        }

        private void showStatusButtons(EmployeeViewHolder viewHolder) {
            viewHolder.employeeStatusLayout.setVisibility(View.GONE);
            viewHolder.employeeIconLayout.setVisibility(View.VISIBLE);
        }

        private void handledEmployees(EmployeeViewHolder viewHolder, Employee employee) {
            viewHolder.employeeStatusLayout.setVisibility(View.VISIBLE);
            // The layouts are switched for every handled employee, but only a "picked" status sets
            // the text and colors below.
            viewHolder.employeeIconLayout.setVisibility(View.GONE);

            if (employee.getStatus().equals("picked")) {
                viewHolder.employeeStatusText.setText(R.string.emp_boarded);
                viewHolder.employeeStatusText.setTextColor(getActivity().getResources().getColor(R.color.text_green));
                viewHolder.employeeStatusIcon.setColorFilter(getActivity().getResources().getColor(R.color.text_green), PorterDuff.Mode.SRC_IN);
            }
        }

        private void undoIcons(EmployeeViewHolder viewHolder, Employee employee) {
            // After a long-press reset, the row shows the action icons again, the same as a
            // pending row.
            showStatusButtons(viewHolder);
        }

        /******************************************************
         * @dropoffViewHolder
         * <li>View Holder :</li>
         * <li>{@link View.OnClickListener#onClick(View)}</li>
         ******************************************************/
        public class EmployeeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /** Employee */
            public TextView name, employeeNameText;
            private TextView employeeStatusText;
            private ImageView icom;

            private TextView reached;
            private ImageView checkBoarded, checkNo_Show;
            private final LinearLayout employeeBoardedButton;
            private final LinearLayout employeeNoShowButton;
            private final LinearLayout employeeIconLayout;
            private final LinearLayout employeeStatusLayout;
            private ImageView employeeStatusIcon;
            private final TextView delayText;

            /**
             * All row views are found once per holder, and the icons are sized here, so binding
             * only sets their content and visibility.
             */
            public EmployeeViewHolder(View itemView) {
                super(itemView);

                /** Employee */
                employeeNameText = (TextView) itemView.findViewById(R.id.employeeNameText);
                icom = (ImageView) itemView.findViewById(R.id.icon);
                employeeStatusText = (TextView) itemView.findViewById(R.id.employeeStatusText);
                checkBoarded = (ImageView) itemView.findViewById(R.id.boadedIcon);
                checkNo_Show = (ImageView) itemView.findViewById(R.id.noShowIcon);
                employeeBoardedButton = (LinearLayout) itemView.findViewById(R.id.employeeboardedLayout);
                employeeNoShowButton = (LinearLayout) itemView.findViewById(R.id.employeeNoShowLayout);
                employeeIconLayout = (LinearLayout) itemView.findViewById(R.id.employeeIconLayout);
                employeeStatusLayout = (LinearLayout) itemView.findViewById(R.id.employeeStatusLayout);
                employeeStatusIcon = (ImageView) itemView.findViewById(R.id.employeeStatusIcon);
                delayText = (TextView) itemView.findViewById(R.id.delayText);

                setImageParams(checkBoarded, 18, 25);
                setImageParams(checkNo_Show, 14, 24);
                setImageParams(employeeStatusIcon, 14, 24);
                setImageParams(icom, 20, 20);

            }


            @Override
            public void onClick(View v) {
                // Shows the holder's position in a short toast when this holder receives a click.
                Toast.makeText(v.getContext(), "neg = " + getPosition(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
