/*
 * Shows upcoming stop times for one bus route and keeps them current. The caller sets the route
 * and announcements before the view is built. initViews then colors the list with the route color
 * and shows the announcements for that route. While resumed, a Handler reloads the stop times at
 * once and then every ten seconds, and a pull to refresh reloads on demand. Each successful load
 * replaces the adapter contents and, the first time it holds data, picks the first list as the
 * selection. Tapping a list, or showStopTimes once data exists, opens a map fragment with all
 * lists, the route and the selection.
 */
package com.lordedex.platform.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.lordedex.platform.adapter.BaseRecyclerAdapter;
import com.lordedex.platform.adapter.StopTimeAdapter;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.Announcement;
import com.lordedex.platform.model.BusRoute;
import com.lordedex.platform.model.StopTime;
import com.lordedex.platform.rest.RestClient;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StopsFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener<ArrayList<StopTime>>, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = StopsFragment.class.getSimpleName();
    SuperRecyclerView recyclerView;
    TextView legendTimeView;
    TextView announcementView;
    StopTimeAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private BusRoute route;
    private ArrayList<ArrayList<StopTime>> stopTimes;
    private ArrayList<StopTime> selectedStops;
    private ArrayList<Announcement> announcements;
    /**
     * Becomes true after the first non-empty load, so later loads no longer overwrite
     * selectedStops.
     */
    private boolean stopsLoaded;

    private int routeColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void injectData() {
        // Only wires the click listener; adapter must already be assigned when this runs.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void initViews() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshListener(this);

        // route must be set before initViews; Color.parseColor throws IllegalArgumentException for
        // a color string it cannot parse, while "#FF0000" gives opaque red.
        routeColor = Color.parseColor(route.getRouteColor());
        // The same color fills all four refresh-indicator slots, so the spinner stays one color.
        recyclerView.setRefreshingColor(routeColor, routeColor, routeColor, routeColor);
        adapter.setColor(routeColor);

        // When announcements is null or empty, announcementView keeps whatever the layout gives
        // it.
        if (announcements != null && announcements.size() > 0) {
            StringBuilder builder = new StringBuilder();

            boolean displayAnnouncement = false;

            for (Announcement announcement : announcements) {
                // Matches route ids ignoring case and skips announcements with no route; matching
                // messages are appended with no separator.
                if (announcement.getRoute() != null && announcement.getRoute().getRouteId().equalsIgnoreCase(route.getRouteId())) {
                    builder.append(announcement.getMessage());
                    displayAnnouncement = true;
                }
            }

            if (displayAnnouncement) {
                announcementView.setText(builder.toString());
                announcementView.setVisibility(View.VISIBLE);
            } else {
                announcementView.setVisibility(View.GONE);
                announcementView.setText("");
            }
        }
    }

    /**
     * Stays true until the first successful load, so only loads before then show the waiting
     * dialog; a failed first load leaves it true and the next tick shows the dialog again.
     */
    private boolean firstLoad = true;
    private Handler handler = new Handler();
    // Reloads the stop times every 10 seconds while the fragment is resumed
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadStopTimes(false);
            // Reschedules after sending the request, not after the response, so ticks fall at
            // about 0, 10000 and 20000 ms after resume whether or not earlier requests have
            // returned.
            handler.postDelayed(refreshTask, 10000L);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A zero delay runs the first load on the next pass of the Handler's looper instead of
        // after ten seconds.
        handler.postDelayed(refreshTask, 0L);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Removes pending runs so no reload is scheduled while paused; a request already sent
            // can still complete.
            handler.removeCallbacks(refreshTask);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    void showStopTimes() {
        // stopTimes stays null until the first successful load.
        if (stopTimes == null) {
            Toast.makeText(getActivity(), "Waiting for stop times", Toast.LENGTH_LONG).show();
        } else {
            openStopTimeDetail();
        }
    }

    void openStopTimeDetail() {
        BusMapFragment stopTimeDetailFragment = new BusTrackingMapFragment();
        // Passes the full lists, the route and the selected list; selectedStops is still null if
        // every load so far came back empty.
        stopTimeDetailFragment.setRoute(stopTimes, route, selectedStops);

        // addToBackStack lets Back return to this list; commitAllowingStateLoss lets the
        // transaction go through even after the activity has saved its state, where commit would
        // throw.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fragment_container, stopTimeDetailFragment)
                .addToBackStack(BusMapFragment.TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                return true;
        }
        return false;
    }

    public void setRoute(BusRoute route) {
        this.route = route;
    }

    public void setAnnouncements(ArrayList<Announcement> announcements) {
        this.announcements = announcements;
    }

    public void loadStopTimes(final boolean refresh) {
        if (route != null) {
            if (firstLoad) {
                showWaitingDialog("Getting stops");
            }
            // Timed reloads and pull to refresh both come here; refresh picks the adapter flags
            // and whether a failure is shown.
            restClient.getBusTrackingApi().getStopTimes(route.getRouteId(), new Callback<ArrayList<ArrayList<StopTime>>>() {
                @Override
                public void success(ArrayList<ArrayList<StopTime>> arrayLists, Response response) {
                    onStopTimesLoaded(arrayLists, response);
                }

                public void onStopTimesLoaded(ArrayList<ArrayList<StopTime>> list, Response response) {
                    if (firstLoad) {
                        firstLoad = false;
                    }
                    stopTimes = list;

                    // A pull to refresh and a timed reload pass different flags to clearItems and
                    // addItems; both replace the whole list with the new one.
                    if (refresh) {
                        adapter.clearItems(true);
                        adapter.addItems(list, true);
                    } else {
                        adapter.clearItems(false);
                        adapter.addItems(list, false);
                    }
                    // Example: a first response of three lists selects list 0, and later responses
                    // leave the selection alone; an empty first response leaves stopsLoaded false,
                    // so the next non-empty one sets it.
                    if (!stopsLoaded && stopTimes.size() > 0) {
                        selectedStops = stopTimes.get(0);
                        stopsLoaded = true;
                    }
                    dismissProgressDialog();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // A failed load keeps the previous stop times and adapter contents. A pull to
                    // refresh stops its indicator and shows why.
                    dismissProgressDialog();
                    recyclerView.setRefreshing(false);
                    if (refresh) {
                        showErrorMessage(RestClient.getErrorMessage(retrofitError));
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {

        // Passes true so a failure is shown and the adapter gets the refresh flags.
        loadStopTimes(true);
    }

    @Override
    public void onItemClick(int position, ArrayList<StopTime> selectedStops) {
        // Replaces the automatic first-list choice with the tapped list before opening the map.
        this.selectedStops = selectedStops;
        openStopTimeDetail();
    }
}
