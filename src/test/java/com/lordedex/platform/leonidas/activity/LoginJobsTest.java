/*
 * Drives the app's sign-in flows end to end under Robolectric. Each test starts at the launch
 * screen, follows the started intents (through onboarding when it appears) to the login screen,
 * then types into its fields and clicks its buttons. It then checks the visible sections, the
 * dialog message, the stored customer id or token, and what the local BackendServer recorded. One
 * server on a free port serves the whole class, is reset before each test, and its address is
 * written into AuthPrefs as the API endpoint. Every activity controller built is kept so teardown
 * can close it, and asynchronous work is awaited with JobsTestSupport.waitFor until a condition
 * holds.
 */
package com.lordedex.platform.leonidas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordedex.platform.fragment.JobsTestSupport;
import com.lordedex.platform.fragment.WebViewFragment_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.service.CustomerServiceImpl;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.util.CustomerHolder;
import com.lordedex.platform.view.MyEditText;
import com.lordedex.platform.view.MyEditText_;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * The sign-in jobs of the login screen, each from the login screen as the launch screen
 * reaches it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Static because it is started once in startBackend and shared by every test; each test sees
     * it only after reset.
     */
    private static BackendServer backend;
    /**
     * Every controller a test builds, in build order, so closeScreens can take each through the
     * rest of its lifecycle.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The login screen last reached by reachLogin; type, click and fieldError read from it, so
     * reachLogin must run before them.
     */
    private LoginActivity_ login;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the server take any free port; endpoint() reads the chosen one back through
        // getPort.
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests left: created customers, mail, feedback and edited settings
        // such as a hosted domain or login methods.
        backend.reset();
        // Clears any account a Google test set, so a sign-in finds no account unless the test sets
        // one.
        Auth.setAccount(null);
        JobsTestSupport.forgetRestClient();
        // Points the app's requests at this run's server; the port differs per run, so it is
        // written before any screen starts.
        new AuthPrefs(RuntimeEnvironment.getApplication()).apiEndpoint().put(endpoint());
        // A returning user: onboarding was done on an earlier start.
        new AuthPrefs(RuntimeEnvironment.getApplication()).onboard().put(true);
    }

    @After
    public void closeScreens() {
        // Screens left resumed would stay on the process-wide event bus.
        for (ActivityController<?> screen : screens) {
            // Controllers from setup() are resumed, so they are paused and stopped before destroy,
            // in the order the lifecycle allows.
            screen.pause().stop().destroy();
        }
    }

    /**
     * Base URL without a trailing slash; the SAML test appends "/" to post to the root.
     */
    private static String endpoint() {
        return "http://127.0.0.1:" + backend.getPort();
    }

    /**
     * Waits until an activity start is recorded and returns its intent. getNextStartedActivity
     * removes each start as it returns it, so successive calls yield successive starts. The
     * one-element array carries the value out of the lambda, which may only capture effectively
     * final locals.
     */
    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        JobsTestSupport.waitFor(() -> {
            // The update check may find a release (where a server answers at the update endpoint):
            // it is put off with "Not Now", as a rider would.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // button3 is the dialog's neutral button; it is looked up only on a dialog that is
            // still showing, so an old dismissed dialog is ignored.
            View notNow = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.button3);
            if (notNow != null && notNow.getVisibility() == View.VISIBLE) {
                notNow.performClick();
            }
            // The assignment both stores the intent and decides whether waiting ends.
            return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Starts the app at the launch screen and follows it (through onboarding where shown) to the login screen, once its settings show. */
    private LoginActivity_ reachLogin(final int shownSection) throws Exception {
        // setup() takes the launch screen through create, start and resume, which makes it start
        // its next screen.
        screens.add(Robolectric.buildActivity(LaunchScreenActivity_.class).setup());
        Intent next = nextStarted();
        // Onboarding shows only when its flag is unset: not on a first pass after setUp, but after
        // a logout.
        if (OnboardActivity_.class.getName().equals(next.getComponent().getClassName())) {
            // Onboarding not done (logout clears it too): the rider pages to its end and taps its button.
            ActivityController<OnboardActivity_> onboard = Robolectric.buildActivity(OnboardActivity_.class, next).setup();
            screens.add(onboard);
            onboard.get().pager.setCurrentItem(2);
            // Runs the work the page change posted, so the button is clicked on the settled last
            // page.
            shadowOf(Looper.getMainLooper()).idle();
            onboard.get().doneButton.performClick();
            next = nextStarted();
        }
        // Both paths must end at the login screen; anything else fails here instead of in later
        // steps.
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class, next).setup();
        screens.add(controller);
        login = controller.get();
        // The sign-in sections appear only once settings are fetched, so the caller names the
        // section that proves they arrived (Google for most tests, SAML when settings allow only
        // SAML).
        JobsTestSupport.waitFor(() -> login.findViewById(shownSection).getVisibility() == View.VISIBLE);
        return login;
    }

    /**
     * Every id passed is expected to be a MyEditText; another view type would fail the cast.
     */
    private void type(int id, String text) {
        ((MyEditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    /**
     * Returns null when no dialog exists, it is hidden or it has no message view, so
     * waitForMessage keeps waiting instead of throwing.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private void waitForMessage(String expected) throws Exception {
        // equals is called on the expected text, so a null from shownMessage just means not yet.
        JobsTestSupport.waitFor(() -> expected.equals(shownMessage()));
    }

    /**
     * Main must be the next started screen and the login screen must be finishing, i.e. it closed
     * itself after handing over.
     */
    private void assertMainStarted() throws Exception {
        assertEquals(MainActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * Fills both fields before the click, since the screen reads and checks them on the click.
     */
    private void signIn(String email, String password) {
        type(R.id.met_email, email);
        type(R.id.met_password, password);
        click(R.id.button_signin);
    }

    // email sign-in

    @Test
    public void emailSignInOfAVerifiedCustomerOpensTheMainScreenAndAfterLogoutEverySignInIsOfferedAgain() throws Exception {
        // The Google section being visible shows that the settings have loaded before the fields
        // are used.
        reachLogin(R.id.layout_signin_google);
        signIn("demo@example.com", "demo1234");

        Intent main = nextStarted();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // By the time Main starts the latest dialog must exist and be closed; a null here would
        // throw rather than pass.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The demo account is the backend's first customer, so its id must be the one the login
        // screen stored.
        assertEquals(backend.state().getAsJsonArray("customers").get(0).getAsJsonObject().get("id").getAsInt(),
                (int) login.dataModule.getCustomerId().get());

        // then a second Login screen in this process: it hears the connection and shows Google and SAML.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Main asks for location when it resumes, so the permission is granted first and no
        // request screen is started.
        ActivityController<MainActivity_> mainScreen = Robolectric.buildActivity(MainActivity_.class, main).setup();
        screens.add(mainScreen);
        // Logout from the drawer starts the launch screen; reachLogin then passes through
        // onboarding again.
        mainScreen.get().navigationView.getMenu().performIdentifierAction(R.id.drawer_logout, 0);
        assertEquals(LaunchScreenActivity_.class.getName(), nextStarted().getComponent().getClassName());
        reachLogin(R.id.layout_signin_google);
        // Waited for separately because the SAML section may become visible after the Google one.
        JobsTestSupport.waitFor(() -> login.findViewById(R.id.layout_signin_saml).getVisibility() == View.VISIBLE);
    }

    @Test
    public void customerLoadEndingAfterItsScreenLeftReachesItNot() throws Exception {
        // Stores settings, token and customer through the app's services, so loadCustomer below
        // can succeed.
        JobsTestSupport.signIn(backend);
        CustomerServiceImpl customers = CustomerServiceImpl.create(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        // Set but not attached, as a screen's services are once it has paused.
        customers.setListener(new ServiceListener<Customer>() {
            public void onStart(int requestType) { }
            public void onSuccess(Customer data, int requestType) { heard.add("success"); }
            public void onError(String message) { heard.add(message); }
            public void onFinish(int requestType) { heard.add("finish"); }
        });
        // Cleared so the wait below ends only once loadCustomer has stored a freshly loaded
        // customer.
        CustomerHolder.getInstance().setCustomer(null);
        customers.loadCustomer();
        JobsTestSupport.waitFor(() -> CustomerHolder.getInstance().getCustomer() != null);
        // The load completed (the holder filled), yet none of the listener's callbacks may have
        // run.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        reachLogin(R.id.layout_signin_google);
        signIn("demo@example.com", "wrong-password");

        // The text is the server's own error, shown unchanged in the dialog.
        waitForMessage("Unable to log in with provided credentials.");
        // A failed sign-in must leave no token behind.
        assertFalse(login.dataModule.getAuthToken().exists());
    }

    @Test
    public void malformedEmailOrEmptyPasswordIsStoppedByTheFieldsAndTheRightPasswordThenSignsIn() throws Exception {
        reachLogin(R.id.layout_signin_google);
        // Forgets recorded dialogs, so the assertNull below can only see dialogs opened by the two
        // invalid attempts.
        ShadowDialog.reset();
        // The address lacks a dotted domain part, so the email field rejects it before any
        // request.
        signIn("demo@example", "demo1234");
        assertEquals(login.getString(R.string.error_email), fieldError(R.id.met_email));
        signIn("demo@example.com", "");
        assertEquals("Required", fieldError(R.id.met_password));

        // Advances the main looper a second so a dialog posted with a delay would have appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());

        // The field errors block nothing once corrected: the valid pair then signs in.
        signIn("demo@example.com", "demo1234");
        assertMainStarted();
    }

    @Test
    public void aFieldMadeInCodeChecksNoLengthOrTypeItWasNotGiven() {
        // Built in code, not inflated, so no layout attributes reach it; onFinishInflate is called
        // by hand to run its setup.
        MyEditText_ name = new MyEditText_(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        name.onFinishInflate();
        name.setText("Rita Rider");
        // Given no length or input type, the field has nothing to reject a plain name on.
        assertTrue(name.isValid());
    }

    private String fieldError(int id) {
        // The error sits on the TextInputLayout inside the field; String.valueOf turns a missing
        // error into "null", so the assertion fails with readable text.
        return String.valueOf(((TextInputLayout) login.findViewById(id).findViewById(R.id.text_input_layout)).getError());
    }

    // sign-up

    @Test
    public void signUpCreatesTheCustomerSignsInAndShowsTheVerifyForm() throws Exception {
        reachLogin(R.id.layout_signin_google);
        // The toggle swaps the sign-in form for the sign-up form.
        click(R.id.button_toggle_signup);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_signup).getVisibility());
        type(R.id.met_name, "Rita Rider");
        type(R.id.met_signup_email, "rita@example.com");
        type(R.id.met_phone, "5105550199");
        type(R.id.met_signup_password, "secret99");
        click(R.id.button_signup);

        // After sign-up the app signs the new customer in and, being unverified, shows the verify
        // form.
        JobsTestSupport.waitFor(() -> login.findViewById(R.id.layout_verify).getVisibility() == View.VISIBLE);
        JsonArray customers = backend.state().getAsJsonArray("customers");
        // The newest customer is the last entry of the backend's list.
        JsonObject created = customers.get(customers.size() - 1).getAsJsonObject();
        assertEquals("Rita Rider", created.get("full_name").getAsString());
        assertEquals("5105550199", created.get("phone_number").getAsString());
        // The backend keeps the password it received under "_password", so the sent value can be
        // checked.
        assertEquals("secret99", created.get("_password").getAsString());
        assertEquals(created.get("id").getAsInt(), (int) login.dataModule.getCustomerId().get());
        // The verify form replaces the sign-up form rather than stacking on it.
        assertEquals(View.GONE, login.findViewById(R.id.layout_signup).getVisibility());
    }

    @Test
    public void signUpWithATakenEmailShowsTheServersMessageAndCancelReturnsToSignIn() throws Exception {
        reachLogin(R.id.layout_signin_google);
        click(R.id.button_toggle_signup);
        // The action bar shows only in sign-up mode, where it carries the cancel item.
        assertTrue(login.getSupportActionBar().isShowing());
        type(R.id.met_name, "Demo Again");
        type(R.id.met_signup_email, "demo@example.com");
        type(R.id.met_phone, "5105550100");
        type(R.id.met_signup_password, "another1");
        click(R.id.button_signup);
        waitForMessage("A user with that email already exists.");

        // clickMenuItem returns true only if the screen handled the cancel item.
        assertTrue(shadowOf(login).clickMenuItem(R.id.action_cancel_signup));
        assertEquals(View.GONE, login.findViewById(R.id.layout_signup).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_signin_email).getVisibility());
        assertFalse(login.getSupportActionBar().isShowing());
    }

    // verify account

    @Test
    public void unverifiedSignInShowsTheVerifyFormAndTheMailedCodeOpensTheMainScreen() throws Exception {
        reachLogin(R.id.layout_signin_google);
        // This address is an unverified customer of the backend, the second in its list (index 1
        // below).
        signIn("new@example.com", "new12345");
        JobsTestSupport.waitFor(() -> login.findViewById(R.id.layout_verify).getVisibility() == View.VISIBLE);

        // The backend records the code it mailed, so the test types exactly what the rider would
        // receive.
        type(R.id.et_verify, backend.verificationCode("new@example.com"));
        click(R.id.button_verify);

        assertMainStarted();
        // Verification must reach the server, not just the screen.
        assertTrue(backend.state().getAsJsonArray("customers").get(1).getAsJsonObject().get("is_verified").getAsBoolean());
    }

    @Test
    public void wrongCodeShowsTheMessageAndResendMailsANewCode() throws Exception {
        reachLogin(R.id.layout_signin_google);
        signIn("new@example.com", "new12345");
        JobsTestSupport.waitFor(() -> login.findViewById(R.id.layout_verify).getVisibility() == View.VISIBLE);
        // Kept to prove the resend below replaces it.
        String first = backend.verificationCode("new@example.com");

        // The prefix guarantees a code that cannot match.
        type(R.id.et_verify, "not-" + first);
        click(R.id.button_verify);
        waitForMessage("Invalid verification code.");

        click(R.id.button_resend_verification);
        waitForMessage("A new verification code has been sent to new@example.com.");
        // The resend mails a new code, not the same one again.
        assertNotEquals(first, backend.verificationCode("new@example.com"));
    }

    // forgot password

    private void askForReset(String email) throws Exception {
        // The link adds the reset dialog as a fragment; idle commits that transaction so the
        // fragment exists.
        click(R.id.tv_forgot);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        // Keeps the last DialogFragment in the manager's list; if none is found, dialog stays null
        // and the next line throws.
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            dialog = fragment instanceof DialogFragment ? (DialogFragment) fragment : dialog;
        }
        ((MyEditText) dialog.getDialog().findViewById(R.id.et_email)).setText(email);
        dialog.getDialog().findViewById(R.id.btn_send_password).performClick();
    }

    @Test
    public void forgotPasswordMailsTheResetAndShowsTheSuccessMessage() throws Exception {
        reachLogin(R.id.layout_signin_google);
        askForReset("demo@example.com");

        waitForMessage("Password reset e-mail has been sent.");
        // The newest mail is last, so a match shows the reset went to the typed address.
        JsonArray mail = backend.state().getAsJsonArray("mail");
        assertEquals("demo@example.com", mail.get(mail.size() - 1).getAsJsonObject().get("to").getAsString());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheServersMessage() throws Exception {
        reachLogin(R.id.layout_signin_google);
        askForReset("nobody@example.com");

        // The server's message is shown unchanged.
        waitForMessage("There is no user registered with the specified email address.");
    }

    // Google sign-in

    /** Taps the Google button and answers as the sign-in screen does, with its own intent. */
    private void signInWithGoogle() {
        // The Google button starts the sign-in screen for a result.
        click(R.id.sign_in_button);
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // The same request is also on the application's list of starts; reading it here removes
        // it, so a later nextStarted sees only Main.
        assertEquals(request, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Answers RESULT_OK with the request itself as the result data, as the javadoc describes.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, request);
    }

    @Test
    public void googleSignInRegistersTheAccountAndOpensTheMainScreen() throws Exception {
        reachLogin(R.id.layout_signin_google);
        // Set after reachLogin, since setUp cleared it, and before the tap so the answer carries
        // this account.
        Auth.setAccount("rider@example.com");
        signInWithGoogle();

        assertMainStarted();
        JsonArray customers = backend.state().getAsJsonArray("customers");
        JsonObject registered = customers.get(customers.size() - 1).getAsJsonObject();
        // A Google-registered customer keeps its email in a nested user object.
        assertEquals("rider@example.com", registered.getAsJsonObject("user").get("email").getAsString());
        assertEquals(registered.get("id").getAsInt(), (int) login.dataModule.getCustomerId().get());
    }

    @Test
    public void googleSignOutClearsTheAccountSoTheNextSignInIsCancelled() throws Exception {
        reachLogin(R.id.layout_signin_google);
        Auth.setAccount("rider@example.com");
        // Signing out before the tap leaves no account, so the answer is read as a cancelled
        // sign-in.
        click(R.id.tv_signout_google);
        signInWithGoogle();

        waitForMessage(login.getString(R.string.google_sign_in_cancelled));
    }

    @Test
    public void googleAccountOutsideTheHostedDomainFails() throws Exception {
        // Changed under the backend's lock and before the login screen loads its settings, so the
        // fetched settings carry this domain.
        synchronized (backend) {
            backend.state().getAsJsonObject("settings").addProperty("oauth_hosted_domain", "agency.example.org");
        }
        reachLogin(R.id.layout_signin_google);
        Auth.setAccount("rider@example.com");
        // The account's domain is not the hosted domain set above, so sign-in must fail.
        signInWithGoogle();

        waitForMessage(login.getString(R.string.google_sign_in_failed));
    }

    // SAML sign-in

    @Test
    public void samlSignInCookiesAreSavedAndOpenTheMainScreen() throws Exception {
        // Waits on the SAML section, which shows under the default settings.
        reachLogin(R.id.layout_signin_saml);
        click(R.id.button_signin_saml);
        // Commits the fragment transaction the SAML button started.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WebViewFragment_.class,
                login.getSupportFragmentManager().findFragmentById(R.id.layout_saml_container).getClass());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_saml_container).getVisibility());
        WebView webView = (WebView) login.findViewById(R.id.webview);
        // The WebView is first pointed at the endpoint itself.
        assertEquals(endpoint(), shadowOf(webView).getLastLoadedUrl());

        // A WebView loads no page here: the page's form is posted as the WebView would post it,
        // its cookies are stored where the WebView stores them, and the page's client is told.
        String url = endpoint() + "/";
        // Posts to the endpoint's root, the URL the stored cookies are keyed on.
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        // Output enabled makes HttpURLConnection send a POST with the body below.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // A urlencoded form; the "@" of the email is encoded as %40.
            out.write("username=demo%40example.com&password=demo1234".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        String authToken = null;
        for (Map.Entry<String, List<String>> header : post.getHeaderFields().entrySet()) {
            // Only Set-Cookie headers are used; the status line's key is null, which
            // equalsIgnoreCase rejects.
            for (String cookie : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : new ArrayList<String>()) {
                CookieManager.getInstance().setCookie(url, cookie);
                // "authToken=" is 10 characters, so the value runs from index 10 to the first ';';
                // for "authToken=abc; Path=/" the token is "abc".
                authToken = cookie.startsWith("authToken=") ? cookie.substring(10, cookie.indexOf(';')) : authToken;
            }
        }
        assertNotNull(authToken);
        // Another of the site's cookies has a name alone.
        CookieManager.getInstance().setCookie(url, "consent");
        // The page callbacks are invoked by hand; the screen reacts to a finished page by reading
        // the stored cookies.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);

        assertMainStarted();
        // The stored token must be the one from the server's cookie, not the name-only cookie.
        assertEquals(authToken, login.dataModule.getAuthToken().get());
        // The web container is hidden again once Main is started.
        assertEquals(View.GONE, login.findViewById(R.id.layout_saml_container).getVisibility());
    }

    // Settings: which sign-in sections show

    @Test
    public void theSettingsLoginMethodsDecideTheSectionsShownAndTheLogoIsTheAgencys() throws Exception {
        // Only "saml" is listed, set before the screen loads settings, so only the SAML section
        // may show.
        synchronized (backend) {
            JsonArray methods = new JsonArray();
            methods.add("saml");
            backend.state().getAsJsonObject("settings").add("rider_login_methods", methods);
        }
        reachLogin(R.id.layout_signin_saml);

        assertEquals(View.GONE, login.findViewById(R.id.layout_signin_email).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layout_signin_google).getVisibility());
        // The logo is fetched from the endpoint and the settings' path.
        final ImageView logo = (ImageView) login.findViewById(R.id.iv_logo);
        // The logo loads asynchronously; the drawable is matched by simple class name to tell the
        // loaded image from any placeholder.
        JobsTestSupport.waitFor(() -> logo.getDrawable() != null && logo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    // deep link

    @Test
    public void viewIntentToTheDeepLinkOpensLogin() throws Exception {
        // A VIEW intent with the app's deep-link URI must lead to the login screen.
        screens.add(Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lordedex://ride"))).setup());

        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
    }
}
