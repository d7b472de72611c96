// Stand-in for the Answers login event (not served).
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent() {
        super("login");
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
