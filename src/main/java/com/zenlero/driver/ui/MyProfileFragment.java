/*
 * Shows the driver's profile, parsed with Gson from the "profile" string in the fragment bundle.
 * It fills the name, number, vehicle and company fields and, if one is stored, the driver image.
 * Below that it hosts a ViewPager with Schedule and Contacts tabs on the child fragment manager.
 * The Schedule tab lists one fixed trip row with its duration, start and boarded-count parts
 * hidden, and the Contacts tab inflates the same schedule layout without an adapter.
 */
package com.zenlero.driver.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlero.driver.Globals;
import com.zenlero.driver.R;
import com.zenlero.driver.helpers.ImagePathHelper;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.response.ProfileResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyProfileFragment extends MGBaseFragment {
    private TextView name, address, vehicleModel, vehicleNumber, companyName, phnumber;
    private ProfileResponse profile;
    private ImageView profileImage;
    ImageView carIcon;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public int getLayout() {
        return R.layout.myprofile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.myprofile);
    }

    /**
     * A parse failure is only printed and leaves profile null. setDataToWidgets reads profile and
     * its vehicle directly, so it depends on this step having succeeded.
     */
    @Override
    public void parseBundle() {
        super.parseBundle();
        try {
            profile = new Gson().fromJson(getBundle().getString("profile"), ProfileResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Widget data is set before the pager. setupWithViewPager runs after setUpviewPager has
     * attached the adapter, so the tabs take their titles from getPageTitle.
     */
    @Override
    protected void initializeView(View view) {
        super.initializeView(view);
        name = (TextView) view.findViewById(R.id.profileName);
        address = (TextView) view.findViewById(R.id.profileAddress);
        vehicleModel = (TextView) view.findViewById(R.id.profileVehicleModel);
        vehicleNumber = (TextView) view.findViewById(R.id.profileVehicleNumber);
        phnumber = (TextView) view.findViewById(R.id.number);
        companyName = (TextView) view.findViewById(R.id.companyName);
        profileImage = (ImageView) view.findViewById(R.id.profileImage);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        carIcon = (ImageView) view.findViewById(R.id.carIcon);
        setImageParams(carIcon, 40, 40);
        setImageParams(profileImage, 100, 100);
        setDataToWidgets();

        setUpviewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The order of the addFragment calls is the tab order: Schedule at position 0, Contacts at 1.
     * Using the child fragment manager nests the tab fragments inside this fragment.
     */
    private void setUpviewPager(ViewPager viewPager) {
        ViewPageAdapter viewPageAdapter = new ViewPageAdapter(getChildFragmentManager());
        viewPageAdapter.addFragment(new ScheduleFragment(), "Schedule");
        viewPageAdapter.addFragment(new ContactsFragment(), "Contacts");
        viewPager.setAdapter(viewPageAdapter);
    }

    /**
     * The company name is written only when it is non-null, otherwise the layout's own text stays.
     * The image lookup is called twice with the same arguments: once to test for null and once to
     * set the bitmap.
     */
    private void setDataToWidgets() {
        name.setText(profile.getName());
        phnumber.setText(profile.getNumber());
        vehicleModel.setText(profile.getVehicle().getVehicleModel());
        vehicleNumber.setText(profile.getVehicle().getVehicleNumber());
        if (profile.getCompanyName() != null) {
            companyName.setText(profile.getCompanyName());
        }
        if (ImagePathHelper.getImage(Globals.getInstance().getCurrentActivity(), "driverImage", "png") != null) {
            profileImage.setImageBitmap(ImagePathHelper.getImage(Globals.getInstance().getCurrentActivity(), "driverImage", "png"));
        }
    }

    /**
     * Public, static and with an empty constructor so the framework can recreate it without an
     * enclosing instance.
     */
    public static class ScheduleFragment extends Fragment {
        private ListView scheduleTripsList;
        private TextView tripType, tripTime, tripDate, fromAddress, toAddress;

        public ScheduleFragment() {
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_schedule, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            scheduleTripsList = (ListView) view.findViewById(R.id.scheduleTripsList);
            initializeAdapter();
        }

        private void initializeAdapter() {
            ScheduleTripAdapter scheduleTripAdapter = new ScheduleTripAdapter(getActivity());
            scheduleTripsList.setAdapter(scheduleTripAdapter);
        }

        /**
         * getCount is fixed at 1, so the list always shows exactly one row. getItem and getItemId
         * return constants because the row is not backed by any data.
         */
        private class ScheduleTripAdapter extends BaseAdapter {
            private final Context context;

            public ScheduleTripAdapter(Context context) {
                this.context = context;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return 1;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            /**
             * Reuses convertView when given. Hiding the duration layout, start button and boarded
             * count leaves only the status, addresses and time on the row. The to_text view is
             * stored in the enclosing fragment's toAddress field rather than in a local.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.tripdetails, parent, false);
                }
                LinearLayout mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
                TextView tripStatus = (TextView) convertView.findViewById(R.id.tripStatus);
                TextView fromAddress = (TextView) convertView.findViewById(R.id.from_text);
                toAddress = (TextView) convertView.findViewById(R.id.to_text);
                TextView tripTime = (TextView) convertView.findViewById(R.id.rideTime);
                TextView tripDate = (TextView) convertView.findViewById(R.id.rideDate);
                ImageView tripStatusImage = (ImageView) convertView.findViewById(R.id.tripStatusIcon);
                TextView startButton = (TextView) convertView.findViewById(R.id.startButton);
                LinearLayout boardedCountLayout = (LinearLayout) convertView.findViewById(R.id.boardedCountLayout);
                LinearLayout timeAndDistance = (LinearLayout) convertView.findViewById(R.id.tripDuarationLayout);
                timeAndDistance.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                boardedCountLayout.setVisibility(View.GONE);
                return convertView;
            }
        }
    }

    /**
     * Inflates the schedule layout but attaches no adapter, so its list is empty.
     */
    public static class ContactsFragment extends Fragment {
        public ContactsFragment() {
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_schedule, container, false);
        }
    }

    /**
     * The fragment list and title list are parallel: addFragment appends to both in step, so one
     * position indexes the matching pair. Fragments must be added before setAdapter.
     */
    private class ViewPageAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        private List<String> stringList = new ArrayList<>();

        public ViewPageAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        /**
         * Returns the instance stored by addFragment instead of creating a new one.
         */
        @Override
        public Fragment getItem(int position) {
            return fragmentArrayList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentArrayList.add(fragment);
            stringList.add(title);
        }

        @Override
        public int getCount() {
            return fragmentArrayList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return stringList.get(position);
        }
    }
}
