/*
 * Binds each row to a list of stop times, one colour shared by all rows, and two flags saying
 * whether the row is the first or the last.
 */
package com.lordedex.platform.adapter;

import android.content.Context;
import android.view.View;

import com.lordedex.platform.model.StopTime;
import com.lordedex.platform.view.StopListItemView;
import com.lordedex.platform.view.StopView;

import java.util.ArrayList;

/**
 * The stop times of a route, one row per stop, in the route's colour; the line above the first
 * stop and the one below the last are hidden.
 */
public class StopTimeAdapter extends BaseRecyclerAdapter<ArrayList<StopTime>> {

    /**
     * Zero until setColor runs, and read only in bindView, so a new colour reaches only rows bound
     * after the change.
     */
    private int color;

    public StopTimeAdapter(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected View createView(Context context) {
        return StopListItemView.build(context);
    }

    /**
     * With one row, position 0 is also getItemCount() - 1, so both flags are true. With three
     * rows, row 0 is first and row 2 is last.
     */
    @Override
    protected void bindView(View view, ArrayList<StopTime> stopTimes, int position) {
        StopView stopView = (StopView) view;
        stopView.setColor(color);
        stopView.showStopTimes(stopTimes, position == 0, position == getItemCount() - 1);
    }
}
