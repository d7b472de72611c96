/*
 * Renders one route row: bindTrip labels it with the route short name plus an optional headsign
 * and paints the container in the route color, while setupTouchFeedback shows a darker color while
 * a finger is down. Subclasses must assign routeNameView and containerLayout before either method
 * runs.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.platform.model.BusTrip;
import com.lordedex.platform.util.ImageUtils;

/**
 * Base route list item showing the route name on the route color,
 * with a pressed color as touch feedback.
 */
public class RouteItemView extends RelativeLayout {

    TextView routeNameView;

    RelativeLayout containerLayout;

    int routeColor;
    /**
     * Darkened route color shown only while pressed; bindTrip recomputes it on each bind.
     */
    int pressedColor;

    public RouteItemView(Context context) {
        super(context);
    }

    void setupTouchFeedback() {
        containerLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    containerLayout.setBackgroundColor(pressedColor);

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // UP and CANCEL both restore the color, so an aborted touch does not leave the
                    // row dark.
                    containerLayout.setBackgroundColor(routeColor);
                }
                // Returning false leaves the event to the view's normal touch handling.
                return false;
            }
        });

    }

    public void bindTrip(BusTrip trip) {
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        routeColor = Color.parseColor(trip.getRoute().getRouteColor());
        pressedColor = ImageUtils.darken(routeColor, 0.5f);

        StringBuilder routePrimaryName = new StringBuilder();

        routePrimaryName.append(trip.getRoute().getRouteShortName());

        // Do not add text separator "-" if headsign is not required
        if(trip.getTripHeadsign() != null && !trip.getTripHeadsign().isEmpty()) {
            // Short name 12 with headsign Downtown gives "12 - Downtown"; a null or empty headsign
            // gives just "12".
            routePrimaryName.append(" - " + trip.getTripHeadsign());
        }

        routeNameView.setText(routePrimaryName.toString());
        containerLayout.setBackgroundColor(routeColor);
    }
}
