// Stand-in for the rider app's bus tracking backend (BustrackingInterface, /api/v1): trips, stop times,
// shapes and vehicle positions computed from the seed's timetable (first and last departure, headway,
// minutes from the first stop) and the current time.
package backend;

import static backend.BackendServer.Call;
import static backend.BackendServer.Refusal;
import static backend.BackendServer.Reply;
import static backend.BackendServer.byId;
import static backend.BackendServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class BusApi {
    private final BackendServer server;

    BusApi(BackendServer server) {
        this.server = server;
    }

    private JsonObject bus() {
        return server.state().getAsJsonObject("bus");
    }

    private ZoneId zone() {
        return ZoneId.of(server.state().getAsJsonObject("settings").get("timezone").getAsString());
    }

    Reply handle(Call c) {
        if (c.is("GET", "/api/v1/trips")) {
            // one trip per pattern: the one running now, else the next to leave
            JsonArray trips = new JsonArray();
            for (JsonElement p : bus().getAsJsonArray("patterns")) {
                for (ZonedDateTime departure : departures(p.getAsJsonObject())) {
                    if (departure.plusSeconds(duration(p.getAsJsonObject())).toInstant().isAfter(server.now())) {
                        trips.add(trip(p.getAsJsonObject(), departure));
                        break;
                    }
                }
            }
            return Reply.ok(trips);
        }
        if (c.is("GET", "/api/v1/announcements")) {
            JsonArray announcements = new JsonArray();
            for (JsonElement e : bus().getAsJsonArray("announcements")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject route = a.get("_route_id").isJsonNull() ? null : route(a.get("_route_id").getAsString());
                announcements.add(obj("id", a.get("id"), "message", a.get("message"),
                        "for_entire_system", route == null, "route", route));
            }
            return Reply.ok(announcements);
        }
        if (c.is("GET", "/api/v1/routes/*/stoptimes")) {
            return stopTimes(c.arg(0));
        }
        if (c.is("GET", "/api/v1/trips/*/shape")) {
            JsonObject pattern = patternOfTrip(c.arg(0));
            JsonArray shape = new JsonArray();
            JsonArray points = bus().getAsJsonObject("shapes").getAsJsonArray(pattern.get("shape_id").getAsString());
            for (int i = 0; i < points.size(); i++) {
                shape.add(obj("shape_id", pattern.get("shape_id"), "shape_pt_sequence", i + 1,
                        "shape_pt_lat", points.get(i).getAsJsonArray().get(0).getAsString(),
                        "shape_pt_lng", points.get(i).getAsJsonArray().get(1).getAsString()));
            }
            return Reply.ok(shape);
        }
        if (c.is("GET", "/api/v1/positions")) {
            return positions();
        }
        return null;
    }

    /** Per stop of the route, in order, its next two arrivals: seconds from now, with the trip and the stop. */
    private Reply stopTimes(String routeId) {
        if (route(routeId) == null) {
            throw Refusal.status(404, "Not found.");
        }
        JsonArray byStop = new JsonArray();
        for (JsonElement p : bus().getAsJsonArray("patterns")) {
            JsonObject pattern = p.getAsJsonObject();
            if (!pattern.get("route_id").getAsString().equals(routeId)) {
                continue;
            }
            for (JsonElement s : pattern.getAsJsonArray("stops")) {
                String stopId = s.getAsJsonArray().get(0).getAsString();
                int offset = s.getAsJsonArray().get(1).getAsInt() * 60;
                JsonArray times = new JsonArray();
                for (ZonedDateTime departure : departures(pattern)) {
                    Instant arrival = departure.plusSeconds(offset).toInstant();
                    if (!arrival.isBefore(server.now()) && times.size() < 2) {
                        times.add(obj("seconds", arrival.getEpochSecond() - server.now().getEpochSecond(),
                                "scheduled", true, "trip", trip(pattern, departure),
                                "stop", byId(bus().getAsJsonArray("stops"), "stop_id", stopId)));
                    }
                }
                byStop.add(times);
            }
        }
        return Reply.ok(byStop);
    }

    /** The buses running now, each placed along its shape by the share of its trip's time gone by. */
    private Reply positions() {
        JsonArray positions = new JsonArray();
        JsonArray patterns = bus().getAsJsonArray("patterns");
        for (int p = 0; p < patterns.size(); p++) {
            JsonObject pattern = patterns.get(p).getAsJsonObject();
            List<ZonedDateTime> departures = departures(pattern);
            for (int d = 0; d < departures.size(); d++) {
                long elapsed = server.now().getEpochSecond() - departures.get(d).toEpochSecond();
                if (elapsed < 0 || elapsed >= duration(pattern)) {
                    continue;
                }
                JsonArray points = bus().getAsJsonObject("shapes").getAsJsonArray(pattern.get("shape_id").getAsString());
                double[] at = along(points, (double) elapsed / duration(pattern));
                positions.add(obj("id", (p + 1) * 1000 + d % 1000, "trip", trip(pattern, departures.get(d)),
                        "latitude", String.valueOf(at[0]), "longitude", String.valueOf(at[1]),
                        "bearing", Math.round(at[2]), "timestamp", BackendServer.iso(server.now())));
            }
        }
        return Reply.ok(positions);
    }

    /** {lat, lng, bearing} at the given share (0..1) of the polyline's length. */
    private static double[] along(JsonArray points, double share) {
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            total += segment(points, i);
        }
        double left = share * total;
        for (int i = 1; i < points.size(); i++) {
            double length = segment(points, i);
            if (left <= length || i == points.size() - 1) {
                double f = length == 0 ? 0 : Math.min(1, left / length);
                double lat1 = points.get(i - 1).getAsJsonArray().get(0).getAsDouble();
                double lng1 = points.get(i - 1).getAsJsonArray().get(1).getAsDouble();
                double lat2 = points.get(i).getAsJsonArray().get(0).getAsDouble();
                double lng2 = points.get(i).getAsJsonArray().get(1).getAsDouble();
                double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
                double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                        - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
                double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
                return new double[]{lat1 + f * (lat2 - lat1), lng1 + f * (lng2 - lng1), bearing};
            }
            left -= length;
        }
        JsonArray only = points.get(0).getAsJsonArray();
        return new double[]{only.get(0).getAsDouble(), only.get(1).getAsDouble(), 0};
    }

    private static double segment(JsonArray points, int i) {
        JsonArray a = points.get(i - 1).getAsJsonArray();
        JsonArray b = points.get(i).getAsJsonArray();
        return BackendServer.distance(a.get(0).getAsDouble(), a.get(1).getAsDouble(), b.get(0).getAsDouble(), b.get(1).getAsDouble());
    }

    /** Departures of yesterday, today and tomorrow (time zone of the settings), in order. */
    private List<ZonedDateTime> departures(JsonObject pattern) {
        List<ZonedDateTime> departures = new ArrayList<>();
        LocalTime first = LocalTime.parse(pattern.get("first_departure").getAsString());
        LocalTime last = LocalTime.parse(pattern.get("last_departure").getAsString());
        LocalDate today = server.now().atZone(zone()).toLocalDate();
        for (int day = -1; day <= 1; day++) {
            for (LocalTime t = first; !t.isAfter(last); t = t.plusMinutes(pattern.get("headway_minutes").getAsInt())) {
                departures.add(today.plusDays(day).atTime(t).atZone(zone()));
                if (t.plusMinutes(pattern.get("headway_minutes").getAsInt()).isBefore(t)) {
                    break;
                }
            }
        }
        return departures;
    }

    /** Seconds from the first stop to the last. */
    private static long duration(JsonObject pattern) {
        JsonArray stops = pattern.getAsJsonArray("stops");
        return stops.get(stops.size() - 1).getAsJsonArray().get(1).getAsLong() * 60;
    }

    private JsonObject trip(JsonObject pattern, ZonedDateTime departure) {
        return obj("trip_id", pattern.get("id").getAsString() + "-" + departure.format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmm")),
                "route", route(pattern.get("route_id").getAsString()), "trip_headsign", pattern.get("trip_headsign"),
                "direction_id", pattern.get("direction_id"), "shape_id", pattern.get("shape_id"),
                "wheelchair_accessible", pattern.get("wheelchair_accessible"), "is_frequency_based", false);
    }

    /** The pattern of a trip id made by trip(): "<pattern id>-<yyyyMMdd>-<HHmm>". */
    private JsonObject patternOfTrip(String tripId) {
        for (JsonElement p : bus().getAsJsonArray("patterns")) {
            String id = p.getAsJsonObject().get("id").getAsString();
            if (tripId.startsWith(id + "-") && tripId.substring(id.length() + 1).matches("\\d{8}-\\d{4}")) {
                return p.getAsJsonObject();
            }
        }
        throw Refusal.status(404, "Not found.");
    }

    private JsonObject route(String routeId) {
        JsonObject route = byId(bus().getAsJsonArray("routes"), "route_id", routeId);
        return route == null ? null : route.deepCopy();
    }
}
