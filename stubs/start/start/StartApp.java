/*
 * The start run: Robolectric is the app's host here. This launches the launcher activity against the
 * backend stand-in (stubs/backend) on loopback ports, lets the splash screen pass and prints the
 * texts of the screen it reaches. Run it with the README's start command.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlero.driver.MainActivity;

import backend.BackendServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            System.out.println("Screen: " + activity.getFragment().getClass().getSimpleName());
            printTexts(activity.findViewById(android.R.id.content));
        } finally {
            backend.stop();
        }
    }

    /**
     * Prints every shown TextView's text (or its hint when empty), top to bottom.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextInputLayout) {
            System.out.println("  " + ((TextInputLayout) view).getHint());
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
