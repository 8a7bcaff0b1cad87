/*
 * Holds the tag strings that name screens and turns a tag into a new fragment instance. The event
 * handlers pass TAG_TRIP_ASSIGNED and TAG_DROPOFF_TRIP to the current activity's
 * handleFragmentTransition.
 */
package com.zenlero.driver.helpers;

import com.zenlero.driver.meter.MeterActivity;
import com.zenlero.driver.mg.MGBaseFragment;
import com.zenlero.driver.ui.AboutCartrFragment;
import com.zenlero.driver.ui.DropOffTripAssigned;
import com.zenlero.driver.ui.HomeFragment;
import com.zenlero.driver.ui.LoginFragment;
import com.zenlero.driver.ui.MyProfileFragment;
import com.zenlero.driver.ui.RidesFragment;
import com.zenlero.driver.ui.SettingsFragment;
import com.zenlero.driver.ui.SplashFragment;
import com.zenlero.driver.ui.TripSummaryFragment;
import com.zenlero.driver.ui.TripdetailsFragment;
import com.zenlero.driver.ui.pickup.EmployeeFragment;
import com.zenlero.driver.ui.pickup.TripAssignedStopsListFragment;

public class FragmentTransitionFactory {
	public static final String TAG_SPLASH = "splash";
	public static final String TAG_LOGIN = "login";
	public static final String TAG_HOME = "home";
	/**
	 * The value "PICKUP" is uppercase, unlike the other tags. Matching is exact, so "pickup" finds
	 * no fragment.
	 */
	public static final String TAG_TRIP_ASSIGNED = "PICKUP";
	public static final String TAG_TRIP_SUMMARY = "summary";
	public static final String TAG_PROFILE = "profile";
	public static final String TAG_RIDES = "rides";
	public static final String TAG_EMPLOYEE="employee";
	public static final String TAG_GIF="tag_gif";
	public static final String TAG_METER="meter";
	public static final String TAG_SETTINGS = "settings";
	public static final String TAG_MAP = "tag_map";
	public static final String TAG_TRIP_DETAILS = "trip_details";
	public static final String TAG_ABOUT_CARTR="about_cartr";
	public static final String TAG_DROP_EMPLOYEE = "drop_employee" ;
	private static final String TAG_EMPLOYEES = "employees";
	public static final String TAG_ROUTE_MAP = "route_trip";
	public static final String TAG_DROPOFF_TRIP = "dropoff_trip";



	/**
	 * Each call builds a fresh fragment and nothing is cached, so two calls with one tag return
	 * two distinct objects. A null tag returns null.
	 */
	public static MGBaseFragment getFragment(String tag) {

		MGBaseFragment fragment = null;
		// Tags with no branch, such as TAG_GIF, TAG_MAP, TAG_DROP_EMPLOYEE and TAG_ROUTE_MAP, fall
		// through and return null, so callers must handle a null fragment.
		if (tag != null) {
			if (tag.equals(TAG_SPLASH)) {
				fragment = new SplashFragment();
			} else if (tag.equals(TAG_LOGIN)) {
				fragment = new LoginFragment();
			
			} else if (tag.equals(TAG_HOME)) {
				fragment = new HomeFragment();
			} else if (tag.equals(TAG_TRIP_ASSIGNED)) {
				fragment = new TripAssignedStopsListFragment();
			}
			else if (tag.equals(TAG_TRIP_SUMMARY)) {
				fragment = new TripSummaryFragment();
			}
			else if (tag.equals(TAG_EMPLOYEE)) {
				fragment = new EmployeeFragment();
			}
			else if (tag.equals(TAG_DROPOFF_TRIP)) {
				fragment = new DropOffTripAssigned();
			}
			else if(tag.equals(TAG_METER)){
				fragment=new MeterActivity();
			}else if (tag.equals(TAG_RIDES)) {
				fragment = new RidesFragment();
			}
			else if(tag.equals(TAG_TRIP_DETAILS)){
				fragment=new TripdetailsFragment();
			}
			else if(tag.equals(TAG_PROFILE)){
				fragment=new MyProfileFragment();
			}
			else if(tag.equals(TAG_SETTINGS)){
				fragment=new SettingsFragment();
			}
			else if (tag.equals(TAG_ABOUT_CARTR)) {
                fragment = new AboutCartrFragment();

            }

		}
		// Returning null instead of throwing leaves what to do about an unknown tag to the caller.
		return fragment;
	}
}
