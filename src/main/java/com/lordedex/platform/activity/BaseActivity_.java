/*
 * Concrete activity that fills BaseActivity's fields and ties initViews to content changes. Its
 * onCreate assigns the preferences, keyboard manager, application and both services before
 * super.onCreate runs. It then calls injectDependencies, so both services are in the lifecycle
 * list before the first onResume. Each setContentView variant notifies the view-changed helper,
 * which calls onViewChanged and so initViews once the layout is set.
 */
package com.lordedex.platform.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.service.AuthServiceImpl;
import com.lordedex.platform.service.SettingsServiceImpl;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseActivity_ extends BaseActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedHelper = new OnViewChangedNotifier();

    public BaseActivity_() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The helper is swapped in only during setup, so registerOnViewChangedListener in
        // initFields binds this activity to its own helper; the previous helper is restored
        // afterwards.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewChangedHelper);
        initFields(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    private void initFields(Bundle bundle) {
        dataModule = new AuthPrefs(this);
        preferenceModule = new SettingsPrefs(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        application = MyApplication_.getInstance();
        authService = AuthServiceImpl.create(this);
        // Both services must be assigned before injectDependencies below adds them to the
        // lifecycle list.
        apiService = SettingsServiceImpl.create(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectDependencies();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        viewChangedHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initViews();
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
