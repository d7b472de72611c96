/*
 * Binds ScheduledRide items to recycler rows. createView builds each row with
 * ScheduledRideView.create, and bindView hands the ride at that position to the row's bind method.
 */
package com.lordedex.platform.adapter;

import android.content.Context;
import android.view.View;

import com.lordedex.platform.model.ScheduledRide;
import com.lordedex.platform.view.ScheduledRideBaseView;
import com.lordedex.platform.view.ScheduledRideView;

/**
 * Scheduled rides, one row each.
 */
public class ScheduledRideAdapter extends BaseRecyclerAdapter<ScheduledRide> {

    public ScheduledRideAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        return ScheduledRideView.create(context);
    }

    /**
     * The cast requires the rows from createView to be ScheduledRideBaseView instances.
     */
    @Override
    protected void bindView(View view, ScheduledRide ride, int position) {
        ((ScheduledRideBaseView) view).bind(ride);
    }
}
