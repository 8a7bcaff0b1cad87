/*
 * Checks how server failures reach the driver. A 500 answer shows an "Oops!" alert and cancels a
 * request that is still waiting, without reporting that cancellation to its listener. A rejected
 * token clears the stored driver and opens login. The third test feeds errors straight to
 * MGCallbackObject to show which status codes pass on to the listener and which the app handles
 * itself. A shared list records every error the listener sees, so each test can count what got
 * through.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.refactor.ResponseListener;
import com.android.volley.refactor.Task;
import com.sun.net.httpserver.HttpServer;
import com.zenlero.driver.callback.MGCallbackObject;
import com.zenlero.driver.helpers.APICallHandlerFactory;
import com.zenlero.driver.helpers.FragmentTransitionFactory;
import com.zenlero.driver.mg.MGPreferences;
import com.zenlero.driver.models.Driver;
import com.zenlero.driver.ui.AboutCartrFragment;
import com.zenlero.driver.ui.LoginFragment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Server errors: 500 "Oops!" and pending requests cancelled; 401 sends the driver to login. */
public class ServiceErrorTest extends AppTest {

    /**
     * The alert text the app shows when the server answers 500.
     */
    private static final String DOWN = "Our backend servers are undergoing a quick upgrade. Please try again soon.";
    /**
     * The alert text the app shows when the server answers 401.
     */
    private static final String UNAUTHORIZED = "Authentication failed please login agian.";

    /**
     * Collects every error that reaches the listener, so the tests can check which failures the
     * app handles itself and which it passes on.
     */
    private final List<VolleyError> errors = new ArrayList<>();
    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onResponse(JSONObject response) {
        }

        @Override
        public void onError(VolleyError error, Task task) {
            errors.add(error);
        }
    };

    /**
     * Waits until the latest alert carries the given message, then also requires the title
     * "Oops!", so every server-error alert in these tests must have that title.
     */
    private static AlertDialog waitForAlert(final String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops!", shadowOf(alert).getTitle().toString());
        return alert;
    }

    @Test
    public void serverErrorShowsOopsAndCancelsPendingRequests() throws Exception {
        loginAs(DRIVER);
        MainActivity activity = launch();
        // Paths under /slow answer only when released; every other path answers 500.
        final CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the real one is read back from getAddress
        // before any URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().startsWith("/slow");
            try {
                // A timeout of 0 returns at once, so only /slow handlers block, for up to 10
                // seconds or until the latch is released.
                release.await(slow ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"error\":\"upgrade\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(slow ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool gives each exchange its own thread, so a blocked /slow handler cannot hold
        // up the 500 answers.
        ExecutorService pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The base URL is switched after the pending task is built, so only that task targets
            // /slow; every later request gets a 500.
            System.setProperty("cartr.api.url", base + "/slow/api");
            Task pending = APICallHandlerFactory.getHomeScreenDetailsTask(listener);
            pending.execute();
            System.setProperty("cartr.api.url", base + "/api");
            show(activity, FragmentTransitionFactory.TAG_ABOUT_CARTR, null, AboutCartrFragment.class);
            waitForAlert(DOWN);
            // The 500 from the About screen's request must cancel the unrelated pending one, and
            // the empty list shows that a cancelled request never calls its listener's onError.
            assertTrue(pending.getJSONRequest().isCanceled());
            assertTrue(errors.isEmpty());
        } finally {
            // Releasing the latch first lets any blocked /slow handler finish at once, so stopping
            // the server does not wait on it.
            release.countDown();
            server.stop(0);
            pool.shutdownNow();
        }
    }

    @Test
    public void rejectedTokenClearsTheDriverAndOpensLogin() {
        // A stored driver whose token the backend rejects, so the first request made on launch
        // comes back 401.
        Driver driver = new Driver();
        driver.setMobile(DRIVER);
        driver.setToken("expired-token");
        MGPreferences.saveDriverDetails(driver);
        MainActivity activity = launch();
        waitForAlert(UNAUTHORIZED).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(activity.getFragment() instanceof LoginFragment);
        // Accepting the alert must also clear the saved token, not just switch screens.
        assertNull(MGPreferences.getDriver().getToken());
    }

    @Test
    public void onlyUnclassifiedErrorsReachTheListener() throws Exception {
        launch();
        // A bare Task is enough here, because the errors are fed straight to onFailure and no
        // request is ever sent.
        MGCallbackObject callback = new MGCallbackObject(new Task(), listener);
        // A 404 and an error with no response at all both go to the listener, and neither shows an
        // alert.
        callback.onFailure(error(404));
        callback.onFailure(new VolleyError("timeout"));
        assertEquals(2, errors.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A 403 and a 401 are handled inside the callback: the count stays at 2, and the 401 shows
        // the unauthorized alert.
        callback.onFailure(error(403));
        callback.onFailure(error(401));
        assertEquals(2, errors.size());
        assertEquals(UNAUTHORIZED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Builds an error that carries only a status code, with an empty body, no headers and a
     * network time of 0.
     */
    private static VolleyError error(int status) {
        return new VolleyError(new NetworkResponse(status, new byte[0], false, 0, new ArrayList<>()));
    }
}
