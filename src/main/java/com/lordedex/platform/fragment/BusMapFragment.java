/*
 * Shows one bus route on a Google map: stop markers with arrival text, the trip's shape as a
 * polyline, and live bus markers that glide between updates. Callers must call setRoute before
 * setupMap, because setupMap loads the route icon from the URL built there and then requests the
 * map. onMapReady plots the stops from stopTimesByStop, collects trip ids, fits the camera,
 * fetches the shape and starts the refresh loop. refreshRunnable polls bus positions every 10
 * seconds on the handler, and onPause and onResume stop and restart that loop.
 */
package com.lordedex.platform.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.BusPosition;
import com.lordedex.platform.model.BusRoute;
import com.lordedex.platform.model.BusShape;
import com.lordedex.platform.model.BusTrip;
import com.lordedex.platform.model.Stop;
import com.lordedex.platform.model.StopTime;
import com.lordedex.platform.rest.RestClient;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BusMapFragment extends SupportMapFragment implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {
    public static final String TAG = StopsFragment.class.getSimpleName();
    /**
     * Used for the shape and position calls, so it must be assigned before onMapReady runs.
     */
    RestClient apiClient;
    private GoogleMap googleMap;

    private BusRoute busRoute;
    private ArrayList<StopTime> stopTimes;
    private ArrayList<ArrayList<StopTime>> stopTimesByStop;
    private int routeColor;
    /**
     * Stays null until startRefresh, which is why onResume checks it and onPause guards
     * removeCallbacks.
     */
    private Handler handler;
    private Bitmap routeIconBitmap;
    private Bitmap busIconBitmap;
    private String iconUrl;
    /**
     * Filled in onMapReady with one entry per StopTime, duplicates included; bus positions whose
     * trip id is not in this list are ignored.
     */
    private ArrayList<String> tripIds = new ArrayList<>();
    private ArrayList<Marker> stopMarkers = new ArrayList<>();
    private ArrayList<BusPosition> busPositions = new ArrayList<>();
    /**
     * Keyed by bus position id, so each bus keeps a single marker that later refreshes move
     * instead of re-adding.
     */
    private HashMap<Integer, Marker> markersByBusId = new HashMap<>();

    // Runnable that refreshes the bus positions every 10 seconds
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBusPositions();
            // Reschedules itself 10 s after issuing the request; the fetch is asynchronous, so the
            // period does not wait for the response.
            handler.postDelayed(refreshRunnable, 10000);
        }
    };

    void setupMap() {
        loadIconBitmap();
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bus_map);
        // 30 dp becomes a square icon, for example 90 px at 480 dpi (30 × 480 / 160).
        float size = dpToPx(30, getActivity());
        busIconBitmap = Bitmap.createScaledBitmap(iconBitmap, (int) size, (int) size, false);
        // The map arrives later through onMapReady on this fragment.
        getMapAsync(this);
    }

    @Override
    public void onPause() {
        try {
            // With no handler yet, the exception from removeCallbacks is printed and the pause
            // continues.
            handler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the refresh that onPause removed; handler is null until onMapReady starts it.
        if (handler != null) {
            // A zero delay refreshes the positions immediately on return instead of waiting a full
            // cycle.
            handler.postDelayed(refreshRunnable, 0);
        }
    }

    void closeFragment(){
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void setRoute(ArrayList<ArrayList<StopTime>> stopTimesByStop, BusRoute route, ArrayList<StopTime> stopTimes){
        // Escapes the colour's '#' as %23 and upper-cases the result, so "#ab12cd" becomes
        // "%23AB12CD" in the icon URL.
        iconUrl = "https://assets.example/Bustracking/circle-"+route.getRouteColor().replace("#","%23").toUpperCase()+".png";
        this.stopTimesByStop = stopTimesByStop;
        busRoute = route;
        this.stopTimes = stopTimes;
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // for anything else.
        routeColor = Color.parseColor(route.getRouteColor());
    }

    void fetchTripShapes(){
        // Only using a single tripId
        if(tripIds == null || tripIds.size() == 0)
            return;

        // Only the first collected trip id's shape is requested.
        String tripId = tripIds.get(0);
        apiClient.getBusTrackingApi().getTripShape(tripId, new Callback<ArrayList<BusShape>>() {
            @Override
            public void success(ArrayList<BusShape> shapes, Response response) {
                PolylineOptions polyLine = new PolylineOptions();
                // Points are parsed from strings and accumulated into one PolylineOptions in
                // response order.
                for(BusShape shape: shapes){
                    String lat = shape.getShapePtLat();
                    String lng = shape.getShapePtLng();
                    polyLine.add(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                    polyLine.color(routeColor);
                    googleMap.addPolyline(polyLine);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    void refreshBusPositions(){
        apiClient.getBusTrackingApi().getBusPositions(new Callback<ArrayList<BusPosition>>() {
            @Override
            public void success(ArrayList<BusPosition> busPositions, Response response) {
                for (BusPosition position : busPositions) {
                    BusTrip trip = position.getTrip();
                    // Positions with no trip, or with a trip not on this route, are skipped.
                    if (trip != null && tripIds.contains(trip.getTripId())) {
                        String lat = position.getLatitude();
                        String lng = position.getLongitude();
                        LatLng busLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                        Marker marker = markersByBusId.get(position.getId());
                        // The first sighting of a bus creates a marker with the scaled bus icon;
                        // later sightings animate the existing marker.
                        if(marker == null) {
                            MarkerOptions tripMarker = new MarkerOptions().position(busLatLng);

                                tripMarker.icon(BitmapDescriptorFactory.fromBitmap(busIconBitmap));
                            marker = googleMap.addMarker(tripMarker);
                            markersByBusId.put(position.getId(), marker);
                        } else {
                            animateMarker(marker, busLatLng);
                        }
                        // Bearing
                        position.getBearing();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public void animateMarker(final Marker marker, final LatLng toPosition) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection projection = googleMap.getProjection();
        // The start is the marker's current position, which may be partway through an earlier
        // animation, round-tripped through screen coordinates.
        Point startPoint = projection.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = projection.fromScreenLocation(startPoint);
        // Ten seconds matches the refresh period, so a bus keeps moving until the next update
        // arrives.
        final long duration = 10000;
        final LinearInterpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // LinearInterpolator returns its input, so at 2500 ms elapsed t is 0.25 and the
                // marker sits a quarter of the way from start to target.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // A frame is posted every 16 ms, about 60 per second, until t reaches 1.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    public void loadIconBitmap() {
        try {
            // Any failure fetching or decoding the icon is printed, and routeIconBitmap stays as
            // it was.
            InputStream iconStream = (InputStream) new URL(iconUrl).getContent();
            routeIconBitmap = BitmapFactory.decodeStream(iconStream);
            iconStream.close();
            // Stop markers that already exist get the new icon and are made visible.
            applyIconToMarkers();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    void applyIconToMarkers(){
        if(stopMarkers != null && stopMarkers.size() > 0){
            for (Marker stopMarker : stopMarkers) {
                stopMarker.setIcon(BitmapDescriptorFactory.fromBitmap(routeIconBitmap));
                stopMarker.setVisible(true);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnInfoWindowClickListener(this);
        // Nothing is plotted and no refresh loop starts unless setRoute supplied a non-empty list.
        if(stopTimesByStop != null && stopTimesByStop.size() > 0) {
            // Removes any markers and polylines from a previous run before re-plotting.
            googleMap.clear();
            stopMarkers.clear();

            // Plotting the map coordinates
            for(ArrayList<StopTime> stopTimes: stopTimesByStop){
                for(StopTime stopTime: stopTimes) {
                    tripIds.add(stopTime.getTrip().getTripId());
                }
                // Add the stop
                Stop stop = stopTimes.get(0).getStop();
                String lat = stop.getStopLat();
                String lng = stop.getStopLng();

                int eta = 0;
                StringBuilder etaText = new StringBuilder();
                DateTime now = new DateTime();

                for(int i=0; i< stopTimes.size(); i++) {
                    StopTime stopTime = stopTimes.get(i);
                    eta = (int) stopTime.getSeconds();
                    // 1 to 29 s, and any negative value, gives "Arriving"; exactly 0 gives "Bus
                    // Crossed"; anything else is shown as a duration.
                    if (eta < 30 && eta != 0) {
                        etaText.append("Arriving ");
                    } else if (eta == 0){
                        etaText.append("Bus Crossed ");
                    } else {
                        DateTime arrivalTime = now.plusSeconds(eta);
                        // For example, eta 3725 gives 1 h 2 min 5 s, shown as "1 hr 2 min "; eta
                        // 45 has 0 minutes and shows "45 s ". The "& " separator is added only in
                        // this branch and only after the first entry.
                        Period period = new Interval(now, arrivalTime).toPeriod(PeriodType.time());
                        if(i!=0)
                            etaText.append("& ");
                        if (period.getHours() > 0) {
                            etaText.append(period.getHours() + " hr ");
                        }
                        int minutes = period.getMinutes();
                        if (minutes == 0) {
                            etaText.append(period.getSeconds() + " s ");
                        } else {
                            etaText.append(minutes + " min ");
                        }
                    }
                    // Appends "* " after any entry whose isScheduled is true.
                    if(stopTime.isScheduled()){
                        etaText.append("* ");
                    }
                }

                LatLng stopLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                MarkerOptions stopMarker = new MarkerOptions().position(stopLatLng).snippet(etaText.toString());
                stopMarker.title(stop.getStopName());
                // Until the icon has loaded, the marker stays hidden; applyIconToMarkers later
                // shows it.
                if(routeIconBitmap!=null){
                    stopMarker.icon(BitmapDescriptorFactory.fromBitmap(routeIconBitmap));
                } else {
                    stopMarker.visible(false);
                }

                Marker marker = googleMap.addMarker(stopMarker);
                stopMarkers.add(marker);
            }


            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker stopMarker : stopMarkers) {
                builder.include(stopMarker.getPosition());
            }
            // Fits all stop markers on screen with 100 px of padding.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
            googleMap.moveCamera(cu);

            // Draw route on the map
            fetchTripShapes();
            // Each call creates a new Handler and posts an immediate refresh.
            startRefresh();
        }
    }

    public void startRefresh(){
        // First Time too
        handler = new Handler();
        handler.postDelayed(refreshRunnable, 0);
    }

    public static float dpToPx(float dp, Context context){
        // Scales by densityDpi / 160, so at 320 dpi, 30 dp becomes 60 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
