// Part of the stand-in for the app's backend: the in-memory state (drivers, tokens, trips, stored
// driver data) loaded from data.json, and the rules of every HTTP call. Callers hold the lock (this).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

    /**
     * An HTTP answer: status code and JSON body.
     */
    static class Answer {
        final int code;
        final JsonElement body;

        Answer(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private final JsonObject data;
    private final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Trips by id, in the shape GET share_trips/{id} answers, without the computed fields. */
    private final Map<String, JsonObject> trips = new LinkedHashMap<>();
    private final Map<String, String> tripDriver = new HashMap<>();
    private final Map<String, Long> startedAt = new HashMap<>();
    final Map<String, String> statuses = new HashMap<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    final Map<String, List<JsonObject>> locations = new HashMap<>();
    boolean locationsDown;
    Sockets sockets;

    Store(Path file) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, JsonObject> places = byId(data.getAsJsonArray("places"));
        Map<String, JsonObject> people = byId(data.getAsJsonArray("employees"));
        for (JsonElement d : data.getAsJsonArray("drivers")) {
            drivers.put(str(d.getAsJsonObject(), "mobile_number"), d.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("trips")) {
            JsonObject t = e.getAsJsonObject();
            String id = str(t, "id");
            String start = str(t, "start");
            String day = start.substring(0, 11);
            boolean done = "completed".equals(str(t, "status"));
            JsonObject trip = new JsonObject();
            trip.addProperty("id", id);
            trip.addProperty("share_trip_type", str(t, "type"));
            trip.addProperty("status", str(t, "status"));
            trip.addProperty("frequency_type", str(t, "frequency"));
            trip.addProperty("trip_start_time", start);
            trip.add("actual_distance", t.has("distance") ? t.get("distance") : JsonNull.INSTANCE);
            trip.add("actual_duration", t.has("duration") ? t.get("duration") : JsonNull.INSTANCE);
            JsonArray route = new JsonArray();
            for (JsonElement se : t.getAsJsonArray("stops")) {
                JsonObject s = se.getAsJsonObject();
                JsonObject place = places.get(str(s, "place"));
                JsonObject stop = new JsonObject();
                stop.addProperty("stop_id", id + "-" + str(s, "place"));
                stop.addProperty("stop_name", str(place, "name"));
                stop.addProperty("code", str(place, "code"));
                stop.add("lat", place.get("lat"));
                stop.add("lng", place.get("lng"));
                stop.addProperty("status", s.has("status") ? str(s, "status") : done ? "completed" : "pending");
                stop.addProperty("schedule_time", day + str(s, "time") + ":00");
                stop.add("actual_reached_time", s.has("reached")
                        ? new JsonPrimitive(day + str(s, "reached") + ":00") : JsonNull.INSTANCE);
                stop.add("time_threshold", data.get("time_threshold"));
                JsonArray employees = new JsonArray();
                if (s.has("emps")) {
                    for (Map.Entry<String, JsonElement> en : s.getAsJsonObject("emps").entrySet()) {
                        JsonObject p = people.get(en.getKey());
                        JsonObject emp = new JsonObject();
                        emp.addProperty("id", en.getKey());
                        emp.addProperty("company_employee_id", str(p, "eid"));
                        emp.addProperty("name", str(p, "name"));
                        emp.addProperty("trip_id", id + "-" + en.getKey());
                        emp.addProperty("trip_status", en.getValue().getAsString());
                        emp.addProperty("gender", str(p, "gender"));
                        emp.add("trip_delay", p.get("delay"));
                        employees.add(emp);
                    }
                }
                stop.add("employees", employees);
                route.add(stop);
            }
            trip.add("route", route);
            trips.put(id, trip);
            if (t.has("driver") && !t.get("driver").isJsonNull()) {
                tripDriver.put(id, str(t, "driver"));
            }
        }
    }

    private static Map<String, JsonObject> byId(JsonArray array) {
        Map<String, JsonObject> map = new HashMap<>();
        for (JsonElement e : array) {
            map.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        return map;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private static String now() {
        return format().format(new Date());
    }

    private static Answer ok(JsonElement body) {
        return new Answer(200, body);
    }

    static Answer error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Answer(code, o);
    }

    // ------------------------------ drivers ------------------------------

    String driverFor(String token) {
        return token == null ? null : tokens.get(token);
    }

    String issueToken(String mobile) {
        if (!drivers.containsKey(mobile)) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, mobile);
        return token;
    }

    Answer login(JsonObject body) {
        String header = str(body, "auth_header");
        String token = header == null || header.isEmpty() ? null : issueToken(str(body, "mobile_number"));
        if (token == null) {
            return error(404, "driver_not_registered");
        }
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return ok(o);
    }

    Answer profile(String mobile, String imageUrl) {
        JsonObject d = drivers.get(mobile);
        JsonObject o = new JsonObject();
        o.addProperty("name", str(d, "name"));
        o.addProperty("mobile_number", mobile);
        o.addProperty("image_url", imageUrl);
        o.add("vehicle", d.get("vehicle").deepCopy());
        o.add("company", d.has("company") ? d.get("company").deepCopy() : JsonNull.INSTANCE);
        return ok(o);
    }

    Answer about() {
        JsonObject o = new JsonObject();
        o.add("about", data.get("about"));
        return ok(o);
    }

    /** The driver's trips sorted by start time. */
    private List<JsonObject> tripsOf(String mobile) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : trips.values()) {
            if (mobile.equals(tripDriver.get(str(t, "id")))) {
                list.add(t);
            }
        }
        list.sort((a, b) -> str(a, "trip_start_time").compareTo(str(b, "trip_start_time")));
        return list;
    }

    Answer home(String mobile) {
        long distance = 0, duration = 0;
        JsonObject upcoming = null;
        for (JsonObject t : tripsOf(mobile)) {
            String status = str(t, "status");
            if ("completed".equals(status)) {
                distance += t.get("actual_distance").getAsLong();
                duration += t.get("actual_duration").getAsLong();
            } else if ("driver_assigned".equals(status) && upcoming == null) {
                JsonArray route = view(t).getAsJsonArray("route");
                upcoming = new JsonObject();
                upcoming.addProperty("trip_type", str(t, "share_trip_type"));
                upcoming.addProperty("trip_start_time", str(t, "trip_start_time"));
                upcoming.add("pickup_stop", route.get(0));
                upcoming.add("drop_stop", route.get(route.size() - 1));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_trip_distance", distance);
        o.addProperty("total_trip_duration", duration);
        o.add("upcoming_trip", upcoming == null ? JsonNull.INSTANCE : upcoming);
        return ok(o);
    }

    Answer ongoing(String mobile) {
        for (JsonObject t : tripsOf(mobile)) {
            if ("started".equals(str(t, "status"))) {
                JsonObject o = new JsonObject();
                o.addProperty("trip_type", isPickup(t) ? "pickup_trip_assigned" : "drop_off_trip_assigned");
                o.addProperty("share_trip_id", str(t, "id"));
                return ok(o);
            }
        }
        return error(404, "no ongoing trip");
    }

    Answer rides(String mobile, int page, int perPage) {
        List<JsonObject> all = tripsOf(mobile);
        JsonArray list = new JsonArray();
        for (int i = Math.max(page - 1, 0) * perPage; i < all.size() && i < Math.max(page, 1) * perPage; i++) {
            list.add(view(all.get(i)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.add("share_trips", list);
        return ok(o);
    }

    // ------------------------------ trips ------------------------------

    private static boolean isPickup(JsonObject trip) {
        return "pickup".equals(str(trip, "share_trip_type"));
    }

    private static boolean cancelled(JsonElement employee) {
        return "cancelled".equals(str(employee.getAsJsonObject(), "trip_status"));
    }

    /**
     * The trip as the API answers it: a copy with fleet, counts, end stop names and can_start_trip.
     */
    JsonObject view(JsonObject trip) {
        JsonObject v = trip.deepCopy();
        JsonArray route = v.getAsJsonArray("route");
        int total = 0, boarded = 0;
        for (JsonElement se : route) {
            JsonObject stop = se.getAsJsonObject();
            int male = 0, female = 0;
            for (JsonElement e : stop.getAsJsonArray("employees")) {
                String status = str(e.getAsJsonObject(), "trip_status");
                if (cancelled(e)) {
                    continue;
                }
                total++;
                if ("male".equals(str(e.getAsJsonObject(), "gender"))) {
                    male++;
                } else {
                    female++;
                }
                if ("picked".equals(status) || "dropped".equals(status)) {
                    boarded++;
                }
            }
            stop.addProperty("male_count", male);
            stop.addProperty("female_count", female);
        }
        String status = str(v, "status");
        v.add("fleet", data.get("fleet").deepCopy());
        v.addProperty("start_stop", str(route.get(0).getAsJsonObject(), "stop_name"));
        v.addProperty("last_stop", str(route.get(route.size() - 1).getAsJsonObject(), "stop_name"));
        v.addProperty("total_stops", route.size() - 1);
        v.addProperty("total_employees", total);
        v.addProperty("total_employees_boarded", boarded);
        v.addProperty("can_start_trip", "driver_assigned".equals(status) || "started".equals(status));
        return v;
    }

    JsonObject tripView(String id) {
        JsonObject t = trips.get(id);
        return t == null ? null : view(t);
    }

    /** The driver's trip, or null when it is unknown or held by someone else. */
    private JsonObject own(String mobile, String id) {
        JsonObject t = trips.get(id);
        return t != null && mobile.equals(tripDriver.get(id)) ? t : null;
    }

    Answer getTrip(String mobile, String id) {
        JsonObject t = own(mobile, id);
        return t == null ? error(404, "no such trip") : ok(view(t));
    }

    private static void mark(JsonObject stop, String status) {
        stop.addProperty("status", status);
        if (stop.get("actual_reached_time").isJsonNull()) {
            stop.addProperty("actual_reached_time", now());
        }
    }

    /**
     * Applies the stop rules after a change: a reached stop whose employees are all handled is
     * completed, an unreached stop whose employees were all cancelled is cancelled, and on a
     * started trip with no stop next or in progress the first pending stop becomes next_stop.
     * Returns whether a stop's status changed.
     */
    private boolean settle(JsonObject trip) {
        boolean pickup = isPickup(trip);
        boolean busy = false, changed = false;
        JsonObject firstPending = null;
        for (JsonElement se : trip.getAsJsonArray("route")) {
            JsonObject stop = se.getAsJsonObject();
            String status = str(stop, "status");
            JsonArray employees = stop.getAsJsonArray("employees");
            boolean handled = true, allCancelled = employees.size() > 0;
            for (JsonElement e : employees) {
                String s = str(e.getAsJsonObject(), "trip_status");
                handled &= !(pickup ? "pending" : "picked").equals(s);
                allCancelled &= cancelled(e);
            }
            if ("reached".equals(status) && handled) {
                stop.addProperty("status", status = "completed");
                changed = true;
            } else if (("pending".equals(status) || "next_stop".equals(status)) && allCancelled) {
                stop.addProperty("status", status = "cancelled");
                changed = true;
            }
            busy |= "reached".equals(status) || "next_stop".equals(status);
            if (firstPending == null && "pending".equals(status)) {
                firstPending = stop;
            }
        }
        if (!busy && firstPending != null && "started".equals(str(trip, "status"))) {
            firstPending.addProperty("status", "next_stop");
            changed = true;
        }
        return changed;
    }

    /** The stop rules went beyond what the driver's call asked: the driver's app is told to reload. */
    private void settleAndNotify(String mobile, JsonObject trip) {
        if (settle(trip)) {
            sockets.push(mobile, "share_trip_updated", str(trip, "id"));
        }
    }

    Answer tripStatus(String mobile, String id, JsonObject body) {
        JsonObject t = own(mobile, id);
        if (t == null) {
            return error(404, "no such trip");
        }
        String status = str(t, "status");
        String move = str(body, "status");
        JsonArray route = t.getAsJsonArray("route");
        if ("start".equals(move) && ("driver_assigned".equals(status) || "pending".equals(status))) {
            t.addProperty("status", "started");
            startedAt.put(id, System.currentTimeMillis());
            if (!isPickup(t)) {
                // The drop trip begins at the office, its first stop.
                mark(route.get(0).getAsJsonObject(), "completed");
            }
            settle(t);
        } else if ("complete".equals(move) && "started".equals(status)) {
            Long start = startedAt.get(id);
            if (start == null) {
                try {
                    start = format().parse(str(t, "trip_start_time")).getTime();
                } catch (Exception e) {
                    start = System.currentTimeMillis();
                }
            }
            double distance = body.has("distance") ? body.get("distance").getAsDouble() : 0;
            t.addProperty("status", "completed");
            t.addProperty("actual_distance", Math.round(distance));
            t.addProperty("actual_duration", Math.max(0, (System.currentTimeMillis() - start) / 1000));
            if (isPickup(t)) {
                // The pickup trip ends at the office, its last stop.
                mark(route.get(route.size() - 1).getAsJsonObject(), "completed");
            }
        } else {
            return error(409, "cannot " + move + " a trip that is " + status);
        }
        return ok(view(t));
    }

    private static JsonObject find(JsonObject trip, String key, String id) {
        for (JsonElement se : trip.getAsJsonArray("route")) {
            JsonObject stop = se.getAsJsonObject();
            if (key.equals("stop_id") && id.equals(str(stop, "stop_id"))) {
                return stop;
            }
            for (JsonElement e : stop.getAsJsonArray("employees")) {
                if (key.equals("trip_id") && id.equals(str(e.getAsJsonObject(), "trip_id"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    Answer reached(String mobile, String id, String stopId) {
        JsonObject t = own(mobile, id);
        JsonObject stop = t == null ? null : find(t, "stop_id", stopId);
        if (stop == null) {
            return error(404, "no such trip or stop");
        }
        String status = str(stop, "status");
        if (!"started".equals(str(t, "status")) || "completed".equals(status) || "cancelled".equals(status)) {
            return error(409, "stop is " + status + ", trip is " + str(t, "status"));
        }
        if (!"reached".equals(status)) {
            stop.addProperty("status", "reached");
            stop.addProperty("actual_reached_time", now());
            settleAndNotify(mobile, t);
        }
        return ok(view(t));
    }

    Answer employeeStatus(String mobile, String id, String tripId, JsonObject body) {
        JsonObject t = own(mobile, id);
        JsonObject employee = t == null ? null : find(t, "trip_id", tripId);
        if (employee == null) {
            return error(404, "no such trip or employee");
        }
        String move = str(body, "status");
        String status = "pickup".equals(move) ? "picked" : "drop".equals(move) ? "dropped"
                : "no_show".equals(move) ? "no_show" : null;
        if (status == null) {
            return error(400, "status must be pickup, drop or no_show");
        }
        if (!"started".equals(str(t, "status")) || cancelled(employee)) {
            return error(409, "trip is " + str(t, "status") + ", employee is " + str(employee, "trip_status"));
        }
        employee.addProperty("trip_status", status);
        settleAndNotify(mobile, t);
        return ok(view(t));
    }

    // ------------------------------ dispatcher ------------------------------

    Answer assign(String id, String mobile) {
        JsonObject t = trips.get(id);
        if (t == null || !drivers.containsKey(mobile)) {
            return error(404, "no such trip or driver");
        }
        String status = str(t, "status");
        if (!"pending".equals(status) && !"driver_assigned".equals(status)) {
            return error(409, "cannot assign a trip that is " + status);
        }
        String before = tripDriver.put(id, mobile);
        t.addProperty("status", "driver_assigned");
        if (before != null && !before.equals(mobile)) {
            sockets.push(before, "share_trip_updated", id);
        }
        sockets.push(mobile, isPickup(t) ? "pickup_trip_assigned" : "drop_off_trip_assigned", id);
        return ok(view(t));
    }

    Answer cancel(String id, String tripId) {
        JsonObject t = trips.get(id);
        JsonObject employee = t == null ? null : find(t, "trip_id", tripId);
        if (employee == null) {
            return error(404, "no such trip or employee");
        }
        if ("completed".equals(str(t, "status")) || !"pending".equals(str(employee, "trip_status"))) {
            return error(409, "employee is " + str(employee, "trip_status") + ", trip is " + str(t, "status"));
        }
        employee.addProperty("trip_status", "cancelled");
        settle(t);
        if (tripDriver.containsKey(id)) {
            sockets.push(tripDriver.get(id), "share_trip_updated", id);
        }
        return ok(view(t));
    }

    // ------------------------------ geocoder ------------------------------

    Answer geocode(String latlng) {
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        double lat, lng;
        try {
            String[] parts = latlng.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (Exception e) {
            o.addProperty("status", "INVALID_REQUEST");
            o.add("results", results);
            return ok(o);
        }
        JsonObject best = null;
        // At most one result comes back: the nearest place within 5000 metres. The Google
        // Geocoding API can return several results for one point.
        double bestMetres = 5000;
        for (JsonElement pe : data.getAsJsonArray("places")) {
            JsonObject p = pe.getAsJsonObject();
            double metres = metres(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (metres <= bestMetres) {
                best = p;
                bestMetres = metres;
            }
        }
        if (best != null) {
            // Each result carries only formatted_address, while a Google Geocoding API result also
            // has address_components, geometry, place_id and types.
            JsonObject r = new JsonObject();
            r.addProperty("formatted_address", str(best, "name") + ", " + str(data, "city"));
            results.add(r);
        }
        o.addProperty("status", best == null ? "ZERO_RESULTS" : "OK");
        o.add("results", results);
        return ok(o);
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
