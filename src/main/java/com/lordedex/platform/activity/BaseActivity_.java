package com.lordedex.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.service.AuthServiceImpl;
import com.lordedex.platform.service.SettingsServiceImpl;

import org.androidannotations.api.b.a_2;
import org.androidannotations.api.b.b_2;
import org.androidannotations.api.b.c;

/**
 * Fills BaseActivity fields before its onCreate runs, and calls initViews after each
 * setContentView.
 */
public final class BaseActivity_ extends BaseActivity
    implements a_2, b_2 {

    private final c viewChangedHelper = new c();

    public BaseActivity_() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The helper returned here is restored once creation finishes.
        c previousHelper = c.a(viewChangedHelper);
        // Runs before super.onCreate, so services and preferences exist before any subclass
        // creation code.
        initFields(bundle);
        super.onCreate(bundle);
        c.a(previousHelper);
    }

    private void initFields(Bundle bundle) {
        dataModule = new AuthPrefs(this);
        preferenceModule = new SettingsPrefs(this);
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
        application = MyApplication_.getInstance();
        locationService = AuthServiceImpl.create(this);
        apiService = SettingsServiceImpl.create(this);
        c.a((b_2) this);
        // Called last, after both services are assigned, so no null listener is registered.
        injectDependencies();
    }

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
        viewChangedHelper.a((a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        viewChangedHelper.a((a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedHelper.a((a_2) this);
    }

    @Override
    public void a(a_2 hasViews) {
        initViews();
    }
}
