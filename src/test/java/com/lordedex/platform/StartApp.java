/*
 * Drives the app from its launcher with a local BackendServer, in one test method and one
 * screenshot helper. The method's loop is the only driver: each round advances the main looper's
 * clock and checks for an activity the app has started. A newly started activity is built from the
 * app's own intent after the outgoing screen is captured. The loop ends once a full count of
 * rounds passes with no new screen, and the final screen is captured and reported.
 */
package com.lordedex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lordedex.platform.leonidas.activity.LaunchScreenActivity_;
import com.lordedex.platform.leonidas.activity.OnboardActivity_;
import com.lordedex.platform.leonidas.mmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * Starts the app: the backend stand-in on its default port (where api_endpoint and update_endpoint
 * point), then MyApplication_ (Robolectric makes it from the manifest) and the launcher
 * LaunchScreenActivity_. As the host it only runs the main loop and its clock, starts each activity
 * the app asks for and saves a screenshot of each screen under target/screens/; the app routes itself.
 * On this first start it passes through onboarding, whose last page's button a new user taps.
 * Run: mvn -B -q install -DskipTests && mvn -B -q test -pl app -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        File screens = new File("target/screens");
        screens.mkdirs();

        Activity screen = Robolectric.buildActivity(LaunchScreenActivity_.class).setup().get();
        // The host's main loop, until no screen has been asked for during 10 s of the app's clock.
        for (int quiet = 0; quiet < 100; quiet++) {
            // Real time for the app's background threads to answer, since idleFor only advances
            // the looper's clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Takes the oldest intent the application has recorded. An intent with no explicit
            // component is skipped and does not reset the quiet count.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The outgoing screen is captured before the new activity replaces it.
                screenshot(screen, screens);
                // Class.forName and asSubclass fail the test if the component is not an Activity
                // class on the test classpath.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Each new screen restarts the count: 100 rounds of 100 ms, so the run ends only
                // after 10 s of app clock with no new screen.
                quiet = 0;
            } else if (screen instanceof OnboardActivity_ && !screen.isFinishing()) {
                // A first start: the new user pages to the end of onboarding and taps its button.
                ((ViewPager) screen.findViewById(R.id.pager_onboarding)).setCurrentItem(2, false);
                // Lets the pager settle on its last page before the button is tapped. The tap
                // repeats on every quiet round until the activity is finishing.
                shadowOf(Looper.getMainLooper()).idle();
                screen.findViewById(R.id.button_onboard).performClick();
            }
        }
        screenshot(screen, screens);
        System.out.println("Activity reached: " + screen.getClass().getName());
        backend.stop();
    }

    private static void screenshot(Activity screen, File folder) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // Needs a laid-out decor view, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Files are named by activity class, so a screen shown twice keeps only its last capture.
        File file = new File(folder, screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
