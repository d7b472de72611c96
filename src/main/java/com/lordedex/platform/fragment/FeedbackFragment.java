/*
 * Base feedback dialog: it sends the typed text through the feedback service and answers the
 * service's callbacks with progress, success and error dialogs. On success it also clears the text
 * and dismisses.
 */
package com.lordedex.platform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.lordedex.platform.service.FeedbackService;
import com.lordedex.platform.service.ServiceListener;

public class FeedbackFragment extends BaseDialogFragment {
	
	EditText messageField;
	
	FeedbackService feedbackService;

	
	@Override
	public void initInjections() {
		super.initInjections();
		// feedbackService must already be assigned; the subclass sets it in init before calling
		// this.
		addLifecycleListener(feedbackService);
		feedbackService.setListener(callback);
	}
	
	@Override
	public void initViews() {
		super.initViews();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Returning null leaves the layout to the subclass; the no-title request has to come
		// before any content is set.
		return null;
	}
	
	void submit() {
		feedbackService.postFeedback(messageField.getText().toString());
	}

	private ServiceListener<Void> callback = new ServiceListener<Void>() {
		@Override
		public void onStart(int id) {
			showProgressDialog("Posting feedback");
		}

		@Override
		public void onFinish(int id) {
			hideProgressDialog();
		}

		@Override
		public void onSuccess(Void result, int id) {
			showSuccessDialog("Thank you for your feedback.");
			messageField.setText("");

			dismiss();
		}

		@Override
		public void onError(String error) {
			showErrorDialog(error);
		}
	};
}
