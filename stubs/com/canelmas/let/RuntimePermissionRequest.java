// Stand-in for the runtime-permission library com.canelmas.let (not served): a request for
// permissions that the user refused once; retry asks the system for them again.
package com.canelmas.let;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.List;

public final class RuntimePermissionRequest {
    private final Object source;
    private final List<String> permissions;
    private final int requestCode;

    RuntimePermissionRequest(Object source, List<String> permissions, int requestCode) {
        this.source = source;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public void retry() {
        String[] asked = permissions.toArray(new String[0]);
        if (source instanceof Fragment) {
            ((Fragment) source).requestPermissions(asked, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) source, asked, requestCode);
        }
    }
}
