/*
 * Builds the frame every screen runs in: the toolbar, drawer and container. It switches screens in
 * the container by tag through FragmentTransitionFactory. Before every switch, and in onCreate,
 * initializeVolley registers the activity in Globals and VolleyConstants and refreshes the auth
 * header from the saved driver. onResume registers the activity again whenever it returns to the
 * front. The online switch reports each change to the server, and getDriverProfile chains the
 * profile fetch, its saving, the drawer header refresh and the image download.
 */
package com.zenlero.driver.mg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.refactor.BitmapResponseListener;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.android.volley.refactor.VolleyConstants;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.Gson;
import com.zenlero.driver.Globals;
import com.zenlero.driver.R;
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.helpers.FragmentTransitionFactory;
import com.zenlero.driver.helpers.ImagePathHelper;
import com.zenlero.driver.helpers.ServiceHelper;
import com.zenlero.driver.models.Stop;
import com.zenlero.driver.response.ProfileResponse;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base for the app's activities: the toolbar with the online toggle, the navigation drawer and the
 * container the screens are shown in. It registers itself in Globals and VolleyConstants, so
 * dialogs and requests find the activity on screen.
 */
public class MGBaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Same header name as DriverContext uses, so API requests and location uploads carry the
     * driver's token under one name.
     */
    private static final String AUTH_HEADER = "MG-AUTH-TOKEN";
    /**
     * Seconds between the alarm's restarts of the WebSocket service.
     */
    private static final int WEBSOCKET_POLL_TIME = 60;

    private Toolbar toolbar;
    private SwitchCompat onlineToggle;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private NavigationView navigationView;

    /**
     * The layout must be set before views are looked up, and setSupportActionBar must run before
     * the drawer toggle is built on the toolbar; syncState draws the toggle icon for the drawer's
     * current state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        onlineToggle = (SwitchCompat) findViewById(R.id.onlineToggle);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The listener also fires when code calls setChecked on the switch, so a programmatic
        // change reaches the server too.
        onlineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendDriverState(isChecked ? "online" : "offline");
            }
        });
        Globals.getInstance().setDriver(MGPreferences.getDriver());
        // The login request shows its progress dialog on this activity, so it registers here too.
        initializeVolley();
    }

    /**
     * Another activity may have registered itself meanwhile, so this one takes Globals and the
     * activity context back every time it returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setCurrentActivity(this);
        VolleyConstants.getInstance().setActivityContext(this);
    }

    /**
     * Registers this activity for dialogs and requests, and sends the saved driver's token with
     * every request (none while logged out).
     */
    public void initializeVolley() {
        Globals.getInstance().setCurrentActivity(this);
        VolleyConstants.getInstance().setContext(getApplicationContext());
        VolleyConstants.getInstance().setActivityContext(this);
        String token = MGPreferences.getDriver().getToken();
        // Removing the header matters when a token was put earlier in the process; otherwise the
        // shared map would keep sending it after the saved driver has none.
        if (token != null) {
            VolleyConstants.getInstance().getHeaderMap().put(AUTH_HEADER, token);
        } else {
            VolleyConstants.getInstance().getHeaderMap().remove(AUTH_HEADER);
        }
    }

    /**
     * Only a failure is reported, by a toast; the switch keeps its new position either way.
     */
    private void sendDriverState(String state) {
        APICallHandlerFactory.getDriverStateTask(state, this, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onError(VolleyError error, Task task) {
                makeToast("Failed to update the status.");
            }
        }).execute();
    }

    /**
     * Starts the location service unless it runs already, the WebSocket service and the alarm that
     * keeps restarting it.
     */
    public void startServices() {
        // The location service starts only when ServiceHelper finds it not running. The WebSocket
        // service and its alarm start on every call, both with the 60 s period.
        if (!ServiceHelper.isLocationServiceRunning(this)) {
            ServiceHelper.startLocationService(this);
        }
        ServiceHelper.startWebSocketService(this, WEBSOCKET_POLL_TIME);
        ServiceHelper.startWebSocketAlarmManager(this, WEBSOCKET_POLL_TIME);
    }

    /**
     * Fetches the profile, saves it, then downloads and saves the driver's image as driverImage.png.
     */
    public void getDriverProfile() {
        // The profile is saved before getDriverDetails runs because that method reads the profile
        // back from preferences. A parse failure in ProfileResponse throws before anything is
        // saved; request errors are ignored.
        APICallHandlerFactory.getDriverProfileTask(new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) throws Exception {
                ProfileResponse profile = new ProfileResponse(response);
                MGPreferences.saveDriverProfile(profile);
                getDriverDetails();
                getDriverImage(profile.getImageURL());
            }

            @Override
            public void onError(VolleyError error, Task task) {
            }
        }).execute();
    }

    /**
     * The bitmap is stored under the name driverImage with the png extension; a failed download is
     * ignored.
     */
    private void getDriverImage(String imageURL) {
        APICallHandlerFactory.getDriverImageTask(imageURL, new BitmapResponseListener() {
            @Override
            public void onBitmapResponse(Bitmap response) {
                ImagePathHelper.saveImage(MGBaseActivity.this, "driverImage", "png", response);
            }

            @Override
            public void onError(VolleyError error) {
            }
        }).execute();
    }

    /**
     * Shows the saved driver in the drawer header: the profile's name when one is saved, and the
     * number.
     */
    public void getDriverDetails() {
        TextView name = (TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_name);
        TextView number = (TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_number);
        ProfileResponse profile = MGPreferences.getDriverProfile();
        // Without a saved profile the name view keeps its current text; the number comes from the
        // saved driver either way.
        if (profile != null) {
            name.setText(profile.getName());
        }
        number.setText(MGPreferences.getDriver().getMobile());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, even one that matches no branch below.
        drawer.closeDrawers();
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            handleFragmentTransition(FragmentTransitionFactory.TAG_HOME, null);
        } else if (id == R.id.nav_rides) {
            handleFragmentTransition(FragmentTransitionFactory.TAG_RIDES, null);
        } else if (id == R.id.nav_profile) {
            Bundle bundle = new Bundle();
            // The profile screen gets the saved profile as Gson JSON under the key profile; with
            // no saved profile Gson writes the text null.
            bundle.putString("profile", new Gson().toJson(MGPreferences.getDriverProfile()));
            handleFragmentTransition(FragmentTransitionFactory.TAG_PROFILE, bundle);
        } else if (id == R.id.nav_meter) {
            handleFragmentTransition(FragmentTransitionFactory.TAG_METER, null);
        } else if (id == R.id.nav_settings) {
            handleFragmentTransition(FragmentTransitionFactory.TAG_SETTINGS, null);
        } else if (id == R.id.nav_about) {
            handleFragmentTransition(FragmentTransitionFactory.TAG_ABOUT_CARTR, null);
        }
        return true;
    }

    public void handleFragmentTransition(String tag, Bundle bundle) {
        // Plain switches are not added to the back stack, so Back does not return to the screen
        // being replaced.
        handleFragmentTransition(tag, bundle, false);
    }

    /**
     * Shows the screen of the tag in the container. A tag with no screen does nothing.
     *
     * @param isBackNavigationSupported whether the change is added to the back stack
     */
    public void handleFragmentTransition(String tag, Bundle bundle, boolean isBackNavigationSupported) {
        MGBaseFragment fragment = FragmentTransitionFactory.getFragment(tag);
        if (fragment == null) {
            return;
        }
        // Runs before the new screen is created, so its first requests go out with the current
        // token and find this activity registered.
        initializeVolley();
        // Arguments must be in place before the commit below attaches the fragment; a null bundle
        // leaves it without arguments.
        fragment.setArguments(bundle);
        // The transaction is made here, on this activity, rather than through the fragment's
        // startTransition, which uses the activity Globals holds as current.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isBackNavigationSupported) {
            transaction.addToBackStack(tag);
        }
        // replace removes the screen the container held. commitAllowingStateLoss lets a switch go
        // through after the activity has saved its state, such as from a late request callback,
        // but that switch is not kept if the activity is restored.
        transaction.replace(getContainerView(), fragment, tag).commitAllowingStateLoss();
    }

    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, undoing each switch that was
        // added to the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The screen currently in the container, or null.
     */
    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(getContainerView());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the activity's permission results on to the screen on display, when there is one.
        if (getFragment() != null) {
            getFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean checkConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, hence the check
        // before isConnected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setToolbarTitle(String title) {
        // getSupportActionBar is null until setSupportActionBar runs in onCreate, so this must not
        // be called earlier.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Sizes an image inside a LinearLayout; height and width are in dp.
     */
    public void setImageParams(ImageView imageView, int height, int width) {
        // LayoutParams take width first, so the values are swapped from this method's height-first
        // order: 40 dp high by 80 dp wide at density 2.0 gives width 160 and height 80 pixels.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(toPixels(width), toPixels(height)));
    }

    /**
     * Sizes an image inside a RelativeLayout; height and width are in dp.
     */
    public void setImageParamsForRelative(ImageView imageView, int height, int width) {
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(toPixels(width), toPixels(height)));
    }

    private int toPixels(int dp) {
        // applyDimension multiplies by the display density and the cast truncates: 36 dp is 72 px
        // at density 2.0, and 7 dp at 1.5 gives 10.5, which becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * A round marker icon that shows the stop's code.
     */
    public BitmapDescriptor getCustomizedMarker(Stop stop) {
        // Everything derives from a 36 dp square. At density 2.0 that is 72 px, radius 36, text
        // size 24 and baseline 36 + 8 = 44. drawText places the baseline, so the code sits roughly
        // centred.
        int size = toPixels(36);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 3f);
        canvas.drawText(stop.getStopCode(), size / 2f, size / 2f + paint.getTextSize() / 3f, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public void onLocationUnavailable() {
        log("MGBaseActivity", "location", "unavailable");
    }

    public void log(String TAG, String key, String value) {
        Log.v(TAG, key + ": " + value);
    }

    /**
     * Analytics events are written to the log.
     */
    public void logEventInLocalytics(int section, Map<String, String> map) {
        Log.v("Localytics", section + ": " + map);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public SwitchCompat getOnlineToggle() {
        return onlineToggle;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return actionBarDrawerToggle;
    }

    public int getContainerView() {
        // handleFragmentTransition and getFragment both use this id, so a subclass that overrides
        // it moves both together.
        return R.id.container;
    }
}
