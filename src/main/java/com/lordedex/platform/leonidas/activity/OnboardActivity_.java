/*
 * Extends OnboardActivity so its services are filled before the parent's onCreate and the pager
 * and done button are bound once the layout is set. onCreate swaps in its own
 * OnViewChangedNotifier so initFields can register this activity with it, calls the parent, puts
 * the earlier notifier back and then sets activity_onboard. Each setContentView overload fires the
 * notifier, so onViewChanged looks up the views, hooks the done button to finishOnboarding and
 * calls initViews.
 */
package com.lordedex.platform.leonidas.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.service.AuthServiceImpl;
import com.lordedex.platform.service.SettingsServiceImpl;
import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnboardActivity_ extends OnboardActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // Registration in initFields attaches to viewInjector only while it is the current
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initFields(bundle);
        super.onCreate(bundle);
        // Puts the earlier notifier back before any layout is set, so nothing else registers here.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The override below fires viewInjector, so this call leads to onViewChanged.
        setContentView(R.layout.activity_onboard);
    }

    private void initFields(Bundle bundle) {
        dataModule = new AuthPrefs(this);
        preferenceModule = new SettingsPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        application = MyApplication_.getInstance();
        authService = AuthServiceImpl.create(this);
        apiService = SettingsServiceImpl.create(this);
        // injectDependencies builds the pager adapter, so it must run here, before initViews
        // attaches the adapter to the pager.
        injectDependencies();
    }

    @Override
    public void setContentView(int viewId) {
        super.setContentView(viewId);
        // Fires only after the content view is attached, so findViewById can reach the pager and
        // button.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast assumes pager_onboarding is a ViewPager; the lookup is null if the id is
        // missing.
        pager = (ViewPager)hasViews.findViewById(R.id.pager_onboarding);
        doneButton = hasViews.findViewById(R.id.button_onboard);
        // The click listener is attached only when the layout contains the button.
        if (doneButton != null)
            doneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finishOnboarding();
                }

            });
        // Runs last because initViews uses pager and the page listener uses doneButton, so both
        // must be assigned first.
        initViews();
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
