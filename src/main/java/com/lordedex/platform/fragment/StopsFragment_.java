/*
 * Gives StopsFragment its collaborators, widgets and menu. onCreate makes this instance's notifier
 * current. It then runs initialize to set preferences, system services and the stop-time adapter,
 * call injectData and request an options menu, and afterwards restores the previous notifier.
 * onCreateView keeps the root view. onViewCreated fires the notifier, whose onViewChanged binds
 * the recycler, legend and announcement views and then calls initViews. The menu adds a stop-times
 * action that calls showStopTimes, and onDestroyView clears the widget references.
 */
package com.lordedex.platform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.lordedex.platform.adapter.StopTimeAdapterCreator;
import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StopsFragment_
    extends StopsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier current before, restored once initialize and
        // super.onCreate have run, so the registration in initialize attaches to this fragment's
        // own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through rootView only, so this returns null before onCreateView and after
        // onDestroyView.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // fragment_stops is inflated only when the parent supplies no view; attachToRoot false
        // leaves adding it to the container to the fragment framework.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_stops, container, false);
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
        legendTimeView = null;
        announcementView = null;
    }

    private void initialize(Bundle savedInstanceState) {
        localStore = new AuthPrefs(getActivity());
        preferences = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        application = MyApplication_.getInstance();
        typefaceProvider = SharedTypefaceProvider.getInstance(getActivity());
        restClient = RestClientSingleton.getInstance(getActivity());
        // Assigned before injectData, which sets the adapter's click listener.
        adapter = StopTimeAdapterCreator.create(getActivity());
        injectData();
        // Without this the framework would not call onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((SuperRecyclerView) hasViews.findViewById(R.id.recycler_stops));
        legendTimeView = ((TextView) hasViews.findViewById(R.id.tv_legend_time));
        announcementView = ((TextView) hasViews.findViewById(R.id.tv_announcement));
        // initViews reads route, so setRoute must be called before the view is created.
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_stops, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The stop-times action is handled here and returns true; any other item goes to
        // StopsFragment, which returns true for Home and false otherwise.
        boolean result_ = true;
        if (item.getItemId() == R.id.action_toggle_stops) {
            showStopTimes();
        } else {
            result_ = super.onOptionsItemSelected(item);
        }
        return result_;
    }
}
