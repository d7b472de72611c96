/*
 * Drives the rider's Request screen end to end under Robolectric against a BackendServer that is
 * started once for the class and reset before each test. Each test opens the main activity and
 * waits until the RideSharingFragment and its map are ready. It then acts through the fragment's
 * public views and checks either what the screen shows or what the backend's JSON state recorded.
 * Private members such as googleMap, pickupMarker and the map's polygons are read by name through
 * JobsTestSupport.field, so renaming them in the app breaks these tests. Every read or edit of
 * backend.state() here holds the backend's monitor.
 */
package com.lordedex.platform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lordedex.platform.fragment.JobsTestSupport.clearStatic;
import static com.lordedex.platform.fragment.JobsTestSupport.field;
import static com.lordedex.platform.fragment.JobsTestSupport.idle;
import static com.lordedex.platform.fragment.JobsTestSupport.run;
import static com.lordedex.platform.fragment.JobsTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Switch;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordedex.platform.leonidas.activity.MainActivity_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.service.CustomerServiceImpl;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * The ride request jobs on the Request screen, signed in as the backend stand-in's demo
 * customer, from the main screen as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {
    /**
     * Static, so one server serves every test in the class. It is built with port 0, not
     * BackendServer.DEFAULT_PORT, unlike the launch tests.
     */
    private static BackendServer backend;
    private Context context;
    private MainActivity_ main;
    /**
     * Found and set by openRequestScreen. JUnit builds a new instance for each test, so this
     * starts null every time.
     */
    private RideSharingFragment rsf;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void signIn() throws Exception {
        // Puts the seed data back, so trips, customer edits and dispatcher messages from an
        // earlier test never reach this one.
        backend.reset();
        context = RuntimeEnvironment.getApplication();
        // Must run before the activity is built, so that the main screen opens already signed in.
        JobsTestSupport.signIn(backend);
    }

    /** This test's screens stay subscribed to the bus; the next test class gets a fresh one. */
    @After
    public void dropBus() throws Exception {
        clearStatic(EventBus.class, "defaultInstance");
    }

    /** The main screen, idled until the Request screen's map has its centre address. */
    private void openRequestScreen() throws Exception {
        // setup() takes the activity through create, start and resume before the wait below
        // begins.
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor(() -> {
            Fragment request = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
            // Scans the children of whatever fragment fills the container. It matches the
            // underscored subclass but keeps the reference typed as RideSharingFragment.
            for (Fragment f : request.getChildFragmentManager().getFragments()) {
                if (f instanceof RideSharingFragment_) {
                    rsf = (RideSharingFragment) f;
                }
            }
            // Any label containing a space counts as the centre address having arrived. The map
            // must also be non-null, since map() reads it by reflection.
            return rsf != null && map() != null && rsf.statusLabel.getText().toString().contains(" ");
        });
    }

    @Test
    public void mapDrawsTheServiceRegionsAndShowsTheNearestAliasWhenTheCameraStops() throws Exception {
        openRequestScreen();
        // The regions and the centre address come back on two requests, in either order.
        waitFor(() -> ((List<?>) field(map(), "polygons")).size() == 2
                && rsf.statusLabel.getText().toString().equals("Campus Main Gate"));
        List<?> polygons = (List<?>) field(map(), "polygons");
        // Relies on index 0 being the allowed region and index 1 the forbidden one, in the order
        // the polygons were added to the map.
        assertEquals(context.getResources().getColor(R.color.service_region_allowed),
                ((com.google.android.gms.maps.model.Polygon) polygons.get(0)).getFillColor());
        assertEquals(context.getResources().getColor(R.color.service_region_forbidden),
                ((com.google.android.gms.maps.model.Polygon) polygons.get(1)).getFillColor());
        assertEquals("Campus Main Gate", rsf.statusLabel.getText().toString());

        // The rider drags the map to the station: 400 ms after the camera stops, the nearest alias.
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(37.8701, -122.2679)));
        // Polling covers the 400 ms debounce without a fixed sleep.
        waitFor(() -> rsf.statusLabel.getText().toString().equals("Downtown Station"));
    }

    @Test
    public void nearestAliasIsFoundOnADeviceThatWritesDecimalCommas() throws Exception {
        java.util.Locale device = java.util.Locale.getDefault();
        // The German locale formats 37.87 as "37,87". The nearest-alias lookup must still find the
        // gate under it.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            openRequestScreen();
            waitFor(() -> rsf.statusLabel.getText().toString().equals("Campus Main Gate"));
        } finally {
            // Restored in finally, so later tests in the same JVM keep their locale even when the
            // wait times out.
            java.util.Locale.setDefault(device);
        }
    }

    @Test
    public void searchSetsPickupAndDropOffAndDrawsTheRouteWithTheFare_unknownShowsNoResults() throws Exception {
        openRequestScreen();
        // Each pick types a query and takes the first suggestion, setting pickup and then
        // drop-off.
        pick(rsf.fromSearchView, "sather");
        pick(rsf.searchTo, "stadium");

        Marker pickup = (Marker) field(rsf, "pickupMarker");
        Marker dropoff = (Marker) field(rsf, "dropoffMarker");
        assertTrue(pickup.isVisible() && dropoff.isVisible());
        // The marker drops in with a bounce and lands within a few metres.
        assertEquals(37.8711, dropoff.getPosition().latitude, 1e-3);
        // The route polyline arrives on its own request after both markers are placed, so the test
        // waits for it.
        waitFor(() -> !((List<?>) field(map(), "polylines")).isEmpty());
        // One adult at the seed's 2.50.
        waitFor(() -> pickup.getTitle().equals("Sather Gate\nFare: $2.50"));
        // With both ends set, the button shows the create label rather than any other state.
        assertEquals(context.getString(R.string.request_create), rsf.requestButton.getText().toString());

        // Clicking the close button first clears the current pickup, so the new query starts a
        // fresh search.
        rsf.fromSearchView.findViewById(R.id.search_close_btn).performClick();
        rsf.fromSearchView.setQuery("nowhere at all", false);
        // An unmatched query produces no suggestions. The screen reports that with a toast, which
        // is polled because the search runs asynchronously.
        waitFor(() -> "No search results".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passengersDialogSetsTheCountAndLabel_zeroPassengersCannotBeConfirmed() throws Exception {
        openRequestScreen();
        assertEquals("1 ADULT", rsf.passengerLabel.getText().toString());
        // Clicking the content panel opens the passenger selector as a child fragment, found below
        // by its tag.
        rsf.contentPanel.performClick();
        idle(5);
        PassengerSelectorFragment dialog = (PassengerSelectorFragment) rsf.getChildFragmentManager()
                .findFragmentByTag("passengerselectfragment");
        assertEquals(3, dialog.passengerTypesLayout.getChildCount());
        // One minus click takes the single default adult to zero, which must disable the done
        // button.
        row(dialog, "ADULTS").findViewById(R.id.iv_minus).performClick();
        assertFalse(dialog.doneButton.isEnabled());
        // Two seniors make the total non-zero again. After done, the label reads "2 SENIORS"
        // because the adult count stays at zero.
        row(dialog, "SENIORS").findViewById(R.id.iv_plus).performClick();
        row(dialog, "SENIORS").findViewById(R.id.iv_plus).performClick();
        assertTrue(dialog.doneButton.isEnabled());
        dialog.doneButton.performClick();
        idle(5);
        assertEquals("2 SENIORS", rsf.passengerLabel.getText().toString());
    }

    @Test
    public void requestSendsTheSpecialRequestsAndTheMatchingDialogCancelsTheTrip() throws Exception {
        openRequestScreen();
        // The menu item opens the special-requests dialog. Its dismiss button keeps the bicycle
        // switch and comment for the next request.
        shadowOf(main).clickMenuItem(R.id.action_special_requests);
        Dialog special = ShadowDialog.getLatestDialog();
        ((Switch) special.findViewById(R.id.switch_bicycle)).setChecked(true);
        ((MyEditText) special.findViewById(R.id.et_special_requests)).getEditText().setText("Two bags");
        special.findViewById(R.id.button_dismiss_special).performClick();

        pick(rsf.fromSearchView, "sather");
        pick(rsf.searchTo, "station");
        rsf.requestButton.performClick();
        // Waits for both the stored trip and the matching dialog, recognised by its cancel button,
        // because they arrive separately.
        waitFor(() -> trips().size() == 1 && ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel_request) != null);
        JsonObject trip = trips().get(0).getAsJsonObject();
        assertEquals("Two bags", trip.get("rider_comments").getAsString());
        assertTrue(trip.get("bike_rack_requested").getAsBoolean());
        assertFalse(trip.get("lift_requested").getAsBoolean());
        assertEquals("Sather Gate", trip.getAsJsonObject("start_location").get("display_name").getAsString());
        // No passenger change was made, so the count is the default single adult.
        assertEquals(1, trip.get("num_passengers").getAsInt());

        Dialog matching = ShadowDialog.getLatestDialog();
        matching.findViewById(R.id.button_cancel_request).performClick();
        // The dialog closes only after the cancel request has been handled. Only then is the trip
        // state checked.
        waitFor(() -> !matching.isShowing());
        assertEquals("cancelled", trips().get(0).getAsJsonObject().get("state").getAsString());
        // Cancelling also clears the pickup search box, leaving the screen ready for a new
        // request.
        assertEquals("", rsf.fromSearchView.getQuery().toString());
    }

    @Test
    public void pickupOutsideTheServiceRegionsIsRefusedWithTheBackendsMessage() throws Exception {
        openRequestScreen();
        // This pickup lies outside both regions, so the backend refuses the request. The dialog
        // shows the backend's own text.
        pick(rsf.fromSearchView, "marina");
        pick(rsf.searchTo, "station");
        rsf.requestButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog()).contains("outside the service area"));
        // The refusal leaves no trip behind in the backend.
        assertEquals(0, trips().size());
    }

    @Test
    public void customerWithoutPhoneNumberIsSentToTheProfileScreen() throws Exception {
        synchronized (backend) {
            // Takes the phone number off the first seeded customer, the one the test signs in as.
            backend.state().getAsJsonArray("customers").get(0).getAsJsonObject().remove("phone_number");
        }
        CustomerServiceImpl customers = CustomerServiceImpl.create(context);
        // Loads the customer through the app's own service after the edit, so the screen opened
        // next sees a customer without a phone number.
        run(customers, customers::loadCustomer);
        openRequestScreen();
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getShownDialogs().get(0);
        // The positive button of the first shown dialog leads to the profile screen, checked by
        // the container's fragment class.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5);
        assertEquals(ProfileFragment_.class,
                main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container).getClass());
    }

    @Test
    public void scheduledPickupTimeFromTheDateAndTimePickersIsShown() throws Exception {
        openRequestScreen();
        assertEquals(View.VISIBLE, rsf.searchWhen.getVisibility());
        ((android.view.ViewGroup) rsf.searchWhen).getChildAt(0).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        org.joda.time.LocalDate tomorrow = new org.joda.time.LocalDate().plusDays(1);
        // Joda months run 1 to 12 and the picker's run 0 to 11, so March is 3 in LocalDate and 2
        // here.
        date.updateDate(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5);
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker takes 24-hour values, so 9 and 5 are shown as "09:05 AM".
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5);
        assertEquals(tomorrow.toString("EE',' MMM d") + " at 09:05 AM", rsf.searchWhen.getQuery().toString());
    }

    @Test
    public void systemStatusDrivesThePanels_outOfServiceShowsTheNextServiceHours() throws Exception {
        // Scheduled rides are turned off in settings before the screen opens.
        new SettingsPrefs(context).scheduledRidesEnabled().put(false);
        // Noon today in the service's time zone is inside every day's service period.
        java.time.ZoneId zone = java.time.ZoneId.of("America/Los_Angeles");
        // A fixed clock makes the backend's service-hours and status answers independent of when
        // the test runs.
        backend.setClock(java.time.Clock.fixed(java.time.LocalDate.now(zone).atTime(12, 0).atZone(zone).toInstant(), zone));
        dispatcherSays("Busy evening");
        openRequestScreen();
        assertEquals(View.VISIBLE, rsf.alertPanel.getVisibility());
        assertEquals("Busy evening", rsf.alertMessage.getText().toString());
        // No trip waits: the nearest driver is 870 m from the centre, 3 minutes at the stand-in's 400 m a minute.
        assertEquals("Average pickup time: 3 min", rsf.pickupTimeLabel.getText().toString());
        assertEquals(View.GONE, rsf.unavailablePanel.getVisibility());

        // 03:00 today is before every service period.
        backend.setClock(java.time.Clock.fixed(java.time.LocalDate.now(zone).atTime(3, 0).atZone(zone).toInstant(), zone));
        // Moving the clock and stepping dispatch again changes the status while the screen stays
        // open. The wait below picks up the change.
        dispatcherSays("Closed");
        waitFor(() -> rsf.hoursText.getText().toString().contains("The service will run next from"));
        assertEquals(View.VISIBLE, rsf.unavailablePanel.getVisibility());
        // Out of service, the unavailable panel replaces both the content panel and the dispatcher
        // alert.
        assertEquals(View.GONE, rsf.contentPanel.getVisibility());
        assertEquals(View.GONE, rsf.alertPanel.getVisibility());
        assertTrue(rsf.hoursText.getText().toString().contains("Today\nClosed"));
    }

    /** The dispatcher's message, which the backend stand-in writes into system_status on its clock's next step. */
    private void dispatcherSays(String message) {
        // The message is written under the lock before step() runs, so the step publishes the new
        // text and not the old one.
        synchronized (backend) {
            backend.state().getAsJsonObject("dispatch").addProperty("message", message);
        }
        backend.dispatch().step();
    }

    // ---- helpers ----

    private void pick(com.lordedex.platform.view.CustomSearchView search, String query) throws Exception {
        // false sets the query without submitting it, so only the suggestion list reacts.
        search.setQuery(query, false);
        waitFor(() -> search.getSuggestionsAdapter().getCount() > 0);
        // Calls the suggestion list's click listener directly for position 0, the first
        // suggestion. The parent and view are null, so this works only while the listener uses
        // just the position.
        search.getmSearchSrcTextView().getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle(5);
    }

    private View row(PassengerSelectorFragment dialog, String label) {
        for (int i = 0; i < dialog.passengerTypesLayout.getChildCount(); i++) {
            View row = dialog.passengerTypesLayout.getChildAt(i);
            // Matches by substring on all text in the row. The first row whose text contains the
            // label wins.
            if (text(row).contains(label)) {
                return row;
            }
        }
        // A missing row fails the test as an assertion rather than with a NullPointerException
        // later.
        throw new AssertionError("no row " + label);
    }

    private static String text(Dialog dialog) {
        // Searches the whole window, including the title and buttons, not only the dialog's
        // message view.
        return text(dialog.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and appends each TextView's text followed by a newline. Buttons
     * are TextViews, so their labels are included too.
     */
    private static String text(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            all.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private JsonArray trips() {
        synchronized (backend) {
            // Copied while the lock is held, so assertions see a snapshot that later backend
            // changes cannot alter.
            return backend.state().getAsJsonArray("trips").deepCopy();
        }
    }

    private GoogleMap map() {
        // Read by reflection, because the fragment keeps the map in a private field.
        return (GoogleMap) field(rsf, "googleMap");
    }
}
