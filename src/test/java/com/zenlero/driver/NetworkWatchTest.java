package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenlero.driver.service.WebsocketService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** WebsocketService's network watch: offline 5 min gives the alert; back online stops it and reconnects. */
public class NetworkWatchTest extends AppTest {

    @Test
    public void offlineFiveMinutesAlertsAndOnlineAgainReconnects() {
        loginAs(DRIVER);
        launch();
        startService(WebsocketService.class);
        waitFor(auths(1));

        offline();
        idleFor(299000);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        idleFor(1000);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert!", shadowOf(alert).getTitle().toString());
        assertEquals("Network offline for last 5 min. Please reboot the devce.", shadowOf(alert).getMessage().toString());

        // Two offline broadcasts, then online: no timer is left to raise the alert.
        offline();
        idleFor(60000);
        offline();
        idleFor(60000);
        online();
        waitFor(auths(2));
        idleFor(300000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** A second start does not watch twice, and a destroyed service no longer watches the network. */
    @Test
    public void theWatchEndsWithTheService() {
        loginAs(DRIVER);
        launch();
        WebsocketService service = startService(WebsocketService.class);
        service.onStartCommand(null, 0, 2);
        assertEquals(1, watches());
        service.onDestroy();
        assertEquals(0, watches());
    }

    private static int watches() {
        int count = 0;
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change)) {
            count += receiver instanceof WebsocketService.NetworkChangeReceiver ? 1 : 0;
        }
        return count;
    }

    private Callable<Boolean> auths(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return authMessages() == count;
            }
        };
    }

    /** With no default network the shadow lists no network at all, as a phone with every network down. */
    private static void offline() {
        shadowOf(connectivity()).setDefaultNetworkActive(false);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
    }

    private static void online() {
        shadowOf(connectivity()).setDefaultNetworkActive(true);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
