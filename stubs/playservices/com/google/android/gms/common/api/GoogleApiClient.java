// Stand-in for Google Play services' GoogleApiClient: a client that connects at once on the
// device itself (there is no Play services app behind it).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() reports onConnected(null) on the calling thread's Looper (the main looper when the
 * thread has none). disconnect() runs the clean-up actions the APIs registered, e.g. stopping the
 * location updates requested through this client.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Every stand-in API works with any client, so the list is not kept.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * Kept for the callers; the stand-in never fails to connect.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Runnable> disconnectActions = new ArrayList<Runnable>();
    private boolean connected;
    private Handler connectHandler;
    private Runnable pendingConnect;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
    }

    public synchronized void connect() {
        if (connected || pendingConnect != null) {
            return;
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        connectHandler = new Handler(looper);
        pendingConnect = new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (pendingConnect != this) {
                        return;
                    }
                    pendingConnect = null;
                    connected = true;
                }
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        };
        connectHandler.post(pendingConnect);
    }

    public void disconnect() {
        List<Runnable> actions;
        synchronized (this) {
            if (pendingConnect != null) {
                connectHandler.removeCallbacks(pendingConnect);
                pendingConnect = null;
            }
            connected = false;
            actions = new ArrayList<Runnable>(disconnectActions);
            disconnectActions.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * The context the client was built with (the stand-in APIs reach device services through it).
     */
    public Context getContext() {
        return context;
    }

    /**
     * Runs the action on the next disconnect().
     */
    public synchronized void addDisconnectAction(Runnable action) {
        disconnectActions.add(action);
    }
}
