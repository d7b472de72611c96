/*
 * A dialog that tells a rider where the pickup or dropoff stop is and, once a location is known,
 * how long the walk takes. initViews picks the stop from the trip state, shows its name and photo,
 * and subscribes to the event bus; the first LocationHolder event unsubscribes and starts a
 * walking-route request. The route callback then replaces the text with the stop's heading, the
 * extra directions and the walk duration. trip, stopImage and stopText are shared state that
 * setTrip and the subclasses must fill before initViews runs.
 */
package com.lordedex.platform.leonidas.fragment;

import android.location.Location;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.model.LatLng;
import com.lordedex.platform.event.LocationHolder;
import com.lordedex.platform.fragment.BaseDialogFragment;
import com.lordedex.platform.model.PlatformLocation;
import com.lordedex.platform.model.Trip;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StopDirectionsFragment extends BaseDialogFragment {

    /**
     * Set through setTrip. initViews and the route callback both read it, so it must be set before
     * the view is created.
     */
    private Trip trip;

    /**
     * The stop being shown. initViews and updateRoute reassign it, and the route callback reads
     * its name, heading and directions.
     */
    PlatformLocation stop = null;

    ImageView stopImage;

    TextView stopText;

    /**
     * Endpoints of the most recent route request, recomputed on each updateRoute call.
     */
    private LatLng destination;
    private LatLng origin;

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    @Override
    public void initViews() {
        super.initViews();
        stop = null;

        // Until the rider is picked up the stop is the trip's start location, afterwards its end location
        if (trip.getState() == Trip.State.MATCHED || trip.getState() == Trip.State.ARRIVED) {
            stop = trip.getStartLocation();
        } else {
            stop = trip.getEndLocation();
        }

        // Relies on stop being chosen above and on stopText already being bound.
        showStopInfo();
        // Walking directions are requested once a location event arrives
        registerEventBus();
    }

    void dismissDialog() {
        dismiss();
    }

    public void onEvent(LocationHolder event) {
        // Unsubscribing first means only the first location event starts a route request.
        unregisterEventBus();
        updateRoute(event.getLocation());
    }

    void showStopInfo() {
        // MATCHED or ARRIVED gives "pickup"; for a stop named Main St this builds "Your FLEX
        // pickup stop<br/><b>Main St</b><br/><br/>".
        String action = trip.getState() == Trip.State.MATCHED || trip.getState() == Trip.State.ARRIVED ? "pickup" : "dropoff";
        StringBuilder walkingDirections = new StringBuilder().append("Your FLEX ").append(action).append(" stop<br/>")
                .append("<b>").append(stop.getDisplayName()).append("</b><br/><br/>");

        // Html.fromHtml turns the br and b tags into line breaks and bold text.
        stopText.setText(Html.fromHtml(walkingDirections.toString()));

        // The photo is loaded only for a non-empty URL; otherwise stopImage is left unchanged.
        if (stop.getStopPicUrl() != null && !stop.getStopPicUrl().equalsIgnoreCase("")) {
            // fit scales the image to stopImage's measured size, and centerCrop fills the view,
            // trimming the overflow.
            Picasso.with(getActivity()).load(stop.getStopPicUrl()).fit().centerCrop().into(stopImage);
        }
    }

    void updateRoute(Location currentLocation) {
        if (trip.getState() == Trip.State.MATCHED  || trip.getState() == Trip.State.ARRIVED) {
            stop = trip.getStartLocation();
            // Walk from the current location to the original pickup location
            destination = new LatLng(trip.getOriginalStartLocation().getLat(), trip.getOriginalStartLocation().getLng());
            // For a pickup, the walk starts at the rider's reported position.
            origin = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        } else {
            stop = trip.getEndLocation();
            // Walk from the end location to the original dropoff location
            destination = new LatLng(trip.getOriginalEndLocation().getLat(), trip.getOriginalEndLocation().getLng());
            origin = new LatLng(trip.getEndLocation().getLat(), trip.getEndLocation().getLng());
        }

        // Reloads the photo because stop may have been reassigned above.
        if (stop.getStopPicUrl() != null && !stop.getStopPicUrl().equalsIgnoreCase("")) {
            Picasso.with(getActivity()).load(stop.getStopPicUrl()).fit().centerCrop().into(stopImage);
        }

        // Requests a walking route from origin to destination; the result is delivered to
        // directionsCallback.
        Routing routeTask = new Routing.Builder().travelMode(AbstractRouting.TravelMode.WALKING)
                .waypoints(origin, destination)
                .withListener(directionsCallback)
                .build();

        routeTask.execute();
    }

    private RoutingListener directionsCallback = new RoutingListener() {

        @Override
        public void onRoutingStart() {

        }

        @Override
        public void onRoutingSuccess(ArrayList<Route> routes, int routeIndex) {
            // Uses the route that routeIndex selects, which need not be the first in the list.
            Route route = routes.get(routeIndex);

            // Show the walking directions once the route is available
            String direction;
            String action;
            // The direction word completes the duration line; a pickup with a duration text of "5
            // mins" reads "5 mins walk from your location".
            if (trip.getState() == Trip.State.MATCHED || trip.getState() == Trip.State.ARRIVED) {
                action = "pickup";
                direction = "from";
            } else {
                action = "dropoff";
                direction = "to";
            }

            StringBuilder walkingDirections = new StringBuilder().append("Your FLEX ").append(action).append(" stop<br/>")
                    .append("<b>").append(stop.getDisplayName()).append("</b><br/><br/>");

            // The heading is added only when it is non-empty.
            if (stop.getHeading() != null && !stop.getHeading().equalsIgnoreCase("")) {
                walkingDirections.append(stop.getHeading()).append("<br/>");
            }

            // Extra directions made of a single space are also treated as empty and skipped.
            if (stop.getExtraDirections() != null && !stop.getExtraDirections().equalsIgnoreCase("")
                    && !stop.getExtraDirections().equalsIgnoreCase(" ")) {
                walkingDirections.append(stop.getExtraDirections()).append("<br/>");
            }

            // Add the route info
            walkingDirections
                    .append(route.getDurationText()).append(" walk ").append(direction).append(" your location<br/><br/>")
                    .append("<i>Routes may change to get to you quicker, so keep an eye on both sides for your bus</i>");

            // Replaces the short text that showStopInfo set with the full directions.
            stopText.setText(Html.fromHtml(walkingDirections.toString()));
        }

        // Failure and cancellation leave the short stop text from showStopInfo in place.
        @Override
        public void onRoutingFailure(RouteException directionsException) {

        }

        @Override
        public void onRoutingCancelled() {

        }
    };
}
