/*
 * Checks two behaviours of the Volley Task wrapper without the app's test base. The first maps
 * each task type to the HTTP method it selects. The second runs an image download against a
 * loopback port with no server and waits until the bitmap listener is answered, then checks that
 * the progress dialog shown at start has closed. The main looper is idled by hand, so that
 * callbacks posted to it can run.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.refactor.BitmapResponseListener;
import com.android.volley.refactor.Task;
import com.android.volley.refactor.VolleyConstants;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP method a Task's type selects (only lower-case "get"/"delete" differ from POST). */
@RunWith(RobolectricTestRunner.class)
public class VolleyTaskTest {

    @Test
    public void typeSelectsTheMethod() {
        // Only the exact lower-case "get" and "delete" change the method, so null, upper-case
        // "GET" and the image type all fall back to POST.
        String[] types = {"get", "delete", null, "GET", Task.IMAGE_DOWNLOAD};
        int[] methods = {Request.Method.GET, Request.Method.DELETE, Request.Method.POST, Request.Method.POST,
                Request.Method.POST};
        for (int i = 0; i < types.length; i++) {
            Task task = new Task();
            task.setType(types[i]);
            // The type is given as the failure message, so a failing case names itself.
            assertEquals(String.valueOf(types[i]), methods[i], task.getTypeInt());
        }
    }

    /** An image task's progress dialog closes once the download is answered (here: nothing listens). */
    @Test
    public void anImageTaskClosesItsProgressDialog() throws Exception {
        // Both contexts are set before execute, because the task shows its progress dialog on the
        // activity as soon as it starts.
        VolleyConstants.getInstance().setContext(RuntimeEnvironment.getApplication());
        VolleyConstants.getInstance().setActivityContext(Robolectric.buildActivity(Activity.class).setup().get());
        final AtomicBoolean answered = new AtomicBoolean();
        Task task = new Task();
        task.setType(Task.IMAGE_DOWNLOAD);
        // Port 1 on loopback has nothing listening, so the download fails quickly and reaches
        // onError.
        task.setImageURL("http://127.0.0.1:1/driver.png");
        task.setShowProgressDialog(true);
        task.setBitmapResponseListener(new BitmapResponseListener() {
            public void onBitmapResponse(Bitmap response) {
                answered.set(true);
            }

            public void onError(VolleyError error) {
                answered.set(true);
            }
        });
        task.execute();
        assertTrue(task.getProgressDialog().isShowing());
        long end = System.currentTimeMillis() + 15000;
        // The main looper is idled every 20 ms so that posted callbacks can run, with the wait
        // capped at 15 seconds.
        while (!answered.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(answered.get());
        // The dialog must be closed by the time the listener has been answered.
        assertFalse(task.getProgressDialog().isShowing());
    }
}
