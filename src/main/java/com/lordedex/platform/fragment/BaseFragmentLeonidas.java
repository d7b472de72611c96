/*
 * Each method only forwards, so a subclass that overrides injectData or initViews also changes
 * what initialize or afterViews does.
 */
package com.lordedex.platform.fragment;

/**
 * Base of the screens whose set-up steps are named initialize (after injection) and afterViews
 * (once the views are bound): BaseFragment's injectData and initViews.
 */
public class BaseFragmentLeonidas extends BaseFragment {

    public void initialize() {
        injectData();
    }

    public void afterViews() {
        initViews();
    }
}
