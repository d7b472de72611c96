package com.lordedex.platform.leonidas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.TextView;

import com.lordedex.platform.fragment.ProfileFragment_;
import com.lordedex.platform.fragment.RequestFragment_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.AuthServiceImpl;
import com.lordedex.platform.service.BaseService;
import com.lordedex.platform.service.CustomerServiceImpl;
import com.lordedex.platform.service.SettingsServiceImpl;
import com.lordedex.platform.service.ServiceListener;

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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * Jobs A12-A19: the main screen and its drawer, from the app's start signed in as the backend
 * stand-in's demo customer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private static BackendServer backend;
    private Application app;
    private ActivityController<MainActivity_> controller;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // The REST client is a process-wide singleton; each test has a new application, pointed
        // at this test's backend stand-in.
        ReflectionHelpers.setStaticField(RestClientSingleton.class, "instance", null);
        new AuthPrefs(app).apiEndpoint().put("http://127.0.0.1:" + backend.getPort());
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        // Screens of earlier tests stay registered on the process-wide bus.
        if (controller != null) {
            EventBus.getDefault().unregister(controller.get());
        }
    }

    /** Runs the main loop and its clock, as the host does, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the app did not get there", condition.getAsBoolean());
    }

    private Intent nextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs one call of a service of the app and waits for its answer. */
    private <T> void call(BaseService<T> service, Runnable call) throws InterruptedException {
        final boolean[] done = new boolean[1];
        service.setListener(new ServiceListener<T>() {
            public void onStart(int requestType) { }
            public void onSuccess(T data, int requestType) { done[0] = true; }
            public void onError(String message) { done[0] = true; }
            public void onFinish(int requestType) { }
        });
        service.attach();
        call.run();
        runUntil(() -> done[0]);
    }

    /**
     * Signs in as the demo customer as the start and the login screen do (settings, token,
     * customer, through the app's services) and opens Main as they open it.
     */
    private MainActivity_ signedInMain() throws InterruptedException {
        SettingsServiceImpl settings = SettingsServiceImpl.create(app);
        call(settings, () -> settings.loadSettings(0));
        AuthServiceImpl auth = AuthServiceImpl.create(app);
        call(auth, () -> auth.login("demo@example.com", "demo1234"));
        CustomerServiceImpl customer = CustomerServiceImpl.create(app);
        call(customer, customer::loadCustomer);
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        return controller.get();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
    }

    private static void tap(MainActivity main, int item) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void mainScreenShowsTheRiderTheDrawerItemsAndOpensEachScreenInTheContainer() throws Exception {
        MainActivity_ main = signedInMain();

        assertTrue(main.getSupportActionBar().isShowing());
        TextView name = main.navigationView.getHeaderView(0).findViewById(R.id.tv_header_name);
        assertEquals("Demo Rider", name.getText().toString());
        Menu menu = main.navigationView.getMenu();
        for (int item : new int[]{R.id.drawer_scheduled_rides, R.id.drawer_call, R.id.drawer_faq,
                R.id.drawer_secondary, R.id.drawer_about}) {
            assertTrue(menu.findItem(item).isVisible());
        }
        assertEquals("Lordedex Transit", menu.findItem(R.id.drawer_secondary).getTitle().toString());
        assertEquals(RequestFragment_.class, shown(main).getClass());

        tap(main, R.id.drawer_profile);
        assertEquals(ProfileFragment_.class, shown(main).getClass());
        tap(main, R.id.drawer_home);
        assertEquals(RequestFragment_.class, shown(main).getClass());
    }
}
