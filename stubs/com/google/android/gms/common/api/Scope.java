// Stand-in for Google Play services' com.google.android.gms.common.api.Scope (the Play services
// host is absent here): an OAuth scope by name.
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
