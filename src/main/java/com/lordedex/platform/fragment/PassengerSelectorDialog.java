/*
 * Concrete passenger selector dialog. onCreate makes this fragment's notifier current, and init
 * registers the fragment with it. init then sets the prefs, input-method manager, application,
 * REST client and font helper, and calls initInjections. onCreateView inflates
 * fragment_passenger_select when the inherited method returns null, which
 * PassengerSelectorFragment always does. When onViewCreated fires the notifier, onViewChanged
 * binds the row container and Done button, points Done at confirm and then builds the rows through
 * initViews.
 */
package com.lordedex.platform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PassengerSelectorDialog extends PassengerSelectorFragment implements HasViews, OnViewChangedListener {
	private View contentView;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeping this notifier current for the duration of init is what lets the registration
		// there receive onViewCreated's notification. The old notifier is put back after
		// super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
		init(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		return contentView == null ? null : contentView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			// attachToRoot is false since the dialog window hosts the view.
			contentView = inflater.inflate(R.layout.fragment_passenger_select, container, false);
		}
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
		// Both view references are cleared with the view and bound again in onViewChanged.
		passengerTypesLayout = null;
		doneButton = null;
	}

	private void init(Bundle savedInstanceState) {
		sessionStore = new AuthPrefs(getActivity());
		configStore = new SettingsPrefs(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// getActivity must be non-null here, so the fragment has to be attached before onCreate.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		app = MyApplication_.getInstance();
		apiClient = RestClientSingleton.getInstance(getActivity());
		fontManager = SharedTypefaceProvider.getInstance(getActivity());
		// No service is assigned. initInjections runs only after the prefs and shared helpers are
		// set.
		initInjections();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The layout_passenger_types view must be a LinearLayout or the cast throws.
		passengerTypesLayout = (LinearLayout) hasViews.findViewById(R.id.layout_passenger_types);
		// Both fields must be bound before initViews, which adds rows to passengerTypesLayout and
		// sets doneButton's enabled state.
		doneButton = (Button) hasViews.findViewById(R.id.button_done);
		if (doneButton != null) {
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PassengerSelectorDialog.this.confirm();
				}
			});
		}
		initViews();
	}
}
