/*
 * Builds the concrete feedback dialog on top of FeedbackFragment. onCreate makes this instance's
 * notifier current while init fills in the prefs, input-method manager, application, REST client,
 * font helper and feedback service. init then calls initInjections, which registers that service
 * and attaches the callback. The view is inflated here because the base onCreateView returns null.
 * After onViewCreated the notifier calls onViewChanged, which binds the message field, wires the
 * send button to submit and runs initViews; onDestroyView drops those view references.
 */
package com.lordedex.platform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;
import com.lordedex.platform.service.FeedbackServiceProvider;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackDialog extends FeedbackFragment implements HasViews, OnViewChangedListener {
	private View contentView;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init runs while this notifier is current, so the listener registered there is notified
		// from onViewCreated. The earlier notifier is restored afterwards.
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
			// FeedbackFragment.onCreateView only removes the title and returns null, so this
			// inflation always happens. attachToRoot is false because the dialog adds the view
			// itself.
			contentView = inflater.inflate(R.layout.fragment_feedback, container, false);
		}
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
		messageField = null;
	}

	private void init(Bundle savedInstanceState) {
		sessionStore = new AuthPrefs(getActivity());
		configStore = new SettingsPrefs(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// getActivity is used throughout, so the fragment must be attached when onCreate runs.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		app = MyApplication_.getInstance();
		apiClient = RestClientSingleton.getInstance(getActivity());
		fontManager = SharedTypefaceProvider.getInstance(getActivity());
		// Must be set before initInjections, which registers it and attaches the listener.
		feedbackService = FeedbackServiceProvider.create(getActivity());
		initInjections();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The et_feedback view must be an EditText or this cast throws.
		messageField = (EditText) hasViews.findViewById(R.id.et_feedback);
		View feedbackButton = hasViews.findViewById(R.id.button_feedback);
		if (feedbackButton != null) {
			feedbackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FeedbackDialog.this.submit();
				}
			});
		}
		initViews();
	}
}
