package com.lordedex.platform.leonidas.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.helper.DefaultAppUpdater_;
import com.lordedex.platform.prefs.AuthPrefs_;
import com.lordedex.platform.prefs.SettingsPrefs_;
import com.lordedex.platform.service.AuthServiceImpl_;
import com.lordedex.platform.service.CustomerServiceImpl_;
import com.lordedex.platform.service.ReleaseServiceImpl_;
import com.lordedex.platform.service.SettingsServiceImpl_;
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
     * Collects view-bound listeners and notifies them whenever content is set.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed only while init_ runs, so listener registration
        // lands on it. The previous one is restored afterwards.
        OnViewChangedNotifier previousOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousOnViewChangedNotifier);
        // Setting content triggers onViewChanged, which binds splashImage and then calls
        // initViews.
        setContentView(R.layout.activity_launch);
    }

    private void init_(Bundle savedInstanceState) {
        dataModule = new AuthPrefs_(this);
        preferenceModule = new SettingsPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
        application = MyApplication_.getInstance();
        locationService = AuthServiceImpl_.getInstance_(this);
        apiService = SettingsServiceImpl_.getInstance_(this);
        loginManager = DefaultAppUpdater_.getInstance_(this);
        accountService = CustomerServiceImpl_.getInstance_(this);
        updateChecker = ReleaseServiceImpl_.getInstance_(this);
        // This must run last because it sets listeners on the services assigned above.
        injectDependencies();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        lifecycleHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        lifecycleHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        lifecycleHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ImageView must be bound before initViews loads the splash into it.
        splashImage = ((ImageView) hasViews.findViewById(R.id.iv_splash));
        initViews();
    }

    @Override
    void openMainScreen() {
        // Navigation is delayed 3000 ms on the UI thread. Each call posts its own task, so two
        // calls start two screens.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LaunchScreenActivity_.super.openMainScreen();
            }

        }, 3000);
    }

    @Override
    void openLoginScreen() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LaunchScreenActivity_.super.openLoginScreen();
            }

        }, 3000);
    }

    @Override
    void openOnboardScreen() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LaunchScreenActivity_.super.openOnboardScreen();
            }

        }, 3000);
    }

}
