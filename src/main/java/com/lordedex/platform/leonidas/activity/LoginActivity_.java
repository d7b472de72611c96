/*
 * Wires the login screen to its superclass. It builds prefs, services and the rest client before
 * the superclass's onCreate, then inflates the layout. Inflating triggers onViewChanged, which
 * binds every view field, attaches the click and selection handlers that forward to superclass
 * methods, and finally calls initViews. The notifier swap in onCreate makes this activity's
 * listener registration go into its own notifier. Because of that, later setContentView calls
 * reach onViewChanged. Options-menu inflation and the cancel-signup item are also handled here.
 */
package com.lordedex.platform.leonidas.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.AccountServiceImpl;
import com.lordedex.platform.service.AuthServiceImpl;
import com.lordedex.platform.service.CustomerServiceImpl;
import com.lordedex.platform.service.SettingsServiceImpl;
import com.lordedex.platform.view.MyEditText;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity implements HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier that holds this activity as its only listener, registered during
     * initDependencies. setContentView uses it to trigger onViewChanged.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current static one and returns the
        // one it replaced. Registration in initDependencies then lands here, not in whatever
        // notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so that listeners registered after this point do not join
        // this activity's notifier. This activity's own registration stays, since it lives in the
        // instance field.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Layout inflation happens only after super.onCreate has returned. Every view field is
        // therefore still null while the superclass's onCreate runs, and is set only by the
        // onViewChanged call this triggers.
        setContentView(com.lordedex.platform.leonidas.mmm.R.layout.activity_login);
    }

    /**
     * Prefs, services and the rest client are assigned before super.onCreate runs, so the
     * superclass can already use them. injectDependencies runs last, once every field here is set.
     */
    private void initDependencies(Bundle savedInstanceState) {
        dataModule = new AuthPrefs(this);
        preferenceModule = new SettingsPrefs(this);
        // Must run while the swap from onCreate is in effect, or this listener would be added to
        // the previous notifier instead of viewChangedNotifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Endpoint names come from a string-array resource, so their order follows the resource
        // file.
        endpointNames = getResources().getStringArray(com.lordedex.platform.leonidas.mmm.R.array.endpoints);
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        application = MyApplication_.getInstance();
        authService = AuthServiceImpl.create(this);
        apiService = SettingsServiceImpl.create(this);
        restClient = RestClientSingleton.getInstance(this);
        customerService = CustomerServiceImpl.create(this);
        accountService = AccountServiceImpl.create(this);
        typefaceProvider = SharedTypefaceProvider.getInstance(this);
        injectDependencies();
    }

    /**
     * All three setContentView variants notify the listener. Calling any of them again re-binds
     * every view field, re-attaches the click listeners and reruns initViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // findViewById returns null for ids missing from the layout, so any of these fields can be
        // null. A view of a different class than the cast throws ClassCastException here, before
        // any listener is attached.
        scrollView = ((ScrollView) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.scrollView));
        rootView = finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.layout_main);
        endpointSpinner = ((Spinner) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.spinner_endpoints));
        toolbar = ((Toolbar) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.toolbar_signup));
        loginEmailField = ((MyEditText) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.met_email));
        loginPasswordField = ((MyEditText) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.met_password));
        signupEmailField = ((MyEditText) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.met_signup_email));
        signupNameField = ((MyEditText) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.met_name));
        signupPasswordField = ((MyEditText) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.met_signup_password));
        signupPhoneField = ((MyEditText) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.met_phone));
        verificationCodeField = ((MyEditText) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.et_verify));
        verifyEmailField = ((MyEditText) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.et_email_verify));
        loginButton = ((Button) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.button_signin));
        signupButton = ((Button) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.button_signup));
        verifyButton = ((Button) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.button_verify));
        resendCodeButton = ((Button) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.button_resend_verification));
        toggleSignupButton = ((Button) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.button_toggle_signup));
        signupForm = finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.layout_signup);
        loginForm = finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.layout_signin_email);
        googleSection = finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.layout_signin_google);
        samlSection = finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.layout_signin_saml);
        verificationForm = finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.layout_verify);
        brandLogo = ((ImageView) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.iv_logo));
        googleSignInButton = ((SignInButton) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.sign_in_button));
        // This text view doubles as a button; the listener below makes a tap on it call
        // signOutGoogle.
        statusText = ((TextView) finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.tv_signout_google));
        {
            // These two views are looked up only to attach click handlers and are not kept in
            // fields.
            View view = finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.button_signin_saml);
            View view_tv_forgot = finder.findViewById(com.lordedex.platform.leonidas.mmm.R.id.tv_forgot);
            // Each listener is attached only when its view exists. A layout without that id skips
            // the handler silently instead of failing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.startSamlLogin();
                    }

                }
                );
            }
            if (googleSignInButton!= null) {
                googleSignInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.startGoogleSignIn();
                    }

                }
                );
            }
            if (statusText!= null) {
                statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.signOutGoogle();
                    }

                }
                );
            }
            if (toggleSignupButton!= null) {
                toggleSignupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.showSignupForm();
                    }

                }
                );
            }
            if (loginButton!= null) {
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.submitLoginForm();
                    }

                }
                );
            }
            if (signupButton!= null) {
                signupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.submitSignUp();
                    }

                }
                );
            }
            if (view_tv_forgot!= null) {
                view_tv_forgot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.showForgotPasswordDialog();
                    }

                }
                );
            }
            if (resendCodeButton!= null) {
                resendCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.resendVerificationCode();
                    }

                }
                );
            }
            if (verifyButton!= null) {
                verifyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.submitVerificationCode();
                    }

                }
                );
            }
            if (endpointSpinner!= null) {
                endpointSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // With nothing selected, switchEndpoint gets false and a null name. The
                        // superclass must handle the null.
                        LoginActivity_.this.switchEndpoint(false, null);
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // The adapter item at the chosen position is cast to CharSequence, so the
                        // adapter must hold text items. For example, picking position 2 passes
                        // getItem(2) with the flag true. Any other item type throws
                        // ClassCastException on selection.
                        LoginActivity_.this.switchEndpoint(true, ((CharSequence) adapterView.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        // initViews runs after every field is bound and every listener is attached, so it can
        // change view state without racing against missing references.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.lordedex.platform.leonidas.mmm.R.menu.menu_login, menu);
        // Keeps a reference to the cancel-signup item in the superclass field. findItem returns
        // null if menu_login has no item with that id.
        actionMenuItem = menu.findItem(com.lordedex.platform.leonidas.mmm.R.id.action_cancel_signup);
        // The superclass's return value decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toRet;
        // The cancel-signup item returns to the login form and reports the event as handled. Every
        // other item is passed on to the superclass.
        if (item.getItemId()==com.lordedex.platform.leonidas.mmm.R.id.action_cancel_signup) {
            showLoginForm();
            toRet = true;
        } else {
            toRet = super.onOptionsItemSelected(item);
        }
        return toRet;
    }

    @Override
    public View findViewById(int id) {
        // Satisfies the HasViews contract used by onViewChanged by forwarding straight to the
        // Activity lookup, so finder.findViewById searches this activity's content view.
        return super.findViewById(id);
    }
}
