// Stand-in for the rider app's backend: the REST API under /api/v2 (ApiInterface), the update check
// /api/apps/{app}/check_updates/, the FAQ page /rider/faq, the SAML sign-in page at / and /media files.
package backend;

import static backend.BackendServer.Call;
import static backend.BackendServer.Refusal;
import static backend.BackendServer.Reply;
import static backend.BackendServer.byId;
import static backend.BackendServer.iso;
import static backend.BackendServer.nextId;
import static backend.BackendServer.obj;
import static backend.BackendServer.pub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class RiderApi {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s:;/]+@[^@\\s:;/]+\\.[^@\\s:;/]+");
    private static final Pattern CARD_TOKEN = Pattern.compile("tok_([a-z]+)_(\\d{4})_\\w+", Pattern.CASE_INSENSITIVE);

    private final BackendServer server;

    RiderApi(BackendServer server) {
        this.server = server;
    }

    private JsonObject state() {
        return server.state();
    }

    private JsonArray list(String name) {
        return state().getAsJsonArray(name);
    }

    private JsonObject settings() {
        return state().getAsJsonObject("settings");
    }

    Reply handle(Call c) {
        // public
        if (c.is("GET", "/api/v2/settings")) {
            return Reply.ok(resolve(settings().deepCopy(), c));
        }
        if (c.is("GET", "/api/apps/*/check_updates")) {
            return checkUpdates(c);
        }
        if (c.is("POST", "/api/v2/authenticate")) {
            JsonObject customer = customerByEmail(required(c, "username"));
            String password = required(c, "password");
            if (customer == null || !customer.has("_password") || !customer.get("_password").getAsString().equals(password)) {
                throw Refusal.invalid("non_field_errors", "Unable to log in with provided credentials.");
            }
            return Reply.ok(authentication(customer));
        }
        if (c.is("POST", "/api/v2/token-refresh")) {
            JsonObject customer;
            try {
                customer = customerOfToken(server.verify(required(c, "token")));
            } catch (IllegalArgumentException e) {
                throw Refusal.invalid("non_field_errors", e.getMessage());
            }
            if (customer == null) {
                throw Refusal.invalid("non_field_errors", "User doesn't exist.");
            }
            return Reply.ok(authentication(customer));
        }
        if (c.is("POST", "/api/v2/customers")) {
            return Reply.json(201, customerJson(createCustomer(c), c));
        }
        if (c.is("POST", "/api/v2/customers/register_by_google_auth_code")) {
            return googleSignIn(c);
        }
        if (c.is("POST", "/api/v2/users/reset_password")) {
            String email = required(c, "email");
            if (customerByEmail(email) == null) {
                throw Refusal.invalid("email", "There is no user registered with the specified email address.");
            }
            mail(email, "Password reset", "Reset your password at " + c.self() + "/reset_password/");
            return Reply.ok(obj("message", "Password reset e-mail has been sent."));
        }
        if (c.is("GET", "/api/v2/serviceregions")) {
            return serviceRegions(c);
        }
        if (c.is("GET", "/rider/faq")) {
            return faq();
        }
        if (c.is("GET", "/") || c.is("POST", "/")) {
            return samlSignIn(c);
        }
        if (c.is("GET", "/media/*")) {
            return media(c.arg(0));
        }

        // signed in: Authorization: JWT <token>
        if (c.is("GET", "/api/v2/customers")) {
            JsonArray customers = new JsonArray();
            customers.add(customerJson(me(c), c));
            return Reply.ok(customers);
        }
        if (c.is("PATCH", "/api/v2/customers/*")) {
            return Reply.ok(customerJson(updateCustomer(own(c), c), c));
        }
        if (c.is("POST", "/api/v2/customers/*/verify")) {
            JsonObject customer = notYetVerified(own(c));
            if (!customer.get("_verification_code").getAsString().equals(c.field("verification_code"))) {
                throw Refusal.invalid("verification_code", "Invalid verification code.");
            }
            customer.addProperty("is_verified", true);
            customer.remove("_verification_code");
            return Reply.ok(obj("message", "Your account has been verified."));
        }
        if (c.is("POST", "/api/v2/customers/*/reverify")) {
            JsonObject customer = notYetVerified(own(c));
            sendVerificationCode(customer);
            return Reply.ok(obj("message", "A new verification code has been sent to " + email(customer) + "."));
        }
        if (c.is("GET", "/api/v2/customers/*/cards")) {
            JsonObject customer = own(c);
            JsonArray cards = new JsonArray();
            for (JsonElement card : list("cards")) {
                if (card.getAsJsonObject().get("_customer").getAsInt() == customer.get("id").getAsInt()) {
                    cards.add(pub(card.getAsJsonObject()));
                }
            }
            return Reply.ok(cards);
        }
        if (c.is("POST", "/api/v2/customers/*/cards")) {
            return addCard(own(c), c);
        }
        if (c.is("POST", "/api/v2/feedback")) {
            JsonObject customer = me(c);
            if (!customer.get("id").getAsString().equals(c.field("customer_id"))) {
                throw Refusal.invalid("customer_id", "Invalid pk \"" + c.field("customer_id") + "\" - object does not exist.");
            }
            list("feedback").add(obj("customer_id", customer.get("id"), "message", required(c, "message"),
                    "created_at", iso(server.now())));
            return Reply.empty(201);
        }
        if (c.is("GET", "/api/v2/aliases/search")) {
            me(c);
            return searchAliases(c);
        }
        if (c.is("GET", "/api/v2/pricing/calculate_fare")) {
            me(c);
            return Reply.ok(obj("fare", fare(c.query)));
        }
        if (c.is("GET", "/api/v2/serviceperiods/in_service")) {
            me(c);
            return Reply.ok(inService());
        }
        if (c.is("POST", "/api/v2/trips")) {
            return Reply.json(201, tripJson(createTrip(me(c), c), c));
        }
        if (c.is("GET", "/api/v2/trips/*")) {
            return Reply.ok(tripJson(ownTrip(c), c));
        }
        if (c.is("PATCH", "/api/v2/trips/*")) {
            return Reply.ok(tripJson(updateTrip(ownTrip(c), c), c));
        }
        if (c.is("POST", "/api/v2/trips/*/ratings")) {
            rate(ownTrip(c), c.field("score"), c.field("comment"));
            return Reply.empty(201);
        }
        if (c.is("GET", "/api/v2/scheduled_rides")) {
            return Reply.ok(scheduledRides(me(c)));
        }
        if (c.is("DELETE", "/api/v2/scheduled_rides/*")) {
            JsonObject customer = me(c);
            JsonObject ride = byId(list("scheduled_rides"), "id", c.arg(0));
            if (ride == null || ride.get("_customer").getAsInt() != customer.get("id").getAsInt()) {
                throw Refusal.status(404, "Not found.");
            }
            list("scheduled_rides").remove(ride);
            return Reply.empty(204);
        }
        return null;
    }

    // ---- accounts ----

    JsonObject customerByEmail(String email) {
        for (JsonElement e : list("customers")) {
            if (email(e.getAsJsonObject()).equalsIgnoreCase(email == null ? "" : email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String email(JsonObject customer) {
        return customer.getAsJsonObject("user").get("email").getAsString();
    }

    private JsonObject customerOfToken(JsonObject claims) {
        if (!claims.has("user_id")) {
            throw new IllegalArgumentException("Error decoding signature.");
        }
        for (JsonElement e : list("customers")) {
            if (e.getAsJsonObject().getAsJsonObject("user").get("id").getAsInt() == claims.get("user_id").getAsInt()) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in customer of "Authorization: JWT <token>", else 401. */
    private JsonObject me(Call c) {
        String header = c.header("Authorization");
        if (header == null || !header.startsWith("JWT ")) {
            throw Refusal.status(401, "Authentication credentials were not provided.");
        }
        try {
            JsonObject customer = customerOfToken(server.verify(header.substring(4).trim()));
            if (customer == null) {
                throw Refusal.status(401, "User doesn't exist.");
            }
            return customer;
        } catch (IllegalArgumentException e) {
            throw Refusal.status(401, e.getMessage());
        }
    }

    /** The signed-in customer when the path's id is theirs; another id is not found. */
    private JsonObject own(Call c) {
        JsonObject customer = me(c);
        if (!customer.get("id").getAsString().equals(c.arg(0))) {
            throw Refusal.status(404, "Not found.");
        }
        return customer;
    }

    private JsonObject authentication(JsonObject customer) {
        Instant now = server.now();
        Instant expiry = now.plusSeconds(state().get("token_lifetime_seconds").getAsLong());
        JsonObject user = customer.getAsJsonObject("user");
        String authToken = server.sign(obj("user_id", user.get("id"), "username", user.get("username"),
                "exp", expiry.getEpochSecond(), "orig_iat", now.getEpochSecond()));
        String firebaseToken = server.sign(obj("uid", customer.get("id").getAsString(), "exp", expiry.getEpochSecond()));
        return obj("auth_token", authToken, "auth_token_expiry", iso(expiry),
                "firebase_token", firebaseToken, "firebase_token_expiry", iso(expiry));
    }

    private JsonObject customerJson(JsonObject customer, Call c) {
        JsonObject json = pub(customer);
        String expand = c.query.get("expand");
        if (expand == null || !expand.contains("user") && !expand.contains("customer")) {
            json.add("user", customer.getAsJsonObject("user").get("id"));
        }
        return json;
    }

    private JsonObject createCustomer(Call c) {
        String email = required(c, "email").trim();
        if (!EMAIL.matcher(email).matches()) {
            throw Refusal.invalid("email", "Enter a valid email address.");
        }
        if (customerByEmail(email) != null) {
            throw Refusal.invalid("email", "A user with that email already exists.");
        }
        String password = required(c, "password");
        String name = required(c, "full_name");
        String phone = c.field("phone_number");
        JsonObject customer = newCustomer(email, name);
        customer.addProperty("_password", password);
        if (phone != null) {
            customer.addProperty("phone_number", phone(phone));
        }
        if (!customer.get("is_verified").getAsBoolean()) {
            sendVerificationCode(customer);
        }
        return customer;
    }

    /** A customer that verifies when the settings want riders verified, and is verified otherwise. */
    private JsonObject newCustomer(String email, String name) {
        int userId = 0;
        for (JsonElement e : list("customers")) {
            userId = Math.max(userId, e.getAsJsonObject().getAsJsonObject("user").get("id").getAsInt());
        }
        JsonObject customer = obj("id", nextId(list("customers")), "full_name", name, "notification_type", "sms",
                "is_verified", !settings().get("rider_verification_enabled").getAsBoolean(),
                "user", obj("id", userId + 1, "username", email, "email", email));
        list("customers").add(customer);
        return customer;
    }

    private JsonObject updateCustomer(JsonObject customer, Call c) {
        String name = c.field("full_name");
        String phone = c.field("phone_number");
        String notification = c.field("notification_type");
        if (name != null && name.trim().isEmpty()) {
            throw Refusal.invalid("full_name", "This field may not be blank.");
        }
        if (notification != null && !notification.equals("sms") && !notification.equals("call")) {
            throw Refusal.invalid("notification_type", "\"" + notification + "\" is not a valid choice.");
        }
        String digits = phone == null ? null : phone(phone);
        if (name != null) {
            customer.addProperty("full_name", name.trim());
        }
        if (digits != null) {
            customer.addProperty("phone_number", digits);
        }
        if (notification != null) {
            customer.addProperty("notification_type", notification);
        }
        return customer;
    }

    /** The digits of a phone number of 10 to 15 digits, else 400. */
    private static String phone(String phone) {
        String digits = phone.replaceAll("[\\s()+.-]", "");
        if (!digits.matches("\\d{10,15}")) {
            throw Refusal.invalid("phone_number", "Enter a valid phone number.");
        }
        return digits;
    }

    private JsonObject notYetVerified(JsonObject customer) {
        if (customer.get("is_verified").getAsBoolean()) {
            throw Refusal.invalid("non_field_errors", "This account is already verified.");
        }
        return customer;
    }

    private void sendVerificationCode(JsonObject customer) {
        String code = String.format("%06d", BackendServer.RANDOM.nextInt(1000000));
        customer.addProperty("_verification_code", code);
        mail(email(customer), "Verification code", "Your verification code is " + code);
    }

    /** Mail is not sent: it is kept in the state's outbox. */
    private void mail(String to, String subject, String text) {
        list("mail").add(obj("to", to, "subject", subject, "text", text, "sent_at", iso(server.now())));
    }

    /**
     * Google's code cannot be exchanged here: the code that the sign-in stand-in issues carries the
     * account's email, and that account is found or registered (verified, as Google verified it).
     */
    private Reply googleSignIn(Call c) {
        Matcher email = EMAIL.matcher(required(c, "code"));
        if (!email.find()) {
            throw Refusal.invalid("code", "Invalid Google authorization code.");
        }
        JsonObject customer = customerByEmail(email.group());
        if (customer == null) {
            customer = newCustomer(email.group(), email.group().substring(0, email.group().indexOf('@')));
            customer.addProperty("is_verified", true);
        }
        return Reply.ok(authentication(customer));
    }

    private static String required(Call c, String field) {
        String value = c.field(field);
        if (value == null) {
            throw Refusal.invalid(field, "This field is required.");
        }
        if (value.trim().isEmpty()) {
            throw Refusal.invalid(field, "This field may not be blank.");
        }
        return value;
    }

    // ---- settings, update check, pages ----

    /** Replaces "{self}" in string settings with this server's address as the client reached it. */
    private static JsonObject resolve(JsonObject json, Call c) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                e.setValue(new JsonPrimitive(e.getValue().getAsString().replace("{self}", c.self())));
            }
        }
        return json;
    }

    private static String appName(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_");
    }

    /** The seeded release when it is for this app and newer than current_version; else no content. */
    private Reply checkUpdates(Call c) {
        JsonObject release = state().getAsJsonObject("release");
        if (!appName(release.get("_app").getAsString()).equals(appName(c.arg(0)))) {
            throw Refusal.status(404, "Not found.");
        }
        int current;
        try {
            current = Integer.parseInt(String.valueOf(c.query.get("current_version")));
        } catch (NumberFormatException e) {
            throw Refusal.invalid("current_version", "A valid integer is required.");
        }
        if (release.get("version_code").getAsInt() <= current) {
            return Reply.empty(204);
        }
        JsonObject json = resolve(pub(release), c);
        json.addProperty("full_update_message", "Version " + release.get("version_name").getAsString()
                + ": " + release.get("update_message").getAsString());
        return Reply.ok(json);
    }

    private Reply faq() {
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>FAQ</title></head><body><h1>")
                .append(escape(settings().get("service_name").getAsString())).append(" FAQ</h1>");
        for (JsonElement e : state().getAsJsonArray("faq")) {
            html.append("<h3>").append(escape(e.getAsJsonObject().get("question").getAsString())).append("</h3><p>")
                    .append(escape(e.getAsJsonObject().get("answer").getAsString())).append("</p>");
        }
        html.append("<p>Dispatch: ").append(escape(settings().get("dispatch_phone_number").getAsString()))
                .append("</p></body></html>");
        return Reply.html(200, html.toString());
    }

    /** The SAML identity provider's page: a form; good credentials set the auth cookies that the app reads. */
    private Reply samlSignIn(Call c) {
        // A real SAML identity provider answers good credentials with a signed SAML response that
        // goes back to the service provider; this page issues no assertion at all and sets the JWT
        // and Firebase tokens as cookies itself, so nothing here follows the SAML exchange.
        String message = "";
        if (c.method.equals("POST")) {
            JsonObject customer = customerByEmail(c.field("username"));
            if (customer != null && customer.has("_password")
                    && customer.get("_password").getAsString().equals(c.field("password"))) {
                Reply reply = Reply.html(200, "<html><body><p>Signed in as " + escape(email(customer)) + "</p></body></html>");
                JsonObject auth = authentication(customer);
                reply.header("Set-Cookie", "authToken=" + auth.get("auth_token").getAsString() + "; Path=/");
                reply.header("Set-Cookie", "authTokenExpiry=" + auth.get("auth_token_expiry").getAsString() + "; Path=/");
                reply.header("Set-Cookie", "firebaseToken=" + auth.get("firebase_token").getAsString() + "; Path=/");
                reply.header("Set-Cookie", "firebaseTokenExpiry=" + auth.get("firebase_token_expiry").getAsString() + "; Path=/");
                return reply;
            }
            message = "<p>Unable to log in with provided credentials.</p>";
        }
        return Reply.html(200, "<html><body><h1>" + escape(settings().get("service_name").getAsString())
                + " sign-in</h1>" + message + "<form method=\"post\" action=\"/\"><input name=\"username\" type=\"email\">"
                + "<input name=\"password\" type=\"password\"><button type=\"submit\">Sign in</button></form></body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The agency logo and the drivers' photos (a plain disc in the primary colour) and the seeded release's package. */
    private Reply media(String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            boolean photo = false;
            for (JsonElement driver : list("drivers")) {
                photo |= driver.getAsJsonObject().get("profile_pic_absolute_url").getAsString().endsWith("/" + name);
            }
            if (photo || settings().get("agency_logo").getAsString().endsWith("/" + name)) {
                BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(Color.decode(settings().get("primary_color").getAsString()));
                g.fillOval(4, 4, 88, 88);
                g.dispose();
                ImageIO.write(image, "png", bytes);
                return new Reply(200, "image/png", bytes.toByteArray());
            }
            JsonObject release = state().getAsJsonObject("release");
            if (release.has("download_url") && !release.get("download_url").isJsonNull()
                    && release.get("download_url").getAsString().endsWith("/" + name)) {
                // The reply is labelled an Android package, but the archive holds only
                // release.json, with no manifest or compiled code, so Android cannot install it
                // the way it would install a real APK.
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("release.json"));
                    zip.write(pub(release).toString().getBytes(StandardCharsets.UTF_8));
                }
                return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    // ---- map, aliases, fares, service hours ----

    private Reply serviceRegions(Call c) {
        String expand = c.query.get("expand");
        JsonArray regions = new JsonArray();
        for (JsonElement e : list("service_regions")) {
            JsonObject region = e.getAsJsonObject();
            JsonObject json = pub(region);
            if (expand != null && expand.contains("shape")) {
                JsonArray path = new JsonArray();
                for (JsonElement point : region.getAsJsonArray("_polygon")) {
                    path.add(obj("latitude", point.getAsJsonArray().get(0), "longitude", point.getAsJsonArray().get(1)));
                }
                json.add("shape", obj("id", region.get("id"), "polygon_path", path));
            } else {
                json.add("shape", region.get("id"));
            }
            regions.add(json);
        }
        return Reply.ok(regions);
    }

    /** By text (name or address containing the query), or by position (aliases within the radius, nearest first, with their distance). */
    private Reply searchAliases(Call c) {
        JsonArray results = new JsonArray();
        String query = c.query.get("query");
        if (query != null) {
            String term = query.trim().toLowerCase(Locale.ROOT);
            for (JsonElement e : list("aliases")) {
                JsonObject alias = e.getAsJsonObject();
                String text = (alias.get("name").getAsString() + " " + alias.get("address").getAsString()).toLowerCase(Locale.ROOT);
                if (!term.isEmpty() && text.contains(term)) {
                    results.add(pub(alias));
                }
            }
        } else {
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(c.query.get("lat"));
                lng = Double.parseDouble(c.query.get("lng"));
            } catch (NullPointerException | NumberFormatException e) {
                throw Refusal.invalid("query", "Give a query, or lat and lng.");
            }
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement e : list("aliases")) {
                JsonObject alias = pub(e.getAsJsonObject());
                double d = BackendServer.distance(lat, lng, alias.get("lat").getAsDouble(), alias.get("lng").getAsDouble());
                if (d <= state().get("nearby_radius_meters").getAsDouble()) {
                    alias.addProperty("distance", Math.round(d * 10) / 10.0);
                    near.add(alias);
                }
            }
            near.sort(Comparator.comparingDouble(a -> a.get("distance").getAsDouble()));
            near.forEach(results::add);
        }
        return Reply.ok(obj("count", results.size(), "results", results));
    }

    /** The sum of count x current fare over the passenger types named (by label) in the query. */
    private double fare(Map<String, String> query) {
        double fare = 0;
        for (Map.Entry<String, String> param : query.entrySet()) {
            for (JsonElement e : settings().getAsJsonArray("passenger_types")) {
                JsonObject type = e.getAsJsonObject();
                if (type.get("label").getAsString().equalsIgnoreCase(param.getKey())) {
                    int count;
                    try {
                        count = Integer.parseInt(param.getValue().trim());
                    } catch (NumberFormatException ex) {
                        count = -1;
                    }
                    if (count < 0) {
                        throw Refusal.invalid(param.getKey(), "A valid integer is required.");
                    }
                    fare += count * type.get("current_fare").getAsDouble();
                }
            }
        }
        return Math.round(fare * 100) / 100.0;
    }

    /** Whether now is inside a service period (in the settings' time zone), and the current or next period. */
    JsonObject inService() {
        ZoneId zone = ZoneId.of(settings().get("timezone").getAsString());
        ZonedDateTime now = server.now().atZone(zone);
        LocalTime time = now.toLocalTime();
        for (int day = 0; day <= 7; day++) {
            LocalDate date = now.toLocalDate().plusDays(day);
            JsonObject best = null;
            for (JsonElement e : state().getAsJsonArray("service_periods")) {
                JsonObject period = e.getAsJsonObject();
                LocalTime start = LocalTime.parse(period.get("start_time").getAsString());
                LocalTime end = LocalTime.parse(period.get("end_time").getAsString());
                boolean onDay = period.getAsJsonArray("days").contains(new JsonPrimitive(date.getDayOfWeek().getValue()));
                if (!onDay || (day == 0 && !end.isAfter(time))) {
                    continue;
                }
                if (day == 0 && !start.isAfter(time)) {
                    return periodJson(true, "Today", period);
                }
                if (best == null || start.isBefore(LocalTime.parse(best.get("start_time").getAsString()))) {
                    best = period;
                }
            }
            if (best != null) {
                DayOfWeek dow = date.getDayOfWeek();
                return periodJson(false, day == 0 ? "Today" : day == 1 ? "Tomorrow"
                        : dow.getDisplayName(TextStyle.FULL, Locale.US), best);
            }
        }
        return obj("in_service_hours", false);
    }

    private static JsonObject periodJson(boolean inService, String day, JsonObject period) {
        DateTimeFormatter hms = DateTimeFormatter.ofPattern("HH:mm:ss");
        return obj("in_service_hours", inService, "next_service_day", day,
                "next_start_time", hms.format(LocalTime.parse(period.get("start_time").getAsString())),
                "next_end_time", hms.format(LocalTime.parse(period.get("end_time").getAsString())));
    }

    private boolean serviceable(double lat, double lng) {
        boolean inside = false;
        for (JsonElement e : list("service_regions")) {
            JsonObject region = e.getAsJsonObject();
            if (contains(region.getAsJsonArray("_polygon"), lat, lng)) {
                if (!region.get("serviceable").getAsBoolean()) {
                    return false;
                }
                inside = true;
            }
        }
        return inside;
    }

    /** Ray casting over the polygon's [lat, lng] points. */
    private static boolean contains(JsonArray polygon, double lat, double lng) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double latI = polygon.get(i).getAsJsonArray().get(0).getAsDouble();
            double lngI = polygon.get(i).getAsJsonArray().get(1).getAsDouble();
            double latJ = polygon.get(j).getAsJsonArray().get(0).getAsDouble();
            double lngJ = polygon.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((lngI > lng) != (lngJ > lng) && lat < (latJ - latI) * (lng - lngI) / (lngJ - lngI) + latI) {
                inside = !inside;
            }
        }
        return inside;
    }

    // ---- trips ----

    private JsonObject createTrip(JsonObject customer, Call c) {
        JsonObject start = location(c, "start_location", "pickup");
        JsonObject end = location(c, "end_location", "drop-off");
        int passengers;
        try {
            passengers = Integer.parseInt(String.valueOf(c.field("num_passengers")).trim());
        } catch (NumberFormatException e) {
            throw Refusal.invalid("num_passengers", "A valid integer is required.");
        }
        if (passengers < 1) {
            throw Refusal.invalid("num_passengers", "Ensure this value is greater than or equal to 1.");
        }
        JsonArray types = c.body.has("passengers") ? c.body.getAsJsonArray("passengers") : new JsonArray();
        for (JsonElement e : types) {
            String typeId = e.getAsJsonObject().get("passenger_type_id").getAsString();
            if (byId(settings().getAsJsonArray("passenger_types"), "id", typeId) == null) {
                throw Refusal.invalid("passengers", "Invalid passenger type \"" + typeId + "\".");
            }
        }
        String now = iso(server.now());
        JsonObject trip = obj("id", nextId(list("trips")), "state", "new", "customer", customer.get("id"),
                "start_location", start, "end_location", end,
                "original_start_location", start.deepCopy(), "original_end_location", end.deepCopy(),
                "complete_start_address", obj("display_address", address(start)),
                "complete_end_address", obj("display_address", address(end)),
                "num_passengers", passengers, "passengers", types,
                "bike_rack_requested", Boolean.parseBoolean(c.field("bike_rack_requested")),
                "lift_requested", Boolean.parseBoolean(c.field("lift_requested")),
                "rider_comments", c.field("rider_comments"),
                "request_created_at", now, "state_updated_at", now,
                "is_completed", false, "is_scheduled", false, "walkon", false);
        list("trips").add(trip);
        tripChanged(trip, c);
        return trip;
    }

    /** A location {lat, lng, display_name} of the body, refused when outside every serviceable region. */
    private JsonObject location(Call c, String field, String what) {
        JsonElement value = c.body.get(field);
        double lat;
        double lng;
        try {
            lat = value.getAsJsonObject().get("lat").getAsDouble();
            lng = value.getAsJsonObject().get("lng").getAsDouble();
        } catch (RuntimeException e) {
            throw Refusal.invalid(field, "A location with lat and lng is required.");
        }
        if (!serviceable(lat, lng)) {
            throw Refusal.invalid(field, "The " + what + " location is outside the service area.");
        }
        JsonElement name = value.getAsJsonObject().get("display_name");
        return obj("lat", lat, "lng", lng, "display_name", name == null || name.isJsonNull() ? null : name.getAsString());
    }

    /** The address of the alias at the location, else its display name. */
    private String address(JsonObject location) {
        for (JsonElement e : list("aliases")) {
            JsonObject alias = e.getAsJsonObject();
            if (alias.get("lat").getAsDouble() == location.get("lat").getAsDouble()
                    && alias.get("lng").getAsDouble() == location.get("lng").getAsDouble()) {
                return alias.get("address").getAsString();
            }
        }
        JsonElement name = location.get("display_name");
        return name == null || name.isJsonNull() ? null : name.getAsString();
    }

    private JsonObject ownTrip(Call c) {
        JsonObject customer = me(c);
        JsonObject trip = byId(list("trips"), "id", c.arg(0));
        if (trip == null || trip.get("customer").getAsInt() != customer.get("id").getAsInt()) {
            throw Refusal.status(404, "Not found.");
        }
        return trip;
    }

    /**
     * The rider's own changes: a cancel (cancelled_at, cancelled_by) or a rating (customer_rating).
     * Other fields are read-only here: the driver's and dispatch's timestamps and the locations that
     * dispatch sets (Dispatch).
     */
    private JsonObject updateTrip(JsonObject trip, Call c) {
        String cancelledAt = c.field("cancelled_at");
        if (cancelledAt != null) {
            if (trip.has("dropped_off_at") || trip.has("cancelled_at") || trip.has("no_show_at")) {
                throw Refusal.invalid("non_field_errors", "This trip is already over.");
            }
            trip.addProperty("cancelled_at", cancelledAt.isEmpty() ? iso(server.now()) : cancelledAt);
            trip.addProperty("cancelled_by", c.field("cancelled_by"));
            trip.addProperty("state", "cancelled");
            trip.addProperty("state_updated_at", iso(server.now()));
        }
        if (c.field("customer_rating") != null) {
            rate(trip, c.field("customer_rating"), null);
        }
        tripChanged(trip, c);
        return trip;
    }

    private void rate(JsonObject trip, String value, String comment) {
        int score;
        try {
            score = Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) {
            throw Refusal.invalid("score", "Ensure this value is between 1 and 5.");
        }
        if (!trip.has("dropped_off_at")) {
            throw Refusal.invalid("non_field_errors", "Only a completed trip can be rated.");
        }
        if (trip.has("customer_rating")) {
            throw Refusal.invalid("non_field_errors", "This trip has already been rated.");
        }
        trip.addProperty("customer_rating", score);
        trip.addProperty("_rating_comment", comment);
    }

    private JsonObject tripJson(JsonObject trip, Call c) {
        String expand = c.query.get("expand");
        JsonObject json = server.dispatch().tripJson(trip, expand, c.self());
        if (expand != null && expand.contains("customer")) {
            JsonObject customer = byId(list("customers"), "id", trip.get("customer").getAsString());
            json.add("customer", customer == null ? trip.get("customer") : customerJson(customer, c));
        }
        return json;
    }

    /** Called when a trip is created or changed: written into the Firebase tree as the real backend does. */
    private void tripChanged(JsonObject trip, Call c) {
        server.dispatch().write(trip, c.self());
    }

    // ---- cards, scheduled rides ----

    /** The Stripe stand-in's token names the card: tok_<brand>_<last four digits>_<id>. The card added is the one in use from then on. */
    private Reply addCard(JsonObject customer, Call c) {
        Matcher token = CARD_TOKEN.matcher(required(c, "stripe_token"));
        if (!token.matches()) {
            throw Refusal.invalid("stripe_token", "Invalid card token.");
        }
        for (JsonElement e : list("cards")) {
            if (e.getAsJsonObject().get("_customer").getAsInt() == customer.get("id").getAsInt()) {
                e.getAsJsonObject().addProperty("in_use", false);
            }
        }
        String brand = token.group(1).toLowerCase(Locale.ROOT);
        JsonObject card = obj("id", nextId(list("cards")), "_customer", customer.get("id"),
                "card_type", Character.toUpperCase(brand.charAt(0)) + brand.substring(1),
                "last_four_digits", token.group(2), "in_use", true);
        list("cards").add(card);
        return Reply.json(201, pub(card));
    }

    /** The customer's rides, soonest first; seeded ones are due _in_days days from today at _time (settings' time zone). */
    private JsonArray scheduledRides(JsonObject customer) {
        ZoneId zone = ZoneId.of(settings().get("timezone").getAsString());
        List<JsonObject> rides = new ArrayList<>();
        for (JsonElement e : list("scheduled_rides")) {
            JsonObject ride = e.getAsJsonObject();
            if (ride.get("_customer").getAsInt() == customer.get("id").getAsInt()) {
                JsonObject json = pub(ride);
                ZonedDateTime when = server.now().atZone(zone).toLocalDate().plusDays(ride.get("_in_days").getAsInt())
                        .atTime(LocalTime.parse(ride.get("_time").getAsString())).atZone(zone);
                json.addProperty("scheduled_time", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(when));
                rides.add(json);
            }
        }
        rides.sort(Comparator.comparing(r -> ZonedDateTime.parse(r.get("scheduled_time").getAsString())));
        JsonArray json = new JsonArray();
        rides.forEach(json::add);
        return json;
    }
}
