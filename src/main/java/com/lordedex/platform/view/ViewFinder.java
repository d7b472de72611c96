/*
 * Adapts any root view to AndroidAnnotations' HasViews so generated binding code can look up
 * children by id, with every lookup delegated straight to root.findViewById.
 */
package com.lordedex.platform.view;

import android.view.View;

import org.androidannotations.api.view.HasViews;

/**
 * A custom view's children as AndroidAnnotations' HasViews. A View cannot implement HasViews
 * itself since View.findViewById became final and generic (API 26).
 */
final class ViewFinder implements HasViews {
    private final View root;

    ViewFinder(View root) {
        this.root = root;
    }

    @Override
    public View findViewById(int id) {
        return root.findViewById(id);
    }
}
