/*
 * Extends MainActivity so its fields are filled before the parent's onCreate runs and its views
 * are bound once a layout is set. onCreate swaps in this activity's own OnViewChangedNotifier so
 * initFields can register with it, runs the parent, puts the earlier notifier back and then
 * inflates activity_main. Every setContentView overload fires the notifier, so onViewChanged looks
 * up the views and calls initViews. Across configuration changes the parent's retained object and
 * the enabled flag travel together in a RetainedState, which getLastCustomNonConfigurationInstance
 * unwraps so the parent still sees only its own object.
 */
package com.lordedex.platform.leonidas.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.AuthServiceImpl;
import com.lordedex.platform.service.SettingsServiceImpl;
import com.lordedex.platform.service.SystemStatusProvider;
import com.lordedex.platform.service.TripListenerProvider;
import com.lordedex.platform.service.TripServiceImpl;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * initFields registers this activity with this notifier, and each setContentView call fires it
     * to trigger onViewChanged.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return buildRetainedState();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // While viewInjector is the current notifier, registerOnViewChangedListener in initFields
        // attaches to it; the returned notifier is put back below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initFields(bundle);
        // Runs after initFields, so every field is already set when the parent's onCreate
        // executes.
        super.onCreate(bundle);
        // Puts the earlier notifier back, so later registrations do not land on this activity's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override fires viewInjector directly, so onViewChanged still runs
        // after the notifier swap is undone.
        setContentView(R.layout.activity_main);
    }

    private void initFields(Bundle bundle) {
        dataModule = new AuthPrefs(this);
        preferenceModule = new SettingsPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the super version because the override below unwraps the RetainedState and would
        // hide retainedFlag; it is null on a fresh start.
        RetainedState retainedstate = (RetainedState)super.getLastCustomNonConfigurationInstance();
        // enabled is restored only when state was retained; otherwise it keeps its default.
        if (retainedstate != null)
            enabled = retainedstate.retainedFlag;
        application = MyApplication_.getInstance();
        authService = AuthServiceImpl.create(this);
        apiService = SettingsServiceImpl.create(this);
        typefaceProvider = SharedTypefaceProvider.getInstance(this);
        restClient = RestClientSingleton.getInstance(this);
        tripListener = TripListenerProvider.create(this);
        systemStatusListener = SystemStatusProvider.getInstance(this);
        tripService = TripServiceImpl.create(this);
        // Runs last, so every field assigned above is available to injectDependencies.
        injectDependencies();
    }

    @Override
    public void setContentView(int viewId) {
        super.setContentView(viewId);
        // Fires only after the layout is attached, so the lookups in onViewChanged can find the
        // views.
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
        // Each lookup returns null if the id is absent from the current layout; the casts assume
        // the layout's view types.
        rootLayout = (RelativeLayout)hasViews.findViewById(R.id.layout_fragment_container);
        toolbar = (Toolbar)hasViews.findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout)hasViews.findViewById(R.id.drawer_layout);
        navigationView = (NavigationView)hasViews.findViewById(R.id.navigation);
        offlineBanner = hasViews.findViewById(R.id.layout_data_message);
        // Runs only after all five view fields are assigned.
        initViews();
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        RetainedState retainedstate = (RetainedState)super.getLastCustomNonConfigurationInstance();
        // Hands back only the parent's retained object, or null when nothing was retained.
        return retainedstate != null ? retainedstate.retainedInstance : null;
    }

    public RetainedState buildRetainedState() {
        RetainedState retainedstate = new RetainedState();
        // Wraps whatever the parent chooses to retain, so the flag can travel alongside it.
        retainedstate.retainedInstance = super.onRetainCustomNonConfigurationInstance();
        // Boxed into a Boolean; on the next creation initFields copies it back into enabled.
        retainedstate.retainedFlag = enabled;
        return retainedstate;
    }

    // Carries the retained flag alongside the parent's retained object across configuration changes
    private static class RetainedState {

        public Object retainedInstance;
        public Boolean retainedFlag;

    }

    @Override
    public View findViewById(int id) {
        // Plain delegation to Activity.findViewById; onViewChanged uses it through HasViews.
        return super.findViewById(id);
    }
}
