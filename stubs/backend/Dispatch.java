// Stand-in for the backend's dispatch side (the real one commands the drivers' apps): a plain
// dispatcher on a clock of its own. Each tick is one minute of driving: new trips get the nearest
// seeded driver with free seats, drivers drive the straight line to their next stop, arrive, pick
// up and drop off; each trip's ETA, task route and optimized pickup stop are recomputed, and the
// trips and system_status are written into the Firebase stand-in as the real backend writes them.
package backend;

import static backend.BackendServer.byId;
import static backend.BackendServer.distance;
import static backend.BackendServer.iso;
import static backend.BackendServer.obj;
import static backend.BackendServer.pub;

import com.firebase.client.Firebase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The clock ticks every backend.tick milliseconds (system property, 5000 by default); with 0 it
 * only moves when step() is called, as the tests do. A dispatcher's own acts are noShow and cancel.
 */
public final class Dispatch {
    private static final List<String> OPEN = List.of("matched", "driver_arrived", "picked_up");

    private final BackendServer server;
    private Timer timer;

    Dispatch(BackendServer server) {
        this.server = server;
    }

    void start() {
        long period = Long.getLong("backend.tick", 5000);
        if (period > 0) {
            timer = new Timer("dispatch clock", true);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        step();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }, period, period);
        }
    }

    void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /** One tick of the clock: a minute of driving, then matching, ETAs and task routes, and the writes with the system status. */
    public void step() {
        synchronized (server) {
            double perTick = config().get("metres_per_tick").getAsDouble();
            List<JsonObject> changed = new ArrayList<>();
            for (JsonElement driver : list("drivers")) {
                drive(driver.getAsJsonObject(), perTick, changed);
            }
            for (JsonElement e : list("trips")) {
                JsonObject trip = e.getAsJsonObject();
                if (state(trip).equals("matched") && settings().get("optimized_stops_enabled").getAsBoolean()) {
                    optimize(trip);
                } else if (state(trip).equals("new")) {
                    match(trip);
                }
            }
            int waiting = 0;
            double waitMinutes = 0;
            for (JsonElement e : list("trips")) {
                JsonObject trip = e.getAsJsonObject();
                if (OPEN.contains(state(trip))) {
                    long minutes = route(trip, perTick);
                    if (!state(trip).equals("picked_up")) {
                        waiting++;
                        waitMinutes += minutes;
                    }
                    changed.add(trip);
                }
            }
            for (JsonObject trip : changed) {
                write(trip, self());
            }
            writeStatus(waiting > 0 ? (Long) Math.round(waitMinutes / waiting) : nearestMinutes(perTick));
        }
    }

    /** The dispatcher marks the rider of a trip whose driver has arrived as a no-show. */
    public void noShow(int tripId) {
        synchronized (server) {
            JsonObject trip = trip(tripId, "driver_arrived");
            trip.addProperty("no_show_at", iso(server.now()));
            end(trip, "cancelled");
        }
    }

    /** The dispatcher cancels a trip that is not over, with its reason. */
    public void cancel(int tripId, String reason) {
        synchronized (server) {
            JsonObject trip = trip(tripId, "new", "matched", "driver_arrived", "picked_up");
            trip.addProperty("cancelled_at", iso(server.now()));
            trip.addProperty("cancelled_by", "dispatch");
            trip.addProperty("cancelled_reason", reason);
            end(trip, "cancelled");
        }
    }

    /** The trip as the API shows it, its driver expanded as asked ("driver", "driver.vehicle", "driver.gps"). */
    JsonObject tripJson(JsonObject trip, String expand, String self) {
        JsonObject json = pub(trip);
        JsonObject driver = trip.has("_driver") ? byId(list("drivers"), "id", trip.get("_driver").getAsString()) : null;
        if (driver != null && expand != null && expand.contains("driver")) {
            JsonObject d = pub(driver);
            d.addProperty("profile_pic_absolute_url", d.get("profile_pic_absolute_url").getAsString().replace("{self}", self));
            if (!expand.contains("driver.vehicle")) {
                d.add("vehicle", driver.getAsJsonObject("vehicle").get("id"));
            }
            if (!expand.contains("driver.gps")) {
                d.remove("gps");
            }
            json.add("driver", d);
        } else if (driver != null) {
            json.add("driver", driver.get("id"));
        }
        return json;
    }

    /**
     * Writes the trip under riders/<customerId>/trips/<tripId> of the Firebase tree at the
     * settings' firebase_url, as the real backend does; other children there stay.
     */
    void write(JsonObject trip, String self) {
        Map<String, Object> fields = new LinkedHashMap<>();
        tripJson(trip, "driver.vehicle,driver.gps", self).entrySet().forEach(e -> fields.put(e.getKey(), e.getValue()));
        firebase(self, "riders/" + trip.get("customer").getAsString() + "/trips/" + trip.get("id").getAsString(), fields);
    }

    // ---- driving ----

    /** Moves the driver a tick toward its next stop; there it arrives, picks up or drops off. */
    private void drive(JsonObject driver, double perTick, List<JsonObject> changed) {
        List<Object[]> stops = stops(driver);
        if (stops.isEmpty()) {
            return;
        }
        JsonObject trip = (JsonObject) stops.get(0)[0];
        JsonObject to = (JsonObject) stops.get(0)[1];
        JsonObject gps = driver.getAsJsonObject("gps");
        double left = distance(lat(gps), lng(gps), lat(to), lng(to));
        double part = left > perTick ? perTick / left : 1;
        if (left > 0) {
            gps.addProperty("bearing", Math.round((Math.toDegrees(Math.atan2((lng(to) - lng(gps)) * Math.cos(Math.toRadians(lat(gps))),
                    lat(to) - lat(gps))) + 360) % 360));
        }
        gps.addProperty("lat", lat(gps) + (lat(to) - lat(gps)) * part);
        gps.addProperty("lng", lng(gps) + (lng(to) - lng(gps)) * part);
        if (part < 1) {
            return;
        }
        String now = iso(server.now());
        if (to == trip.get("end_location")) {
            trip.addProperty("dropped_off_at", now);
            trip.addProperty("is_completed", true);
            setState(trip, "dropped_off");
        } else if (state(trip).equals("matched")) {
            trip.addProperty("arrived_at", now);
            setState(trip, "driver_arrived");
        } else {
            trip.addProperty("pickedup_at", now);
            setState(trip, "picked_up");
        }
        changed.add(trip);
    }

    /** The driver's stops: pickups of its trips not yet picked up, then their drop-offs, in trip order: {trip, location}. */
    private List<Object[]> stops(JsonObject driver) {
        List<Object[]> pickups = new ArrayList<>();
        List<Object[]> dropOffs = new ArrayList<>();
        for (JsonObject trip : tripsOf(driver)) {
            if (!state(trip).equals("picked_up")) {
                pickups.add(new Object[] {trip, trip.getAsJsonObject("start_location")});
            }
            dropOffs.add(new Object[] {trip, trip.getAsJsonObject("end_location")});
        }
        pickups.addAll(dropOffs);
        return pickups;
    }

    private List<JsonObject> tripsOf(JsonObject driver) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonElement e : list("trips")) {
            JsonObject trip = e.getAsJsonObject();
            if (OPEN.contains(state(trip)) && trip.get("_driver").getAsInt() == driver.get("id").getAsInt()) {
                trips.add(trip);
            }
        }
        return trips;
    }

    /** The nearest driver whose vehicle has the seats and the lift or bike rack asked for. */
    private void match(JsonObject trip) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : list("drivers")) {
            JsonObject driver = e.getAsJsonObject();
            JsonObject vehicle = driver.getAsJsonObject("vehicle");
            if (freeSeats(driver) < trip.get("num_passengers").getAsInt()
                    || trip.get("lift_requested").getAsBoolean() && !vehicle.get("lift_equipped").getAsBoolean()
                    || trip.get("bike_rack_requested").getAsBoolean() && !vehicle.get("bike_rack_equipped").getAsBoolean()) {
                continue;
            }
            JsonObject start = trip.getAsJsonObject("start_location");
            double d = distance(lat(driver.getAsJsonObject("gps")), lng(driver.getAsJsonObject("gps")), lat(start), lng(start));
            if (d < bestDistance) {
                best = driver;
                bestDistance = d;
            }
        }
        if (best != null) {
            trip.add("_driver", best.get("id"));
            trip.addProperty("accepted_at", iso(server.now()));
            setState(trip, "matched");
        }
    }

    private int freeSeats(JsonObject driver) {
        int seats = driver.getAsJsonObject("vehicle").get("capacity").getAsInt();
        for (JsonObject trip : tripsOf(driver)) {
            seats -= trip.get("num_passengers").getAsInt();
        }
        return seats;
    }

    /** Moves the pickup to the nearest seeded stop within walking distance, if there is one. */
    private void optimize(JsonObject trip) {
        if (trip.has("locations_optimized")) {
            return;
        }
        JsonObject start = trip.getAsJsonObject("start_location");
        JsonObject best = null;
        double bestDistance = config().get("walking_metres").getAsDouble();
        for (JsonElement e : state().getAsJsonObject("bus").getAsJsonArray("stops")) {
            JsonObject stop = e.getAsJsonObject();
            double d = distance(lat(start), lng(start), stop.get("stop_lat").getAsDouble(), stop.get("stop_lng").getAsDouble());
            if (d <= bestDistance) {
                best = stop;
                bestDistance = d;
            }
        }
        if (best != null) {
            trip.add("start_location", obj("lat", best.get("stop_lat").getAsDouble(), "lng", best.get("stop_lng").getAsDouble(),
                    "display_name", best.get("stop_name")));
            trip.addProperty("locations_optimized", true);
        }
    }

    /**
     * Sets the trip's ETA to its next stop (pickup, or destination once picked up) from the
     * driver's remaining distance through the stops before it, which are its task route.
     */
    private long route(JsonObject trip, double perTick) {
        JsonObject driver = byId(list("drivers"), "id", trip.get("_driver").getAsString());
        JsonObject from = driver.getAsJsonObject("gps");
        double metres = 0;
        JsonArray taskRoute = new JsonArray();
        for (Object[] stop : stops(driver)) {
            JsonObject at = (JsonObject) stop[1];
            metres += distance(lat(from), lng(from), lat(at), lng(at));
            from = at;
            if (stop[0] == trip) {
                break;
            }
            JsonObject other = (JsonObject) stop[0];
            taskRoute.add(obj("lat", lat(at), "lng", lng(at),
                    "check_sum", other.get("id").getAsInt() * 2 + (at == other.get("end_location") ? 1 : 0)));
        }
        long minutes = (long) Math.ceil(metres / perTick);
        trip.addProperty(state(trip).equals("picked_up") ? "eta_to_destination" : "eta_to_pickup", minutes + " min");
        trip.add("task_route", taskRoute.size() == 0 ? JsonNull.INSTANCE : taskRoute);
        return minutes;
    }

    // ---- system status ----

    /** Minutes for the nearest driver with free seats to reach the service's centre point, or null. */
    private Long nearestMinutes(double perTick) {
        JsonArray centre = settings().getAsJsonArray("center_point");
        Double best = null;
        for (JsonElement e : list("drivers")) {
            JsonObject gps = e.getAsJsonObject().getAsJsonObject("gps");
            double d = distance(lat(gps), lng(gps), centre.get(0).getAsDouble(), centre.get(1).getAsDouble());
            if (freeSeats(e.getAsJsonObject()) > 0 && (best == null || d < best)) {
                best = d;
            }
        }
        return best == null ? null : (long) Math.ceil(best / perTick);
    }

    /** Available within the service hours; the average pickup time of the trips awaiting pickup; the dispatcher's message. */
    private void writeStatus(Long pickupMinutes) {
        JsonElement message = config().get("message");
        boolean hasMessage = message != null && !message.isJsonNull();
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("service_available", server.riderApi.inService().get("in_service_hours").getAsBoolean());
        status.put("avg_pickup_time", pickupMinutes);
        status.put("num_drivers", list("drivers").size());
        status.put("message", hasMessage ? message.getAsString() : null);
        status.put("show_message", hasMessage);
        firebase(self(), "system_status", status);
    }

    // ---- helpers ----

    private void end(JsonObject trip, String state) {
        setState(trip, state);
        write(trip, self());
    }

    private void setState(JsonObject trip, String state) {
        trip.addProperty("state", state);
        trip.addProperty("state_updated_at", iso(server.now()));
    }

    /** The trip of the id in one of the states, else IllegalStateException. */
    private JsonObject trip(int id, String... states) {
        JsonObject trip = byId(list("trips"), "id", String.valueOf(id));
        if (trip == null || !List.of(states).contains(state(trip))) {
            throw new IllegalStateException("No trip " + id + " in state " + String.join(" or ", states));
        }
        return trip;
    }

    private void firebase(String self, String path, Map<String, Object> fields) {
        String url = settings().get("firebase_url").getAsString().replace("{self}", self);
        try {
            new Firebase(url).child(path).updateChildren(fields);
        } catch (LinkageError e) {
            // Started on its own (without Android), no app shares this process's Firebase tree.
        }
    }

    /** This server as an app in the same process reaches it. */
    private String self() {
        return "http://127.0.0.1:" + server.getPort();
    }

    private static String state(JsonObject trip) {
        return trip.get("state").getAsString();
    }

    private static double lat(JsonObject location) {
        return location.get("lat").getAsDouble();
    }

    private static double lng(JsonObject location) {
        return location.get("lng").getAsDouble();
    }

    private JsonObject state() {
        return server.state();
    }

    private JsonObject config() {
        return state().getAsJsonObject("dispatch");
    }

    private JsonObject settings() {
        return state().getAsJsonObject("settings");
    }

    private JsonArray list(String name) {
        return state().getAsJsonArray(name);
    }
}
