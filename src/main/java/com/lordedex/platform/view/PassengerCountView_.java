/*
 * Builds PassengerCountView from R.layout.select_passenger_view and wires it through an
 * androidannotations notifier owned by each instance. The constructor registers the view with its
 * notifier. onFinishInflate inflates the layout once and fires the notifier, and onViewChanged
 * then binds labelText and countText, hooks the minus and plus images to decrement and increment,
 * and calls init. build is how to create it in code, because the constructor alone inflates
 * nothing.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Displays passenger count
 */
public final class PassengerCountView_ extends PassengerCountView
        implements OnViewChangedListener
{

    /**
     * Guards against inflating twice, because build calls onFinishInflate directly and the
     * framework can call it again after XML inflation.
     */
    private boolean inflated = false;

    /**
     * Each view has its own notifier, and only the view itself registers with it, so instances
     * never share listeners.
     */
    private final OnViewChangedNotifier viewState = new OnViewChangedNotifier();

    public PassengerCountView_(Context context) {
        super(context);
        initAnnotations();
    }

    /**
     * Returns the base type, so callers see only PassengerCountView's API.
     */
    public static PassengerCountView build(Context context) {
        PassengerCountView_ view = new PassengerCountView_(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Passing this as the root attaches the layout's views as children of this view.
            inflate(getContext(), R.layout.select_passenger_view, this);
            // Listeners are notified only after the layout is inflated, so findViewById in
            // onViewChanged can find the child views.
            viewState.notifyViewChanged(new ViewFinder(this));
        }
        // The parent's onFinishInflate runs on every call, even when inflation was skipped.
        super.onFinishInflate();
    }

    private void initAnnotations() {
        // This briefly makes this view's notifier the current static one so that the registration
        // below attaches to it. The previous notifier is then restored so that an enclosing
        // component's registrations are not disturbed.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(viewState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both casts need these ids to be TextViews; an id missing from the layout leaves its
        // field null.
        labelText = ((TextView) hasViews.findViewById(R.id.tv_passenger_label));
        countText = ((TextView) hasViews.findViewById(R.id.tv_passenger_count));
        View view_iv_minus = hasViews.findViewById(R.id.iv_minus);
        View view_iv_plus = hasViews.findViewById(R.id.iv_plus);
        // If the layout has no minus or plus button, no click listener is attached for it.
        if (view_iv_minus != null) {
            view_iv_minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PassengerCountView_.this.decrement();
                }
            });
        }
        if (view_iv_plus != null) {
            view_iv_plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PassengerCountView_.this.increment();
                }
            });
        }
        // Runs last, so labelText and countText are already bound when init uses them.
        init();
    }
}
