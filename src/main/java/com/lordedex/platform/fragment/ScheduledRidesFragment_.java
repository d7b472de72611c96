/*
 * Gives ScheduledRidesFragment its collaborators and widgets. onCreate makes this instance's
 * notifier current. It then runs initialize to set preferences, system services, the adapter and
 * scheduledRideService and to call injectData, which starts the ride load, and afterwards restores
 * the previous notifier. onCreateView keeps the root view. onViewCreated fires the notifier, whose
 * onViewChanged binds the recycler and the empty view from that root and then calls initViews.
 * onDestroyView clears those references.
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
import com.lordedex.platform.adapter.ScheduledRideAdapterCreator;
import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.ScheduledRidesServiceProvider;
import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScheduledRidesFragment_
    extends ScheduledRidesFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap brackets initialize and super.onCreate so the registration in initialize
        // attaches this fragment to its own notifier; replaceNotifier returns the old one for
        // restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups only search rootView, so this returns null before onCreateView and after
        // onDestroyView.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to fragment_scheduled_rides when the parent supplies no view, inflated with
        // attachToRoot false.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_scheduled_rides, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the widget references keeps the destroyed hierarchy from being held;
        // onViewChanged binds fresh ones for the next view.
        rootView = null;
        recyclerView = null;
        emptyView = null;
    }

    private void initialize(Bundle savedInstanceState) {
        localStore = new AuthPrefs(getActivity());
        preferences = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        application = MyApplication_.getInstance();
        typefaceProvider = SharedTypefaceProvider.getInstance(getActivity());
        restClient = RestClientSingleton.getInstance(getActivity());
        // adapter and scheduledRideService must be assigned before injectData, because its
        // prepareData calls into the service at once.
        adapter = ScheduledRideAdapterCreator.create(getActivity());
        scheduledRideService = ScheduledRidesServiceProvider.create(getActivity());
        injectData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((SuperRecyclerView) hasViews.findViewById(R.id.recycler_scheduled_rides));
        emptyView = ((TextView) hasViews.findViewById(R.id.tv_empty));
        // initViews needs recyclerView non-null, so the layout must contain
        // recycler_scheduled_rides.
        initViews();
    }
}
