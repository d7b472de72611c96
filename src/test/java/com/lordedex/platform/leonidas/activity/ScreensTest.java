package com.lordedex.platform.leonidas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lordedex.platform.leonidas.mmm.R;

import com.google.android.gms.maps.SupportMapFragment;
import com.lordedex.platform.fragment.RequestFragment_;
import com.lordedex.platform.prefs.AuthPrefs;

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

    @Test
    public void mainScreenShowsTheRequestScreenWithTheMap() throws Exception {
        new AuthPrefs(RuntimeEnvironment.getApplication()).apiEndpoint().put("http://127.0.0.1:" + backend.getPort());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        assertEquals(RequestFragment_.class, shown.getClass());
    }
}
