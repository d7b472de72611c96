// Stand-in for Google Play services' GoogleSignInOptions (the Play services host is absent here):
// what a sign-in asks for: the scopes, a server auth code for a server client id, a hosted domain.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleSignInOptions {
    /**
     * This default asks for no scopes, while Play services' DEFAULT_SIGN_IN includes the basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(new ArrayList<Scope>(), null, null);

    final List<Scope> scopes;
    final String serverClientId;
    final String hostedDomain;

    private GoogleSignInOptions(List<Scope> scopes, String serverClientId, String hostedDomain) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
        this.hostedDomain = hostedDomain;
    }

    public String getHostedDomain() {
        return hostedDomain;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public Scope[] getScopeArray() {
        return scopes.toArray(new Scope[0]);
    }

    public static final class Builder {
        private final List<Scope> scopes;
        private String serverClientId;
        private String hostedDomain;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
            serverClientId = options.serverClientId;
            hostedDomain = options.hostedDomain;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            // A scope asked for twice is kept twice here, while Play services' builder holds the
            // scopes in a set.
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder setHostedDomain(String hostedDomain) {
            this.hostedDomain = hostedDomain;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId, hostedDomain);
        }
    }
}
