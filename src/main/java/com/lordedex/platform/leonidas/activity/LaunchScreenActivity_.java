/*
 * Concrete subclass that creates LaunchScreenActivity's services and preferences, binds its splash
 * view and delays its navigation. onCreate installs its own view-change notifier, runs init_ to
 * build the dependencies and call injectDependencies, restores the previous notifier and then sets
 * the layout. Setting the content fires onViewChanged, which binds splashImage and calls
 * initViews. The three open*Screen overrides post the parent's navigation to the UI thread after
 * 3000 ms, so the splash stays visible for at least that long once routing is decided.
 */
package com.lordedex.platform.leonidas.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.helper.DefaultAppUpdater;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.service.AuthServiceImpl;
import com.lordedex.platform.service.CustomerServiceImpl;
import com.lordedex.platform.service.ReleaseServiceImpl;
import com.lordedex.platform.service.SettingsServiceImpl;
import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LaunchScreenActivity_
    extends LaunchScreenActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the view-change listeners registered during init_ and notifies them each time content
     * is set.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        // Runs while lifecycleHelper is the current notifier, so the registerOnViewChangedListener
        // call in init_ lands on this activity's notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the earlier notifier so later registrations don't go into this activity's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousOnViewChangedNotifier);
        // Setting the layout triggers onViewChanged through the overrides below, which binds views
        // and then runs initViews.
        setContentView(R.layout.activity_launch);
    }

    private void init_(Bundle savedInstanceState) {
        // Every collaborator is assigned before injectDependencies at the end, which attaches
        // listeners to these services and would fail on null ones.
        dataModule = new AuthPrefs(this);
        preferenceModule = new SettingsPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
        application = MyApplication_.getInstance();
        authService = AuthServiceImpl.create(this);
        apiService = SettingsServiceImpl.create(this);
        appUpdater = DefaultAppUpdater.create(this);
        customerService = CustomerServiceImpl.create(this);
        updateChecker = ReleaseServiceImpl.create(this);
        injectDependencies();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // splashImage is bound before initViews, which loads the splash image into it.
        splashImage = ((ImageView) hasViews.findViewById(R.id.iv_splash));
        initViews();
    }

    @Override
    void openMainScreen() {
        // Posts the parent's navigation to the UI thread with a 3000 ms delay, so the splash stays
        // up for three seconds after the route is chosen.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LaunchScreenActivity_.super.openMainScreen();
            }

        }, 3000);
    }

    @Override
    void openLoginScreen() {
        // Same 3000 ms delay as openMainScreen, applied to the login route.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LaunchScreenActivity_.super.openLoginScreen();
            }

        }, 3000);
    }

    @Override
    void openOnboardScreen() {
        // Same 3000 ms delay, applied to the onboarding route.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LaunchScreenActivity_.super.openOnboardScreen();
            }

        }, 3000);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
