/*
 * Supplies the profile fragment's dependencies and view bindings through the AndroidAnnotations
 * view-change notifier. Preferences, REST client and both services are created before
 * super.onCreate runs. injectData then registers listeners on the services, and the fragment asks
 * for an options menu. Once the view is created, the fields and the add-card click handler are
 * bound before initViews fills the form. The save menu item is routed to saveProfile.
 * onDestroyView clears all view references.
 */
package com.lordedex.platform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.CardServiceImpl;
import com.lordedex.platform.service.CustomerServiceImpl;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.view.MyEditText;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that creates the services and preferences in onCreate, binds the view fields and
 * click handlers once the view exists, and routes the save menu item to saveProfile.
 */
public final class ProfileFragment_
    extends ProfileFragment
    implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is active only while injecting, so the listener registration
        // inside injectDependencies goes to this fragment's notifier. The previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // View lookups return null when no view is attached, that is before onCreateView or after
        // onDestroyView.
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The profile layout is inflated only when the parent returns no view.
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Each bound view is cleared so a fragment kept on the back stack does not hold on to a
        // destroyed view tree.
        nameEdit = null;
        cardsContainer = null;
        addCardView = null;
        editView = null;
        notificationGroup = null;
        phoneEdit = null;
        callRadio = null;
        smsRadio = null;
    }

    private void injectDependencies(Bundle savedInstanceState) {
        localStore = new AuthPrefs(getActivity());
        preferences = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        application = MyApplication_.getInstance();
        typefaceProvider = SharedTypefaceProvider.getInstance(getActivity());
        restClient = RestClientSingleton.getInstance(getActivity());
        // Both services must exist before injectData, which registers lifecycle and result
        // listeners on them.
        cardService = CardServiceImpl.create(getActivity());
        customerService = CustomerServiceImpl.create(getActivity());
        injectData();
        // Without this flag the options menu, and with it the save action, would not be created
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameEdit = ((MyEditText) hasViews.findViewById(R.id.et_name));
        cardsContainer = ((LinearLayout) hasViews.findViewById(R.id.layout_cards));
        addCardView = hasViews.findViewById(R.id.layout_add_card);
        editView = hasViews.findViewById(R.id.layout_edit);
        notificationGroup = ((RadioGroup) hasViews.findViewById(R.id.radio_notification));
        phoneEdit = ((MyEditText) hasViews.findViewById(R.id.et_phone));
        callRadio = ((RadioButton) hasViews.findViewById(R.id.radio_call));
        smsRadio = ((RadioButton) hasViews.findViewById(R.id.radio_sms));
        // The click handler is attached only if the layout contains the add-card row.
        if (addCardView != null) {
            addCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCardDialog();
                }
            });
        }
        // initViews runs last because fillProfile and the payments check use the fields bound
        // above.
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The profile menu is inflated before the parent adds its own items to the same menu.
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _superCalled = false;
        switch (item.getItemId()) {
            case R.id.action_save_profile:
                // The save item is always reported as handled. Any other item gets whatever the
                // parent returns.
                _superCalled = true;
                saveProfile();
                break;
            default:
                _superCalled = super.onOptionsItemSelected(item);
                break;
        }
        return _superCalled;
    }

}
