/*
 * Builds a route row in code. The constructor registers the view for view-change callbacks. build
 * then forces onFinishInflate, which inflates the row layout once. The resulting callback looks up
 * the label and container for the base class and installs touch feedback, so bindTrip can run
 * after build returns.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 *  List item for bus route selector
 */
public final class RouteListItemView extends RouteItemView
        implements OnViewChangedListener
{


    private boolean inflated = false;

    private final OnViewChangedNotifier viewState = new OnViewChangedNotifier();

    public RouteListItemView(Context context) {
        super(context);
        initAnnotations();
    }

    public static RouteItemView build(Context context) {
        RouteListItemView view = new RouteListItemView(context);
        // The view is created from code rather than XML, so the inflate hook is triggered by hand.
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second call to this hook from inflating the layout twice.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.list_item_route, this);
            viewState.notifyViewChanged(new ViewFinder(this));
        }
        super.onFinishInflate();
    }

    private void initAnnotations() {
        // Makes this view's notifier current so the registration attaches to it, then restores the
        // previous notifier.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(viewState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        routeNameView = ((TextView) hasViews.findViewById(R.id.tv_route_name));
        containerLayout = ((RelativeLayout) hasViews.findViewById(R.id.layout_route_container));
        setupTouchFeedback();
    }
}
