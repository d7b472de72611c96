// Stand-in for the runtime-permission library com.canelmas.let (not served): sorts the system's
// answer to a permission request and tells the source, a RuntimePermissionListener, of each refused
// permission: with a rationale (and a request to retry) where the system says one should be shown,
// else as denied.
package com.canelmas.let;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class Let {
    private Let() {
    }

    public static void handle(Object source, int requestCode, String[] permissions, int[] grantResults) {
        if (!(source instanceof RuntimePermissionListener)) {
            return;
        }
        List<String> rationale = new ArrayList<>();
        List<DeniedPermission> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            boolean showRationale = source instanceof Fragment
                    ? ((Fragment) source).shouldShowRequestPermissionRationale(permissions[i])
                    : ActivityCompat.shouldShowRequestPermissionRationale((Activity) source, permissions[i]);
            if (showRationale) {
                rationale.add(permissions[i]);
            } else {
                denied.add(new DeniedPermission(permissions[i], true));
            }
        }
        RuntimePermissionListener listener = (RuntimePermissionListener) source;
        if (!rationale.isEmpty()) {
            listener.onShowPermissionRationale(rationale, new RuntimePermissionRequest(source, rationale, requestCode));
        }
        if (!denied.isEmpty()) {
            listener.onPermissionDenied(denied);
        }
    }
}
