package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlero.driver.event.EventFactory;
import com.zenlero.driver.helpers.ServiceHelper;
import com.zenlero.driver.mg.MGPreferences;
import com.zenlero.driver.service.WebsocketService;
import com.zenlero.driver.ui.DropOffTripAssigned;
import com.zenlero.driver.ui.pickup.TripAssignedStopsListFragment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Push events over the WebSocket: auth, trip screens opened and reloaded, acks, reconnect. */
public class PushEventsTest extends AppTest {

    @Test
    public void eventsOpenAndReloadTripScreensAndTheSocketReconnects() throws Exception {
        loginAs(DRIVER);
        final MainActivity activity = launch();
        startService(WebsocketService.class);
        waitFor(authCount(1));
        JSONObject auth = new JSONObject(backend.socketMessages().get(0)).getJSONObject("event");
        assertEquals("auth", auth.getString("type"));
        assertEquals(MGPreferences.getDriver().getToken(), auth.getJSONObject("payload").getString("token"));

        backend.assign("ST301", DRIVER);
        waitForScreen(activity, TripAssignedStopsListFragment.class);
        waitFor(shows(activity, "IND"));
        assertFalse(texts(activity.getWindow().getDecorView()).contains("No pickup"));
        // E3 is the only employee of the first stop: the reloaded list shows that stop as cancelled.
        backend.cancel("ST301", "ST301-E3");
        waitFor(shows(activity, "No pickup"));

        backend.assign("ST302", DRIVER);
        waitForScreen(activity, DropOffTripAssigned.class);
        waitFor(shows(activity, "3 Employees"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.acks().size() == 3;
            }
        });
        assertEquals(Arrays.asList("msg-1", "msg-2", "msg-3"), backend.acks());

        backend.dropSockets();
        // Let the close reach the app (real time), then check it waits 5 s before reconnecting.
        final long closed = System.currentTimeMillis() + 500;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > closed;
            }
        });
        idleFor(4900);
        assertEquals(1, authMessages());
        idleFor(100);
        waitFor(authCount(2));
    }

    /** With no screen open drop-off and update events are still acked; after a deliberate close the socket stays closed. */
    @Test
    public void withoutAScreenEventsAreAckedAndAClosedSocketStaysClosed() {
        loginAs(DRIVER);
        Robolectric.buildService(WebsocketService.class).create().startCommand(0, 1);
        waitFor(authCount(1));
        backend.assign("ST302", DRIVER);
        waitFor(() -> backend.acks().size() == 1);
        backend.cancel("ST302", "ST302-E5");
        waitFor(() -> backend.acks().size() == 2);

        WebsocketService.getVehicleWebSocketClient().close();
        waitForMillis(500);
        idleFor(5000);
        waitForMillis(1000);
        assertEquals(1, authMessages());
    }

    /** The check on the alarm that keeps the service running finds it while it is set. */
    @Test
    public void theSocketAlarmIsFoundWhileSet() {
        ServiceHelper.startWebSocketAlarmManager(context(), 30);
        assertTrue(ServiceHelper.isWebsocketAlarmManagerRunning(context()));
        ServiceHelper.stopWebSocketAlarmManager(context());
        assertFalse(ServiceHelper.isWebsocketAlarmManagerRunning(context()));
    }

    /** Names the factory does not map, the older "trip_assigned" included, give no handler. */
    @Test
    public void eventFactoryGivesNoHandlerForOtherNames() {
        assertNull(EventFactory.getEventHandler(context(), EventFactory.EVENT_TRIP_ASSIGNED, new JSONObject()));
        assertNull(EventFactory.getEventHandler(context(), "ack", new JSONObject()));
    }

    private Callable<Boolean> authCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return authMessages() == count;
            }
        };
    }

    /** Lets real time pass while the main looper runs, so socket events reach the app. */
    private static void waitForMillis(long millis) {
        final long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static Callable<Boolean> shows(final MainActivity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idleFor(20);
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        };
    }
}
