package com.zenlero.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldatec.location.VehicleLocationPoller;
import com.zenlero.driver.mg.MGPreferences;
import com.zenlero.driver.service.LocationService;
import com.zenlero.driver.models.Driver;
import com.zenlero.driver.websocket.VehicleWebSocketClient;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: a fresh backend stand-in and fresh app singletons for each test, GPS on,
 * and helpers that drive the main looper while the app talks to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The backend's main driver, who holds most trips. */
    public static final String DRIVER = "9876543210";

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        resetSingletons();
        backend = BackendServer.start();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopBackend() {
        if (VehicleWebSocketClient.getInstance(context()) != null) {
            VehicleWebSocketClient.getInstance(context()).close();
        }
        backend.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static LocationManager locationManager() {
        return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Saves a logged-in driver, as a successful login does. */
    protected void loginAs(String mobile) {
        Driver driver = new Driver();
        driver.setMobile(mobile);
        driver.setToken(backend.issueToken(mobile));
        MGPreferences.saveDriverDetails(driver);
    }

    /** Starts the launcher activity and lets the splash screen pass. */
    protected MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(3100);
        return activity;
    }

    /** Opens a screen the way the app does, and waits until it is shown. */
    protected <T> T show(MainActivity activity, String tag, Bundle bundle, Class<T> type) {
        activity.handleFragmentTransition(tag, bundle);
        return waitForScreen(activity, type);
    }

    protected <T> T waitForScreen(final MainActivity activity, final Class<T> type) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(activity.getFragment());
            }
        });
        return type.cast(activity.getFragment());
    }

    /** Creates and starts the service the app asked the host for, from the intent the app started. */
    protected <T extends Service> T startService(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** How many auth messages the app has sent over the WebSocket so far. */
    protected int authMessages() {
        int count = 0;
        for (String message : backend.socketMessages()) {
            count += message.contains("\"auth\"") ? 1 : 0;
        }
        return count;
    }

    /** Two fixes about 290 m apart, each sampled by the poller's 2 s trip-rate poll. */
    protected static void driveAbout290Metres() {
        shadowOf(locationManager()).simulateLocation(fix(12.9719, 77.6412));
        final long sampled = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > sampled);
        // A later elapsed time, or the platform drops the fix as too fast.
        Location later = fix(12.9745, 77.6412);
        later.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(3));
        shadowOf(locationManager()).simulateLocation(later);
        waitFor(() -> LocationService.getLocationPoller().getDistance() > 0.2);
    }

    protected static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (real time, for network answers), 15 s at most. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The list's row for the position, built and bound by the list's own adapter (no scrolling needed). */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of the TextView with the id under the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Every shown text under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }

    /** The app keeps process-wide singletons; each test starts without them. */
    private static void resetSingletons() throws Exception {
        String[][] fields = {
                {"com.zenlero.driver.Globals", "instance"},
                {"com.android.volley.refactor.VolleyConstants", "instance"},
                {"com.veldatec.location.VehicleLocationPoller", "vehicleLocationPoller"},
                {"com.zenlero.driver.service.LocationService", "vehicleLocationPoller"},
                {"com.zenlero.driver.service.LocationService", "callbackInterface"},
                {"com.zenlero.driver.service.LocationService", "ctx"},
                {"com.zenlero.driver.service.WebsocketService", "vehicleWebSocketClient"},
                {"com.zenlero.driver.websocket.VehicleWebSocketClient", "vehicleWebSocketClient"},
                {"com.zenlero.driver.helpers.ServiceHelper", "vehicleLocationRelayer"},
                {"com.zenlero.driver.meter.Meter", "meterObject"},
                {"com.zenlero.driver.helpers.ConnectivityTimerHelper", "countDownTimer"},
                {"com.zenlero.driver.helpers.TelephonyInfo", "telephonyInfo"},
        };
        for (String[] field : fields) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // A fresh process asks for fused fixes every 2 s; a finished trip leaves these at 60 s.
        VehicleLocationPoller.INTERVAL_TIME = VehicleLocationPoller.POLL_TIME_TRIP;
        VehicleLocationPoller.INTERVAL_FAST_TIME = VehicleLocationPoller.POLL_TIME_TRIP;
    }
}
