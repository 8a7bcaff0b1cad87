// Part of the stand-in for the app's backend: the WebSocket server that binds sockets to drivers
// (auth message), pushes trip events to them, and records every message and ack.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

class Sockets extends WebSocketServer {

    private final Store store;
    final CountDownLatch started = new CountDownLatch(1);
    volatile Exception failure;
    private final Map<WebSocket, String> bound = new HashMap<>();
    /** Events sent to a driver and not acknowledged yet; sent again when the driver authenticates. */
    private final Map<String, List<JsonObject>> unacked = new HashMap<>();
    final List<String> acks = new ArrayList<>();
    final List<String> messages = new ArrayList<>();
    private int nextId = 1;

    Sockets(Store store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (store) {
            bound.remove(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (store) {
            messages.add(text);
            if (text.equals("ping")) {
                conn.send("pong");
                return;
            }
            JsonObject event;
            try {
                event = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("event");
            } catch (RuntimeException e) {
                return;
            }
            String type = Store.str(event, "type");
            if ("auth".equals(type)) {
                String mobile = store.driverFor(Store.str(event.getAsJsonObject("payload"), "token"));
                if (mobile == null) {
                    conn.close(CloseFrame.POLICY_VALIDATION, "unknown token");
                    return;
                }
                bound.put(conn, mobile);
                List<JsonObject> waiting = unacked.get(mobile);
                if (waiting != null) {
                    for (JsonObject e : waiting) {
                        conn.send(e.toString());
                    }
                }
            } else if ("ack".equals(type)) {
                String id = Store.str(event, "message_id");
                acks.add(id);
                for (List<JsonObject> list : unacked.values()) {
                    for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
                        if (Store.str(it.next().getAsJsonObject("event"), "message_id").equals(id)) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends {"event":{"message_id","type","payload":{"share_trip_id"}}} to every socket of the driver.
     */
    void push(String mobile, String type, String shareTripId) {
        JsonObject payload = new JsonObject();
        payload.addProperty("share_trip_id", shareTripId);
        JsonObject event = new JsonObject();
        event.addProperty("message_id", "msg-" + nextId++);
        event.addProperty("type", type);
        event.add("payload", payload);
        JsonObject message = new JsonObject();
        message.add("event", event);
        unacked.computeIfAbsent(mobile, k -> new ArrayList<>()).add(message);
        for (Map.Entry<WebSocket, String> e : bound.entrySet()) {
            if (e.getValue().equals(mobile) && e.getKey().isOpen()) {
                e.getKey().send(message.toString());
            }
        }
    }

    /**
     * Closes every open socket from the server side.
     */
    void dropAll() {
        for (WebSocket conn : getConnections()) {
            conn.close(CloseFrame.GOING_AWAY, "server dropped the socket");
        }
    }
}
