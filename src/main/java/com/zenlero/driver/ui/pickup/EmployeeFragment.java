/*
 * Shows the employees of one stop on a shared trip and lets the driver mark each one as boarded,
 * dropped or no-show. parseBundle reads the stop (as JSON), the trip id, the trip-type flag, the
 * stop position and the place name into fields. initializeView then builds the inner adapter from
 * the stop and trip id, so those fields must be set first. A row's button writes the new status
 * onto the Employee and sends it through updateEmployeeStatus. On success every row is rebound,
 * and once the stop counts as complete for the trip type, moveBackToStopsList hands the trip id to
 * the "PICKUP" transition.
 */
package com.zenlero.driver.ui.pickup;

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
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.models.Employee;
import com.zenlero.driver.models.Stop;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeFragment extends MGBaseFragment {
    private RecyclerView employeesListView;
    private EmployeeAdapter mAdapter;
    /**
     * Sent with every status update and passed back when returning to the stops list.
     */
    private String shareTripId;
    /**
     * The same instance is read and changed by the adapter, so status edits made in a row are
     * visible here.
     */
    private Stop stop;
    /**
     * Chooses which status the main button writes, which labels rows show and which completion
     * rule ends the screen.
     */
    private boolean isPickupTrip;
    private int stopPosition;
    private TextView employeeStopText;
    private String stopName;

    @Override
    public void parseBundle() {
        super.parseBundle();
        // The stop arrives as a JSON string and is turned back into a Stop with Gson; the
        // resulting object is the one the adapter later changes.
        stop = new Gson().fromJson(getBundle().getString("stop"),Stop.class);
        shareTripId = getBundle().getString("share_trip_id");
        // Bundle.getBoolean returns false when the key is absent, so a missing flag makes the
        // screen behave as a drop trip.
        isPickupTrip = getBundle().getBoolean("isPickupTrip");
        stopPosition = getBundle().getInt("position");
        stopName = getBundle().getString("stop_place_name");
        // The title is the string resource plus the stop position; position 3 gives "<employee
        // details text> 3". A missing "position" key reads as 0.
        getActivityContext().setToolbarTitle(getResources().getString(R.string.employee_details)+" " +
                stopPosition);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the drawer is disabled again each time the
        // fragment returns to the foreground.
        disableNavDrawer();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public int getLayout() {
        return R.layout.fragment_employee;
    }
    @Override
    protected void initializeView(View view) {
        super.initializeView(view);
        employeesListView = (RecyclerView)view.findViewById(R.id.employeeListView);
        employeeStopText = (TextView)view.findViewById(R.id.employeeStopText);
        initializeList(employeesListView,"VERTICAL");
        // The adapter is given the trip id and stop that parseBundle filled in; both must already
        // be set here.
        mAdapter = new EmployeeAdapter(shareTripId,stop);
        employeesListView.setAdapter(mAdapter);
        employeeStopText.setText(stopName);
        keepScreenOn(getActivity());
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Binds one row per employee of the stop and owns the click handling that changes and sends an
     * employee's status.
     */
    public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder> {
        private final String shareTripId;
        private final Stop stop;

        public EmployeeAdapter(String shareTripId, Stop stop) {
            this.shareTripId = shareTripId;
            this.stop = stop;
        }
        @Override
        public EmployeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adaptordropoff_values, viewGroup, false);
            return new EmployeeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final EmployeeViewHolder viewHolder, int position) {
            // The row position indexes directly into the stop's employees, matching the count that
            // getItemCount reports.
            final Employee employee = stop.getEmployeeAt(position);
            setDataToWidgets(viewHolder, employee);
            showIcons(employee, viewHolder);
            hideStatusButtons(viewHolder);
            // Runs after the icon is set; depending on the status it may hide the icon row and
            // show the status row instead.
            updateEmployeeStatusView(employee,viewHolder);

            // The status is written to the Employee object before the request is sent. Only a
            // successful response refreshes the list; a failed one puts the previous status back.
            viewHolder.employeeBoardedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked before the status is touched, so nothing changes
                    // locally when offline.
                    if(checkConnectivity()) {
                        // Kept so that a failed request can put the employee back to this status.
                        String previousStatus = employee.getStatus();
                        // The same button means boarded on pickup trips and dropped on drop trips;
                        // showDroppedButton relabels it for the latter.
                        if (isPickupTrip())
                            employee.setStatus("picked");
                        else
                            employee.setStatus("dropped");

                        updateEmployeeStatus(employee, viewHolder, previousStatus);
                    }else{
                        getActivityContext().makeToast("Check your internet connection.");
                    }

                }
            });
            viewHolder.employeeNoShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkConnectivity()) {
                        // Kept so that a failed request can restore it.
                        String previousStatus = employee.getStatus();
                        employee.setStatus("no_show");
                        updateEmployeeStatus(employee,viewHolder,previousStatus);
                    }else{
                        getActivityContext().makeToast("Check your internet connection.");
                    }

                }
            });
            // On pickup trips a long press on the status row resets the employee to "pending"
            // locally and shows the icon row again. No request is sent and the list is not
            // refreshed. Returning true consumes the long press on either trip type.
            viewHolder.employeeStatusLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                if(isPickupTrip()) {
                    employee.setStatus("pending");
                    undoIcons(viewHolder,employee);
                }
                    return true;
                }
            });
        }

        private void setDataToWidgets(EmployeeViewHolder viewHolder, Employee employee) {
            viewHolder.employeeNameText.setText(employee.getName());
            // Zero means on time and hides the delay. A value of 5 shows "5 min late".
            if(employee.getTripDelaay()!=0){
                viewHolder.delayText.setVisibility(View.VISIBLE);
               viewHolder.delayText.setText(employee.getTripDelaay() + " min late");
            }else{
                viewHolder.delayText.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the icon row and hides the status row, reversing the swap done by the handled,
         * no-show and cancelled views.
         */
        private void undoIcons(EmployeeViewHolder viewHolder, Employee employee) {
            viewHolder.employeeIconLayout.setVisibility(View.VISIBLE);
            viewHolder.employeeStatusLayout.setVisibility(View.GONE);
        }

        private void showIcons(Employee employee, EmployeeViewHolder viewHolder) {
            // Any value other than exactly "male", including a different case, gets the female
            // icon and the pink tint.
            if (employee.getGender().equals("male")) {
                viewHolder.icom.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mytrips_male));
                viewHolder.icom.setColorFilter(getActivity().getResources().getColor(R.color.text_blue), PorterDuff.Mode.SRC_IN);
            } else {
                viewHolder.icom.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mytrips_female));
                viewHolder.icom.setColorFilter(getActivity().getResources().getColor(R.color.text_pink), PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * The checks run in order and only the first true one styles the row. If none is true, the
         * row keeps the visibility and text left by an earlier binding of the recycled view
         * holder.
         */
        private void updateEmployeeStatusView(Employee employee, EmployeeViewHolder viewHolder) {
            if(employee.isPending())
                updateStatusText(R.string.employee_not_boarded,viewHolder,employee);
            else if(employee.isDropped())
                updateDroppedView(viewHolder);
            else if(employee.isHandled()) {
                // Sets the picked text or, on drop trips, the drop button; the next call then
                // restyles pickup rows whose status is "picked".
                updateStatusText(R.string.employee_picked,viewHolder,employee);
                updateHandledEmployees(viewHolder,employee);
            }
            else if(employee.isNoShow())
                updateNoshow(viewHolder,employee);
            else if(employee.isCancelled())
                updateCancelled(viewHolder,employee);
        }
        /**
         * Only pickup trips switch to the status row. Only the exact status "picked" gets the
         * green boarded text, so another handled status keeps the employee_picked text.
         */
        private void updateHandledEmployees(EmployeeViewHolder viewHolder, Employee employee) {
            if(isPickupTrip()) {
                viewHolder.employeeStatusLayout.setVisibility(View.VISIBLE);
                viewHolder.employeeIconLayout.setVisibility(View.GONE);
                if (employee.getStatus().equals("picked")) {
                    viewHolder.employeeStatusText.setText(R.string.emp_boarded);
                    viewHolder.employeeStatusText.setTextColor(getActivity().getResources().getColor(R.color.text_green));
                    viewHolder.employeeStatusIcon.setColorFilter(getActivity().getResources().getColor(R.color.text_green), PorterDuff.Mode.SRC_IN);
                }
            }
        }

        /**
         * Styled like no-show, with the same icon, but in red with the cancelled text.
         */
        private void updateCancelled(EmployeeViewHolder viewHolder, Employee employee) {
            viewHolder.employeeStatusText.setText(R.string.employee_cancelled);
            viewHolder.employeeStatusText.setTextColor(getActivity().getResources().getColor(R.color.text_red));
            viewHolder.employeeStatusIcon.setColorFilter(getActivity().getResources().getColor(R.color.text_red), PorterDuff.Mode.SRC_IN);
            viewHolder.employeeStatusIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_show_icon));
            viewHolder.employeeStatusLayout.setVisibility(View.VISIBLE);
            viewHolder.employeeIconLayout.setVisibility(View.GONE);
        }

        /**
         * Swaps the icon row for an orange status row, so the boarded and no-show buttons in the
         * icon row are no longer visible.
         */
        private void updateNoshow(EmployeeViewHolder viewHolder, Employee employee) {
            viewHolder.employeeStatusText.setText(R.string.employee_no_show);
            viewHolder.employeeStatusText.setTextColor(getActivity().getResources().getColor(R.color.text_orange));
            viewHolder.employeeStatusIcon.setColorFilter(getActivity().getResources().getColor(R.color.text_orange), PorterDuff.Mode.SRC_IN);
            viewHolder.employeeStatusIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_show_icon));
            viewHolder.employeeStatusLayout.setVisibility(View.VISIBLE);
            viewHolder.employeeIconLayout.setVisibility(View.GONE);
        }
        /**
         * Hides both action buttons and shows the green dropped status. Unlike the no-show and
         * cancelled views, it leaves the icon row's visibility as it was.
         */
        private void updateDroppedView(EmployeeViewHolder viewHolder) {
            viewHolder.employeeStatusText.setText(getResources().getString(R.string.emp_dropped));
            viewHolder.employeeBoardedButton.setVisibility(View.GONE);
            viewHolder.employeeNoShowButton.setVisibility(View.GONE);
            viewHolder.employeeStatusLayout.setVisibility(View.VISIBLE);
            viewHolder.employeeStatusText.setTextColor(getActivity().getResources().getColor(R.color.text_green));
            viewHolder.employeeStatusIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_show_icon));
            viewHolder.employeeStatusIcon.setColorFilter(getActivity().getResources().getColor(R.color.text_green), PorterDuff.Mode.SRC_IN);
        }

        /**
         * The given text is used only on pickup trips. On drop trips a pending or handled employee
         * gets the drop button instead.
         */
        private void updateStatusText(int pickupText, EmployeeViewHolder viewHolder, Employee employee) {
            if(isPickupTrip())
                viewHolder.employeeStatusText.setText(pickupText);
            else
                showDroppedButton(viewHolder);
        }

        /**
         * On drop trips only the main button stays visible, relabeled as dropped. Its click
         * listener then writes "dropped" because isPickupTrip is false.
         */
        private void showDroppedButton(EmployeeViewHolder viewHolder) {
            viewHolder.employeeBoardedButton.setVisibility(View.VISIBLE);
            viewHolder.employeeNoShowButton.setVisibility(View.GONE);
            viewHolder.employeeStatusLayout.setVisibility(View.GONE);
            viewHolder.boardedOrPickupText.setText(getResources().getString(R.string.emp_dropped));
        }

        private void hideStatusButtons(EmployeeViewHolder viewHolder) {

        }

        private void showStatusButtons(EmployeeViewHolder viewHolder) {

        }

        @Override
        public int getItemCount() {
            // The row count comes from the stop, so it must agree with the range that
            // getEmployeeAt accepts.
            return stop.getNumberOfEmployees();
        }
        /**
         * Looks up each row's views once so that binding only sets text, colours and visibility.
         */
        public class EmployeeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView name;
            private TextView reached;
            public TextView employeeNameText;
            private ImageView icom;
            private TextView employeeStatusText;
            private ImageView checkBoarded;
            private ImageView checkNo_Show;
            private final LinearLayout employeeBoardedButton;
            private final LinearLayout employeeNoShowButton;
            private final LinearLayout employeeIconLayout;
            private final LinearLayout employeeStatusLayout;
            private ImageView employeeStatusIcon;
            private final TextView boardedOrPickupText;
            private final TextView noShowText;
            private final LinearLayout noShowLayout;
            private final TextView delayText;
            public EmployeeViewHolder(View itemView) {
                super(itemView);
                employeeNameText = (TextView)itemView.findViewById(R.id.employeeNameText);
                icom = (ImageView)itemView.findViewById(R.id.icon);
                employeeStatusText = (TextView)itemView.findViewById(R.id.employeeStatusText);
                checkBoarded = (ImageView)itemView.findViewById(R.id.boadedIcon);
                checkNo_Show = (ImageView)itemView.findViewById(R.id.noShowIcon);
                employeeBoardedButton = (LinearLayout)itemView.findViewById(R.id.employeeboardedLayout);
                employeeNoShowButton = (LinearLayout)itemView.findViewById(R.id.employeeNoShowLayout);
                employeeIconLayout = (LinearLayout)itemView.findViewById(R.id.employeeIconLayout);
                employeeStatusLayout = (LinearLayout)itemView.findViewById(R.id.employeeStatusLayout);
                employeeStatusIcon = (ImageView)itemView.findViewById(R.id.employeeStatusIcon);
                boardedOrPickupText = (TextView)itemView.findViewById(R.id.boardedOrPickupText);
                noShowText = (TextView)itemView.findViewById(R.id.noShowText);
                // Uses the same id as employeeNoShowButton, so both fields refer to one view.
                noShowLayout = (LinearLayout)itemView.findViewById(R.id.employeeNoShowLayout);
                delayText = (TextView)itemView.findViewById(R.id.delayText);

                setImageParams(checkBoarded,18,25);
                setImageParams(checkNo_Show,14,24);
                setImageParams(employeeStatusIcon,14,24);
            }

            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "neg = " + getPosition(), Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * On success every row is rebound from the stop's employees. Completion is then checked
         * against the rule for the trip type. On failure the employee gets its previous status back.
         */
        private void updateEmployeeStatus(final Employee employee, EmployeeViewHolder viewHolder, final String previousStatus){
            // The factory builds the request from the trip id and the employee, which already
            // carries the new status; execute sends it at once.
            APICallHandlerFactory.getEmployeeStatusUpdateTask(shareTripId, employee, new ResponseListener() {
                @Override
                public void onResponse(JSONObject object) throws JSONException {
                    // Rebinding every row makes each one re-read its employee's status, so the
                    // changed row switches to its new layout.
                    notifyDataSetChanged();
                    // Completion is checked only after a successful update, against the rule for
                    // the current trip type.
                    if (isPickupTrip())
                        checkIfAllEmployeesHandled();
                    else
                        checkAllEmployeesDropped();
                }

                @Override
                public void onError(VolleyError error, Task task) throws JSONException {
                    // The list is not refreshed here; the status set before the request is undone.
                    employee.setStatus(previousStatus);
                    getActivityContext().makeToast("Failed to update the status.");
                }
            }).execute();
        }
        /**
         * On pickup trips, leaves for the stops list once the stop reports that all its employees
         * are handled.
         */
        private void checkIfAllEmployeesHandled() {
           if(stop.isAllEmployeesHandled()) {
               moveBackToStopsList();
           }
        }
        /**
         * On drop trips, leaves for the stops list once the stop reports that all its employees
         * are dropped.
         */
        private void checkAllEmployeesDropped(){
           if(stop.isAllEmployeesDropeed()){
               moveBackToStopsList();
           }
        }
  }
    /**
     * Only the trip id goes into the bundle for the "PICKUP" transition.
     */
    private void moveBackToStopsList() {
        Bundle bundle = new Bundle();
        bundle.putString("share_trip_id", shareTripId);
        handleFragmentTransition("PICKUP",bundle);
    }
    /**
     * Lets the adapter read the trip-type flag that parseBundle set.
     */
    private boolean isPickupTrip(){
        return isPickupTrip;
    }
}
