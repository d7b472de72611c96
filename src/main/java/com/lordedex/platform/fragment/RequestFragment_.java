/*
 * Supplies the request fragment's dependencies and binds its tab layout and pager through the
 * AndroidAnnotations view-change notifier. During onCreate it creates the preferences, REST client
 * and service hours service and then calls injectData. injectData reads the preferences, so they
 * must already exist. When the view exists, onViewChanged binds both views and calls initViews.
 * onDestroyView clears the view references.
 */
package com.lordedex.platform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.InServiceServiceProvider;
import com.lordedex.platform.helper.SharedTypefaceProvider;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that supplies the preferences and the service hours service, inflates the request
 * layout, and binds the tab layout and pager.
 */
public final class RequestFragment_
    extends RequestFragment
    implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is active only while injecting, so registering this fragment as a
        // view-change listener attaches it here. The earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection precedes super.onCreate, so the page count and pager adapter are ready before
        // any lifecycle code in the parent runs.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever no view is attached, so the bindings in onViewChanged only happen
        // after onCreateView.
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The request layout is used only when the parent class does not supply a view.
            rootView = inflater.inflate(R.layout.fragment_request, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The tab layout and pager are cleared with the view. They are set again the next time the
        // view is created.
        tabLayout = null;
        pager = null;
    }

    private void injectDependencies(Bundle savedInstanceState) {
        localStore = new AuthPrefs(getActivity());
        preferences = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        application = MyApplication_.getInstance();
        typefaceProvider = SharedTypefaceProvider.getInstance(getActivity());
        restClient = RestClientSingleton.getInstance(getActivity());
        // The service is created before injectData, so the parent's setup can use it.
        serviceHoursService = InServiceServiceProvider.create(getActivity());
        injectData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier here makes onViewChanged run after the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tab_layout));
        pager = ((ViewPager) hasViews.findViewById(R.id.pager_request));
        // The pager adapter from injectData is attached inside initViews, so both views must be
        // bound first.
        initViews();
    }

}
