/*
 * Builds a stop row in code for StopView. The constructor registers the view for view-change
 * callbacks and loads the circle and line drawables. build forces a single inflation of the stop
 * layout. The callback then assigns every child view StopView uses, gathers the time labels and
 * clock icons, and applies the drawables. The drawables are loaded in the constructor, so they are
 * ready when applyDrawables runs after inflation.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * List item to show stop and time
 */
public final class StopListItemView extends StopView
        implements OnViewChangedListener
{

    private boolean inflated = false;

    private final OnViewChangedNotifier viewState = new OnViewChangedNotifier();

    public StopListItemView(Context context) {
        super(context);
        initAnnotations();
    }

    public static StopView build(Context context) {
        StopListItemView stopListItemView = new StopListItemView(context);
        // Called by hand because the view is not created from XML.
        stopListItemView.onFinishInflate();
        return stopListItemView;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the layout again if this hook is called a second time.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.list_item_stop, this);
            viewState.notifyViewChanged(new ViewFinder(this));
        }
        super.onFinishInflate();
    }

    private void initAnnotations() {
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(viewState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded before inflation, so applyDrawables in onViewChanged finds both drawables set.
        circleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_white_transparent);
        lineDrawable = ContextCompat.getDrawable(getContext(), R.drawable.line_square);
        // Restores whichever notifier was current before this view's notifier was swapped in.
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        stopNameView = (TextView) hasViews.findViewById(R.id.tv_stop_name);
        circleIcon = (ImageView)hasViews.findViewById(R.id.iv_circle);
        topLineIcon = (ImageView)hasViews.findViewById(R.id.iv_top_line);
        bottomLineIcon = (ImageView)hasViews.findViewById(R.id.iv_bottom_line);
        routeContainer = (RelativeLayout)hasViews.findViewById(R.id.layout_route_container);
        {
            // Only labels found in the layout are kept, so the list holds zero to two entries.
            // showStopTimes reads it by stop-time index, so label 1 must come before label 2.
            java.util.ArrayList<TextView> assemble_view_timeViews = new java.util.ArrayList<TextView>();
            TextView view_tv_stop_time_1 = (TextView) hasViews.findViewById(R.id.tv_stop_time_1);
            TextView view_tv_stop_time_2 = (TextView) hasViews.findViewById(R.id.tv_stop_time_2);
            if (view_tv_stop_time_1 != null) {
                assemble_view_timeViews.add(view_tv_stop_time_1);
            }
            if (view_tv_stop_time_2 != null) {
                assemble_view_timeViews.add(view_tv_stop_time_2);
            }
            timeViews = assemble_view_timeViews;
        }
        {
            // Built the same way as the time labels, so clock icon i pairs with time label i when
            // both exist.
            java.util.ArrayList<ImageView> assemble_view_clockIcons = new java.util.ArrayList<ImageView>();
            ImageView view_iv_clock_1 = (ImageView) hasViews.findViewById(R.id.iv_clock_1);
            ImageView view_iv_clock_2 = (ImageView) hasViews.findViewById(R.id.iv_clock_2);
            if (view_iv_clock_1 != null) {
                assemble_view_clockIcons.add(view_iv_clock_1);
            }
            if (view_iv_clock_2 != null) {
                assemble_view_clockIcons.add(view_iv_clock_2);
            }
            clockIcons = assemble_view_clockIcons;
        }
        // Runs last, after the three icon views have been assigned.
        applyDrawables();
    }
}
