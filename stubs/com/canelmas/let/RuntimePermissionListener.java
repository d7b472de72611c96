// Stand-in for the runtime-permission library com.canelmas.let (not served).
package com.canelmas.let;

import java.util.List;

public interface RuntimePermissionListener {
    void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest permissionRequest);

    void onPermissionDenied(List<DeniedPermission> deniedPermissionList);
}
