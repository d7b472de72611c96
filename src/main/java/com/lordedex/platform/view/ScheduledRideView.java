/*
 * Builds a ScheduledRideBaseView from the list_scheduled_ride layout. create runs the constructor,
 * which registers the view with its own notifier, then calls onFinishInflate. That call inflates
 * the layout once and triggers onViewChanged, which stores the time, from, to and cancel views and
 * wires the cancel click to onCancelClicked.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScheduledRideView extends ScheduledRideBaseView implements OnViewChangedListener {
    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public ScheduledRideView(Context context) {
        super(context);
        init_();
    }

    public static ScheduledRideBaseView create(Context context) {
        ScheduledRideView view = new ScheduledRideView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate call from inflating the layout and wiring the
        // listeners again.
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.list_scheduled_ride, this);
            viewNotifier.notifyViewChanged(new ViewFinder(this));
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only while this view registers, then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        scheduledTimeText = (TextView) hasViews.findViewById(R.id.tv_scheduled_time);
        fromText = (TextView) hasViews.findViewById(R.id.tv_from);
        toText = (TextView) hasViews.findViewById(R.id.tv_to);
        cancelButton = (TextView) hasViews.findViewById(R.id.tv_cancel_ride);
        // Clicks are wired only when the layout has a tv_cancel_ride view.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScheduledRideView.this.onCancelClicked();
                }
            });
        }
    }
}
