// Stand-in for Google Play services' com.google.android.gms.common.api.Scope (the Play services
// host is absent here): an OAuth scope by name; the stand-in's sign-in grants the account as a
// whole, so the name is not kept.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String scopeUri) {
    }
}
