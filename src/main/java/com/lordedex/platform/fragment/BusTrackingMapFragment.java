/*
 * Adds the dependency wiring and lifecycle glue to the map fragment it extends. onCreate makes
 * this fragment's own view-change notifier current while init sets the REST client, registers the
 * fragment as a listener and turns on the options menu. The view returned by the base onCreateView
 * is kept for findViewById. Once the view exists, the notifier calls onViewChanged, which runs
 * setupMap. Marker icons are applied through the UI-thread executor, and the icon bitmap is loaded
 * through the background executor.
 */
package com.lordedex.platform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.rest.RestClientSingleton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BusTrackingMapFragment extends BusMapFragment implements HasViews, OnViewChangedListener {
	private View contentView;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier swap makes registerOnViewChangedListener in init attach to this instance's
		// notifier. The previous notifier is restored afterwards, so later registrations go
		// elsewhere.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
		init(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Null before onCreateView and after onDestroyView.
		return contentView == null ? null : contentView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
	}

	private void init(Bundle savedInstanceState) {
		apiClient = RestClientSingleton.getInstance(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires onViewChanged, and with it setupMap, only after the base class has finished its
		// own onViewCreated.
		onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_bustracking_map, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The list action closes this map and consumes the event; any other item goes to the base
		// class.
		if (item.getItemId() == R.id.action_list) {
			closeFragment();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		setupMap();
	}

	// Runs on the UI thread.
	@Override
	void applyIconToMarkers() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BusTrackingMapFragment.super.applyIconToMarkers();
			}
		}, 0L);
	}

	// Runs in the background.
	@Override
	public void loadIconBitmap() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					BusTrackingMapFragment.super.loadIconBitmap();
				} catch (Throwable e) {
					// Any Throwable from the base method is handed to the default
					// uncaught-exception handler for the worker thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
