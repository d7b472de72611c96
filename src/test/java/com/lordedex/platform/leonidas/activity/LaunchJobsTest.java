/*
 * Covers the app's cold start: application setup, the launch screen's routing to login, main or
 * onboarding, and the update flow. Each test edits the backend's release record to bring out the
 * update dialog, a forced update, a verified download, a refused download or a failed one. The
 * next screen is read from Robolectric's queue of started activities. Setup resets the backend,
 * drops the remembered REST client and marks onboarding as done, so tests that need onboarding
 * remove that flag themselves.
 */
package com.lordedex.platform.leonidas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.fragment.JobsTestSupport;
import com.lordedex.platform.model.api.Authentication;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.service.AuthServiceImpl;
import com.lordedex.platform.service.ServiceListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

import backend.BackendServer;

/**
 * The app's start, the launch screen's routing, the update check with its dialog and
 * onboarding, through LaunchScreenActivity_ and OnboardActivity_ against the backend stand-in. The
 * update check reads update_endpoint from the resources, so the stand-in listens on its default port.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
    private static BackendServer backend;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // Dropped before every test, as well as after the ride classes.
        JobsTestSupport.forgetRestClient();
        // A returning user: onboarding was done on an earlier start.
        new AuthPrefs(app).onboard().put(true);
    }

    /** The class name of the next activity the app starts. */
    private String nextScreen() throws Exception {
        // A one-element array lets the lambda store the intent it polled.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the wait keeps the first
        // non-null one rather than polling again.
        JobsTestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    private LaunchScreenActivity_ launch() {
        return Robolectric.buildActivity(LaunchScreenActivity_.class).setup().get();
    }

    /** Signs in through the app's own service, which stores the token. */
    private void signIn(String email, String password) throws Exception {
        AuthServiceImpl auth = AuthServiceImpl.create(app);
        // The callbacks do nothing, because sign-in is judged only by the stored token below.
        auth.setListener(new ServiceListener<Authentication>() {
            public void onStart(int requestType) { }
            public void onSuccess(Authentication data, int requestType) { }
            public void onError(String message) { }
            public void onFinish(int requestType) { }
        });
        auth.login(email, password);
        // login returns before the token is saved, so the launch screen must not be built until
        // the token exists.
        JobsTestSupport.waitFor(() -> new AuthPrefs(app).getAuthToken().exists());
    }

    /**
     * Changes the backend's release record itself and returns it, so callers can add further
     * fields to the same object.
     */
    private JsonObject newerRelease() {
        synchronized (backend) {
            JsonObject release = backend.state().getAsJsonObject("release");
            release.addProperty("version_code", 47);
            return release;
        }
    }

    private AlertDialog updateDialog() throws Exception {
        // Matches by title, so other alert dialogs that happen to be showing are not mistaken for
        // the update dialog.
        JobsTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "App upgrade".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void appStartsAndWithoutATokenReachesLogin() throws Exception {
        assertTrue(app instanceof MyApplication_);
        assertEquals(app, MyApplication_.getInstance());
        assertNotNull(Crashlytics.getInstance());
        // The application creates this cache directory while it starts.
        assertTrue(new File(app.getCacheDir(), "lordedex").isDirectory());

        LaunchScreenActivity_ launch = launch();
        assertNotNull(launch.splashImage);
        assertEquals(LoginActivity_.class.getName(), nextScreen());
        // The launch screen finishes itself after routing, so back does not return to it.
        assertTrue(launch.isFinishing());
    }

    @Test
    public void storedTokenOfAVerifiedCustomerReachesMain() throws Exception {
        // The seed's verified customer. Its stored token routes the start to main.
        signIn("demo@example.com", "demo1234");
        launch();
        assertEquals(MainActivity_.class.getName(), nextScreen());
    }

    @Test
    public void storedTokenOfAnUnverifiedCustomerReachesLogin() throws Exception {
        signIn("new@example.com", "new12345");
        launch();
        assertEquals(LoginActivity_.class.getName(), nextScreen());
    }

    @Test
    public void withOnboardingOnAndNotDoneTheStartReachesOnboard() throws Exception {
        new AuthPrefs(app).onboard().remove();
        launch();
        assertEquals(OnboardActivity_.class.getName(), nextScreen());
    }

    @Test
    public void newerReleaseShowsTheUpdateDialogAndNotNowGoesOnToSettings() throws Exception {
        newerRelease();
        launch();
        AlertDialog dialog = updateDialog();
        assertEquals("An update is available. Version 2.1.0: Faster trip updates and fixes.",
                shadowOf(dialog).getMessage().toString());
        // The dispatch number is not stored while the dialog waits for an answer.
        assertFalse(new SettingsPrefs(app).dispatchNumber().exists());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(LoginActivity_.class.getName(), nextScreen());
        // Choosing not now lets the start continue, and it stores the dispatch number on the way.
        assertTrue(new SettingsPrefs(app).dispatchNumber().exists());
    }

    @Test
    public void forcedUpdateHasNoNotNowAndItsStoreUrlOpensTheMarket() throws Exception {
        JsonObject release = newerRelease();
        synchronized (backend) {
            release.addProperty("force_update", true);
            release.addProperty("store_url", "https://play.google.com/store/apps/details?id=" + app.getPackageName());
        }
        launch();
        AlertDialog dialog = updateDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Update required in the play store. "));
        // A forced update hides the not-now button, so the rider cannot skip it.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's work, which queues the market intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    @Test
    public void downloadUrlDownloadsTheUpdateAndHandsItToTheInstaller() throws Exception {
        newerRelease();
        // The device's package manager: the installed app and the downloaded archive have one signer.
        Signature signer = new Signature("0a0b0c");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signer};
        LaunchScreenActivity_ launch = launch();

        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the click runs; the download's answer waits in the main loop until the archive is known.
        shadowOf(Looper.getMainLooper()).runOneTask();
        File[] apk = new File[1];
        // Polls for the downloaded .apk in the external cache, up to 2000 times at 10 ms, about 20
        // seconds.
        for (int i = 0; i < 2000 && apk[0] == null; i++) {
            Thread.sleep(10);
            File[] files = app.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".apk"));
            apk[0] = files.length > 0 ? files[0] : null;
        }
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {signer};
        // The archive's package info is registered only once the file exists, so the queued answer
        // then finds a matching signer.
        shadowOf(pm).setPackageArchiveInfo(apk[0].getAbsolutePath(), archive);

        Intent[] install = new Intent[1];
        JobsTestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk[0].getAbsolutePath(), install[0].getData().getPath());
        try (ZipFile downloaded = new ZipFile(apk[0])) {
            // The downloaded archive must contain the release.json entry.
            assertNotNull(downloaded.getEntry("release.json"));
        }
        assertTrue(launch.isFinishing());
    }

    @Test
    public void downloadNotSignedLikeTheAppIsDeletedAndTheStartGoesOn() throws Exception {
        // No signer is registered for the installed app or the archive here, so verification of
        // the download fails.
        newerRelease();
        launch();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity_.class.getName(), nextScreen());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> {
            TextView message = dialog.findViewById(android.R.id.message);
            return message != null && "The downloaded update could not be verified".equals(message.getText().toString());
        }));
        // The refused archive is deleted from the external cache.
        assertEquals(0, app.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".apk")).length);
    }

    @Test
    public void failedDownloadClosesItsProgressAndTheStartGoesOn() throws Exception {
        synchronized (backend) {
            // Points the download at a path the test expects to fail, which leads to the failure
            // path.
            newerRelease().addProperty("download_url", "{self}/releases/rider-47.apk");
        }
        launch();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity_.class.getName(), nextScreen());
        // Once the download fails, no progress dialog is left showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    @Test
    public void onboardingHasThreePagesAndItsLastButtonStoresTheFlagAndOpensLogin() throws Exception {
        new AuthPrefs(app).onboard().remove();
        OnboardActivity_ onboard = Robolectric.buildActivity(OnboardActivity_.class).setup().get();
        ViewPager pager = onboard.pager;
        View done = onboard.doneButton;
        assertEquals(3, pager.getAdapter().getCount());
        // The done button stays hidden until the last page.
        assertEquals(View.GONE, done.getVisibility());

        // Index 2 is the last of the three pages. Idling lets the page-change handling show the
        // done button.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // The onboarding flag is stored before login opens, so the next start skips onboarding.
        assertTrue(new AuthPrefs(app).getOnboard().get());
        assertEquals(LoginActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboard.isFinishing());
    }
}
