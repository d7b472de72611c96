/*
 * Signs the user in by password, by Google account or by token refresh. On each success it logs a
 * login event, stores the returned tokens and expiries in AuthPrefs, and only then notifies the
 * listener. Because saving comes before dispatchSuccess, a listener can read the new tokens from
 * AuthPrefs in onSuccess. Failures store nothing and go through dispatchError.
 */
package com.lordedex.platform.service;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.lordedex.platform.model.api.Authentication;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthService extends BaseService<Authentication> {
    public static int LOGIN_PASSWORD = 1;
    public static int LOGIN_GOOGLE = 2;

    /**
     * Has the same value as LOGIN_PASSWORD, so both reach the listener as request type 1.
     */
    public static int TOKEN_REFRESH = 1;

    public void login(final String email, String password) {
        listener.onStart(LOGIN_PASSWORD);
        restClient.getPublicApi().authenticate(email, password, new Callback<Authentication>() {
            @Override
            public void success(Authentication auth, Response response) {
                // The event is logged before saving, so it is sent even if the save then fails.
                Answers.getInstance().logLogin(new LoginEvent()
                        .putSuccess(true));

                saveAuthentication(auth);
                dispatchSuccess(auth, LOGIN_PASSWORD);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, LOGIN_PASSWORD);
            }
        });
    }

    public void loginWithGoogle(String account) {
        listener.onStart(LOGIN_GOOGLE);
        restClient.getPublicApi().authenticateGoogle(account, new Callback<Authentication>() {
            @Override
            public void success(Authentication auth, Response response) {
                Answers.getInstance().logLogin(new LoginEvent()
                        .putSuccess(true));

                saveAuthentication(auth);
                dispatchSuccess(auth, LOGIN_GOOGLE);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, LOGIN_GOOGLE);
            }
        });
    }

    /**
     * Follows the same public-API pattern as the logins and also records a login event on success.
     */
    public void refreshToken(String account) {
        listener.onStart(TOKEN_REFRESH);
        restClient.getPublicApi().tokenRefresh(account, new Callback<Authentication>() {
            @Override
            public void success(Authentication auth, Response response) {
                Answers.getInstance().logLogin(new LoginEvent()
                        .putSuccess(true));

                saveAuthentication(auth);
                dispatchSuccess(auth, TOKEN_REFRESH);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, TOKEN_REFRESH);
            }
        });
    }

    /**
     * Writes all four auth fields in AuthPrefs. The expiries are turned into epoch milliseconds
     * through Joda DateTime, so an expiry one second after the epoch is stored as 1000.
     */
    public void saveAuthentication(Authentication auth) {
        // Convert expiry dates to epoch milliseconds
        DateTime firebaseExpiry = new DateTime(auth.getFirebaseTokenExpiry());
        DateTime authExpiry = new DateTime(auth.getAuthTokenExpiry());

        // Save auth info
        authPrefs.authToken().put(auth.getAuthToken());
        authPrefs.firebaseToken().put(auth.getFirebaseToken());
        authPrefs.authTokenExpires().put(authExpiry.getMillis());
        authPrefs.firebaseTokenExpires().put(firebaseExpiry.getMillis());
    }
}
