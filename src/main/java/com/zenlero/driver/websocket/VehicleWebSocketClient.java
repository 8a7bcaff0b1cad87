/*
 * Keeps one shared websocket connection to the URL from Constants. On open it sends an auth
 * message with the driver's token. Each incoming event is passed to the handler EventFactory
 * returns for its type, and events that carry a message id are acknowledged. Outgoing messages
 * wrap a "type" field under an "event" key. A status field guards reconnection: onClose schedules
 * connect again after 5 seconds unless the client is already reconnecting or was shut by close(),
 * which also cancels any pending retry.
 */
package com.zenlero.driver.websocket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zenlero.driver.constants.Constants;
import com.zenlero.driver.event.EventFactory;
import com.zenlero.driver.event.EventHandler;
import com.zenlero.driver.mg.MGPreferences;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * VehicleWebSocketClient is a singleton class .We initiate websocket connection with server.
 * It provides onOpen, onTextMessage and onClose callbacks and fires relative events in
 * each case.
 * </p>
 * <pre>
 * {@link WebSocketHandler}
 * </pre>
 */
public class VehicleWebSocketClient {

    private static final int PING_INTERVAL = 30000;
    /**
     * Replaced on every getInstance call, even when the existing instance is returned; event
     * handlers get whichever context was stored last.
     */
    private static Context context;
    private static VehicleWebSocketClient vehicleWebSocketClient;
    String SOURCE = "websocket";
    private WebSocketConnection mConnection;
    private final List<Integer> backOffTime = Arrays.asList(2, 4, 8, 16, 32, 64, 128);
    private int currentReconnectTimeIndex = -1;
    /**
     * Set to UNHEALTHY before each attempt, HEALTHY on open, RECONNECTING while a retry waits, and
     * CLOSED only by close().
     */
    private VeldaTecWebSocketStatus webSocketConnectionStatus = VeldaTecWebSocketStatus.UNHEALTHY;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the singleton, so
     * delayed reconnects run connect on that thread.
     */
    private Handler mainThreadHandler = new Handler();
    private final HashMap<String, Long> receivedMessages = new HashMap<String, Long>();
    JSONObject msg_data;

    /**
     * Created lazily once, and the same connection object is reused for every reconnect.
     */
    public WebSocketConnection getWebSocket() {
        if (mConnection == null) {
            mConnection = new WebSocketConnection();

        }
        return mConnection;
    }


    /**
     * Sends {"event":{"type":"auth","payload":{"token":...}}}. It writes to mConnection directly,
     * so the connection must already exist and be open.
     */
    public void authWebSocket(String token) throws JSONException{
        JSONObject payload = new JSONObject();
        payload.put("token", token);

       JSONObject msg = new JSONObject();
        msg.put("type", "auth");
        msg.put("payload", payload);

        JSONObject msg_values = new JSONObject();
        msg_values.put("event", msg);

        mConnection.sendTextMessage(msg_values.toString());
    }

    public static VehicleWebSocketClient getInstance(Context context) throws AssertionError {
        VehicleWebSocketClient.context = context;
        if (vehicleWebSocketClient == null) {
            vehicleWebSocketClient = new VehicleWebSocketClient();
        }
        return vehicleWebSocketClient;
    }

    public boolean isWebSocketConnected() {
        return getWebSocket().isConnected();
    }

    public void connect() throws AssertionError {

        try {
            webSocketConnectionStatus = VeldaTecWebSocketStatus.UNHEALTHY;
            // A WebSocketException from this call is only logged and schedules no retry; retries
            // come only from onClose.
            getWebSocket().connect(Constants.getWebSocketUrl(), new WebSocketHandler() {

                @Override
                public void onOpen() {
                    Log.v("mGaadiwebSocket", "onOpen, " + webSocketConnectionStatus);
                    currentReconnectTimeIndex = -1;
                    webSocketConnectionStatus = VeldaTecWebSocketStatus.HEALTHY;

                    try {
                        authWebSocket(MGPreferences.getDriver().getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // fires events for each case
                @Override
                public void onTextMessage(String payload) {

                    Log.v("mGaadiwebSocketpayload", payload);

                    // A literal "pong" reply is skipped; everything else must be JSON or it is
                    // logged and dropped.
                    if(!payload.equals("pong")){
                        try {

                            JSONObject jEventData = new JSONObject(payload);

                            msg_data = jEventData.getJSONObject("event");
                            // optString with a null default gives null when the id is absent,
                            // which skips the acknowledgement below.
                            String messageId = msg_data.optString("message_id", null);
                            String eventType = msg_data.getString("type");
                            // getString in Android's org.json turns a nested object into its text,
                            // so the payload parses the same whether it arrives as an object or as
                            // a JSON string.
                            String data = msg_data.getString("payload");
                            JSONObject eventPayload = new JSONObject(data);

                            // fires events for each case
                            EventHandler eventHandler = EventFactory.getEventHandler(context, eventType, eventPayload);

                            // A type with no handler yields null, but the message is still
                            // acknowledged.
                            if (eventHandler != null) {

                                eventHandler.handle();

                            }

                            // send acknowledgement
                            if (messageId != null)
                                sendAckMessage(messageId);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    Log.v("VeldaTecWebsocket", "Connection lost. " + reason);
                    // This check keeps an explicit close from reconnecting and stops a second
                    // retry being queued while one waits. A failed retry closes again and queues
                    // the next one.
                    if (!webSocketConnectionStatus.equals(VeldaTecWebSocketStatus.RECONNECTING)
                            && !webSocketConnectionStatus.equals(VeldaTecWebSocketStatus.CLOSED)) {
                        webSocketConnectionStatus = VeldaTecWebSocketStatus.CONNECTION_LOST;
                        reconnect();
                    }
                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }

    }

    private void reconnect() {
        webSocketConnectionStatus = VeldaTecWebSocketStatus.RECONNECTING;
        mainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, 5000);
    }

    public void close() {
        webSocketConnectionStatus = VeldaTecWebSocketStatus.CLOSED;
        // Passing null removes every pending runnable on this handler, including a queued
        // reconnect.
        mainThreadHandler.removeCallbacksAndMessages(null);
        if (mConnection != null)
            mConnection.disconnect();

    }

    /**
     * Sends {"event":{"type":"ack","message_id":...}} for the id taken from the incoming event.
     */
    private void sendAckMessage(String msgId) throws JSONException{

        JSONObject msg = new JSONObject();
        msg.put("type", "ack");
        msg.put("message_id", msgId);

        JSONObject msg_values = new JSONObject();
        msg_values.put("event", msg);

        mConnection.sendTextMessage(msg_values.toString());

    }

    public enum VeldaTecWebSocketStatus {UNHEALTHY, HEALTHY, CONNECTION_LOST, RECONNECTING, CLOSED}

}
