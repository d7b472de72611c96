/*
 * Robolectric tests that drive MainActivity_ through a ride's life against an in-process
 * BackendServer. Before each test the server's state is reset, service hours are widened, the demo
 * customer signs in, the activity is built, and one trip is created through TripServiceImpl. Each
 * test then advances the trip with backend.dispatch().step() and checks what the app shows: the
 * title, notification 3, map markers, dialogs and the fragment in the container. The server's JSON
 * state is always read under the server's own lock, the same lock its request thread holds. After
 * each test the bus's default instance and running animations are cleared so the next test starts
 * without old subscribers.
 */
package com.lordedex.platform.leonidas.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lordedex.platform.fragment.JobsTestSupport.clearStatic;
import static com.lordedex.platform.fragment.JobsTestSupport.field;
import static com.lordedex.platform.fragment.JobsTestSupport.idle;
import static com.lordedex.platform.fragment.JobsTestSupport.run;
import static com.lordedex.platform.fragment.JobsTestSupport.signIn;
import static com.lordedex.platform.fragment.JobsTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.directions.route.Routing;
import com.firebase.client.Firebase;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.lordedex.platform.event.LocationsOptimizedHolder;
import com.lordedex.platform.event.GpsHolder;
import com.lordedex.platform.event.LocationHolder;
import com.lordedex.platform.event.NewTripHolder;
import com.lordedex.platform.event.TripUpdateHolder;
import com.lordedex.platform.fragment.ProfileFragment_;
import com.lordedex.platform.fragment.RequestFragment_;
import com.lordedex.platform.leonidas.activity.MainActivity_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Trip;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.service.TripServiceImpl;
import com.lordedex.platform.view.MyEditText;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * The live trip and its end: signed in as the demo customer, a ride requested; the
 * backend stand-in's dispatch moves the trip on, one step of its clock at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
    /**
     * Shared by every test in the class; only reset() in requestRide brings its state back to the
     * seed between tests.
     */
    private static BackendServer backend;
    private Context context;
    private ActivityController<MainActivity_> screen;
    private MainActivity_ main;
    private int tripId;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the system pick a free port; anotherRiderRequests reads the chosen one back
        // through getPort(). start() also starts the dispatch side.
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Signed in, on the main screen, with a ride requested (the request screen's call). */
    @Before
    public void requestRide() throws Exception {
        // This must come before the service periods are added, because reset() reloads the seed
        // and would drop them.
        backend.reset();
        // Each step writes system_status: in service at whatever hour the test runs.
        synchronized (backend) {
            // The lock is needed because the server handles each request while synchronized on the
            // same object, so this write cannot interleave with a request.
            backend.state().add("service_periods", com.google.gson.JsonParser.parseString(
                    "[{\"days\": [1, 2, 3, 4, 5, 6, 7], \"start_time\": \"00:00:00\", \"end_time\": \"23:59:59\"}]"));
        }
        context = RuntimeEnvironment.getApplication();
        signIn(backend);
        // setup() takes the activity through create, start and resume. The controller is kept so
        // that the cancel test can pause and resume it later.
        screen = Robolectric.buildActivity(MainActivity_.class).setup();
        main = screen.get();
        // Every test assumes that it starts from the request screen, which the sign-in above leads
        // to.
        waitFor(() -> shown() instanceof RequestFragment_);

        HashMap<String, Object> params = new HashMap<>();
        // Coordinates are sent as strings. The end point 37.8711, -122.2508 comes back in the
        // walking navigation intent that completedTripOffersWalkingNavigationToTheDestination
        // checks.
        params.put("start_location", map("lat", "37.8697", "lng", "-122.2590", "display_name", "Sproul Hall"));
        params.put("end_location", map("lat", "37.8711", "lng", "-122.2508", "display_name", "Hillside Stadium"));
        params.put("passengers", java.util.Collections.singletonList(map("passenger_type_id", 1, "quantity", 1)));
        params.put("num_passengers", "1");
        TripServiceImpl trips = TripServiceImpl.create(context);
        run(trips, () -> trips.createTrip(params));
        synchronized (backend) {
            // The trip created here is taken to be element 0 of trips. tripState and the rating
            // checks read that index, even after a second rider's trip exists.
            tripId = backend.state().getAsJsonArray("trips").get(0).getAsJsonObject().get("id").getAsInt();
        }
    }

    /**
     * This test's screens stay subscribed to the bus; the next test class gets a fresh one. Their
     * animations, which the main loop's clock left unfinished, end with them.
     */
    @After
    public void dropBus() throws Exception {
        // Dropping the static default instance makes the next EventBus.getDefault() build a new
        // bus, so fragments from this test no longer receive events.
        clearStatic(EventBus.class, "defaultInstance");
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /** A step of the dispatch clock: the nearest driver (Dana, 800 m west) takes the trip; the trip screen shows them. */
    private void driverMatches() throws Exception {
        backend.dispatch().step();
        // "Driver Info: " is 13 characters, so a length above 13 means a driver name has been
        // appended, not just the label.
        waitFor(() -> shown() instanceof TripFragment_ && trip().driverInfoView.getText().length() > 13);
    }

    @Test
    public void matchedTripShowsTheTripScreenWithDriverVehicleMarkersAndNotifications() throws Exception {
        driverMatches();
        TripFragment trip = trip();
        // After one dispatch step the driver is 2 minutes out, and the title reflects that pickup
        // estimate.
        assertEquals("Pickup in 2 min", main.getTitle().toString());
        assertEquals("Driver Info: Dana Driver", trip.driverInfoView.getText().toString());
        assertTrue(trip.vehicleInfoView.getText().toString().startsWith("Blue Prius"));
        // field reads the fragment's private vehicleMarker by name, so renaming that member breaks
        // this test.
        Marker vehicle = (Marker) field(trip, "vehicleMarker");
        assertTrue(vehicle.isVisible());
        // The pickup is at -122.2590. At latitude 37.87 one degree of longitude is about 87,800 m,
        // so -122.2681 is 0.0091° ≈ 800 m west, matching Dana's start.
        assertEquals(-122.2681, vehicle.getPosition().longitude, 1e-9);
        assertEquals("Pickup: Sproul Hall", ((Marker) field(trip, "pickupMarker")).getTitle());
        assertEquals("Dropoff: Hillside Stadium", ((Marker) field(trip, "dropoffMarker")).getTitle());
        assertEquals("Driver on the way", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dana Driver is on the way, arriving in 2 min", notification().extras.getString(Notification.EXTRA_TEXT));

        // Another rider asks for a ride from the Campus Main Gate: Dana, 400 m nearer now, takes it too.
        anotherRiderRequests();
        backend.dispatch().step();
        waitFor(() -> "Pickup in 1 min".equals(main.getTitle().toString()));
        // From -122.2681 to -122.2635 is 0.0046° ≈ 400 m, the move toward the other rider's pickup
        // at -122.26.
        assertEquals(-122.2635, vehicle.getPosition().longitude, 1e-4);
        // The marker moved east along almost the same latitude, so its rotation is taken as a
        // bearing near 90°, within 5°.
        assertEquals(90f, vehicle.getRotation(), 5f);

        backend.dispatch().step();
        waitFor(() -> "Driver arrived".equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        assertEquals("Your driver has arrived", main.getTitle().toString());
        backend.dispatch().step();
        waitFor(() -> "On your way".equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        assertEquals("Heading to 2227 Piedmont Ave, Berkeley, CA, arriving in 3 min",
                notification().extras.getString(Notification.EXTRA_TEXT));
        // The other rider's pickup comes before the drop-off; once they are picked up, none.
        waitFor(() -> trip.taskRouteBar.getVisibility() == android.view.View.VISIBLE);
        assertEquals("1 stop before yours", trip.taskRouteMessage.getText().toString());
        backend.dispatch().step();
        // Two more steps: the text above says the bar disappears once the other rider has been
        // picked up.
        backend.dispatch().step();
        waitFor(() -> trip.taskRouteBar.getVisibility() == android.view.View.GONE);

        // An update in a state with no words of its own (dropped off) leaves the last notification.
        Trip droppedOff = new Trip();
        // The Trip carries only its state, so it also shows that onEvent copes with a trip that
        // has no driver or locations. It is called directly on the main thread rather than posted
        // to the bus.
        droppedOff.setState(Trip.State.DROPPEDOFF);
        main.onEvent(new TripUpdateHolder(droppedOff));
        assertEquals("On your way", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void optimizedStopOpensTheDialogWithWalkingDirectionsToTheStop() throws Exception {
        driverMatches();
        // The optimized banner must be visible before the step that moves the pickup. The later
        // assertion that it is GONE shows the dialog replaced it.
        waitFor(() -> trip().optimizedView.getVisibility() == android.view.View.VISIBLE);
        // The next step moves the pickup to the nearest stop within walking distance (80 m).
        backend.dispatch().step();
        StopDirectionsFragment dialog = stopDialog();
        assertTrue(dialog.stopText.getText().toString().startsWith("Your FLEX pickup stop\nSather Gate"));
        assertEquals("Pickup stop info", trip().stopInfoButton.getText().toString());
        assertEquals(android.view.View.GONE, trip().optimizedView.getVisibility());

        // The rider's position, 200 m west of the stop: the walk from there through the directions stand-in.
        Location here = new Location("gps");
        here.setLatitude(37.8703);
        here.setLongitude(-122.2618);
        // The dialog takes the rider's position from the bus. Its text only gains the walking
        // sentence once the route from this point has been computed.
        EventBus.getDefault().post(new LocationHolder(here));
        waitFor(() -> dialog.stopText.getText().toString().contains(" walk from your location"));
        dialog.getView().findViewById(R.id.button_optimized_ok).performClick();
        // Clicking OK must remove the child fragment tagged "optimized" from the trip screen.
        waitFor(() -> trip().getChildFragmentManager().findFragmentByTag("optimized") == null);

        // The driver has arrived: the stop info button's dialog still tells of the walk to the pickup stop.
        stepUntil("driver_arrived");
        // Once the driver has arrived, the same dialog can be reopened only through the stop info
        // button.
        trip().stopInfoButton.performClick();
        StopDirectionsFragment arrived = stopDialog();
        assertTrue(arrived.stopText.getText().toString().startsWith("Your FLEX pickup stop\nSather Gate"));
        EventBus.getDefault().post(new LocationHolder(here));
        waitFor(() -> arrived.stopText.getText().toString().contains(" walk from your location"));
    }

    @Test
    public void walksArrivingAfterTheRiderLeftTheTripScreenAreDropped() throws Exception {
        driverMatches();
        backend.dispatch().step();
        stopDialog();
        // The optimized stop heard again asks for both walks; the rider opens the profile before they come back.
        TripFragment trip = trip();
        EventBus.getDefault().post(new LocationsOptimizedHolder());
        main.showProfileFragment();
        // Waiting until the drop-off route task has finished guarantees its result was delivered
        // while the profile was shown. The assertion then proves that the late walk did not switch
        // screens back.
        waitFor(() -> ((Routing) field(trip, "dropoffRouteTask")).getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(shown() instanceof ProfileFragment_);
    }

    @Test
    public void cancelTripFromTheMenuReturnsToRequestWithTheCancelledAlert() throws Exception {
        driverMatches();
        // A repeated trip event leaves one optimized countdown waiting; a pause takes it off, the resume starts it again.
        EventBus.getDefault().post(new NewTripHolder((Trip) field(trip(), "trip")));
        assertEquals(1, countdowns());
        screen.pause();
        // Pausing must take the runnable off the main looper, and resuming must post exactly one
        // again.
        assertEquals(0, countdowns());
        screen.resume();
        assertEquals(1, countdowns());
        // The pickup moves to the stop, which starts the screen's optimized countdown.
        backend.dispatch().step();
        waitFor(() -> trip().getChildFragmentManager().findFragmentByTag("optimized") != null);
        shadowOf(main).clickMenuItem(R.id.action_cancel_trip);
        // The latest dialog right after the menu click is taken to be the confirmation. Its
        // positive button sends the cancel.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The trip is read from the server state afterwards, which checks that the cancel request
        // reached the backend and not just the UI.
        waitFor(() -> shown() instanceof RequestFragment_ && text(ShadowDialog.getLatestDialog()).contains("Your trip was cancelled."));
        synchronized (backend) {
            JsonObject trip = backend.state().getAsJsonArray("trips").get(0).getAsJsonObject();
            assertEquals("cancelled", trip.get("state").getAsString());
        }
        // The countdown posted by the trip screen left with it: past its deadline, Request still shows.
        ShadowDialog.getLatestDialog().dismiss();
        // Advancing the main looper's clock by 120 s runs any message due in that time. If the
        // countdown were still queued, it would fire here and could change the screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(120));
        assertTrue(shown() instanceof RequestFragment_);
    }

    @Test
    public void noShowEndsInTheNoShowAlert() throws Exception {
        driverMatches();
        stepUntil("driver_arrived");
        // The no-show is set on the server directly, the way a dispatcher would, by the trip id
        // saved in requestRide.
        backend.dispatch().noShow(tripId);
        waitFor(() -> shown() instanceof RequestFragment_ && text(ShadowDialog.getLatestDialog()).contains("Your trip was marked as a no-show."));
        // The ended trip's listeners went with it: a later write to its driver's position reaches no screen.
        EventBus.getDefault().removeStickyEvent(GpsHolder.class);
        // The path is built from the same settings and auth prefs the app uses, so it addresses
        // the ended trip's driver position that the app was listening to.
        new Firebase(new SettingsPrefs(context).getFirebaseUrl().get()).child("riders/" + new AuthPrefs(context).getCustomerId().get()
                + "/trips/" + tripId + "/driver/gps").updateChildren(map("lat", 37.5, "lng", -122.5));
        idle(5);
        assertNull(EventBus.getDefault().getStickyEvent(GpsHolder.class));
    }

    @Test
    public void completedTripOffersWalkingNavigationToTheDestination() throws Exception {
        driverMatches();
        stepUntil("dropped_off");
        Dialog walking = walkingDialog();
        ((android.support.v7.app.AlertDialog) walking).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5);
        Intent navigation = shadowOf(main).getNextStartedActivity();
        // q is the end location from requestRide, lat then lng. mode=w asks Google Maps for
        // walking navigation.
        assertEquals("google.navigation:mode=w&q=37.8711,-122.2508", navigation.getData().toString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }

    @Test
    public void completedTripIsRatedWithStarsAndComment_noStarIsRefused() throws Exception {
        driverMatches();
        stepUntil("dropped_off");
        ((android.support.v7.app.AlertDialog) walkingDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ratingfragment") != null);
        RatingFragment rating = (RatingFragment) main.getSupportFragmentManager().findFragmentByTag("ratingfragment");
        waitFor(() -> rating.getView() != null);
        assertEquals("Dana Driver", ((TextView) rating.getView().findViewById(R.id.tv_driver_name)).getText().toString());

        // With no star chosen, the rating must be refused with a dialog. The server trip then
        // stays without customer_rating, which the wait below relies on.
        rating.getView().findViewById(R.id.btn_rate).performClick();
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains("Please add a rating"));

        rating.getView().findViewById(R.id.iv_star_4).performClick();
        ((MyEditText) rating.getView().findViewById(R.id.met_notes)).getEditText().setText("Friendly driver");
        rating.getView().findViewById(R.id.btn_rate).performClick();
        // The server thread writes the rating under the server's lock, so the poll takes the same
        // lock.
        waitFor(() -> {
            synchronized (backend) {
                return backend.state().getAsJsonArray("trips").get(0).getAsJsonObject().has("customer_rating");
            }
        });
        synchronized (backend) {
            JsonObject trip = backend.state().getAsJsonArray("trips").get(0).getAsJsonObject();
            assertEquals(4, trip.get("customer_rating").getAsInt());
            // The comment is stored under a key starting with "_", which BackendServer.pub leaves
            // out of its answers. It can only be read from the state directly.
            assertEquals("Friendly driver", trip.get("_rating_comment").getAsString());
        }
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ratingfragment") == null);
        assertTrue(shown() instanceof RequestFragment_);
    }

    // ---- helpers ----

    /** The optimized stop dialog, once its views are there. */
    private StopDirectionsFragment stopDialog() throws Exception {
        // The fragment is in the manager before its views exist. Checking stopText for null as
        // well keeps callers from reading views that are not yet inflated.
        waitFor(() -> trip().getChildFragmentManager().findFragmentByTag("optimized") instanceof StopDirectionsFragment
                && ((StopDirectionsFragment) trip().getChildFragmentManager().findFragmentByTag("optimized")).stopText != null);
        return (StopDirectionsFragment) trip().getChildFragmentManager().findFragmentByTag("optimized");
    }

    /** The trip screen's optimized countdowns waiting on the main loop. */
    private int countdowns() {
        // Messages are matched by identity (==) with the fragment's own Runnable, so only that
        // countdown is counted, not other work posted to the main looper.
        Object countdown = field(trip(), "optimizedRunnable");
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int count = 0;
        // Walking the queue's private linked list (mMessages, then next) under the queue's lock
        // keeps it from changing while it is counted.
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                count += m.getCallback() == countdown ? 1 : 0;
            }
        }
        return count;
    }

    /** Steps the dispatch clock until the trip is in the state, the app taking in each step. */
    private void stepUntil(String state) throws Exception {
        // After at most 20 steps the loop gives up, and the assertion below then fails with the
        // state actually reached. idle(5) after each step lets the app take in that step's
        // changes.
        for (int i = 0; i < 20 && !state.equals(tripState()); i++) {
            backend.dispatch().step();
            idle(5);
        }
        assertEquals(state, tripState());
    }

    private String tripState() {
        synchronized (backend) {
            return backend.state().getAsJsonArray("trips").get(0).getAsJsonObject().get("state").getAsString();
        }
    }

    /** The seed's other customer requests a ride from the Campus Main Gate to the Downtown Station, as their app would. */
    private void anotherRiderRequests() throws Exception {
        // This goes over plain HTTP to the server's REST API, as a second customer, so the app's
        // own session and prefs are left alone.
        java.net.http.HttpClient http = java.net.http.HttpClient.newHttpClient();
        String api = "http://127.0.0.1:" + backend.getPort() + "/api/v2/";
        String login = http.send(post(api + "authenticate", null, "{\"username\": \"new@example.com\", \"password\": \"new12345\"}"),
                java.net.http.HttpResponse.BodyHandlers.ofString()).body();
        // The login answer's auth_token is what authorizes the trip request below.
        String token = com.google.gson.JsonParser.parseString(login).getAsJsonObject().get("auth_token").getAsString();
        http.send(post(api + "trips", token, "{\"start_location\": {\"lat\": 37.8722, \"lng\": -122.26}, "
                + "\"end_location\": {\"lat\": 37.87, \"lng\": -122.2681}, \"num_passengers\": 1}"),
                java.net.http.HttpResponse.BodyHandlers.ofString());
    }

    private static java.net.http.HttpRequest post(String url, String token, String json) {
        java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(url))
                .header("Content-Type", "application/json").POST(java.net.http.HttpRequest.BodyPublishers.ofString(json));
        // A null token leaves out the Authorization header, as the authenticate call needs.
        // Otherwise the token is sent with the "JWT " prefix.
        return (token == null ? request : request.header("Authorization", "JWT " + token)).build();
    }

    private Dialog walkingDialog() throws Exception {
        // After drop-off the walking directions dialog appears over the request screen. The wait
        // requires both so that an earlier dialog's text does not match.
        waitFor(() -> shown() instanceof RequestFragment_ && text(ShadowDialog.getLatestDialog()).contains("Walking directions"));
        return ShadowDialog.getLatestDialog();
    }

    private Fragment shown() {
        // The fragment currently in the main container, or null if there is none. trip() casts it
        // and so fails if another screen is shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
    }

    private TripFragment trip() {
        return (TripFragment) shown();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 3. Every notification check in these tests reads
        // that one id, so a later notification with that id replaces what is read.
        return shadowOf(manager).getNotification(3);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys must be Strings and the arguments must come in pairs. An odd count throws
        // ArrayIndexOutOfBoundsException. Values are stored as given, so "1" and 1 stay different
        // types.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String text(Dialog dialog) {
        // A null dialog gives "", so wait conditions can call contains before any dialog has been
        // shown.
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    /**
     * The text of every TextView in the tree, depth first, each followed by a newline. A search
     * with contains therefore finds a message whichever view holds it.
     */
    private static String text(android.view.View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
