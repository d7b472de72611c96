// Stand-in for the runtime-permission library com.canelmas.let (not served): a permission the
// user refused without a rationale to show; the app only counts them.
package com.canelmas.let;

/**
 * Carries no permission name, unlike the library's DeniedPermission.
 */
public final class DeniedPermission {
    DeniedPermission() {
    }
}
