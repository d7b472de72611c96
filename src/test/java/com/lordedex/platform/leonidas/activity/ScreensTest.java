package com.lordedex.platform.leonidas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lordedex.platform.leonidas.mmm.R;

import com.google.android.gms.maps.SupportMapFragment;
import com.lordedex.platform.fragment.BustrackingFragment_;
import com.lordedex.platform.fragment.RequestFragment_;
import com.lordedex.platform.fragment.RideSharingFragment_;
import com.lordedex.platform.fragment.StopsFragment_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.BackendServer;

/**
 * The screens as the AndroidAnnotations classes join them: fields and hooks of the _ classes reach
 * their parents, views are bound and clicks reach the parents' handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void loginScreenBindsItsViewsAndTheSignUpToggleShowsTheSignUpForm() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();

        assertNotNull(login.dataModule);
        assertEquals(View.GONE, login.findViewById(R.id.spinner_endpoints).getVisibility());
        login.findViewById(R.id.button_toggle_signup).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_signup).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layout_signin_email).getVisibility());
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private MainActivity_ startMain() throws InterruptedException {
        String backendUrl = "http://127.0.0.1:" + backend.getPort();
        new AuthPrefs(RuntimeEnvironment.getApplication()).apiEndpoint().put(backendUrl);
        new SettingsPrefs(RuntimeEnvironment.getApplication()).bustrackingUrl().put(backendUrl);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle(50);
        return main;
    }

    @Test
    public void mainScreenShowsTheRequestScreenWithTheMap() throws Exception {
        MainActivity_ main = startMain();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        assertEquals(RequestFragment_.class, shown.getClass());
        Fragment rideshare = shown.getChildFragmentManager().getFragments().get(0);
        assertEquals(RideSharingFragment_.class, rideshare.getClass());
        Fragment map = rideshare.getChildFragmentManager().findFragmentById(R.id.layout_map_fragment_container);
        assertTrue(map instanceof SupportMapFragment);
        assertNotNull(map.getView());
    }

    @Test
    public void busTripsAreListedAndATappedTripOpensItsStops() throws Exception {
        MainActivity_ main = startMain();
        Fragment request = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        BustrackingFragment_ bus = null;
        for (Fragment page : request.getChildFragmentManager().getFragments()) {
            if (page instanceof BustrackingFragment_) {
                bus = (BustrackingFragment_) page;
            }
        }
        assertNotNull(bus);
        SuperRecyclerView list = (SuperRecyclerView) bus.getView().findViewById(R.id.recycler_routes);
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            idle(1);
        }
        assertTrue(list.getAdapter().getItemCount() > 0);

        list.getRecyclerView().measure(0, 0);
        list.getRecyclerView().layout(0, 0, 480, 800);
        list.getRecyclerView().getChildAt(0).performClick();
        idle(10);
        assertEquals(StopsFragment_.class,
                main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container).getClass());
    }
}
