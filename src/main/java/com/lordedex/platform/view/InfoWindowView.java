/*
 * Builds an InfoWindowBaseView from the info_window_view layout. create constructs the view, which
 * registers with its own notifier, then calls onFinishInflate. That call inflates the layout once
 * and triggers onViewChanged, which stores the tv_info text view that setInfo writes to.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.widget.TextView;

import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoWindowView extends InfoWindowBaseView implements OnViewChangedListener {
    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public InfoWindowView(Context context) {
        super(context);
        init_();
    }

    public static InfoWindowBaseView create(Context context) {
        InfoWindowView infoWindow = new InfoWindowView(context);
        infoWindow.onFinishInflate();
        return infoWindow;
    }

    @Override
    public void onFinishInflate() {
        // Without this flag, a second onFinishInflate call would inflate the layout again and add
        // duplicate children.
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.info_window_view, this);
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
        infoText = (TextView) hasViews.findViewById(R.id.tv_info);
    }
}
