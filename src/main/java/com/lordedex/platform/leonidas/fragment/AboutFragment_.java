/*
 * Extends AboutFragment so its fields are filled in onCreate and its view is bound once the
 * fragment's view exists. onCreate swaps in its own OnViewChangedNotifier so initFields can
 * register the fragment with it, then puts the earlier notifier back. onCreateView keeps the
 * parent's view if the parent returns one and otherwise inflates fragment_about. onViewCreated
 * then fires the notifier, so onViewChanged finds aboutIcon and calls afterViews, and
 * onDestroyView drops the view references.
 */
package com.lordedex.platform.leonidas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutFragment_ extends AboutFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle bundle) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initFields(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int viewId) {
        // Returns null before onCreateView and after onDestroyView, because rootView is only set
        // in between.
        if (rootView == null)
            return null;
        else
            return rootView.findViewById(viewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        rootView = super.onCreateView(inflater, viewgroup, bundle);
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_about, viewgroup, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Cleared together with rootView, so no reference outlives the destroyed view.
        aboutIcon = null;
    }

    private void initFields(Bundle bundle) {
        // getActivity is non-null here because initFields runs from onCreate while the fragment is
        // attached.
        localStore = new AuthPrefs(getActivity());
        preferences = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        application = MyApplication_.getInstance();
        typefaceProvider = SharedTypefaceProvider.getInstance(getActivity());
        restClient = RestClientSingleton.getInstance(getActivity());
        // Runs after every field above is set.
        initialize();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Fires after the view exists, so findViewById can search rootView.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        aboutIcon = (ImageView)hasViews.findViewById(R.id.iv_about);
        // Called only once aboutIcon has been looked up.
        afterViews();
    }
}
