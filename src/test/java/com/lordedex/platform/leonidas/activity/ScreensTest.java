package com.lordedex.platform.leonidas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.lordedex.platform.leonidas.mmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens as the AndroidAnnotations classes join them: fields and hooks of the _ classes reach
 * their parents, views are bound and clicks reach the parents' handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void loginScreenBindsItsViewsAndTheSignUpToggleShowsTheSignUpForm() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();

        assertNotNull(login.dataModule);
        assertEquals(View.GONE, login.findViewById(R.id.spinner_endpoints).getVisibility());
        login.findViewById(R.id.button_toggle_signup).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_signup).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layout_signin_email).getVisibility());
    }
}
