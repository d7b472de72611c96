/*
 * Lists the user's scheduled rides and lets one be removed after a confirmation. injectData
 * registers scheduledRideService for lifecycle callbacks, points it at ridesCallback and starts a
 * load. The callback shows a waiting dialog, replaces the adapter's items with the result, toggles
 * the empty view and closes the dialog. initViews attaches a vertical layout manager, a divider
 * and the adapter to the recycler. A ScheduledRideHolder event opens a dialog whose OK deletes
 * that ride through the same service.
 */
package com.lordedex.platform.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.lordedex.platform.adapter.DividerItemDecoration;
import com.lordedex.platform.adapter.ScheduledRideAdapter;
import com.lordedex.platform.event.ScheduledRideHolder;
import com.lordedex.platform.service.ScheduledRidesService;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.model.ScheduledRide;

import java.util.ArrayList;

public class ScheduledRidesFragment extends BaseFragment {

    SuperRecyclerView recyclerView;
    TextView emptyView;

    ScheduledRideAdapter adapter;
    ScheduledRidesService scheduledRideService;

    LinearLayoutManager layoutManager;

    @Override
    public void injectData() {
        super.injectData();
        // prepareData needs scheduledRideService assigned before injectData runs. ridesCallback is
        // a field initializer, so it already exists when the service is given it.
        prepareData();

        layoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    public void initViews() {
        super.initViews();

        // Uses the layoutManager made in injectData, so injectData must run before initViews.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Registers before super.onResume and unregisters before super.onPause, so the fragment is
        // on the event bus only between resume and pause.
        registerEventBus();
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterEventBus();
        super.onPause();
    }

    void prepareData() {
        addLifecycleListener(scheduledRideService);
        scheduledRideService.setListener(ridesCallback);
        scheduledRideService.loadScheduledRides();
    }

    private ServiceListener<ArrayList<ScheduledRide>> ridesCallback = new ServiceListener<ArrayList<ScheduledRide>>() {
        @Override
        public void onStart(int requestType) {
            showWaitingDialog("Getting scheduled rides");
        }

        @Override
        public void onSuccess(ArrayList<ScheduledRide> rides, int requestType) {
            // Clears before adding so each load replaces the list rather than appending to it.
            adapter.clearItems(false);
            adapter.addItems(rides, true);
            // Assumes a non-null list from the service.
            emptyView.setVisibility(rides.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onError(String message) {
            showErrorMessage(message);
        }

        @Override
        public void onFinish(int requestType) {
            dismissProgressDialog();
        }
    };

    public void onEvent(ScheduledRideHolder scheduledRideHolder) {
        ScheduledRide scheduledRide = scheduledRideHolder.getScheduledRide();
        confirmRemoval(scheduledRide);
    }

    void confirmRemoval(final ScheduledRide scheduledRide) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Confirm");
        // Cancelable, so the back key closes the dialog without deleting, just as NO does.
        alert.setCancelable(true);
        alert.setMessage("Remove this scheduled ride?").setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                scheduledRideService.deleteScheduledRide(scheduledRide);
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
