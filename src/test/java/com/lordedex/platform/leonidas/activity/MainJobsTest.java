/*
 * Exercises the main screen and its navigation drawer under Robolectric after signing in through
 * JobsTestSupport against a local BackendServer. Each test builds MainActivity_ via signedInMain,
 * then taps drawer items, answers permission requests or sends system broadcasts. It then checks
 * the fragment in the container, the action bar title, the shown dialog, the started intents, the
 * backend's state or AuthPrefs. The server is shared by the class and reset before each test, and
 * location permission is granted in advance. The screen's controller is kept so tearDown can take
 * the screen off the default EventBus.
 */
package com.lordedex.platform.leonidas.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lordedex.platform.fragment.FeedbackDialog;
import com.lordedex.platform.fragment.JobsTestSupport;
import com.lordedex.platform.fragment.ProfileFragment_;
import com.lordedex.platform.fragment.RequestFragment_;
import com.lordedex.platform.fragment.ScheduledRidesFragment_;
import com.lordedex.platform.fragment.WebViewFragment_;
import com.lordedex.platform.event.NewTripHolder;
import com.lordedex.platform.leonidas.fragment.AboutFragment_;
import com.lordedex.platform.leonidas.fragment.TripFragment_;
import com.lordedex.platform.model.Trip;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.util.CacheManager;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * The main screen and its drawer, from the app's start signed in as the backend
 * stand-in's demo customer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private static BackendServer backend;
    private Application app;
    /**
     * JUnit makes a new instance per test, so this is null until signedInMain runs in that test.
     */
    private ActivityController<MainActivity_> controller;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the server take any free port.
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        // Undoes earlier tests' changes, such as feedback posted or a removed dispatch number.
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // The rider has allowed location, which Main asks for when it resumes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Screens of earlier tests stay registered on the process-wide bus.
        if (controller != null) {
            // Unregistering here keeps later tests' bus events from reaching this screen.
            EventBus.getDefault().unregister(controller.get());
        }
    }

    /** The activities started since the last call, such as the system's permission request. */
    private List<Intent> started() {
        List<Intent> started = new ArrayList<>();
        // Drains the application's list of starts; each call removes what it returns, so a start
        // is reported once.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    /**
     * Signs in as the demo customer as the start and the login screen do (settings, token,
     * customer, through the app's services) and opens Main as they open it.
     */
    private MainActivity_ signedInMain() throws Exception {
        JobsTestSupport.signIn(backend);
        // Built without an intent, so Main is opened as the start and the login screen open it.
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        return controller.get();
    }

    private static Fragment shown(MainActivity main) {
        // The fragment in the container is the screen currently shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
    }

    private static void tap(MainActivity main, int item) {
        // Runs the item's action as a tap in the drawer would.
        main.navigationView.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void mainScreenShowsTheRiderTheDrawerItemsAndOpensEachScreenInTheContainer() throws Exception {
        MainActivity_ main = signedInMain();

        assertTrue(main.getSupportActionBar().isShowing());
        TextView name = main.navigationView.getHeaderView(0).findViewById(R.id.tv_header_name);
        // The header shows the signed-in customer's name from the backend.
        assertEquals("Demo Rider", name.getText().toString());
        Menu menu = main.navigationView.getMenu();
        for (int item : new int[]{R.id.drawer_scheduled_rides, R.id.drawer_call, R.id.drawer_faq,
                R.id.drawer_secondary, R.id.drawer_about}) {
            assertTrue(menu.findItem(item).isVisible());
        }
        assertEquals("Lordedex Transit", menu.findItem(R.id.drawer_secondary).getTitle().toString());
        // The request screen is what Main shows first.
        assertEquals(RequestFragment_.class, shown(main).getClass());

        tap(main, R.id.drawer_profile);
        assertEquals(ProfileFragment_.class, shown(main).getClass());
        tap(main, R.id.drawer_home);
        assertEquals(RequestFragment_.class, shown(main).getClass());
        tap(main, R.id.drawer_scheduled_rides);
        assertEquals(ScheduledRidesFragment_.class, shown(main).getClass());
    }

    @Test
    public void homeReturnsToTheTripWhileOneIsShown() throws Exception {
        MainActivity_ main = signedInMain();
        // Main is registered on the default bus, so posting a trip makes it show the trip screen.
        EventBus.getDefault().post(new NewTripHolder(new Trip()));
        assertEquals(TripFragment_.class, shown(main).getClass());
        tap(main, R.id.drawer_profile);
        tap(main, R.id.drawer_home);
        // While a trip is shown, Home goes back to it rather than to the request screen.
        assertEquals(TripFragment_.class, shown(main).getClass());
    }

    @Test
    public void aClosedMainScreenLeavesTheBus() throws Exception {
        MainActivity_ main = signedInMain();
        // Destroying the screen must take it off the bus by itself.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(main));
    }

    @Test
    public void aboutOpensTheAboutScreenAndHomeBringsBackTheServiceTitle() throws Exception {
        MainActivity_ main = signedInMain();
        tap(main, R.id.drawer_about);
        assertEquals(AboutFragment_.class, shown(main).getClass());
        assertEquals("About", main.getSupportActionBar().getTitle().toString());
        tap(main, R.id.drawer_home);
        // Home restores the service title that About replaced.
        assertEquals("Campus Rides", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void faqOpensTheFaqPageOfTheApiEndpointInAWebView() throws Exception {
        MainActivity_ main = signedInMain();
        tap(main, R.id.drawer_faq);
        WebViewFragment_ faq = (WebViewFragment_) shown(main);
        WebView web = faq.getView().findViewById(R.id.webview);
        // The FAQ URL is built from the api_endpoint string resource, not from the endpoint in
        // AuthPrefs.
        assertEquals(main.getString(R.string.api_endpoint) + "/rider/faq", shadowOf(web).getLastLoadedUrl());
        assertEquals("FAQ", main.getSupportActionBar().getTitle().toString());
    }

    /** The message of the dialog shown last, and the dialog. */
    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown but is hidden counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(Dialog dialog, int button) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callAsksForThePhonePermissionThenCallsTheDispatchNumberOfTheSettings() throws Exception {
        MainActivity_ main = signedInMain();
        tap(main, R.id.drawer_call);
        // The tap asks for the phone permission before showing any dialog.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        assertNull(latestDialog());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is handed to the screen directly, as the system would after the grant above.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dialog = latestDialog();
        // The confirm dialog appears only after the grant; its positive button places the call.
        assertEquals(main.getString(R.string.navigation_message_call), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Other starts may be on the list, so the call is picked by action; get() fails the test
        // if none was started.
        Intent call = started().stream().filter(i -> Intent.ACTION_CALL.equals(i.getAction())).findFirst().get();
        // The number is the dispatch number from the backend's settings.
        assertEquals("tel:5105550199", call.getDataString());
    }

    @Test
    public void callWhereTheSystemWantsARationaleExplainsAndTryAgainAsksAgain() throws Exception {
        // Set before Main is built, so the tap finds that a rationale is wanted.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        MainActivity_ main = signedInMain();
        tap(main, R.id.drawer_call);
        Dialog rationale = latestDialog();
        // The rationale text is formatted with the service name and shown with a trailing newline.
        assertEquals(main.getString(R.string.permission_rational_phone, main.getString(R.string.service_name)) + "\n",
                message(rationale));
        // No request is made until the rationale is answered.
        assertNull(shadowOf(main).getLastRequestedPermission());

        click(rationale, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void callWithThePermissionDeniedNeitherAsksToCallNorCalls() throws Exception {
        MainActivity_ main = signedInMain();
        tap(main, R.id.drawer_call);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(latestDialog());
        for (Intent started : started()) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
    }

    @Test
    public void withoutADispatchNumberTheCallItemIsHidden() throws Exception {
        synchronized (backend) {
            // A JSON null dispatch number, set before sign-in, must hide the call item.
            backend.state().getAsJsonObject("settings").add("dispatch_phone_number", JsonNull.INSTANCE);
        }
        MainActivity_ main = signedInMain();
        assertFalse(main.navigationView.getMenu().findItem(R.id.drawer_call).isVisible());
    }

    @Test
    public void secondaryAppOpensItsMarketPageWhenItIsNotInstalled() throws Exception {
        MainActivity_ main = signedInMain();
        tap(main, R.id.drawer_secondary);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Without the secondary package installed, its store page is opened instead.
        assertEquals("market://details?id=" + main.getString(R.string.secondary_app_package), market.getDataString());
    }

    @Test
    public void secondaryAppIsLaunchedWhenItIsInstalled() throws Exception {
        String secondary = app.getString(R.string.secondary_app_package);
        PackageInfo installed = new PackageInfo();
        installed.packageName = secondary;
        // The package, a launcher activity and its MAIN/LAUNCHER filter are all registered, so the
        // package manager resolves a launch for the package.
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName launcher = new ComponentName(secondary, secondary + ".Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        MainActivity_ main = signedInMain();
        tap(main, R.id.drawer_secondary);
        // Installed, the secondary app's launcher activity is started directly.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** Opens the feedback dialog, types the text and sends it. */
    private Dialog sendFeedback(String text) throws Exception {
        MainActivity_ main = signedInMain();
        tap(main, R.id.drawer_feedback);
        shadowOf(Looper.getMainLooper()).idle();
        // The feedback dialog is found by its fragment tag after idle committed it.
        FeedbackDialog feedback = (FeedbackDialog) main.getSupportFragmentManager().findFragmentByTag("feedback");
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText(text);
        feedback.findViewById(R.id.button_feedback).performClick();
        // Waits for the reply dialog: shown, neither a progress dialog nor the feedback form
        // itself.
        JobsTestSupport.waitFor(() -> latestDialog() != null && !(latestDialog() instanceof ProgressDialog)
                && latestDialog() != feedback.getDialog());
        return latestDialog();
    }

    @Test
    public void feedbackIsPostedWithTheCustomerAndThanked() throws Exception {
        Dialog thanks = sendFeedback("More evening rides, please.");
        assertEquals("Thank you for your feedback.", message(thanks));
        JsonObject posted = backend.state().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("More evening rides, please.", posted.get("message").getAsString());
        // The post carries the signed-in demo customer's id, 1.
        assertEquals(1, posted.get("customer_id").getAsInt());
    }

    @Test
    public void emptyFeedbackIsRefusedAndNothingIsStored() throws Exception {
        Dialog error = sendFeedback("");
        assertEquals("This field may not be blank.", message(error));
        // A refused post stores nothing.
        assertEquals(0, backend.state().getAsJsonArray("feedback").size());
    }

    @Test
    public void logoutClearsTheSessionAndCachesAndReturnsToTheLaunchScreen() throws Exception {
        MainActivity_ main = signedInMain();
        tap(main, R.id.drawer_logout);
        // Logout starts the launch screen and closes Main.
        assertEquals(LaunchScreenActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        AuthPrefs prefs = new AuthPrefs(app);
        assertFalse(prefs.getAuthToken().exists());
        assertFalse(prefs.riderName().exists());
        // Token, rider name and cached customer are all cleared.
        assertNull(CacheManager.getInstance().getCustomer());
    }

    @Test
    public void losingTheConnectionShowsTheMessageAndRegainingItHidesIt() throws Exception {
        MainActivity_ main = signedInMain();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored below.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A null active network reads as offline; the broadcast makes Main re-check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JobsTestSupport.waitFor(() -> main.offlineBanner.getVisibility() == View.VISIBLE);

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JobsTestSupport.waitFor(() -> main.offlineBanner.getVisibility() == View.GONE);
    }

    @Test
    public void gpsSwitchedOffShowsTheGpsDialog() throws Exception {
        MainActivity_ main = signedInMain();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The broadcast makes Main re-read the GPS provider, now switched off.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Other screens' dialogs (such as a progress dialog) may open after it: the GPS dialog is looked for among all shown.
        JobsTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog.findViewById(android.R.id.message) != null
                && "Your GPS seems to be disabled, please enable it to make requests".equals(message(dialog))));
    }

    @Test
    public void locationFixesAreStoredForTheScreensThatReadThem() throws Exception {
        signedInMain();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.8716);
        fix.setLongitude(-122.2727);
        fix.setTime(System.currentTimeMillis());
        // A GPS fix delivered to the location service's listeners.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        AuthPrefs prefs = new AuthPrefs(app);
        // Coordinates are stored as strings, so they are compared as text.
        JobsTestSupport.waitFor(() -> "37.8716".equals(prefs.latitude().get()));
        assertEquals("-122.2727", prefs.longitude().get());
    }
}
