/*
 * Runs the sign-in screen: email and password login, sign-up, email verification, Google sign-in
 * and a SAML web login. The loaded settings decide which login sections are visible. Each path
 * reports to a service listener: authService results go to loginCallback, customerService to
 * customerCallback, apiService to settingsCallback and accountService to messageCallback. After
 * any login the customer is loaded, and only a verified customer goes on to MainActivity_; an
 * unverified one gets the verification form. SAML results arrive on the event bus as an
 * AuthenticationHolder, but only while the activity is resumed, and settings reload whenever
 * connectivity returns.
 */
package com.lordedex.platform.leonidas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.lordedex.platform.activity.BaseActivity;
import com.lordedex.platform.helper.TypefaceProvider;
import com.lordedex.platform.event.AuthenticationHolder;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.service.AccountService;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.service.CustomerService;
import com.lordedex.platform.util.DebugLog;
import com.lordedex.platform.fragment.BaseDialogFragment;
import com.lordedex.platform.fragment.ForgotPasswordDialog;
import com.lordedex.platform.fragment.ForgotPasswordFragment;
import com.lordedex.platform.fragment.WebViewFragment;
import com.lordedex.platform.fragment.WebViewFragment_;
import com.lordedex.platform.model.ApiMessage;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.model.api.Authentication;
import com.lordedex.platform.model.api.Settings;
import com.lordedex.platform.rest.RestClient;
import com.lordedex.platform.view.MyEditText;
import com.squareup.picasso.Picasso;

public class LoginActivity extends BaseActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    View signupForm;

    View loginForm;

    /**
     * samlSection and googleSection, together with loginForm, are shown or hidden by
     * settingsCallback according to the login methods in the settings.
     */
    View samlSection;

    View googleSection;

    View verificationForm;

    ImageView brandLogo;

    SignInButton googleSignInButton;

    TextView statusText;

    Spinner endpointSpinner;

    ArrayAdapter<CharSequence> endpointAdapter;

    RestClient restClient;

    TypefaceProvider typefaceProvider;

    AccountService accountService;

    CustomerService customerService;

    MenuItem actionMenuItem;

    Toolbar toolbar;

    MyEditText loginEmailField;

    MyEditText loginPasswordField;

    MyEditText signupEmailField;

    MyEditText signupNameField;

    MyEditText signupPasswordField;

    MyEditText signupPhoneField;

    MyEditText verificationCodeField;

    /**
     * Filled by submitLoginForm, loginWithCredentials and submitSignUp; resendVerificationCode
     * later reads the email from here.
     */
    MyEditText verifyEmailField;

    Button loginButton;

    Button toggleSignupButton;

    Button signupButton;

    Button verifyButton;

    Button resendCodeButton;

    ScrollView scrollView;

    View rootView;

    boolean autoLoginEnabled = true;


    String[] endpointNames;

    /**
     * Stays null until a settings load lists GOOGLE, and is rebuilt on each such load;
     * startGoogleSignIn and signOutGoogle depend on it being built.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Registers the customer, auth and account services for lifecycle events and gives each
     * service its callback. The endpoint adapter is built from R.array.endpoints with the standard
     * spinner layouts.
     */
    @Override
    public void injectDependencies() {
        super.injectDependencies();
        endpointAdapter = ArrayAdapter
                .createFromResource(this, R.array.endpoints, android.R.layout.simple_spinner_item);
        endpointAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addLifecycleListener(customerService);
        addLifecycleListener(authService);
        addLifecycleListener(accountService);

        customerService.setListener(customerCallback);
        authService.setListener(loginCallback);
        apiService.setListener(settingsCallback);
        accountService.setListener(messageCallback);
    }

    /**
     * The action bar starts hidden. showSignupForm and the unverified-account branch show it, and
     * showLoginForm hides it again.
     */
    @Override
    public void initViews() {
        super.initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        hideActionBar();

        googleSignInButton.setSize(1);
        googleSignInButton.setColorScheme(1);

        loginButton.setTypeface(typefaceProvider.loadTypeface());
        toggleSignupButton.setTypeface(typefaceProvider.loadTypeface());
        signupButton.setTypeface(typefaceProvider.loadTypeface());
        verifyButton.setTypeface(typefaceProvider.loadTypeface());
        resendCodeButton.setTypeface(typefaceProvider.loadTypeface());

        if ("mmm".equals("platform")) {
            endpointSpinner.setAdapter(endpointAdapter);
            endpointSpinner.setVisibility(View.VISIBLE);
            selectSavedEndpoint();
        } else {
            endpointSpinner.setVisibility(View.GONE);
        }
        // Shows any logo already stored in preferences before settings arrive; settingsCallback
        // calls this again once settings load.
        loadBrandLogo();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9002 is the request code that startGoogleSignIn uses, so only the Google sign-in result
        // is handled here.
        if (requestCode == 9002) {
            GoogleSignInResult result =
                    Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The event bus is registered only while resumed, so onEvent receives an
        // AuthenticationHolder only in that window.
        registerEventBus();
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, the reverse of the order in onResume.
        unregisterEventBus();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }

    @Override
    public void onConnectionChange(com.zplesac.connectionbuddy.models.ConnectivityEvent connectionEvent) {
        super.onConnectionChange(connectionEvent);
        // Each return to CONNECTED reloads settings, which runs settingsCallback again and
        // rebuilds the visible login sections.
        if (connectionEvent.getState() == com.zplesac.connectionbuddy.models.ConnectivityState.CONNECTED) {
            apiService.loadSettings(0);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Completes the SAML web flow. It removes the web view, stores the authentication through
     * authService and loads the customer, whose result goes through customerCallback like a normal
     * login.
     */
    public void onEvent(AuthenticationHolder holder) {
        removeSamlFragment();
        authService.saveAuthentication(holder.getAuthentication());
        customerService.loadCustomer();
    }

    /**
     * Handles accountService results by request type. On success, type 1 opens the main screen,
     * type 2 shows the server's message, and any other type does nothing.
     */
    private ServiceListener<ApiMessage> messageCallback = new ServiceListener<ApiMessage>() {
        @Override
        public void onStart(int requestType) {
            showWaitingMessage("Please wait");
        }

        @Override
        public void onFinish(int requestType) {
            hideProgressDialog();
        }

        @Override
        public void onSuccess(ApiMessage data, int requestType) {
            if (requestType == 1) {
                goToMainScreen();
            } else if (requestType == 2) {
                showSuccessMessage(data.getMessage());
            }
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };

    /**
     * Receives authService results for both password and Google logins. Success does not open the
     * app by itself; it loads the customer so the verified flag can be checked.
     */
    private ServiceListener<Authentication> loginCallback = new ServiceListener<Authentication>() {
        @Override
        public void onStart(int requestType) {
            showWaitingMessage("Logging you in");
        }

        @Override
        public void onFinish(int requestType) {
            hideProgressDialog();
        }

        @Override
        public void onSuccess(Authentication data, int requestType) {
            // login succeeded, load the customer
            customerService.loadCustomer();
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };

    /**
     * requestType tells a sign-up (REQUEST_CREATE) apart from a customer fetch (REQUEST_GET), and
     * both the waiting text and the success handling depend on it.
     */
    private ServiceListener<Customer> customerCallback = new ServiceListener<Customer>() {
        @Override
        public void onStart(int requestType) {
            if (requestType == CustomerService.REQUEST_CREATE) {
                showWaitingMessage("Signing up");
            } else {
                showWaitingMessage("Logging in");
            }
        }

        @Override
        public void onFinish(int requestType) {
            hideProgressDialog();
        }

        @Override
        public void onSuccess(Customer customer, int requestType) {
            // After sign-up, the form switches back to login and logs in with the email and
            // password that submitSignUp copied into the login fields; the sign-up fields are
            // cleared only after that call has read the login fields.
            if (requestType == CustomerService.REQUEST_CREATE) {
                loginForm.setVisibility(View.VISIBLE);
                signupForm.setVisibility(View.GONE);
                loginWithCredentials();
                clearSignUpFields();
            } else if (requestType == CustomerService.REQUEST_GET) {
                // An unverified account stays on this screen with the verification form. For the
                // password paths, the email needed for a resend is already in verifyEmailField.
                if (customer.isVerified()) {
                    // everything went correctly
                    goToMainScreen();
                } else {
                    showAlertMessage(
                            "This account needs to be verified, check your email for a verification code");
                    hideProgressDialog();
                    loginForm.setVisibility(View.GONE);
                    verificationForm.setVisibility(View.VISIBLE);
                    showActionBar();
                }
            }
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };


    private ServiceListener<Settings> settingsCallback = new ServiceListener<Settings>() {
        @Override
        public void onStart(int requestType) {
            showWaitingMessage("Getting settings");
        }

        @Override
        public void onFinish(int requestType) {
            hideProgressDialog();
        }

        @Override
        public void onSuccess(Settings data, int requestType) {
            loadBrandLogo();
            // All three sections are hidden first and then shown only for the methods listed, so a
            // method dropped from the settings disappears. With a null list, all three stay
            // hidden.
            loginForm.setVisibility(View.GONE);
            googleSection.setVisibility(View.GONE);

            samlSection.setVisibility(View.GONE);

            if (data.getLoginMethods() != null) {
                for (Settings.LoginMethod method : data.getLoginMethods()) {
                    if (method == Settings.LoginMethod.EMAIL) {
                        loginForm.setVisibility(View.VISIBLE);
                    }
                    if (method == Settings.LoginMethod.GOOGLE) {
                        googleSection.setVisibility(View.VISIBLE);

                        // The earlier client is stopped and disconnected before a new one is
                        // built, because every settings load that lists GOOGLE creates a new
                        // client bound to this activity.
                        if (googleApiClient != null) {
                            googleApiClient.stopAutoManage(LoginActivity.this);
                            googleApiClient.disconnect();
                        }

                        GoogleSignInOptions.Builder builder =
                                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestServerAuthCode(getString(R.string.google_server_client_id))
                                        .requestScopes(new Scope("email"), new Scope("profile"));
                        // A hosted domain is set only when the settings give a non-empty value;
                        // null or empty means no hosted domain is set.
                        if (data.getOauthHostedDomain() != null && !data.getOauthHostedDomain().isEmpty()) {
                            builder.setHostedDomain(data.getOauthHostedDomain());
                        }
                        DebugLog.logRandom("setting oauth domain to " + data.getOauthHostedDomain());
                        GoogleSignInOptions gso =
                                builder.build();
                        // The auto-manage client id is the absolute value of the service name's
                        // hash; for example, a hash of -42 gives id 42.
                        googleApiClient =
                                new GoogleApiClient.Builder(LoginActivity.this)
                                .enableAutoManage(LoginActivity.this,
                                        Math.abs(data.getServiceName().hashCode()),
                                        LoginActivity.this)
                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                .build();

                        // The button gets the same scopes as the sign-in options, which are email
                        // and profile.
                        googleSignInButton.setScopes(gso.getScopeArray());
                    }


                    if (method == Settings.LoginMethod.SAML) {
                        samlSection.setVisibility(View.VISIBLE);

                    }
                }
            }
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }
    };


    /**
     * On success, the server auth code is sent to authService through loginWithToken; a null code
     * stops after showing statusText. On failure, the code maps status 12501 to the cancelled
     * message, 12500 to the failed message, and any other status to a plain "Error" alert.
     */
    void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // signed in, show the status text and log in with the token
            statusText.setVisibility(View.VISIBLE);
            String token = result.getSignInAccount().getServerAuthCode();
            if (token != null) {
                loginWithToken(token);
            }

        } else {
            String message;
            if (result.getStatus().getStatusCode() == 12501) {
                message = getString(R.string.google_sign_in_cancelled);
            } else if (result.getStatus().getStatusCode() == 12500) {
                message = getString(R.string.google_sign_in_failed);
            } else {
                message = "Error";
            }
            showAlertMessage(message);
        }
    }

    void startSamlLogin() {
        showSamlFragment();
    }

    /**
     * Needs googleApiClient built by settingsCallback. The result comes back through
     * onActivityResult with request code 9002.
     */
    void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 9002);
    }

    void signOutGoogle() {
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(null);

        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(null);

    }

    /**
     * Selects the first spinner entry whose name matches the saved endpoint, ignoring case; if
     * nothing matches, the selection is left unchanged.
     */
    void selectSavedEndpoint() {
        for (int position = 0; position < endpointAdapter.getCount(); position++) {
            if (endpointAdapter.getItem(position).toString().equalsIgnoreCase(dataModule.getApiEndpoint().get())) {
                endpointSpinner.setSelection(position);
                break;
            }
        }

    }

    public void switchEndpoint(boolean selected, CharSequence endpointName) {
        if ("mmm".equals("platform")) {
            dataModule.getApiEndpoint().put(endpointName.toString());

            // remove the saved tokens
            dataModule.getAuthToken().remove();
            dataModule.getFirebaseToken().remove();
            // remove any saved settings
            preferenceModule.clearSettings();
            restClient.clearHttpCache();
            restClient.reset();

            // reload settings from the new endpoint
            apiService.loadSettings(0);
        }
    }

    void showActionBar() {
        getSupportActionBar().show();
    }

    void hideActionBar() {
        getSupportActionBar().hide();
    }

    /**
     * Returns from sign-up or verification to the login form and hides the action bar those forms
     * had shown.
     */
    void showLoginForm() {
        signupForm.setVisibility(View.GONE);
        verificationForm.setVisibility(View.GONE);
        loginForm.setVisibility(View.VISIBLE);

        hideActionBar();
    }

    void showSignupForm() {
        loginForm.setVisibility(View.GONE);
        signupForm.setVisibility(View.VISIBLE);

        // Copies a non-empty login email over to the sign-up form so it need not be typed again.
        if (loginEmailField.getText() != null && !loginEmailField.getText()
                .equalsIgnoreCase("")) {
            signupEmailField.setText(loginEmailField.getText());
        }
        // Layout is requested again after the visibility swap so the scroll view measures the
        // newly shown form.
        scrollView.requestLayout();
        rootView.requestLayout();
        showActionBar();
    }

    void submitLoginForm() {
        // Invalid fields stop the request silently here. The email is kept in the verification
        // email field for a later resend of the code.
        if (loginEmailField.isValid() && loginPasswordField.isValid()) {
            String password = loginPasswordField.getText();
            String email = loginEmailField.getText();
            verifyEmailField.setText(email);
            authService.login(email, password);
        }
    }

    void loginWithToken(String token) {
        authService.loginWithGoogle(token);
    }

    /**
     * Unlike submitLoginForm, this skips field validation. It runs after a successful sign-up,
     * when submitSignUp has already filled the login fields.
     */
    void loginWithCredentials() {
        String password = loginPasswordField.getText();
        String email = loginEmailField.getText();
        verifyEmailField.setText(email);
        authService.login(email, password);
    }

    void submitSignUp() {
        // All four fields must validate, otherwise nothing is sent. The email and password are
        // copied into the login fields for the post-sign-up login, and the email is also copied
        // into verifyEmailField for code resends.
        if (signupNameField.isValid() && signupEmailField.isValid() && signupPasswordField.isValid()
                && signupPhoneField.isValid()) {
            String email = signupEmailField.getText();
            String fullName = signupNameField.getText();
            String phone = signupPhoneField.getText();
            String password = signupPasswordField.getText();
            verifyEmailField.setText(email);
            loginEmailField.setText(email);
            loginPasswordField.setText(password);
            customerService.signUp(fullName, email, phone, password);
        }

    }

    /**
     * Setting null empties each sign-up field; this runs after the follow-up login has been
     * started with the copied credentials.
     */
    void clearSignUpFields() {
        signupEmailField.setText(null);
        signupNameField.setText(null);
        signupPhoneField.setText(null);
        signupPasswordField.setText(null);
    }

    void loadBrandLogo() {
        if (preferenceModule.getAgencyLogo().exists()) {
            String imageUrl = dataModule.getApiEndpoint().get() + preferenceModule.getAgencyLogo().get();
            imageUrl = imageUrl.replaceAll("(?<!:)//", "/");
            Picasso.with(this).load(imageUrl).into(brandLogo);
        }
    }

    /**
     * Shows the forgot-password dialog with a dismiss listener that does nothing and no fragment
     * tag.
     */
    void showForgotPasswordDialog() {
        // create the dialog fragment
        ForgotPasswordFragment dialog = new ForgotPasswordDialog();
        dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismissed() {
            }
        });

        // Show the dialog.
        dialog.show(getSupportFragmentManager(), null);

    }

    void resendVerificationCode() {
        // Resending and verification both require a stored session id.
        if (!dataModule.getSessionId().exists()) {
            showAlertMessage("Error please try logging in again");
        } else {
            // Sends the email stored in verifyEmailField; the result arrives in messageCallback.
            String email = verifyEmailField.getText();
            accountService.reVerifyCustomer(email);
        }
    }

    /**
     * Needs a stored session id, like resendVerificationCode. The code is sent through
     * accountService, and the result arrives in messageCallback.
     */
    void submitVerificationCode() {
        if (!dataModule.getSessionId().exists()) {
            showAlertMessage("Error please try logging in again");
        } else {
            String verificationCode = verificationCodeField.getText().toString();
            accountService.verifyCustomer(verificationCode);
        }
    }

    /**
     * Finishing removes the login screen from the back stack once the main app opens.
     */
    void goToMainScreen() {
        // open the main app
        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }

    /**
     * Loads the API endpoint root in a web view fragment placed in the SAML container and added to
     * the back stack; commitAllowingStateLoss lets the transaction commit even after state has
     * been saved. The flow ends when onEvent receives the AuthenticationHolder.
     */
    void showSamlFragment() {
        // add saml fragment
        WebViewFragment fragment = new WebViewFragment_();
        fragment.setUrl(dataModule.getApiEndpoint().get());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_saml_container, fragment, WebViewFragment.TAG)
                .addToBackStack(WebViewFragment.TAG).commitAllowingStateLoss();
        findViewById(R.id.layout_saml_container).setVisibility(View.VISIBLE);
        // show saml container
    }

    /**
     * Removes the fragment found by tag, if there is one, and always hides the container; onEvent
     * calls this once SAML authentication arrives.
     */
    void removeSamlFragment() {
        Fragment samlFragment = getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
        if (samlFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(samlFragment)
                    .commitAllowingStateLoss();
        }
        findViewById(R.id.layout_saml_container).setVisibility(View.GONE);
    }

}
