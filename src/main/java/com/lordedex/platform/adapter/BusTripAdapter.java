/*
 * Shows BusTrip items in a recycler list. createView builds each row with RouteListItemView.build,
 * and bindView fills that row with the trip at its position.
 */
package com.lordedex.platform.adapter;

import android.content.Context;
import android.view.View;

import com.lordedex.platform.model.BusTrip;
import com.lordedex.platform.view.RouteItemView;
import com.lordedex.platform.view.RouteListItemView;

/**
 * Bus trips, one route row each.
 */
public class BusTripAdapter extends BaseRecyclerAdapter<BusTrip> {

    public BusTripAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        return RouteListItemView.build(context);
    }

    /**
     * The cast needs every row made by createView to be a RouteItemView, or binding throws
     * ClassCastException.
     */
    @Override
    protected void bindView(View view, BusTrip trip, int position) {
        ((RouteItemView) view).bindTrip(trip);
    }
}
