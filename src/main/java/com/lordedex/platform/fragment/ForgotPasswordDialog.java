/*
 * Ties ForgotPasswordFragment to its layout and lifecycle. During onCreate the fragment's own
 * notifier is current, so init can register the fragment as a listener and fill in the prefs,
 * helpers and reset service before initInjections runs. onCreateView keeps the inherited view or
 * inflates dialog_forgot_password, and findViewById searches only that view. After onViewCreated
 * the notifier calls onViewChanged, which binds the email field, sends button clicks to submit and
 * finally calls initViews.
 */
package com.lordedex.platform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.AccountServiceImpl;
import com.lordedex.platform.view.MyEditText;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete reset dialog. It assigns prefs, services and views, then runs the initInjections and
 * initViews hooks.
 */
public final class ForgotPasswordDialog extends ForgotPasswordFragment implements HasViews, OnViewChangedListener {
	private View contentView;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
		init(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Restores the notifier that was current before, so registrations outside this fragment
		// are not sent to it.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Returns null while there is no view, for example after onDestroyView.
		return contentView == null ? null : contentView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			// Inflated only when the inherited onCreateView returns null; the dialog, not the
			// container, attaches it.
			contentView = inflater.inflate(R.layout.dialog_forgot_password, container, false);
		}
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
		// emailField is rebound from the next view in onViewChanged.
		emailField = null;
	}

	private void init(Bundle savedInstanceState) {
		sessionStore = new AuthPrefs(getActivity());
		configStore = new SettingsPrefs(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Needs an attached activity, as do the other getActivity calls here.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		app = MyApplication_.getInstance();
		apiClient = RestClientSingleton.getInstance(getActivity());
		fontManager = SharedTypefaceProvider.getInstance(getActivity());
		// Assigned before initInjections, which registers this service and sets its listener.
		resetService = AccountServiceImpl.create(getActivity());
		initInjections();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The et_email view has to be a MyEditText or the cast throws.
		emailField = (MyEditText) hasViews.findViewById(R.id.et_email);
		View sendButton = hasViews.findViewById(R.id.btn_send_password);
		// Without the button no click handler is set, but initViews still runs.
		if (sendButton != null) {
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ForgotPasswordDialog.this.submit();
				}
			});
		}
		initViews();
	}
}
