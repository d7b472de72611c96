/*
 * Shows the list of bus trips, each with its route, plus a banner for announcements that apply to
 * the entire system. Once the views are bound, initViews resets the list and starts two
 * independent requests, one for trips and one for announcements. Each callback drops its result if
 * the fragment is no longer resumed. The routes and announcements fields hold the last loaded
 * data. Tapping a trip opens its stops with the current announcements. Pull-to-refresh reloads
 * only the trips.
 */
package com.lordedex.platform.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.lordedex.platform.adapter.BaseRecyclerAdapter;
import com.lordedex.platform.adapter.BusTripAdapter;
import com.lordedex.platform.adapter.DividerItemDecoration;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Announcement;
import com.lordedex.platform.model.BusRoute;
import com.lordedex.platform.model.BusTrip;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BustrackingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnItemClickListener<BusTrip> {

    public static final String TAG = BustrackingFragment.class.getSimpleName();

    BusTripAdapter adapter;
    SuperRecyclerView recyclerView;
    TextView announcementView;
    RecyclerView.LayoutManager layoutManager;

    /**
     * One route per loaded trip, in trip order. Duplicates are kept if trips share a route.
     */
    ArrayList<BusRoute> routes = new ArrayList<>();
    /**
     * Starts empty and is replaced by the response list on each successful announcements load.
     * Until then a tapped trip passes an empty list to its stops screen.
     */
    ArrayList<Announcement> announcements = new ArrayList<>();

    @Override
    public void injectData() {
        // The adapter must already exist at this point, so the caller has to create it before
        // calling injectData.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void initViews() {

        // The banner stays hidden until the announcements response shows at least one system-wide
        // message.
        announcementView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshListener(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);

        // Clearing first means that rebuilding the view, which calls initViews again, starts from
        // an empty list rather than adding the new trips below the old ones.
        routes.clear();
        adapter.clearItems(false);
        loadRoutes();
        loadAnnouncements();
    }

    public void loadRoutes() {

        // The dialog is dismissed on every path: success, failure, and a late success after the
        // fragment has left the resumed state.
        showWaitingDialog("Getting routes");

        restClient.getBusTrackingApi().getTripRoutes(new Callback<ArrayList<BusTrip>>() {
            @Override
            public void success(ArrayList<BusTrip> busTrips, Response response) {
                // A response that arrives after the fragment is paused is thrown away, so views
                // and lists are not touched.
                if(!isResumed()){
                    dismissProgressDialog();
                    return;
                }
                // The routes list is rebuilt from scratch on every response, so it always matches
                // the trips just received.
                routes.clear();
                for (BusTrip trip : busTrips) {
                    routes.add(trip.getRoute());
                }
                adapter.addItems(busTrips, true);
                dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
            }
        });
    }

    public void loadAnnouncements() {

        // No waiting dialog is shown for this request, and failures are ignored, so the banner
        // keeps its previous state.
        restClient.getBusTrackingApi().getAnnouncements(new Callback<ArrayList<Announcement>>() {
            @Override
            public void success(ArrayList<Announcement> announcements, Response response) {
                // This also dismisses any dialog that is open, which can include the routes dialog
                // if that request is still running.
                if(!isResumed()){
                    dismissProgressDialog();
                    return;
                }
                BustrackingFragment.this.announcements = announcements;

                // Messages of all system-wide announcements are joined
                StringBuilder announcementMessage = new StringBuilder();
                // Tracks whether any message qualified, because an empty joined string alone
                // cannot tell this apart from a message that is itself empty.
                boolean announcementExistsForEntireSystem = false;

                for (Announcement announcement : BustrackingFragment.this.announcements) {
                    if (announcement.isForEntireSystem()) {
                        announcementMessage.append(announcement.getMessage());
                        announcementExistsForEntireSystem = true;
                    }
                }

                // For example, three announcements of which two are system-wide give a visible
                // banner with those two messages in list order. With none qualifying, the banner
                // is hidden and its text is cleared.
                if (announcementExistsForEntireSystem == true) {
                    announcementView.setText(announcementMessage.toString());
                    announcementView.setVisibility(View.VISIBLE);
                } else {
                    announcementView.setVisibility(View.GONE);
                    announcementView.setText("");
                }

            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    @Override
    public void onItemClick(int position, BusTrip trip) {


        // The concrete subclass is created because it is the one that injects views and services.
        // The route and announcements must be set before the transaction runs.
        StopsFragment stopsFragment = new StopsFragment_();
        stopsFragment.setRoute(trip.getRoute());
        stopsFragment.setAnnouncements(announcements);
        // replace swaps out this screen, and the back-stack entry lets the back button return to
        // the trip list. commitAllowingStateLoss still commits after the activity has saved its
        // state, and in that case the change may not survive a restore.
        getActivity().getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.layout_fragment_container, stopsFragment)
        .addToBackStack(StopsFragment.TAG)
        .commitAllowingStateLoss();
    }

    @Override
    public void onRefresh() {
        // Announcements are not reloaded here, so the banner keeps what the first load produced.
        adapter.clearItems(true);
        loadRoutes();
    }

}
