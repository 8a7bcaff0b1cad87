// Stand-in for Autobahn Android's WebSocketConnection: a WebSocket client over Java-WebSocket's
// WebSocketClient that reports to a WebSocketHandler on the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * One connection at a time. connect() returns at once; the socket work runs on Java-WebSocket's own
 * thread and every handler event is posted to the main looper. After disconnect() or a close a new
 * connect() may be made.
 */
public class WebSocketConnection {

    private static final String TAG = "WebSocketConnection";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The connection being opened or open; null once it closed or was disconnected. */
    private WebSocketClient client;

    public synchronized void connect(String uri, final WebSocketHandler handler) throws WebSocketException {
        if (client != null) {
            throw new WebSocketException("already connected");
        }
        URI serverUri;
        try {
            serverUri = new URI(uri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSocket URI: " + uri, e);
        }
        client = new WebSocketClient(serverUri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Java-WebSocket ignores a close() made while connecting: finish it now.
                if (!isCurrent(this)) {
                    close();
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                closed(this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onClose(code, reason);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Java-WebSocket closes the connection after an error, which ends in onClose.
                Log.w(TAG, "WebSocket error: " + e);
            }
        };
        client.connect();
    }

    public synchronized boolean isConnected() {
        return client != null && client.isOpen();
    }

    /**
     * Dropped with a log line when the connection is not open.
     */
    public synchronized void sendTextMessage(String payload) {
        try {
            if (client != null) {
                client.send(payload);
                return;
            }
        } catch (WebsocketNotConnectedException e) {
            // still connecting, or closing
        }
        Log.w(TAG, "not connected, message dropped: " + payload);
    }

    /**
     * Starts closing the connection (also one still connecting); its handler still gets onClose
     * when the close completes.
     */
    public synchronized void disconnect() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    private synchronized boolean isCurrent(WebSocketClient someClient) {
        return client == someClient;
    }

    private synchronized void closed(WebSocketClient closedClient) {
        if (client == closedClient) {
            client = null;
        }
    }

    private void post(Runnable event) {
        mainHandler.post(event);
    }
}
