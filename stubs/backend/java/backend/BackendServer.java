// Part of the stand-in for the app's backend: the HTTP server (API, locations, geocoder, driver
// image) and the in-process API that tests and the start run use to start it and look inside.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BackendServer {

    private static final String JSON = "application/json";

    private final Store store;
    private final Path image;
    private HttpServer http;
    private Sockets sockets;
    private ExecutorService pool;
    private String imageUrl;

    private BackendServer(Store store, Path image) {
        this.store = store;
        this.image = image;
    }

    /**
     * Loads the data file (system property backend.data, default stubs/backend/data.json), starts
     * HTTP and WebSocket on 127.0.0.1 free ports and points the app's cartr.* properties at them.
     */
    public static BackendServer start() throws Exception {
        Path data = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")).toAbsolutePath();
        BackendServer server = new BackendServer(new Store(data), data.resolveSibling("driver.png"));
        server.listen();
        return server;
    }

    private void listen() throws Exception {
        sockets = new Sockets(store);
        store.sockets = sockets;
        sockets.start();
        if (!sockets.started.await(10, TimeUnit.SECONDS) || sockets.failure != null) {
            sockets.stop(0);
            throw new IOException("WebSocket server did not start", sockets.failure);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        imageUrl = base + "/images/driver.png";
        System.setProperty("cartr.api.url", base + "/api");
        System.setProperty("cartr.locations.url", base + "/locations");
        System.setProperty("cartr.geocode.url", base + "/geocode/json");
        System.setProperty("cartr.websocket.url", "ws://127.0.0.1:" + sockets.getPort() + "/wsapp/");
    }

    /**
     * Stops both servers and frees their ports.
     */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            sockets.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------ HTTP ------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().trim();
            if (path.equals("/images/driver.png") && ex.getRequestMethod().equals("GET")) {
                send(ex, 200, "image/png", Files.readAllBytes(image));
                return;
            }
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JsonObject body = new JsonObject();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    bytes.write(chunk, 0, n);
                }
            }
            String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
            Store.Answer answer;
            try {
                if (!text.isEmpty()) {
                    body = JsonParser.parseString(text).getAsJsonObject();
                }
                String token = ex.getRequestHeaders().getFirst("MG-AUTH-TOKEN");
                synchronized (store) {
                    answer = route(ex.getRequestMethod(), path, query, token, body);
                }
            } catch (RuntimeException e) {
                answer = Store.error(400, "bad request: " + e);
            }
            send(ex, answer.code, JSON, answer.body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Store.Answer route(String method, String path, Map<String, String> query, String token, JsonObject body) {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (path.equals("/geocode/json")) {
            // Only the latlng parameter is read here, so any key parameter is ignored. The Google
            // Geocoding API answers REQUEST_DENIED when the key is missing or invalid, which this
            // stub never does.
            return get ? store.geocode(String.valueOf(query.get("latlng"))) : notAllowed();
        }
        if (path.equals("/api") || path.equals("/api/")) {
            return get ? store.about() : notAllowed();
        }
        if (path.equals("/api/driver/login")) {
            return post ? store.login(body) : notAllowed();
        }
        if (!path.equals("/locations") && !path.startsWith("/api/")) {
            return Store.error(404, "no such path");
        }
        String mobile = store.driverFor(token);
        if (mobile == null) {
            return Store.error(401, "missing or unknown MG-AUTH-TOKEN");
        }
        if (path.equals("/locations")) {
            if (!post) {
                return notAllowed();
            }
            if (store.locationsDown) {
                return Store.error(503, "locations service down");
            }
            List<JsonObject> list = store.locations.computeIfAbsent(mobile, k -> new ArrayList<>());
            for (JsonElement e : body.getAsJsonArray("locations")) {
                list.add(e.getAsJsonObject());
            }
            JsonObject o = new JsonObject();
            o.addProperty("stored", body.getAsJsonArray("locations").size());
            return new Store.Answer(200, o);
        }
        String[] p = path.substring("/api/".length()).split("/");
        String key = p.length >= 2 && p[0].equals("share_trips") ? "share_trips/" + (p.length - 2) : path;
        if (get) {
            switch (key) {
                case "/api/driver/profile":
                    return store.profile(mobile, imageUrl);
                case "/api/driver/home":
                    return store.home(mobile);
                case "/api/driver/ongoing_trip":
                    return store.ongoing(mobile);
                case "/api/driver/share_trips":
                    return store.rides(mobile, number(query.get("page"), 1), number(query.get("per_page"), 10));
                case "share_trips/0":
                    return store.getTrip(mobile, p[1]);
                default:
            }
        } else if (post) {
            switch (key) {
                case "/api/driver/status":
                    store.statuses.put(mobile, Store.str(body, "status"));
                    return new Store.Answer(200, body);
                case "/api/drivers/device_details":
                    store.devices.put(mobile, body);
                    return new Store.Answer(200, body);
                case "/api/dispatch/assign":
                    return store.assign(Store.str(body, "share_trip_id"), Store.str(body, "mobile_number"));
                case "/api/dispatch/cancel":
                    return store.cancel(Store.str(body, "share_trip_id"), Store.str(body, "trip_id"));
                case "share_trips/1":
                    if (p[2].equals("status")) {
                        return store.tripStatus(mobile, p[1], body);
                    }
                    break;
                case "share_trips/3":
                    if (p[2].equals("stops") && p[4].equals("reached")) {
                        return store.reached(mobile, p[1], p[3]);
                    }
                    if (p[2].equals("trips") && p[4].equals("status")) {
                        return store.employeeStatus(mobile, p[1], p[3], body);
                    }
                    break;
                default:
            }
        }
        return Store.error(404, "no such call: " + method + " " + path);
    }

    private static Store.Answer notAllowed() {
        return Store.error(405, "method not allowed");
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ------------------------------ in-process API ------------------------------

    /**
     * Logs the driver in as a successful login does; returns the token.
     */
    public String issueToken(String mobileNumber) {
        synchronized (store) {
            String token = store.issueToken(mobileNumber);
            if (token == null) {
                throw new IllegalArgumentException("not a registered driver: " + mobileNumber);
            }
            return token;
        }
    }

    /** The trip as GET /share_trips/{id} returns it, or null when there is no such trip. */
    public JsonObject trip(String shareTripId) {
        synchronized (store) {
            return store.tripView(shareTripId);
        }
    }

    public String driverStatus(String mobileNumber) {
        synchronized (store) {
            return store.statuses.get(mobileNumber);
        }
    }

    public JsonObject deviceDetails(String mobileNumber) {
        synchronized (store) {
            JsonObject o = store.devices.get(mobileNumber);
            return o == null ? null : o.deepCopy();
        }
    }

    public List<JsonObject> locations(String mobileNumber) {
        synchronized (store) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject o : store.locations.getOrDefault(mobileNumber, new ArrayList<>())) {
                copy.add(o.deepCopy());
            }
            return copy;
        }
    }

    public List<String> acks() {
        synchronized (store) {
            return new ArrayList<>(sockets.acks);
        }
    }

    public List<String> socketMessages() {
        synchronized (store) {
            return new ArrayList<>(sockets.messages);
        }
    }

    /** As POST /dispatch/assign; throws IllegalStateException when the server would refuse. */
    public void assign(String shareTripId, String mobileNumber) {
        synchronized (store) {
            check(store.assign(shareTripId, mobileNumber));
        }
    }

    /** As POST /dispatch/cancel; throws IllegalStateException when the server would refuse. */
    public void cancel(String shareTripId, String tripId) {
        synchronized (store) {
            check(store.cancel(shareTripId, tripId));
        }
    }

    private static void check(Store.Answer answer) {
        if (answer.code != 200) {
            throw new IllegalStateException(answer.code + " " + answer.body);
        }
    }

    public void dropSockets() {
        sockets.dropAll();
    }

    public void setLocationsDown(boolean down) {
        synchronized (store) {
            store.locationsDown = down;
        }
    }
}
