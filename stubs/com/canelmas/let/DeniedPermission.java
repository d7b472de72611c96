// Stand-in for the runtime-permission library com.canelmas.let (not served): a refused permission,
// and whether the user asked never to be asked again.
package com.canelmas.let;

public final class DeniedPermission {
    private final String permission;
    private final boolean neverAskAgainChecked;

    public DeniedPermission(String permission, boolean neverAskAgainChecked) {
        this.permission = permission;
        this.neverAskAgainChecked = neverAskAgainChecked;
    }
}
