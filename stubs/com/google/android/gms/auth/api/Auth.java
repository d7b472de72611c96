// Stand-in for Google Play services' com.google.android.gms.auth.api.Auth (Google sign-in; the Play
// services host is absent here). The device's Google account is the one set with setAccount (a run
// or a test sets it, by its e-mail). The sign-in intent carries the options of the client; the
// result read from the returned intent signs in that account, with a server auth code "code:<email>"
// when the options asked for one, status 12501 (cancelled) when no account is set or the intent is
// missing, and 12500 (failed) when the account is outside the hosted domain asked for. Signing out
// or revoking clears the account.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api GOOGLE_SIGN_IN_API = new Api();

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_HOSTED_DOMAIN = "hostedDomain";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    private static String account;

    private Auth() {
    }

    /**
     * Play services' Auth has no setAccount; there the account comes from the account the user
     * picks on the device.
     */
    public static void setAccount(String email) {
        account = email;
    }

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent(ACTION_SIGN_IN);
            Object options = client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options instanceof GoogleSignInOptions) {
                intent.putExtra(EXTRA_HOSTED_DOMAIN, ((GoogleSignInOptions) options).getHostedDomain());
                intent.putExtra(EXTRA_SERVER_CLIENT_ID, ((GoogleSignInOptions) options).getServerClientId());
            }
            return intent;
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || account == null) {
                return new GoogleSignInResult(null, new Status(12501, "Sign in cancelled"));
            }
            String domain = data.getStringExtra(EXTRA_HOSTED_DOMAIN);
            if (domain != null && !account.endsWith("@" + domain)) {
                return new GoogleSignInResult(null, new Status(12500, "Account outside " + domain));
            }
            String code = data.getStringExtra(EXTRA_SERVER_CLIENT_ID) == null ? null : "code:" + account;
            return new GoogleSignInResult(new GoogleSignInAccount(code), new Status(0, null));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            account = null;
            // Play services finishes sign-out asynchronously; here the account is already cleared
            // when this result is handed out.
            return new PendingResult<>(new Status(0, null));
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            account = null;
            return new PendingResult<>(new Status(0, null));
        }
    };
}
