/*
 * Extends TripFragment so its fields, options menu and view bindings are filled in. onCreate swaps
 * in its own OnViewChangedNotifier so initFields can register the fragment, read two padding
 * dimensions, fetch system services and shared clients and turn on the options menu, then puts the
 * earlier notifier back. onCreateView inflates fragment_trip unless the parent returns a view.
 * onViewCreated then fires the notifier, so onViewChanged binds the driver, vehicle,
 * optimized-stop and route-bar views, wires two clicks to showOptimizedDialogIfNeeded and calls
 * afterViews. The menu adds a cancel-trip action that opens the cancel dialog, and onDestroyView
 * drops every bound view.
 */
package com.lordedex.platform.leonidas.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.TripServiceImpl;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripFragment_ extends TripFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle bundle) {
        // Registration in initFields goes to viewInjector only while it is the current notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initFields(bundle);
        super.onCreate(bundle);
        // Puts the earlier notifier back once the parent's onCreate has finished.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int viewId) {
        // Returns null before onCreateView and after onDestroyView, since rootView exists only in
        // between.
        if (rootView == null)
            return null;
        else
            return rootView.findViewById(viewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        // The parent's view is kept when it returns one; fragment_trip is inflated only when it
        // returns null.
        rootView = super.onCreateView(inflater, viewgroup, bundle);
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_trip, viewgroup, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view is cleared, so none of them outlives the destroyed layout.
        rootView = null;
        driverPhotoView = null;
        vehiclePhotoView = null;
        driverInfoView = null;
        vehicleInfoView = null;
        overlayLayout = null;
        optimizedView = null;
        optimizedProgress = null;
        stopInfoButton = null;
        taskRouteBar = null;
        taskRouteMessage = null;
    }

    private void initFields(Bundle bundle) {
        localStore = new AuthPrefs(getActivity());
        preferences = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources = getActivity().getResources();
        // getDimensionPixelOffset truncates to whole pixels; for example, 10.7 px becomes 10.
        mapPadding = resources.getDimensionPixelOffset(R.dimen.map_marker_padding);
        bottomPadding = resources.getDimensionPixelOffset(R.dimen.trip_info_bottom_height);
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        application = MyApplication_.getInstance();
        typefaceProvider = SharedTypefaceProvider.getInstance(getActivity());
        restClient = RestClientSingleton.getInstance(getActivity());
        tripService = TripServiceImpl.create(getActivity());
        // Runs after the paddings, services and clients above are set.
        initialize();
        // Without this, onCreateOptionsMenu below would never be called and cancelTripMenuItem
        // would stay unset.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Fires the notifier after the view exists, so the lookups in onViewChanged search
        // rootView.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        driverPhotoView = (ImageView)hasViews.findViewById(R.id.iv_driver_icon);
        vehiclePhotoView = (ImageView)hasViews.findViewById(R.id.iv_vehicle_icon);
        driverInfoView = (TextView)hasViews.findViewById(R.id.tv_driver_info);
        vehicleInfoView = (TextView)hasViews.findViewById(R.id.tv_vehicle_info);
        overlayLayout = (RelativeLayout)hasViews.findViewById(R.id.layout_map_fragment_container);
        optimizedView = hasViews.findViewById(R.id.layout_optimized_stop);
        optimizedProgress = (ProgressBar)hasViews.findViewById(R.id.progress_optimizing);
        stopInfoButton = (Button)hasViews.findViewById(R.id.button_optimized_stop_info);
        taskRouteBar = hasViews.findViewById(R.id.layout_task_route_info);
        taskRouteMessage = (TextView)hasViews.findViewById(R.id.tv_task_route_info);
        // Each listener is attached only when its view is present in the layout.
        if (vehiclePhotoView != null)
            vehiclePhotoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping the vehicle photo and tapping the stop-info button both lead to the
                    // same dialog check.
                    showOptimizedDialogIfNeeded();
                }

            });
        if (stopInfoButton != null)
            stopInfoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showOptimizedDialogIfNeeded();
                }

            });
        // Runs only after all ten view fields are assigned.
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        // Adds menu_task's items to the menu before the cancel item is looked up.
        menuinflater.inflate(R.menu.menu_task, menu);
        // findItem returns null if menu_task has no action_cancel_trip item.
        cancelTripMenuItem = menu.findItem(R.id.action_cancel_trip);
        super.onCreateOptionsMenu(menu, menuinflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean handled;
        // Only the cancel-trip item is handled here; it opens the cancel dialog and reports the
        // item as handled.
        if (menuitem.getItemId() == R.id.action_cancel_trip)
        {
            showCancelDialog();
            handled = true;
        } else
        {
            // Every other item is passed to the parent, which decides whether it is handled.
            handled = super.onOptionsItemSelected(menuitem);
        }
        return handled;
    }
}
