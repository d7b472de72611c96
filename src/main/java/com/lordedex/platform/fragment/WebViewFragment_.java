/*
 * Concrete web-view fragment that supplies WebViewFragment's injected services and binds its
 * webView. onCreate installs its own OnViewChangedNotifier, fills in the preference stores, input
 * manager, application, typeface provider and REST client, then calls injectData. onCreateView
 * inflates fragment_webview when the parent returns no view. Once the view exists, the notifier
 * triggers onViewChanged, which looks up the WebView by id and calls initViews; onDestroyView
 * drops the root and WebView references.
 */
package com.lordedex.platform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.helper.SharedTypefaceProvider;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewFragment_
    extends WebViewFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes registerOnViewChangedListener attach to this fragment's notifier; the prior
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);

        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the view lifetime, before onCreateView or after onDestroyView.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, viewGroup, savedInstanceState);
        // The layout is inflated here only if the parent's onCreateView returned null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_webview, viewGroup, false);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        webView = null;
    }

    private void injectDependencies(Bundle savedInstanceState) {
        localStore = new AuthPrefs(this.getActivity());
        preferences = new SettingsPrefs(this.getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        application = MyApplication_.getInstance();
        typefaceProvider = SharedTypefaceProvider.getInstance(getActivity());
        restClient = RestClientSingleton.getInstance(getActivity());
        // injectData runs after every field above has been assigned.
        injectData();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs only after the hierarchy exists, so the id lookup resolves against
        // rootView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast yields null if the layout has no view with this id; initViews runs either way.
        webView = (WebView) hasViews.findViewById(R.id.webview);
        initViews();
    }

}
