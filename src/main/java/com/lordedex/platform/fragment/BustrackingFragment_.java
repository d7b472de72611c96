/*
 * Supplies the bus trip fragment's dependencies and binds its views through the AndroidAnnotations
 * view-change notifier. During onCreate it creates the preferences, REST client and adapter, then
 * calls injectData. When the view exists, onViewCreated notifies this fragment, which finds the
 * list and banner views and calls initViews. onDestroyView clears the view references, so they are
 * valid only between view creation and destruction.
 */
package com.lordedex.platform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.lordedex.platform.adapter.BusTripAdapterCreator;
import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.helper.SharedTypefaceProvider;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BustrackingFragment_
    extends BustrackingFragment
    implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is installed for the duration of injection, so
        // registerOnViewChangedListener attaches this fragment to its own notifier. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so every field injectData and onCreate rely on is
        // already set.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so the view lookups only work
        // while a view exists.
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The routes layout is used only when the parent class supplies no view of its own.
            rootView = inflater.inflate(R.layout.fragment_routes, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Dropping the view references lets the destroyed view be collected while the fragment
        // stays on the back stack.
        recyclerView = null;
        announcementView = null;
    }

    private void injectDependencies(Bundle savedInstanceState) {
        localStore = new AuthPrefs(getActivity());
        preferences = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        application = MyApplication_.getInstance();
        typefaceProvider = SharedTypefaceProvider.getInstance(getActivity());
        restClient = RestClientSingleton.getInstance(getActivity());
        // The adapter is created before injectData, which attaches the click listener to it.
        adapter = BusTripAdapterCreator.create(getActivity());
        injectData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, which binds the views and starts loading data.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((SuperRecyclerView) hasViews.findViewById(R.id.recycler_routes));
        announcementView = ((TextView) hasViews.findViewById(R.id.tv_announcement));
        // initViews runs after both views are bound. Each time the view is recreated, trips and
        // announcements are fetched again.
        initViews();
    }

}
