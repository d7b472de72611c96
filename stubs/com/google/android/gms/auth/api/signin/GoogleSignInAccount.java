// Stand-in for Google Play services' GoogleSignInAccount (the Play services host is absent here):
// the signed-in account, with the one-time server auth code issued with it.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String serverAuthCode;

    public GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
