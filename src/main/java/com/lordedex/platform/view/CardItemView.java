/*
 * Builds a BaseCardView from the card_view layout. create constructs the view, and the constructor
 * registers the view as a listener on its own notifier. create then calls onFinishInflate, which
 * inflates the layout once and makes the notifier call onViewChanged. onViewChanged looks up the
 * three card child views and stores them in the inherited fields, so bindCard is usable only after
 * create returns.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardItemView extends BaseCardView implements OnViewChangedListener {
    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called both by create and
     * by the framework.
     */
    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public CardItemView(Context context) {
        super(context);
        init_();
    }

    public static BaseCardView create(Context context) {
        CardItemView cardView = new CardItemView(context);
        cardView.onFinishInflate();
        return cardView;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.card_view, this);
            viewNotifier.notifyViewChanged(new ViewFinder(this));
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only briefly, so that registerOnViewChangedListener attaches
        // this view to viewNotifier. The previous notifier is then put back, so any other view
        // being built keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cardIcon = (ImageView) hasViews.findViewById(R.id.iv_card);
        cardTypeText = (TextView) hasViews.findViewById(R.id.tv_card_type);
        lastFourText = (TextView) hasViews.findViewById(R.id.tv_card_last);
    }
}
