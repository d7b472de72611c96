/*
 * A concrete dialog built on StopDirectionsFragment that supplies its layout, its fields and its
 * view bindings. onCreate swaps in its own OnViewChangedNotifier so initFields can register it and
 * set the stores, the clients and the font manager, then puts the earlier notifier back.
 * onCreateView inflates dialog_optimized_location unless the parent returns a view. onViewCreated
 * then fires the notifier, so onViewChanged binds stopImage and stopText, wires the OK button to
 * dismissDialog and calls initViews. setTrip must be called before the view is created, because
 * initViews reads the trip.
 */
package com.lordedex.platform.leonidas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OptimizedLocationDialogFragment extends StopDirectionsFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // viewInjector must be the current notifier while initFields registers this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initFields(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int viewId) {
        // Returns null outside the span from onCreateView to onDestroyView.
        return rootView == null ? null : rootView.findViewById(viewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        // The parent's view is kept when it returns one; the layout is inflated only as a
        // fallback.
        rootView = super.onCreateView(inflater, viewgroup, bundle);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_optimized_location, viewgroup, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Cleared along with rootView, so the parent's fields do not hold views from a destroyed
        // layout.
        stopImage = null;
        stopText = null;
    }

    private void initFields(Bundle bundle) {
        sessionStore = new AuthPrefs(getActivity());
        configStore = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        app = MyApplication_.getInstance();
        apiClient = RestClientSingleton.getInstance(getActivity());
        fontManager = SharedTypefaceProvider.getInstance(getActivity());
        // Called last, so the stores, the clients and the font manager are set before
        // initInjections runs.
        initInjections();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Fires the notifier only after the view exists, so the lookups in onViewChanged can
        // succeed.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These two fields must be bound before initViews, because showStopInfo writes into them.
        stopImage = (ImageView) hasViews.findViewById(R.id.iv_optomized_stop);
        stopText = (TextView) hasViews.findViewById(R.id.tv_optomized_text);
        View okButton = hasViews.findViewById(R.id.button_optimized_ok);
        // The OK button is optional; when it is present, a click closes the dialog.
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptimizedLocationDialogFragment.this.dismissDialog();
                }
            });
        }
        // Runs after stopImage and stopText are bound, because initViews shows the stop info in
        // them.
        initViews();
    }

}
