/*
 * Adds widget binding, setup and menu handling to RideSharingFragment. onCreate makes this
 * instance's notifier current. It then runs initialize to fill preferences, system services,
 * dimensions and service objects and to call injectData, and afterwards restores the previous
 * notifier. onCreateView keeps the root view, and onViewCreated fires the notifier, whose
 * onViewChanged looks up each widget under that root, attaches click handlers and calls initViews.
 * onDestroyView drops the widget references and sets viewDestroyed, which loadNearbyLocation
 * checks so that a late call does nothing once the view is gone.
 */
package com.lordedex.platform.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import com.lordedex.platform.adapter.FareAdapterCreator;
import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.AliasServiceImpl;
import com.lordedex.platform.service.CardServiceImpl;
import com.lordedex.platform.service.FareServiceImpl;
import com.lordedex.platform.service.InServiceServiceProvider;
import com.lordedex.platform.service.ServiceRegionServiceProvider;
import com.lordedex.platform.service.TripServiceImpl;
import com.lordedex.platform.view.CustomSearchView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RideSharingFragment_
    extends RideSharingFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Made current only for the span of onCreate, so the registerOnViewChangedListener call in
     * initialize attaches this fragment to its own notifier and not to another.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;
    /**
     * True from onDestroyView until the next onCreateView; volatile so a value written on one
     * thread is seen by a read on another.
     */
    private volatile boolean viewDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, which is put back once
        // initialize and super.onCreate have run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // initialize runs before super.onCreate, so its fields and the injectData call are done
        // before the parent's onCreate starts.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups only search rootView, so this returns null before onCreateView and again after
        // onDestroyView.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_ridesharing is inflated only when the parent supplies no view; attachToRoot
        // false leaves adding it to the container to the fragment framework.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ridesharing, container, false);
        }
        // Reset here so a view recreated after onDestroyView lets loadNearbyLocation run again.
        viewDestroyed = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root and every bound widget so nothing holds the destroyed hierarchy;
        // findViewById then returns null until onViewChanged rebinds on the next view.
        rootView = null;
        fromSearchView = null;
        searchTo = null;
        searchWhen = null;
        requestPanel = null;
        fareLabel = null;
        pinIcon = null;
        statusLabel = null;
        requestButton = null;
        addCardButton = null;
        pickupTimeLabel = null;
        passengerLabel = null;
        iconView = null;
        contentPanel = null;
        fab = null;
        searchProgressFrom = null;
        searchProgressTo = null;
        alertPanel = null;
        alertMessage = null;
        unavailablePanel = null;
        hoursText = null;
        // Set last, after all references are cleared; loadNearbyLocation checks it.
        viewDestroyed = true;
    }

    /**
     * Runs while this fragment's notifier is current. Services and the fare adapter are assigned
     * before injectData, so they are in place when it runs, and setHasOptionsMenu(true) makes the
     * framework call onCreateOptionsMenu.
     */
    private void initialize(Bundle savedInstanceState) {
        localStore = new AuthPrefs(getActivity());
        preferences = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getActivity().getResources();
        // getDimensionPixelOffset converts each dimension resource to whole pixels for the screen
        // density, dropping any fraction.
        mapPadding = resources_.getDimensionPixelOffset(R.dimen.map_marker_padding);
        defaultPadding = resources_.getDimensionPixelOffset(R.dimen.address_margin);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        notificationManager = ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
        ((BaseFragment) this).inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        application = MyApplication_.getInstance();
        typefaceProvider = SharedTypefaceProvider.getInstance(getActivity());
        restClient = RestClientSingleton.getInstance(getActivity());
        serviceRegionService = ServiceRegionServiceProvider.create(getActivity());
        rideService = TripServiceImpl.create(getActivity());
        cardService = CardServiceImpl.create(getActivity());
        fareService = FareServiceImpl.create(getActivity());
        aliasService = AliasServiceImpl.create(getActivity());
        serviceHoursService = InServiceServiceProvider.create(getActivity());
        fareAdapter = FareAdapterCreator.create(getActivity());
        injectData();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the HasViews, so each lookup goes through the
        // rootView set in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id, which is why each click handler
        // below is attached only after a null check.
        fromSearchView = ((CustomSearchView) hasViews.findViewById(R.id.search_from));
        searchTo = ((CustomSearchView) hasViews.findViewById(R.id.search_to));
        searchWhen = ((CustomSearchView) hasViews.findViewById(R.id.search_date));
        requestPanel = ((RelativeLayout) hasViews.findViewById(R.id.layout_map_container));
        fareLabel = ((TextView) hasViews.findViewById(R.id.tv_rider_count));
        pinIcon = ((ImageView) hasViews.findViewById(R.id.iv_center_marker));
        statusLabel = ((TextView) hasViews.findViewById(R.id.tv_center_address));
        requestButton = ((Button) hasViews.findViewById(R.id.button_request));
        addCardButton = ((Button) hasViews.findViewById(R.id.button_add_card));
        pickupTimeLabel = ((TextView) hasViews.findViewById(R.id.tv_wait_time));
        passengerLabel = ((TextView) hasViews.findViewById(R.id.tv_riders));
        iconView = ((ImageView) hasViews.findViewById(R.id.iv_rider_icon));
        contentPanel = hasViews.findViewById(R.id.layout_riders);
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.fab_gps));
        searchProgressFrom = ((ProgressBar) hasViews.findViewById(R.id.progress_from));
        searchProgressTo = ((ProgressBar) hasViews.findViewById(R.id.progress_to));
        alertPanel = hasViews.findViewById(R.id.layout_system_message);
        alertMessage = ((TextView) hasViews.findViewById(R.id.tv_system_message));
        unavailablePanel = ((RelativeLayout) hasViews.findViewById(R.id.layout_warning));
        hoursText = ((TextView) hasViews.findViewById(R.id.tv_warning));
        if (contentPanel!= null) {
            contentPanel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RideSharingFragment_.this.onRequestClick(view);
                }

            }
            );
        }
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RideSharingFragment_.this.recenterOnLocation();
                }

            }
            );
        }
        if (addCardButton!= null) {
            addCardButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RideSharingFragment_.this.showCardDialog();
                }

            }
            );
        }
        if (pinIcon!= null) {
            pinIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RideSharingFragment_.this.requestNearestPickup();
                }

            }
            );
        }
        if (requestButton!= null) {
            requestButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RideSharingFragment_.this.requestRide();
                }

            }
            );
        }
        // Runs last, after every widget field is bound and every click handler attached.
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_request, menu);
        // Keeps the special-requests item in the inherited menuItem field once the menu is
        // inflated.
        menuItem = menu.findItem(R.id.action_special_requests);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the special-requests item is handled here; any other item takes the
        // parent's result.
        boolean result_ = true;
        if (item.getItemId() == R.id.action_special_requests) {
            showSpecialRequests();
        } else {
            result_ = super.onOptionsItemSelected(item);
        }
        return result_;
    }

    @Override
    void loadNearbyLocation() {
        // Skips the parent's work once the view is destroyed, since the widget fields are null by
        // then.
        if (!viewDestroyed) {
            super.loadNearbyLocation();
        }
    }
}
