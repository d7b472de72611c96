// Stand-in for the rider app's backend (its REST API /api/v2, the bus tracking API /api/v1, the update
// check, the FAQ and SAML sign-in pages): a small HTTP server on 127.0.0.1 with in-memory state seeded
// from seed.json. Every answer is computed from the request and that state; Dispatch moves the trips.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server. Port 18080 unless the system property backend.port says otherwise. Requests are
 * handled one at a time on the server's thread, under the lock of this object.
 */
public final class BackendServer {
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer server;
    private JsonObject state;
    private Clock clock = Clock.systemUTC();
    final RiderApi riderApi = new RiderApi(this);
    private final BusApi busApi = new BusApi(this);
    private final Dispatch dispatch = new Dispatch(this);

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        reset();
    }

    /** Starts on the port of the system property backend.port, else 18080, and keeps running. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Integer.getInteger("backend.port", DEFAULT_PORT)).start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.getPort());
    }

    public BackendServer start() {
        server.start();
        dispatch.start();
        return this;
    }

    public void stop() {
        dispatch.stop();
        server.stop(0);
    }

    /** The dispatch side: its clock and the dispatcher's acts. */
    public Dispatch dispatch() {
        return dispatch;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Drops every change and goes back to the seed data. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json of the backend stand-in cannot be read", e);
        }
    }

    /** The live state (the seed's layout); a run or a test may change it, holding this object's lock. */
    public synchronized JsonObject state() {
        return state;
    }

    /** The clock that service hours, bus times, tokens and timestamps are computed from. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** The code that the stand-in has "sent" to this email for account verification, or null. */
    public synchronized String verificationCode(String email) {
        JsonObject customer = riderApi.customerByEmail(email);
        return customer == null || !customer.has("_verification_code") ? null
                : customer.get("_verification_code").getAsString();
    }

    Instant now() {
        return clock.instant();
    }

    Clock clock() {
        return clock;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            synchronized (this) {
                reply = call.path.startsWith("/api/v1/") ? busApi.handle(call) : riderApi.handle(call);
            }
            if (reply == null) {
                reply = Reply.detail(404, "Not found.");
            }
        } catch (Refusal refusal) {
            reply = refusal.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.detail(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        for (Map.Entry<String, List<String>> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().put(header.getKey(), header.getValue());
        }
        if (reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    // ---- tokens: HS256 JSON web tokens signed with the seed's secret ----

    String sign(JsonObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + b64.encodeToString(hmac(unsigned));
    }

    /** The claims of a token signed here and not expired; else IllegalArgumentException with the reason. */
    JsonObject verify(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3 || !java.security.MessageDigest.isEqual(hmac(parts[0] + "." + parts[1]),
                decode(parts[2]))) {
            throw new IllegalArgumentException("Error decoding signature.");
        }
        JsonObject claims = JsonParser.parseString(new String(decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (claims.get("exp").getAsLong() <= now().getEpochSecond()) {
            throw new IllegalArgumentException("Signature has expired.");
        }
        return claims;
    }

    private byte[] decode(String part) {
        try {
            return Base64.getUrlDecoder().decode(part);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(state.get("jwt_secret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers shared by the APIs ----

    static final SecureRandom RANDOM = new SecureRandom();

    /** ISO 8601 in UTC with microseconds, as the real backend writes its timestamps (the trip screen parses them so). */
    static String iso(Instant instant) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX").format(instant.atOffset(ZoneOffset.UTC));
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            String k = (String) keysAndValues[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v != null) {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    /** A copy without the stand-in's private keys (those starting with "_"). */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return copy;
    }

    static JsonObject byId(JsonArray list, String idKey, String id) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(idKey) && o.get(idKey).getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** One request: method, path, query, headers and the body's fields (JSON, multipart or form). */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final JsonObject body;
        final HttpExchange exchange;
        final List<String> args = new ArrayList<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parsePairs(exchange.getRequestURI().getRawQuery(), query);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            body = parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), bytes.toByteArray());
        }

        /** Matches "METHOD /a/ * /b" segment by segment ("*" takes any one); trailing slashes do not count. */
        boolean is(String method, String pattern) {
            if (!this.method.equals(method)) {
                return false;
            }
            String[] want = pattern.replaceAll("^/|/$", "").split("/");
            String[] have = path.replaceAll("^/|/$", "").split("/");
            if (want.length != have.length) {
                return false;
            }
            args.clear();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*")) {
                    args.add(have[i]);
                } else if (!want[i].equals(have[i])) {
                    return false;
                }
            }
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        /** A body field as text, or null when absent or JSON null. */
        String field(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** "http://host:port" as the client addressed this server. */
        String self() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        }

        private static void parsePairs(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        private static JsonObject parseBody(String contentType, byte[] bytes) {
            JsonObject fields = new JsonObject();
            String type = contentType == null ? "" : contentType.toLowerCase();
            if (bytes.length == 0) {
                return fields;
            }
            if (type.startsWith("application/json")) {
                JsonElement json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                return json.isJsonObject() ? json.getAsJsonObject() : fields;
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                Map<String, String> pairs = new LinkedHashMap<>();
                parsePairs(new String(bytes, StandardCharsets.UTF_8), pairs);
                pairs.forEach(fields::addProperty);
                return fields;
            }
            if (type.startsWith("multipart/")) {
                // Bytes are kept one char each (ISO-8859-1) while splitting, then each value is read as UTF-8.
                String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
                String raw = new String(bytes, StandardCharsets.ISO_8859_1);
                for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
                    int split = part.indexOf("\r\n\r\n");
                    if (split < 0) {
                        continue;
                    }
                    String headers = part.substring(0, split);
                    String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                    String value = new String(part.substring(split + 4).replaceAll("\r\n$", "")
                            .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    if (headers.toLowerCase().contains("application/json")) {
                        // Retrofit sends non-String parts (ints, booleans) through its JSON converter.
                        JsonElement json = JsonParser.parseString(value);
                        fields.add(name, json);
                    } else {
                        fields.addProperty(name, value);
                    }
                }
            }
            return fields;
        }
    }

    /** An answer: status, content type, body and extra headers. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement json) {
            return json(200, json);
        }

        static Reply empty(int status) {
            return new Reply(status, null, new byte[0]);
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        /** The {"detail": message} body that 401, 403 and 404 answers carry. */
        static Reply detail(int status, String message) {
            return json(status, obj("detail", message));
        }

        Reply header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }
    }

    /** Ends a request with an error answer. */
    static final class Refusal extends RuntimeException {
        final Reply reply;

        Refusal(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }

        /** 400 with {field: [message]}, the body whose leaf values the app shows. */
        static Refusal invalid(String field, String message) {
            JsonArray messages = new JsonArray();
            messages.add(message);
            return new Refusal(Reply.json(400, obj(field, messages)));
        }

        static Refusal status(int status, String message) {
            return new Refusal(Reply.detail(status, message));
        }
    }
}
