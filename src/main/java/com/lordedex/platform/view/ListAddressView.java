/*
 * Builds an AddressResultBaseView from the list_address layout. create runs the constructor, which
 * registers the view with its own notifier, then calls onFinishInflate. onFinishInflate inflates
 * the layout once and makes the notifier call onViewChanged. onViewChanged fills the primary,
 * secondary and distance texts and the flex icon that bind writes to, so bind may be called only
 * on a view returned by create.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListAddressView extends AddressResultBaseView implements OnViewChangedListener {
    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public ListAddressView(Context context) {
        super(context);
        init_();
    }

    public static AddressResultBaseView create(Context context) {
        ListAddressView view = new ListAddressView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the layout twice when both create and the framework call
        // onFinishInflate.
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.list_address, this);
            viewNotifier.notifyViewChanged(new ViewFinder(this));
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to viewNotifier only while it is swapped in, and the previous notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        primaryText = (TextView) hasViews.findViewById(R.id.tv_primary);
        secondaryText = (TextView) hasViews.findViewById(R.id.tv_secondary);
        distanceText = (TextView) hasViews.findViewById(R.id.tv_distance);
        flexIcon = (ImageView) hasViews.findViewById(R.id.iv_flex);
    }
}
