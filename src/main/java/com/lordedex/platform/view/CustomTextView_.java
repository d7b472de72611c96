/*
 * Subclass of CustomTextView with the same three constructors, and it adds no behaviour. Its
 * notifier is swapped in and straight back out without a listener being registered.
 * onFinishInflate notifies it once, guarded by alreadyInflated, before the superclass handler
 * runs.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomTextView_
    extends CustomTextView
{

    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public CustomTextView_(Context context) {
        super(context);
        init_();
    }

    public CustomTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CustomTextView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag limits the notification to the first onFinishInflate call.
        if (!alreadyInflated) {
            alreadyInflated = true;
            viewNotifier.notifyViewChanged(new ViewFinder(this));
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

}
