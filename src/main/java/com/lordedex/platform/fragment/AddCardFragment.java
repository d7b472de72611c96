/*
 * Concrete add-card dialog that supplies the dependencies and view bindings AddCardBaseFragment
 * expects, and wires the button to submitCard. onCreate fills in the services and registers this
 * fragment with its own OnViewChangedNotifier. onCreateView inflates fragment_add_card, and
 * onViewCreated fires the notifier so that onViewChanged looks up each view by id, sets the click
 * listener and calls initViews. onDestroyView nulls the root and every view field, so lookups
 * return null once the view is gone.
 */
package com.lordedex.platform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.view.MyEditText;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Add-card fragment that inflates the layout and wires its views
 *
 */
public final class AddCardFragment
        extends AddCardBaseFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so that registerOnViewChangedListener inside
        // injectDependencies attaches to it; the previous notifier is put back after
        // super.onCreate, leaving other fragments' notifiers untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);

        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so views looked up outside the
        // view lifetime come back null.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, viewGroup, savedInstanceState);
        // Both parent onCreateView methods return null, so the layout is always inflated here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_add_card, viewGroup, false);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        cardNumberInput = null;
        cvcInput = null;
        expiryMonthInput = null;
        expiryYearInput = null;
        zipInput = null;
        addCardButton = null;
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Every service field is assigned before initInjections runs, because the base setup logs
        // and reads the cache through them.
        sessionStore = new AuthPrefs(this.getActivity());
        configStore = new SettingsPrefs(this.getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        app = MyApplication_.getInstance();
        apiClient = RestClientSingleton.getInstance(getActivity());
        fontManager = SharedTypefaceProvider.getInstance(getActivity());
        initInjections();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only once the hierarchy exists, so the id lookups resolve against
        // rootView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cardNumberInput = (MyEditText) hasViews.findViewById(R.id.met_cc_number);
        cvcInput = (MyEditText) hasViews.findViewById(R.id.met_cvc);
        expiryMonthInput = (MyEditText) hasViews.findViewById(R.id.met_month);
        expiryYearInput = (MyEditText) hasViews.findViewById(R.id.met_year);
        zipInput = (MyEditText) hasViews.findViewById(R.id.met_zip);
        addCardButton = (Button) hasViews.findViewById(R.id.button_add_card);

        // The click listener is attached only if the layout contains the button; initViews still
        // runs afterwards and calls setTypeface on addCardButton.
        if (addCardButton != null) {
            addCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitCard();
                }
            });
        }
        initViews();
    }
}
