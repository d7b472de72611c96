/*
 * Base password-reset dialog: submit sends the entered email to the reset service only when the
 * field reports it as valid. The callback shows progress while the request runs. On success it
 * shows the server's message and dismisses; on failure it shows an error dialog.
 */
package com.lordedex.platform.fragment;

import com.lordedex.platform.model.ApiMessage;
import com.lordedex.platform.service.AccountService;
import com.lordedex.platform.service.ServiceListener;
import com.lordedex.platform.view.MyEditText;

public class ForgotPasswordFragment extends BaseDialogFragment {
	AccountService resetService;
	MyEditText emailField;
	
	@Override
	public void initInjections() {
		super.initInjections();
		// resetService must be set before this runs; the subclass assigns it in init.
		addLifecycleListener(resetService);
		resetService.setListener(callback);
	}
	
	@Override
	public void initViews() {
		super.initViews();
	}
	
	void submit() {
		if (emailField.isValid())
			resetService.resetPassword(emailField.getText());
	}
	
	private ServiceListener<ApiMessage> callback = new ServiceListener<ApiMessage>() {
		@Override
		public void onStart(int id) {
			showProgressDialog("Sending password reset instructions");
		}

		@Override
		public void onFinish(int id) {
			hideProgressDialog();
		}

		@Override
		public void onSuccess(ApiMessage result, int id) {
			showSuccessDialog(result.getMessage());
			dismiss();
		}

		@Override
		public void onError(String error) {
			showErrorDialog(error);
		}
	};
}
