/*
 * Checks the bus tracking screens of MainActivity_ against a BackendServer that is started once
 * per class on a free port and reset before each test. The backend's clock is pinned to a fixed
 * instant and moved in whole minutes with at. tenSeconds advances the app's main-looper clock by
 * one refresh period and then gives the answers time to arrive. Assertions read rendered rows, map
 * fields reached by reflection, or the backend's own positions endpoint.
 */
package com.lordedex.platform.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordedex.platform.leonidas.activity.MainActivity_;
import com.lordedex.platform.leonidas.mmm.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * Bus tracking, signed in with the settings' bus tracking URL: the Bus tab lists the trips and
 * announcements, a trip's stops refresh every 10 s, and the map shows the shape and the buses.
 */
@RunWith(RobolectricTestRunner.class)
public class BusJobsTest {
    /**
     * Fixed reference instant in a fixed zone; the tests only move the backend's clock relative to
     * it, in minutes.
     */
    private static final ZonedDateTime NOON = ZonedDateTime.of(2026, 12, 15, 12, 0, 0, 0, ZoneId.of("America/Los_Angeles"));
    private static BackendServer backend;
    private MainActivity_ main;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the server pick a free port; getPort reports the one in use.
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
        // The next class starts its own backend on another port, so the client must not keep this
        // one's address.
        JobsTestSupport.forgetRestClient();
    }

    @Before
    public void setUp() {
        // Restores the initial data and moves the clock back to noon, because tests move it.
        backend.reset();
        at(0);
    }

    private static void at(int minutesAfterNoon) {
        // A fixed clock keeps the backend's answers from drifting with wall time while a test
        // runs.
        backend.setClock(Clock.fixed(NOON.plusMinutes(minutesAfterNoon).toInstant(), NOON.getZone()));
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
    }

    private BustrackingFragment_ busTab() {
        // The Bus tab is one of the child fragments of the shown fragment, and the first match
        // wins.
        for (Fragment page : shown().getChildFragmentManager().getFragments()) {
            if (page instanceof BustrackingFragment_) {
                return (BustrackingFragment_) page;
            }
        }
        throw new AssertionError("no Bus tab");
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView list = ((SuperRecyclerView) root.findViewById(id)).getRecyclerView();
        // measure(0, 0) passes unspecified specs. The explicit 480 x 1600 layout then creates the
        // rows, which getChildAt needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tenSeconds() throws InterruptedException {
        // Advancing the looper clock by 10 s fires the refresh scheduled for that period. The idle
        // rounds then give the request time to return and be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        JobsTestSupport.idle(30);
    }

    private void openStopsOfTheFirstTrip() throws Exception {
        main = JobsTestSupport.signedIn(backend);
        list(busTab().getView(), R.id.recycler_routes).getChildAt(0).performClick();
        JobsTestSupport.idle(30);
        assertEquals(StopsFragment_.class, shown().getClass());
    }

    @Test
    public void tripsAndAnnouncementsThenStopTimesRefreshEvery10Seconds() throws Exception {
        main = JobsTestSupport.signedIn(backend);
        View tab = busTab().getView();
        View trip = list(tab, R.id.recycler_routes).getChildAt(0);
        assertEquals("51 - Hillside", text(trip, R.id.tv_route_name));
        assertEquals(Color.parseColor("#E53935"), ((ColorDrawable) trip.findViewById(R.id.layout_route_container).getBackground()).getColor());
        assertEquals("Buses run every 10 minutes from 6 AM to 10 PM.", text(tab, R.id.tv_announcement));

        trip.performClick();
        JobsTestSupport.idle(30);
        View stops = shown().getView();
        assertEquals("Route 51: the Sather Gate stop has moved 50 m east.", text(stops, R.id.tv_announcement));
        RecyclerView list = list(stops, R.id.recycler_stops);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Downtown Station", text(list.getChildAt(0), R.id.tv_stop_name));
        assertEquals("Bus Crossed ", text(list.getChildAt(0), R.id.tv_stop_time_1));
        assertEquals("& 10 min ", text(list.getChildAt(0), R.id.tv_stop_time_2));

        // Moves the backend five minutes on. After one refresh, the first stop's times must change
        // from a passed bus and 10 minutes to 5 and 15 minutes.
        at(5);
        tenSeconds();
        // The list is laid out again on each read, so the rows are rebound to the refreshed data.
        assertEquals("5 min ", text(list(stops, R.id.recycler_stops).getChildAt(0), R.id.tv_stop_time_1));
        assertEquals("& 15 min ", text(list(stops, R.id.recycler_stops).getChildAt(0), R.id.tv_stop_time_2));
    }

    @Test
    public void theMenuShowsTheMapWithShapeAndBusesRefreshedEvery10SecondsAlsoAfterAPause() throws Exception {
        openStopsOfTheFirstTrip();
        shadowOf(main).clickMenuItem(R.id.action_toggle_stops);
        JobsTestSupport.idle(30);
        BusTrackingMapFragment map = (BusTrackingMapFragment) shown();
        // Map state is read by reflection on private fields, so renaming googleMap, polylines or
        // markersByBusId breaks this test.
        GoogleMap googleMap = (GoogleMap) JobsTestSupport.field(map, "googleMap");
        List<Polyline> lines = (List<Polyline>) JobsTestSupport.field(googleMap, "polylines");
        assertEquals(7, lines.get(lines.size() - 1).getPoints().size());
        assertEquals(Color.parseColor("#E53935"), lines.get(0).getColor());
        // Before any refresh the markers must match the served positions within 1e-9, which is
        // effectively exact.
        assertBusesAsServed((Map<Integer, Marker>) JobsTestSupport.field(map, "markersByBusId"), false);

        // Two refresh periods after the clock moves to minute 3, each marker must be within 1e-4
        // degrees of the position served for minute 3.
        at(3);
        tenSeconds();
        tenSeconds();
        assertBusesAsServed((Map<Integer, Marker>) JobsTestSupport.field(map, "markersByBusId"), true);

        // Away from the screen and back: the buses go on moving.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Resuming must restart the refresh, and the positions for minute 4 check that it did.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        at(4);
        tenSeconds();
        tenSeconds();
        assertBusesAsServed((Map<Integer, Marker>) JobsTestSupport.field(map, "markersByBusId"), true);

        // Toggles back from the map to the stop list.
        shadowOf(main).clickMenuItem(R.id.action_list);
        JobsTestSupport.idle(30);
        assertEquals(StopsFragment_.class, shown().getClass());
    }

    private void assertBusesAsServed(Map<Integer, Marker> markers, boolean moved) throws Exception {
        // Asks the backend directly, at its current clock, for the positions the app should have
        // fetched most recently.
        URL url = new URL("http://127.0.0.1:" + backend.getPort() + "/api/v1/positions/");
        int buses = 0;
        for (JsonElement e : JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonArray()) {
            JsonObject position = e.getAsJsonObject();
            // A bus with no marker makes get return null, and the test fails on the next line.
            Marker marker = markers.get(position.get("id").getAsInt());
            assertEquals(position.get("latitude").getAsDouble(), marker.getPosition().latitude, moved ? 1e-4 : 1e-9);
            assertEquals(position.get("longitude").getAsDouble(), marker.getPosition().longitude, moved ? 1e-4 : 1e-9);
            buses++;
        }
        // Exactly two buses are expected at every checked minute.
        assertEquals(2, buses);
    }
}
